/*
 * Fills caches of task form property data. The one-argument intCache only rebuilds the HSQL cache
 * through a fresh IntHsqlDb instance. The two-argument form loads every task DAO for a property
 * type and rebuilds the HSQL cache. It then stores each task's property map in the "propCache"
 * cache keyed by property id, and rebuilds the HSQL cache again. The constructor's connection is
 * used for all factory queries and is not closed by this class.
 */
package net.symevan.common.propertydb;

import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.symevan.common.cache.Cache;
import net.symevan.common.cache.CacheManagerFactory;
import net.symevan.common.cache.hsql.IntHsqlDb;
import net.symevan.common.cache.hsql.daoutil.ParameterInvalidException;
import net.symevan.common.logging.Log;
import net.symevan.common.logging.LogFactory;
import net.symevan.common.propertydb.dao.MapDaoDataDAO;
import net.symevan.j2ee.dao.DAOException;

public class IntTaskPropertySPBean {
	
	protected static final transient Log log = LogFactory.getLog("property",IntTaskPropertySPBean.class);
	
	
	
	private Connection conn;
	
	private FormDataPropertyFactory factory;
	
	private HashMap cacheMap;
	/**
	 * Entries are keyed by property id; setCacheTypeMap never replaces an existing entry.
	 */
	private Cache propCacheMap=CacheManagerFactory.getCache("FormDateCache","propCache");
	
	public IntTaskPropertySPBean(Connection conn) throws DAOException, MalformedURLException, SQLException {
		this.conn=conn;
		
	}
	
	/**
	 * A MalformedURLException is logged and rethrown; other exceptions from IntHsqlDb propagate
	 * unchanged.
	 */
	public void intCache(String propType) throws DAOException, MalformedURLException, SQLException, ParameterInvalidException{
	    IntHsqlDb intCache=null;
	    try {
            log.debug("缓存更新开始可能需要一定时间......");
        
            intCache=IntHsqlDb.getNewInstance();
            intCache.intCache();  
        } catch (MalformedURLException e) {
            log.error("缓存DUMP失败");
            e.printStackTrace();
            throw e;
        }
	    return;
	}
	
	/**
	 * When dumpAll is false, tasks whose property id is already cached are skipped. When true,
	 * every task's map is re-read, but setCacheTypeMap still keeps any entry already present.
	 */
	public void intCache(boolean dumpAll,String propType) throws DAOException, MalformedURLException, SQLException, ParameterInvalidException {
		FormDataPropertyFactory factory=new FormDataPropertyFactory(conn,"BPM_PROPERFROM_DATE");
		this.factory=factory;
		List daoList=factory.findAllTaskDAOByProp(propType);
		FormDataPropertyFactory newfactory;
		Map allCache=null;
		Map cacheMap=null;	
		log.debug("缓存初始化开始....");
		IntHsqlDb intCache=null;
		try {
		    log.debug("缓存更新开始可能需要一定时间......");
		
		    intCache=IntHsqlDb.getNewInstance();
		    intCache.intCache();	    
		} catch (MalformedURLException e) {
		    log.error("缓存DUMP失败");
		    e.printStackTrace();
		    throw e;
		}
		for(int j=0;daoList.size()>j;j++){
			MapDaoDataDAO taskDAO=(MapDaoDataDAO) daoList.get(j);
			String approveItemGUID=taskDAO.getProcessInstId();
			String taskGuid=taskDAO.getActivityInstId();
			// Tasks without an activity instance id are skipped entirely.
			if(taskGuid==null||taskGuid.equals("")){
				continue;
			}
			// The parameter is overwritten, so the form id of the first usable task is used for
			// all later tasks. Tasks with forms F1 then F2 and no propType both use F1.
			if(propType==null||propType.equals("")){
				propType=taskDAO.getFormId();
			}
			String propMapGUID=taskDAO.getPropertyId();
			if(!dumpAll){
				
				if(!this.propCacheMap.containsKey(propMapGUID)){
					newfactory=new FormDataPropertyFactory(taskGuid,approveItemGUID,null,conn);
					// 设置缓存
					try {
						cacheMap=newfactory.getPropertyMap(propType,propMapGUID);
						this.setCacheTypeMap(propMapGUID,cacheMap);
						// Estimates half a second per remaining task: 10 tasks at index 4 gives
						// 3.0 seconds.
						log.info("预计需要时间"+(daoList.size()-j)*0.5+"秒");
					} catch (Exception e) {
						e.printStackTrace();
						log.warn("初试化缓存数据时发现数据不兼容，数据ID="+propMapGUID);
					}
					newfactory=null;
					
				}
			}else{
					newfactory=new FormDataPropertyFactory(taskGuid,approveItemGUID,null,conn);
					// 设置缓存
					try {
						cacheMap=newfactory.getPropertyMap(propType,propMapGUID);
						this.setCacheTypeMap(propMapGUID,cacheMap);
						log.info("预计需要时间"+(daoList.size()-j)*0.5+"秒");
					} catch (Exception e) {
						e.printStackTrace();
						log.warn("初试化缓存数据时发现数据不兼容，数据ID="+propMapGUID);
					}
					newfactory=null;	
			}
		   
			
		}
		// Second HSQL rebuild, after the property maps have been stored.
		intCache.intCache();
		return;
		
	}
	private void setCacheTypeMap(String propMapGUID,Map cacheMap) throws DAOException{
		if(this.propCacheMap.containsKey(propMapGUID)){
			return;
		}
		
		this.propCacheMap.put(propMapGUID, cacheMap);
	}
	


}

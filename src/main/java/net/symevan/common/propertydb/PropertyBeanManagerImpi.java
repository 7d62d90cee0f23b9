/*
 * Manages property data for one activity instance. The constructor takes a connection from
 * DbManager, builds a FormDataPropertyFactory and loads propMap from form id to property id. Reads
 * check the shared "bpm"/"MapDAO" cache first, fall back to the factory and store what it returns.
 * Updates put the MapDAO's value map in the cache and, when requested, write it through the
 * factory. Failures end the DbManager transaction with false before an exception is thrown.
 * Deleting is an update with a null map.
 */
package net.symevan.common.propertydb;

import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.symevan.bpm.engine.database.DbManager;
import net.symevan.common.cache.Cache;
import net.symevan.common.cache.CacheManagerFactory;
import net.symevan.common.cache.hsql.daoutil.ParameterInvalidException;
import net.symevan.common.logging.Log;
import net.symevan.common.logging.LogFactory;
import net.symevan.common.mapdao.MapDAO;
import net.symevan.j2ee.dao.DAOException;

public class PropertyBeanManagerImpi implements PropertyBeanManager{
	

	protected static final transient Log log = LogFactory.getLog("property",PropertyBeanManagerImpi.class);

	private FormDataPropertyFactory factory;
	
	private String activityInstId;
	
	private String userId;
	
	private Map<String, String> propMap;
	
	/**
	 * Shared by name with other instances; entries are keyed by property id.
	 */
	Cache cache=CacheManagerFactory.getCache("bpm","MapDAO");
	  
	/**
	 * Any failure while building the factory or reading the form map ends the transaction with
	 * false and is rethrown wrapped in a DAOException.
	 */
	public PropertyBeanManagerImpi(String activityInstId, String processInstId, String userId, String tableName) throws DAOException, MalformedURLException, SQLException, ParameterInvalidException {
		this.activityInstId = activityInstId;
		this.userId = userId;
		Connection conn = this.getConnection();
		try {
			this.factory = new FormDataPropertyFactory(activityInstId, processInstId, userId, conn, tableName);
			this.propMap = factory.getFormMap();
		} catch (Exception e) {
			this.getManager().endTransaction(false);
			throw new DAOException(e);
			
		}
	}
	
	DbManager getManager() {
		return DbManager.getInstance();
	}

	Connection getConnection() throws SQLException {
		return getManager().getConnection();
	}


	public Map<String, String> getPropMap() {
		return propMap;
	}

	public void setPropMap(Map<String, String> propMap) {
		this.propMap = propMap;
	}
	
	/**
	 * Looks up the property id in propMap, then asks the factory. With no id, it returns an empty
	 * map. A cached map is returned as stored; otherwise the factory's map is cached before
	 * returning.
	 */
	private Map getValueMap(String formId) throws DAOException, MalformedURLException, SQLException, ParameterInvalidException {
		Map valueMap = new HashMap();
		try {
			String propMapGUID = propMap.get(formId);
			if (propMapGUID == null) {
				propMapGUID = factory.getPropMapGUID(formId); 
			}
			if (propMapGUID == null) {
				return valueMap;
			} else if (cache.containsKey(propMapGUID)) {
				valueMap = (Map) cache.get(propMapGUID);  
				return valueMap;
			} else {
				valueMap = factory.getPropertyMap(formId, propMapGUID);  
				cache.put(propMapGUID, valueMap); 
				return valueMap;
			}
		} catch (Exception e) {
			this.getManager().endTransaction(false);
			throw new SQLException();
		}
	}

	public Map<String, String> updateProperty(MapDAO mapdao,  String formId) throws DAOException, SQLException {
		return this.updateProperty(mapdao, true, formId);
	}

	/**
	 * The cache is written before the database, so a failing database write leaves the new value
	 * already cached. A null mapdao caches and writes null. The returned propMap is the one loaded
	 * at construction.
	 */
	public Map<String, String> updateProperty(MapDAO mapdao, boolean isdb, String formId) throws DAOException, SQLException {
		try {
			Map propertyMap = null;
			if (mapdao != null) {
				propertyMap = mapdao.getValueMap();
			}
			String propMapGUID = propMap.get(formId);
			if (propMapGUID == null) {
				propMapGUID = factory.getPropMapGUID(formId);
			}
			if (propMapGUID != null) { 
				cache.put(propMapGUID, propertyMap); 
			}
			if (isdb) {
				this.factory.updatepropertyMap(formId, propertyMap);
			}
			log.debug("updata success CacheSize===================>" + cache.getCacheSize());
		} catch (Exception e) {
			this.getManager().endTransaction(false);
			throw new SQLException();
		}
		return this.propMap;
	}
	
	
	/**
	 * When the lookup yields null, the given mapdao is returned unchanged; otherwise setValueMap
	 * overlays the found values.
	 */
	public MapDAO getMapDAO(MapDAO mapdao,  String formId) throws Exception{
		Map map = this.getValueMap(formId);
		if (map != null) {
			mapdao.setValueMap(map);
		}
		return mapdao;
	};
	
	/**
	 * Deletion stores a null property map; the result is false in every case.
	 */
	public boolean deleteProperty(boolean isdb, String formId) throws DAOException, SQLException {
		// 生成一个NULL 的对象
		MapDAO mapdao = null;
		this.updateProperty(mapdao, isdb, formId);
		return false;
	};
	
	private Map clearMap(Map newMap) {
		for (Iterator it = newMap.entrySet().iterator(); it.hasNext();) {
			Object object = it.next();
			if (object instanceof Map) {
				clearMap((Map) object);
			} else if (object instanceof List) {
				int h = ((List) object).size();
				((List) object).clear();
				for (int f = 0; h > f; f++) {
					((List) object).add(new HashMap());
				}
			}
		}
		return newMap;
	}

	/**
	 * Deletes every form in propMap from cache and database. A DAOException for one form is
	 * printed and the loop continues, while an SQLException stops it.
	 */
	public boolean deleteProperty() throws SQLException{
		for(Iterator<String> it=this.propMap.keySet().iterator();it.hasNext();){
			String key=it.next();
			 try {
				this.deleteProperty(true, key);
			} catch (DAOException e) {
				e.printStackTrace();
			} 
		}
		return false;
	}

	
	/**
	 * Checks only propMap as loaded at construction, without asking the factory.
	 */
	public boolean isIndb(String formId){
		if(this.propMap.get(formId)!=null){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return this.userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

}

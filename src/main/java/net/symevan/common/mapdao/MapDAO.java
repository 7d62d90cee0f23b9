/*
 * Converts between this object's bean properties, read and written through a cglib BeanMap over
 * itself, and nested plain maps. setValueMap fills properties from a map, creating child MapDAO
 * instances for MapDAO-typed properties and for lists whose element type is a MapDAO. getValueMap
 * goes the other way, rebuilding one reused valueMap and recording each child's class in the
 * static childBeanMap. Its clone mode also gives DAO children new primary keys. findValueSet walks
 * the same property tree, collecting plain values and narrowing them through DAO.findPrimaryKey
 * queries. The constructor must create beanMap before anything else, since every other method
 * reads through it.
 */
package net.symevan.common.mapdao;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.symevan.common.database.DBBeanBase;
import net.symevan.common.logging.Log;
import net.symevan.common.logging.LogFactory;
import net.symevan.j2ee.dao.DAO;
import net.symevan.j2ee.dao.DAOException;
import net.sf.cglib.beans.BeanMap;

public abstract class MapDAO  implements MP,Serializable {

	protected static final transient Log log = LogFactory.getLog("MapDAO",MapDAO.class);
	/**
	 * Table-name suffixes that findValueSet temporarily appends to a DAO child's table for the
	 * history and process keys.
	 */
	public static final String TABLENAMEHIS="_HIS";
	public static final String TABLENAMEPORCESS="_PROCESS";
	/**
	 * Key names that findValueSet compares case-insensitively against its key argument to pick a
	 * table suffix.
	 */
	public static final  String ACTIVITYINSTID_KEY="activityinstId";
	public static final  String ACTIVITYINSTHISTORYID_KEY="activityinsthistoryId";
	public static final  String PROCESSINSTID_KEY="processinstId";
	public static final  String ACTIVITYINSTHISTORYTABLENAME="BPM_ACTIVITYINSTHISTORY_MAPDAO";
	public static final  String ACTIVITYINSTTABLENAME="BPM_ACTIVITYINST_MAPDAO";
	public static final  String PROCESSINSTTABLENAME="BPM_PROCESSINST_MAPDAO";
	
	/**
	 * cglib view over this object's own properties; every read and write of a property in this
	 * class goes through it.
	 */
	protected BeanMap beanMap;
	
	/**
	 * Output buffer of getValueMap; each call clears and refills this same instance, so a map
	 * returned earlier changes on the next call.
	 */
	protected HashMap valueMap;
	
	public boolean isEmpty=false;
	
	public boolean isProxy=false;
	
	/**
	 * Set to a fresh random UUID on every copy made by clone.
	 */
	public String propertyId;
	
	public  boolean isNew=true;
	
	/**
	 * Static map shared by every MapDAO instance, from field name to child class. A field name
	 * used in two classes keeps whichever class was put last.
	 */
	public static  Map<String,Class> childBeanMap=Collections.synchronizedMap(new WeakHashMap());
	
	/**
	 * The addChildBean hook runs inside this superclass constructor, before subclass field
	 * initializers have run. valueMap must exist before getValueMap, because getValueMap clears it
	 * first.
	 */
	public MapDAO() {	
	    beanMap=BeanMap.create(this);
	    valueMap=new HashMap();
	    this.addChildBean();
	    this.valueMap=(HashMap) this.getValueMap();
	 }
	
	/**
	 * Keys that are null or match no property are skipped. A null value for a plain property
	 * leaves that property unchanged. A MapDAO-typed property always gets a fresh instance from
	 * its no-arg constructor. A null nested map therefore yields a default child rather than null.
	 * Returns this so that clone can chain the call.
	 */
	public MapDAO setValueMap(Map valueMap) throws Exception {
		
		if(valueMap!=null){
			for(Iterator it=valueMap.keySet().iterator();it.hasNext();){
				String fildName=(String) it.next();
				if(fildName==null||!this.beanMap.containsKey(fildName)){
					continue;
				}
				Class classzz=beanMap.getPropertyType(fildName);
				Object object=null;
				// The element type of a list property is resolved by
				// MapdaoProxyInvocationHandler.getInnerClass; only lists of MapDAO elements are
				// rebuilt as beans.
				if(List.class.isAssignableFrom(classzz)&&MapDAO.class.isAssignableFrom(MapdaoProxyInvocationHandler.getInnerClass(fildName, beanMap.getBean().getClass()))){
					object=valueMap.get(fildName);
					List<MapDAO> beanList=this.setBeanList(fildName, (List<Map>) object);
					beanMap.put(fildName, beanList);
				
				}else if(MapDAO.class.isAssignableFrom(classzz)){
					MapDAO mapdao=(MapDAO) classzz.newInstance();
					mapdao.setValueMap((Map) valueMap.get(fildName));
					beanMap.put(fildName, mapdao);
				}else{
					if ((valueMap.get(fildName) != null)) {  
					    beanMap.put(fildName, valueMap.get(fildName));
					} 
				
				}
			  
			}
		}
	 
		return this;
	}
	
	/**
	 * Removes nulls from the caller's list in place. It then refills the list already held by the
	 * property, or makes a new one: an ArrayList when the declared type is exactly List, otherwise
	 * an instance of the declared class. Input [m1, null, m2] gives a list of two beans in the
	 * same order.
	 */
	private List<MapDAO> setBeanList(String beanName,List<Map> beanList) throws Exception{
		while (beanList.contains(null)) {
			beanList.remove(null);
		}
		Class listClass=beanMap.getPropertyType(beanName);
		List<MapDAO> beanListClass=(List<MapDAO>) beanMap.get(beanName);
		Class classzz=MapdaoProxyInvocationHandler.getInnerClass(beanName, beanMap.getBean().getClass());
		if(beanListClass==null){
			if(listClass.equals(List.class)){
				beanListClass=(List<MapDAO>) new ArrayList();
			}else{
				beanListClass=(List<MapDAO>) listClass.newInstance();
			}
			
		
		
		}
		// Clearing first means the property ends up holding only beans built from this input, even
		// when an existing list is reused.
		beanListClass.clear();
		for(int f=0;f<beanList.size();f++){
			MapDAO bean=(MapDAO) classzz.newInstance();
			bean.setValueMap(beanList.get(f));
			beanListClass.add(bean);
			
		}
		return beanListClass;
	 }
	
	public Map<String,Object> getValueMap(){
		return this.getValueMap(false);
	}
	
	/*
	 * 获取bean的Map
	 */
	public Map<String,Object> getValueMap(boolean clone) {
		// Skips properties with no type and those that isBaseMethod reports. Plain values that are
		// null are left out rather than stored as null.
		if(beanMap!=null){
			valueMap.clear();
			for(Iterator it=this.beanMap.keySet().iterator();it.hasNext();){
				String fieldName=(String) it.next();
				Class classzz=beanMap.getPropertyType(fieldName);
				if((classzz==null)||(fieldName==null)||(MapdaoProxyInvocationHandler.isBaseMethod(fieldName, beanMap.getBean().getClass()))){
					continue;
				}
				Object object=null;
				if(List.class.isAssignableFrom(classzz)&&MapDAO.class.isAssignableFrom(MapdaoProxyInvocationHandler.getInnerClass(fieldName, beanMap.getBean().getClass()))){
					object=this.beanMap.get(fieldName);
					List<MapDAO> beanList=(List<MapDAO>) object;
					// Records the child class as a side effect, so childBeanMap grows as maps are
					// read.
					this.getChildBeanMap().put(fieldName,MapdaoProxyInvocationHandler.getInnerClass(fieldName, beanMap.getBean().getClass()));
					if(beanList!=null){
						valueMap.put(fieldName, this.getBeanList(beanList,clone));
					}
				}else if(MapDAO.class.isAssignableFrom(classzz)){
					/*
					 * 构造子的类型,生成子bean 的map列表
					 */
					this.getChildBeanMap().put(fieldName,classzz);
					MapDAO mapdao=(MapDAO)beanMap.get(fieldName);
					if(mapdao!=null){
						// Only DAO children are cloned and rekeyed. The copy must not reuse the
						// source's primary key; non-DAO MapDAO children are recursed into with the
						// same clone flag.
						if(DAO.class.isAssignableFrom(classzz)&&clone){
							DAO dao=(DAO) mapdao.clone();
							//不使用父节点的PK 
							dao.setPrimaryKeyValue(dao.getNewPrimaryKeyValue());
							mapdao=dao;
						}
						valueMap.put(fieldName, mapdao.getValueMap(clone));
					}
				}else{
				 if(beanMap.get(fieldName)!=null){
					 valueMap.put(fieldName, beanMap.get(fieldName));
				 }
				}
				
			}
		}
 
		return valueMap;
	}
	
	/*
	 * 将子的列表转换成map
	 */
	private List<Map<String,Object>> getBeanList(List<MapDAO> beanList,boolean conle){
		// Also removes nulls from the caller's list. For DAO elements in clone mode, a clone is
		// made and always gets a new key. Without cloning, the original bean is given a new key
		// only when its key is null or "". That assignment persists on the live bean.
		List<Map<String,Object>> beanListMap=new  ArrayList<Map<String,Object>>(beanList.size());
		while (beanList.contains(null)) {
			beanList.remove(null);
		}
		for(int f=0;f<beanList.size();f++){
			MapDAO bean=beanList.get(f);
			if(DAO.class.isAssignableFrom(bean.getClass())){
				DAO dao=(DAO) (conle?bean.clone():bean);
				if(conle||dao.getPrimaryKeyValue()==null||dao.getPrimaryKeyValue().equals("")){
					dao.setPrimaryKeyValue(dao.getNewPrimaryKeyValue());
				}
				bean=dao;
			}
			beanListMap.add(bean.getValueMap(conle));
		}
		return beanListMap;
		
	}
	
	/*
	 * 返回子的构造map
	 */
	public static  Map<String,Class>getChildBeanMap() {
		return childBeanMap;
	}
	
	public boolean isEmpty(){
		return isEmpty;
	}
	
	
	/**
	 * Writes into the static map shared by every instance, not into per-object state.
	 */
	protected void addChildBean(String fildName,Class classzz){
		childBeanMap.put(fildName, classzz);
	}
	
	public  boolean isProxy(){
		return isProxy;
	}
	
	public void setProxy(boolean isProxy){
		this.isProxy=isProxy;
	}
	
	/*
	 * 子类执行循环添加子类实力共
	 */
	protected void addChildBean(){};

	public void setEmpty(boolean isEmpty){
		this.isEmpty=isEmpty;
	}
	
	
	
	/**
	 * Iterates properties in beanMap key order. Non-null plain values are added as strings to the
	 * set. A DAO child is queried with findPrimaryKey using the key, and the current set is passed
	 * as the filter when non-empty, or null when empty. The result then replaces the set, so plain
	 * values collected before a DAO child feed that query. An empty result is returned at once.
	 */
	public Set<String> findValueSet(Set<String> valueSet,Connection conn,String key) throws DAOException, SQLException{
		if(valueSet==null){
			valueSet=new HashSet<String>();
		}
		Connection own=null;
		// With no caller connection, one is opened from DBBeanBase("bpm") and closed in the
		// finally block. A caller-supplied connection is left open.
		if(conn==null){
			conn=own=new DBBeanBase("bpm").getConn();
		}
		try{
			if(beanMap!=null){
				for(Iterator it=this.beanMap.keySet().iterator();it.hasNext();){
					String fieldName=(String) it.next();
					Class classzz=beanMap.getPropertyType(fieldName);
					if((classzz==null)||(fieldName==null)||(MapdaoProxyInvocationHandler.isBaseMethod(fieldName, beanMap.getBean().getClass()))){
						continue;
					}
					Object object=null;
					if(List.class.isAssignableFrom(classzz)&&MapDAO.class.isAssignableFrom(MapdaoProxyInvocationHandler.getInnerClass(fieldName, beanMap.getBean().getClass()))){
						object=this.beanMap.get(fieldName);
						List<MapDAO> beanList=(List<MapDAO>) object;
						if(beanList!=null&&beanList.size()>0){
							// Only the first element of a child list is consulted. If its runtime
							// class is not a DAO, the search recurses into it with the same set.
							MapDAO mapdao=beanList.get(0);
							if(DAO.class.isAssignableFrom(MapdaoProxyInvocationHandler.getInnerClass(fieldName, beanMap.getBean().getClass()))){
								if(DAO.class.isAssignableFrom(mapdao.getClass())){
									DAO dao=(DAO) mapdao;
									dao.setConnection(conn);
									if(valueSet.size()>0){
										valueSet=new HashSet(dao.findPrimaryKey(valueSet,key));
									}else{
										valueSet=new HashSet(dao.findPrimaryKey(null,key));
									}
									if(valueSet.size()==0){
										return valueSet;
									}
								}else{
									valueSet=mapdao.findValueSet(valueSet,conn,key);
							
								} 
							}
						}
					}else if(MapDAO.class.isAssignableFrom(classzz)){
						MapDAO mapdao=(MapDAO) beanMap.get(fieldName);
						if(mapdao!=null){
							if(DAO.class.isAssignableFrom(classzz)){
								DAO dao=(DAO) mapdao;  
								// Table name "X" with key "PROCESSINSTID" queries "X_PROCESS";
								// activityinsthistoryId gives "X_HIS". Any other key, including
								// activityinstId, keeps "X".
								String tableName=dao.getTableName();
								if(key.toLowerCase().equals(this.PROCESSINSTID_KEY.toLowerCase())){
									dao.setTableName(dao.getTableName()+TABLENAMEPORCESS);
								}else if(key.toLowerCase().equals(ACTIVITYINSTHISTORYID_KEY.toLowerCase())){
									dao.setTableName(dao.getTableName()+TABLENAMEHIS);
								}
								dao.setConnection(conn);
								try{
									if(valueSet.size()>0){
										valueSet=new HashSet(dao.findPrimaryKey(valueSet,key));
									}else{
										valueSet=new HashSet(dao.findPrimaryKey(null,key));
									}
								}finally{
									// Restores the original table name even when the query throws,
									// since the DAO instance remains the live child.
									dao.setTableName(tableName);
								}
								if(valueSet.size()==0){
									return valueSet;
								}
							}
						}
					}else{
					 if(beanMap.get(fieldName)!=null){
						 valueSet.add(beanMap.get(fieldName).toString());
					 } 
					}
				
				}
			}
		}finally{
			if(own!=null&&!own.isClosed()){
				own.close();
			}
		}
		return valueSet;
	}
	
	/**
	 * Creates a new instance of the runtime class from getValueMap(true), so nested DAO children
	 * receive new primary keys. The new instance gets a random propertyId. Any exception is
	 * printed and null is returned. The call also refills this object's own valueMap.
	 */
	@Override
	public  MapDAO clone(){
		MapDAO mapdao=null;
		try {
			mapdao=((MapDAO)getClass().newInstance()).setValueMap(this.getValueMap(true));
			mapdao.setPropertyId(UUID.randomUUID().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mapdao;
	}

	public String getPropertyId() {
		return this.propertyId;
	}

	public void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}

	public boolean isNew() {
		return isNew;
	}
	
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

}

/*
 * Stores nested form data (Maps, Lists, String arrays and scalar values) as rows of one property
 * table and rebuilds it from those rows. Each row is one node linked to its parent through
 * PARENTPROP_ID, with its Java class in PROPCLASS and its list or array index in ISEXTENSION.
 * Every query goes through one shared MapDaoDataDAO template that refelesdao resets to the form,
 * activity and process scope. Reads and saves first try to copy the rows into an HSQL cache
 * connection and fall back to the main connection on any error. A Map child whose key is
 * registered in MapDAO.getChildBeanMap with a DAO class keeps its scalar fields in that DAO's own
 * table, and only tableName and PrimaryKeyValue are kept as property rows.
 */
package net.symevan.common.propertydb;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.symevan.common.cache.Cache;
import net.symevan.common.cache.CacheManagerFactory;
import net.symevan.common.cache.hsql.HsqlDb;
import net.symevan.common.cache.hsql.daoutil.HSQLCache;
import net.symevan.common.cache.hsql.daoutil.HSQLCacheImpi;
import net.symevan.common.cache.hsql.daoutil.ParameterInvalidException;
import net.symevan.common.logging.Log;
import net.symevan.common.logging.LogFactory;
import net.symevan.common.mapdao.MapDAO;
import net.symevan.common.propertydb.dao.MapDaoDataDAO;
import net.symevan.common.util.UUIDGenerator;
import net.symevan.j2ee.dao.DAO;
import net.symevan.j2ee.dao.DAOException;
import net.symevan.j2ee.dao.DAOFactory;
import net.symevan.j2ee.util.UUID;

/**
 * 将属性数据表的行映射为Map的工具类
 */
public class NEWFormDataPropertyFactory {
	
	protected final static transient Log log = LogFactory.getLog("property", NEWFormDataPropertyFactory.class);
	
	/**
	 * Shared query-by-example template for every find, create and update on the main connection.
	 * Its setters add up as filters, so each query method calls refelesdao first and then sets
	 * only the fields it needs.
	 */
	private MapDaoDataDAO taskDAO;

	private DAOFactory factory;

	/**
	 * Scopes every query through refelesdao and prefixes every keyMap key as
	 * activityInstId.formId. The constructor that takes only a connection leaves it null, so its
	 * keys start with the text "null".
	 */
	private String activityInstId;

	private String processInstId;

	private String userId;
	
	/**
	 * Holds the last form id given to findAllTaskDAOByProp, getPropMapGUID, updatepropertyMap or
	 * deleteProperty. refelesdao copies it into the template, so later queries filter on whichever
	 * form was set last.
	 */
	private String formId;
	
	private String propmapGUID;

	/**
	 * Built by IntCache on the cache connection. Together with hsqlFactory it exists only after
	 * IntCache has run.
	 */
	private MapDaoDataDAO hsqlTaskDAO;
	
	private DAOFactory hsqlFactory;
	
	/**
	 * Pairs the cache connection with the main taskDAO template, so cache lookups use the same
	 * filter fields as main-database lookups. updatepropertyMap replaces it with factory when the
	 * cache cannot be built.
	 */
	private DAOFactory findhsqlFactory; 
	
	private HsqlDb hsqlDb;
	
	private Connection hsqlConn;	
	
	private Connection conn;
	
	private HSQLCache newCache;
	
	/**
	 * Maps activityInstId.formId to the property id of that form's root row. It is filled by
	 * getPropMapGUID, getFormMap and the save paths so that later lookups skip the query.
	 */
	private Cache keyMap;
	
	private String tableName;
	
	private static final String keyMapKey="keyMap";
	
	/**
	 * Maps a type name to a static method that takes one String. childpropMap's last branch calls
	 * it reflectively on the stored PROPVALUE text.
	 */
	protected static Map fildTypes = new HashMap();
	/**
	 * Supplies the target object for the reflective call. Method.invoke ignores the target for
	 * static methods, so only the method taken from fildTypes decides the result.
	 */
	private static HashMap classTypes = new HashMap();
	private static final String ACTIVITYINSTID_KEY="activityinstId";
	private static final String PROCESSINSTID_KEY="processinstId";
	/**
	 * Column list appended after "CREATE TABLE <name>" by createTable. PROPNAME is the map key,
	 * PROPVALUE the text of a scalar, PROPCLASS the Java class name used when reading back, and
	 * ISEXTENSION the element index, which is 0 for non-list nodes.
	 */
	private static String CREATE_TABLEFILESQL_SQL=
		" ( PROPERTY_ID VARCHAR(64) not null, "+ 
		" ACTIVITYINSTID       VARCHAR(64),"+ 
		" PROPNAME        VARCHAR(50),"+ 
		" PROPVALUE       VARCHAR(3000),"+ 
		" PROPCLASS       VARCHAR(254),"+ 
		" FORMID        VARCHAR(100),"+ 
		" PARENTPROP_ID   VARCHAR(64),"+ 
		" ISEXTENSION     INTEGER,"+
		" CANINSTANTIATE  VARCHAR(20),"+
		" PROCESSINSTID VARCHAR(64)," +
		"USERID VARCHAR(64)," +
		"LASTDATE DATE"+//添加最后修改日期
		")"; 
	
	static {
        // A Class[][] whose first entry is the parameter list {String.class}, so every getMethod
        // call below looks up a one-String overload.
        Class[] classzz[] = {{String.class}};
        // A failed lookup is only printed, and the entries after it are never added. childpropMap
        // then gets a null Method, its invoke fails inside the try, and null is stored as the
        // value.
        try {
            fildTypes.put("double", Double.class.getMethod("parseDouble",
                    classzz[0]));

            fildTypes.put("float",
                    Float.class.getMethod("parseFloat",  classzz[0]));

            fildTypes
                    .put("int", Integer.class.getMethod("getInteger",classzz[0]));

            fildTypes.put("java.lang.Double", Double.class.getMethod("parseDouble",classzz[0]));

            fildTypes.put("java.lang.Float", Float.class.getMethod("parseFloat",  classzz[0]));

            fildTypes.put("java.lang.Integer", Integer.class.getMethod("getInteger",classzz[0]));

            fildTypes.put("java.lang.Long", Long.class.getMethod("valueOf", classzz[0]));

            fildTypes.put("java.lang.Boolean", Boolean.class.getMethod("valueOf", classzz[0]));

            fildTypes.put("java.math.BigDecimal", Integer.class.getMethod("getInteger",classzz[0]));

            fildTypes.put("java.math.BigInteger", Integer.class.getMethod("getInteger",classzz[0]));
            
            classTypes.put("double", Integer.class);
            classTypes.put("float", Integer.class);
            classTypes.put("int", Integer.class);
            classTypes.put("java.lang.Double", Double.class);
            classTypes.put("java.lang.Float", Float.class);
            classTypes.put("java.lang.Integer", Integer.class);
            classTypes.put("java.lang.Long", Long.class);
            classTypes.put("java.lang.Boolean", Boolean.class);
            classTypes.put("java.math.BigDecimal", Integer.class);
            classTypes.put("java.math.BigInteger", Integer.class);            

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }        
    }
	
    public NEWFormDataPropertyFactory(Connection conn) 
    throws MalformedURLException, DAOException, SQLException {
		// A null table name means the MapDaoDataDAO default table is used and created if it is
		// missing.
		this(conn, null);
	}
    
    public NEWFormDataPropertyFactory(Connection conn, String tableName) 
    throws MalformedURLException, DAOException, SQLException {
    	this.conn=conn;				
		MapDaoDataDAO newtaskDAO=new MapDaoDataDAO(tableName);
		// With no name given, the default name comes from the DAO and the table is created here.
		// The later createTable call then finds it in the metadata and skips the CREATE.
		if (tableName==null){
			tableName=newtaskDAO.getTableName();
			createTable(conn, tableName);	
		}
		this.tableName=tableName;
		newtaskDAO.setTableName(tableName);	
		hsqlDb=new HsqlDb();
		// Fetched by fixed names, so every instance asks for the same cache.
		keyMap =CacheManagerFactory.getCache("FormDateKeyCache", keyMapKey);
		this.taskDAO=newtaskDAO;
		// The factory runs finds and creates for taskDAO on the main connection.
		DAOFactory factory = new DAOFactory(conn, this.taskDAO);
		this.factory=factory;	
		if (tableName!=null)createTable(conn, tableName);
	}

	public NEWFormDataPropertyFactory(String activityInstId,
			String processInstId,String userId, Connection conn) 
		throws DAOException, MalformedURLException, SQLException, ParameterInvalidException {
		// Delegates with the default table name and intdate false.
		this(activityInstId,processInstId,userId, conn,false);
	}
	
	/**
	 * 构造函数
	 * 
	 * @param activityInstId
	 * @param conn
	 * @param tableName
	 * @throws DAOException
	 * @throws MalformedURLException
	 * @throws SQLException
	 */
	public NEWFormDataPropertyFactory(String activityInstId,
			String processInstId,String userId, Connection conn, String tableName) 
	throws DAOException, MalformedURLException, SQLException, ParameterInvalidException {
		this(activityInstId, processInstId, userId, conn, tableName, false);
	}
	
	/**
	 * 构造函数
	 * @param activityInstId
	 * @param processInstId
	 * @param userId
	 * @param conn
	 * @param intdate
	 * @throws DAOException
	 * @throws MalformedURLException
	 * @throws SQLException
	 */
	public NEWFormDataPropertyFactory(String activityInstId,
			String processInstId,String userId, Connection conn, boolean intdate) 
		throws DAOException, MalformedURLException, SQLException, ParameterInvalidException {
		this(activityInstId, processInstId, userId, conn, null, intdate);
	}

	/**
	 * 构造函数
	 * 
	 * @param activityInstId
	 * @param conn
	 * @param tableName
	 * @throws DAOException
	 * @throws MalformedURLException
	 * @throws SQLException
	 */
	public NEWFormDataPropertyFactory(String activityInstId,
			String processInstId,String userId, Connection conn, 
			String tableName, boolean intdate) 
		throws DAOException, MalformedURLException, SQLException, ParameterInvalidException {
		// Unlike the connection-only constructor, this one also stores the activity, process and
		// user ids and pushes the user and process ids into the template, so created rows carry
		// them.
		this.activityInstId = activityInstId;
		this.conn=conn;
		MapDaoDataDAO newtaskDAO=new MapDaoDataDAO(tableName);
		if (tableName==null){
			tableName=newtaskDAO.getTableName();
			createTable(conn, tableName);
		}
		this.tableName=tableName;
		newtaskDAO.setTableName(tableName);
		this.taskDAO=newtaskDAO;
		this.processInstId=processInstId;
		this.userId=userId;
		taskDAO.setUserId(userId);
		keyMap =CacheManagerFactory.getCache("FormDateKeyCache", keyMapKey);
		this.taskDAO=newtaskDAO;
		this.taskDAO.setProcessInstId(processInstId);
	    DAOFactory factory = new DAOFactory(conn, this.taskDAO);
	    this.factory=factory;
		if (tableName!=null)createTable(conn, tableName);
    }
	
	/**
	 * Requires IntCache to have run, because newCache is assigned there. It empties the cache
	 * first so that rows from an earlier call do not mix with the fresh copy.
	 */
	private void copyToCache() throws DAOException {
		newCache.deleteCache();
		newCache.dbCopyToCache();
	}	

	/**
	 * The template is reset first, so it carries only the form, activity and process scope when it
	 * is handed to HSQLCacheImpi. The cache's own connection then gets its DAO, its two factories
	 * and the property table, and the DDL is committed. At the end taskDAO is pointed back at the
	 * main connection, so later factory queries through it go to the main database.
	 */
	private void IntCache() throws MalformedURLException, DAOException, SQLException, ParameterInvalidException{
		refelesdao();
		newCache=new HSQLCacheImpi(conn, taskDAO);     
		hsqlConn=newCache.getCacheConnection();		
		MapDaoDataDAO newhsqltaskDAO=new MapDaoDataDAO(tableName);
		hsqlTaskDAO=newhsqltaskDAO;
		hsqlTaskDAO.setConnection(hsqlConn);
	    DAOFactory hsqlFactory = new DAOFactory(hsqlConn, this.hsqlTaskDAO);
	    this.hsqlFactory=hsqlFactory;
	    findhsqlFactory = new DAOFactory(hsqlConn, this.taskDAO);
		if (tableName==null)tableName=hsqlTaskDAO.getTableName();
		createTable(hsqlConn, tableName);
		hsqlConn.commit();
		taskDAO.setConnection(conn);
	}

	/**
	 * Keeps formId and activityInstId as filters, and processInstId only when it is non-null. It
	 * clears every other column filter, the ordering and any raw where clause. userId is not
	 * touched, so it stays as last set.
	 */
	protected void refelesdao() { 		
		this.taskDAO.setFormId(formId);
		taskDAO.setActivityInstId(this.activityInstId);
		if (processInstId!=null)
			this.taskDAO.setProcessInstId(this.processInstId);
		taskDAO.setLastDate(null);			
		this.taskDAO.setParentpropId(null);
		this.taskDAO.setPropvalue(null);
		this.taskDAO.setPropertyId(null);
		this.taskDAO.setPropclass(null);
		this.taskDAO.setIsextension(null);
		this.taskDAO.setCaninstantiate(null);
		this.taskDAO.setPropname(null);	
		this.taskDAO.resetOrderBy();		
		this.taskDAO.setWhereClause(null);		
	}
	
	/**
	 * The factory is chosen by comparing the connection with hsqlConn. Ordering on isextension
	 * returns list and array elements by stored index, which childpropMap relies on when it places
	 * them.
	 */
	protected List findTaskDAOByParentPropID(String parentPropId, Connection conn) throws DAOException {
		refelesdao();
		this.taskDAO.setParentpropId(parentPropId);
		this.taskDAO.addOrderBy("isextension", true);
		List findtaskdao=null;
		if (conn.equals(hsqlConn)){
			findtaskdao = findhsqlFactory.find();	
		}else{			
			findtaskdao = this.factory.find();	
		}
		return findtaskdao;		
	}

	/**
	 * Same lookup as findTaskDAOByParentPropID but always on the main connection.
	 */
	protected List findTaskDAOByParentPropIDConn(String parentPropId) throws DAOException {
		refelesdao();
		this.taskDAO.setParentpropId(parentPropId);
		this.taskDAO.addOrderBy("isextension", true);
		return this.factory.find();		
	}
	
	/**
	 * A form's root row has both PROPNAME and PARENTPROP_ID equal to the form id, so matching both
	 * fields finds it.
	 */
	protected List findTaskDAOByFormId() throws DAOException {
		refelesdao();
		this.taskDAO.setPropname(formId);
		this.taskDAO.setParentpropId(formId);
		return this.factory.find();		
	}

	/**
	 * Also remembers formId and restricts the match to root rows saved with the Map class name.
	 */
	public List findAllTaskDAOByProp(String formId) throws DAOException {
		this.formId=formId;
		refelesdao();
		this.taskDAO.setPropname(formId);
		this.taskDAO.setPropclass(Map.class.getName());
		this.taskDAO.setParentpropId(formId);
		return this.factory.find();		
	}
	
	protected String checkTaskDAOByPropType(String parentpropId, String propName)
			throws DAOException {
		return checkTaskDAOByPropType(parentpropId,propName,null);
	}
	
	/**
	 * Returns the PROPERTY_ID of the first row matching parent, name and index, or the sentinel
	 * "new" when none matches. An empty parentpropId drops the parent filter, and a null one
	 * throws on equals. A null index becomes 0, so scalar and map rows match at isextension 0.
	 */
	protected String checkTaskDAOByPropType(String parentpropId, String propName,Integer inti)
	throws DAOException {
		refelesdao();
		if (!parentpropId.equals("")) 
			this.taskDAO.setParentpropId(parentpropId);
		this.taskDAO.setPropname(propName);
		if (inti==null) inti = new Integer(0);
		this.taskDAO.setIsextension(inti);
		this.taskDAO.addOrderBy("isextension", true);
		List findtaskdao = this.factory.find();
		if (findtaskdao.size() > 0) {
			MapDaoDataDAO taskdao = (MapDaoDataDAO) findtaskdao.get(0);
			return taskdao.getPropertyId();
		}
		return "new";
	}
	
	/**
	 * Counts rows with this name, under the given parent unless it is empty, within the current
	 * scope.
	 */
	protected int getListSize(String parentpropId, String propName)
	throws DAOException {
		refelesdao();
		if (!parentpropId.equals("")) 
			this.taskDAO.setParentpropId(parentpropId);
		this.taskDAO.setPropname(propName);
		List findtaskdao = this.factory.find();
		return findtaskdao.size();
	}
	
	/**
	 * Upserts a row named propName directly under the current form. The name is set after
	 * checkTaskDAOByPropType because that call resets the template. On create, the new UUID is
	 * cached in keyMap under activityInstId.formId.
	 */
	public String updaeTaskDAOByPropType(String propName)
	throws DAOException, SQLException {
		refelesdao();
		String propertyId = checkTaskDAOByPropType(formId, propName);	
		if (!propName.equals("")) 
			this.taskDAO.setPropname(propName);
		if (propertyId.equals("new")) {
			propertyId=UUIDGenerator.genUUID();
			this.taskDAO.setParentpropId(formId);
			this.taskDAO.setPropertyId(propertyId);
			this.taskDAO.setProcessInstId(processInstId);
			this.taskDAO.setUserId(userId);
			this.taskDAO.create();
			keyMap.put(activityInstId+"."+formId, propertyId);
	     } else {
			this.taskDAO.setPropertyId(propertyId);
			this.taskDAO.setProcessInstId(processInstId);
			this.taskDAO.setUserId(userId);
			this.taskDAO.update();
	     }		
		refelesdao();
		return propertyId;
	}

	private String updaeTaskDAOByPropType(String parentpropId, String propName, String propvalue, Class fileType) 
		throws DAOException, SQLException {
		// A null index leaves isextension out of both the lookup and the written row.
		return updaeTaskDAOByPropType(parentpropId,propName,propvalue,fileType,null);
	}
	
	private String updaeTaskDAOByPropType(String parentpropId, String propName, String propvalue, Class fileType, Integer inti) 
	throws DAOException, SQLException {
		// Uses the same index for the lookup and for the stored value.
		return updaeTaskDAOByPropType(parentpropId,propName,propvalue,fileType,inti,inti);
	}
	
	/**
	 * Core upsert: it finds an existing row by parent, name and lookup index inti, then writes
	 * newInti as the stored index. Fields are set only after the lookup, because the lookup resets
	 * the template. Null or empty name, value and parent are not set. Example from
	 * updateChildListDefault with [x, null, y]: y is looked up at index 2 and stored with index 1.
	 */
	private String updaeTaskDAOByPropType(String parentpropId, String propName, String propvalue, Class fileType,Integer inti,Integer newInti) 
	throws DAOException, SQLException {
		refelesdao();
		String propertyId = checkTaskDAOByPropType(parentpropId, propName,inti);
		if (null !=propName && !propName.equals("")) 
			this.taskDAO.setPropname(propName);
		if (null !=propvalue && !propvalue.equals("")) 
			this.taskDAO.setPropvalue(propvalue);
		if (null !=parentpropId  && !parentpropId.equals("")) 
			this.taskDAO.setParentpropId(parentpropId);
		if (null !=inti)this.taskDAO.setIsextension(newInti);
		this.taskDAO.setPropclass(fileType.getName());
		if (null != propertyId  && propertyId.equals("new")) {
			propertyId=UUIDGenerator.genUUID();	
			this.taskDAO.setPropertyId(propertyId);
			this.taskDAO.setProcessInstId(processInstId);
			this.taskDAO.setUserId(userId);
			this.taskDAO.create();
	    } else {
			this.taskDAO.setPropertyId(propertyId);
			this.taskDAO.setProcessInstId(processInstId);
			this.taskDAO.setUserId(userId);
			this.taskDAO.update();
	    }	
		refelesdao();
		return propertyId;
	}


	/**
	 * Dispatches on the value's runtime type. A null value deletes the subtree and also the row
	 * ParentpropId itself. A List first deletes the existing children named cildkey under the
	 * parent, but only if it has elements. A Map gets its own row unless it is the form root,
	 * whose root row already exists. Any other value is stored as its toString text with its class
	 * name.
	 */
	protected void updateObject(String propType,
			Object objectValue,String cildkey,String ParentpropId, Integer ii)
			throws DAOException, SQLException {
		if (objectValue==null){
			DelDAO delDAO=new DelDAO();
			delDAO.deleteChildMap(ParentpropId,true);
			return;
		}
		if (objectValue instanceof List) {
			List childList = (List) objectValue;
			if (childList.size()!=0) {
				DelDAO delDAO=new DelDAO();
				delDAO.name=cildkey;
				delDAO.deleteChildMap(ParentpropId,false);
			}
			updateChildList(childList, cildkey, ParentpropId);
			return;
		} else if (objectValue instanceof Map) {
			Map childmap = (Map) objectValue;
			if (!cildkey.equals(formId))
				ParentpropId = updaeTaskDAOByPropType(ParentpropId, cildkey,
						cildkey, objectValue.getClass());
			updaeChildMap(propType, ParentpropId, cildkey, childmap, ii);
			return;
		} else if (objectValue instanceof String[]) {				
			String[] objectValueArray=(String[]) objectValue;
			updateArray(objectValueArray, cildkey, ParentpropId);
			return;
		}else { 
			String popeValue = objectValue.toString();
			updaeTaskDAOByPropType(ParentpropId, cildkey, popeValue,
					objectValue.getClass());
		}
	}
	
	/**
	 * Takes the DAO path only when the key is registered and its class instantiates to a DAO. Any
	 * failure, including one from the row writes, is logged and rethrown as DAOException.
	 */
	public void updateChildList(List childList,
			String cildkey, String propertyId)
			throws DAOException, SQLException {
		try {
			if (MapDAO.getChildBeanMap().containsKey(cildkey)
					&& MapDAO.getChildBeanMap().get(cildkey).newInstance() instanceof DAO) {	
				updateChildListDAO(childList, cildkey, propertyId);
			}else{	
				updateChildListDefault( childList, cildkey, propertyId);				
			}	
		} catch (Exception e) {
			log.error("when load Class for ChilBeanMap to newInstance "+e);
			throw new DAOException(e);
		}
	}	
	
	/**
	 * Each element gets a List-class wrapper row named cildkey under propertyId, and the element
	 * is written beneath it. A null element makes updateObject delete that wrapper again. delInt
	 * counts those nulls so that later elements get compacted stored indexes.
	 */
	public void updateChildListDefault(List childList,
	        String cildkey, String propertyId)
		        throws DAOException, SQLException {
		int delInt=0;
		int j=childList.size();
		for (int i = 0; childList.size() > i; i++) {
			String listCildKey = cildkey;
				int isextension = i;
				isextension = i-delInt;
			String childPropertyId = updaeTaskDAOByPropType(propertyId,
				cildkey, listCildKey, List.class, new Integer(i), new Integer(isextension));
			Object objectListValue = childList.get(i);				
			updateObject(formId, objectListValue, 
					cildkey, childPropertyId, new Integer(i));	
			if (objectListValue==null) delInt++;
		}
		// List.remove(Object) drops only the first null per call, so repeating it j times (the
		// starting size) removes every null. This mutates the caller's list.
		for (int i = 0; j>i; i++) {
			childList.remove(null);//防止错误,强置删除
		}		
	}		
	
	/**
	 * Elements must be Maps or null, because any other element fails the cast. For each element,
	 * non-List entries plus the activity and process ids go into the registered DAO's value map,
	 * while List entries stay as property rows. The row is updated by primary key if it already
	 * exists and created otherwise. Then a Map row holding tableName, PrimaryKeyValue and the
	 * nested values is written under the element's wrapper row.
	 */
	public void updateChildListDAO(List childList,
		        String cildkey, String propertyId)
			        throws Exception {
		int delInt=0;
		int j=childList.size();
		for (int i = 0; childList.size() > i; i++) {
			String listCildKey = cildkey;
			int isextension = i;
			isextension = i-delInt;
			String childPropertyId = updaeTaskDAOByPropType(propertyId,cildkey, listCildKey, List.class, new Integer(i), new Integer(isextension));
			Map objectListValue = (Map) childList.get(i);	
			Map mapdaoMap=new HashMap();
			if (objectListValue==null) {
				DelDAO delDAO=new DelDAO();
				delDAO.deleteChildMap(childPropertyId,true);
			}else {
				DAO dao = DAO.getNewDAOBean(MapDAO.getChildBeanMap().get(cildkey));
				Map childmap=new HashMap();
				dao.setConnection(this.conn);
				if (objectListValue!=null &&!objectListValue.isEmpty()){			
					
			    	Iterator it=objectListValue.keySet().iterator();
			    	Map newMap=new HashMap();
			    	while (it.hasNext()){
			    		Object key=it.next();
			    		Object objectValue=objectListValue.get(key);
			    		if (objectValue instanceof List) {
			    			childmap.put(key, objectValue);
			    		}else{	
			    			newMap.put(key, objectValue);
			    		}
			    	}
				    newMap.put("activityinstId", this.activityInstId);
				    newMap.put("processinstId", this.processInstId);
					dao.setValueMap(newMap);
					// The lookup returns the element's nested Map row, or "new". In the "new" case
					// no PrimaryKeyValue row has parent "new", so pkId is null and the code below
					// assigns a fresh UUID.
					String pkId = findPrimaryKeyValueByeParentId(checkTaskDAOByPropType(childPropertyId, cildkey));
					if (pkId!=null)
					dao.setPrimaryKeyValue(pkId.trim());
					if (dao.getPrimaryKeyValue()==null || dao.getPrimaryKeyValue().equals("")){
						dao.setPrimaryKeyValue(new UUID().toString());
					}
					it=newMap.keySet().iterator();
					while (it.hasNext()) {
						String key=(String) it.next();
						Object object=newMap.get(key);
						if (object instanceof List || object instanceof Map
								|| object instanceof Object[]) {
							mapdaoMap.put(key, object);		
						}	
					}
					if (dao.isInDBbyMapDAO()){
						// Single quotes in the key are doubled so the value stays inside its SQL
						// string literal.
						dao.setWhereClause(dao.getPrimaryKeys()+"='"+String.valueOf(dao.getPrimaryKeyValue()).replace("'", "''")+"'");
						dao.batchUpdate();						
					}else{
						dao.create();
					}
					dao.setConnection(null);
				}
				childmap.put("tableName", dao.getTableName());
				childmap.put("PrimaryKeyValue", dao.getPrimaryKeyValue());
				childmap.putAll(mapdaoMap);
				String ParentpropId = updaeTaskDAOByPropType(childPropertyId, cildkey, cildkey, childmap.getClass());
				updaeChildDefaultMap(formId, ParentpropId, childmap, new Integer(i));
			}
			if (objectListValue==null) delInt++;  
		}
		for (int i = 0; j>i; i++) {
			childList.remove(null);//防止错误,强置删除
		}			
	}

	/**
	 * Picks the DAO-backed path for registered DAO keys and the plain row-per-entry path
	 * otherwise. Instantiation and write failures become DAOException.
	 */
	protected void updaeChildMap(String propType, String propertyId,
			String cildkey, Map childMap, Integer ii)
			throws DAOException, SQLException {
		try {
			if (MapDAO.getChildBeanMap().containsKey(cildkey)
					&& MapDAO.getChildBeanMap().get(cildkey).newInstance() instanceof DAO
					)	{	
					updateChildDAO(childMap, cildkey, propertyId);
			}else{
				updaeChildDefaultMap(propType, propertyId, childMap, ii);				
			}	
		}catch (Exception e) {
			e.printStackTrace();
			throw new DAOException(e);
		}
	}

	/**
	 * Reads the PrimaryKeyValue child row through findhsqlFactory, which is the cache or, after
	 * updatepropertyMap's fallback, the main factory. It returns that row's PROPVALUE, or null
	 * when there is no such row.
	 */
	private String findPrimaryKeyValueByeParentId(String parentPropertyId) throws DAOException {
		refelesdao();
		taskDAO.setParentpropId(parentPropertyId);
		taskDAO.setPropname("PrimaryKeyValue");
		List findtaskdao = findhsqlFactory.find();
		String primaryKeyValue=null;
		if (findtaskdao.size() > 0) {
			MapDaoDataDAO dao=(MapDaoDataDAO) findtaskdao.get(0);
			primaryKeyValue=dao.getPropvalue();
			}
		return primaryKeyValue;		
	}
	
	/**
	 * The map's scalar fields go into the registered DAO's table, reusing the primary key already
	 * stored under propertyId or else a new UUID. Only tableName and PrimaryKeyValue are then
	 * stored as property rows under propertyId. The caller's map gains the activity and process id
	 * keys.
	 */
	protected void updateChildDAO(Map childMap, String cildkey,
		String propertyId) throws Exception {
		DAO dao = DAO.getNewDAOBean(MapDAO.getChildBeanMap().get(cildkey));
		dao.setConnection(this.conn);
		Iterator it=childMap.keySet().iterator();
		Map mapdaoMap=new HashMap();
		while (it.hasNext()){
			String key=(String)it.next();
			Object object=childMap.get(key);
			if (object instanceof List || object instanceof Map
					|| object instanceof Object[]) {
				mapdaoMap.put(key, object);		
			}	
		}
	    childMap.put(ACTIVITYINSTID_KEY, this.activityInstId);
	    childMap.put(PROCESSINSTID_KEY, this.processInstId);
		dao.setValueMap(childMap);
		String pkId = findPrimaryKeyValueByeParentId(propertyId);
		if (pkId!=null)
		dao.setPrimaryKeyValue(pkId.trim());		
		if (dao.getPrimaryKeyValue()==null || dao.getPrimaryKeyValue().equals("")){
			dao.setPrimaryKeyValue(new UUID().toString());
		}
		if (dao.isInDBbyMapDAO()) {
			dao.setWhereClause(dao.getPrimaryKeys()+"='"+String.valueOf(dao.getPrimaryKeyValue()).replace("'", "''")+"'");
			dao.batchUpdate();
		}else{
			dao.create();
		}
		Map childmap=new HashMap();
		childmap.put("tableName", dao.getTableName());
		childmap.put("PrimaryKeyValue", dao.getPrimaryKeyValue());
		updaeChildDefaultMap(formId, propertyId, childmap, new Integer(0));
		dao.setConnection(null);
	}

	/**
	 * An empty map writes one unnamed String child with an empty value. This makes childpropMap
	 * find a child and return an empty map instead of null, so the map is read back as a map and
	 * not as a leaf. Entries with null values are skipped, but i still counts them.
	 */
	protected void updaeChildDefaultMap(String propType, String propertyId,
			Map childMap, Integer ii) throws DAOException, SQLException {
		if (childMap.isEmpty()) {
			updateObject(propType, "", null, propertyId, new Integer(0));
		}
		Iterator iterpropert = childMap.keySet().iterator();
		int i=0;
		while (iterpropert.hasNext()) {
			String cildkey = (String) iterpropert.next();
			if (cildkey!=null && childMap.get(cildkey)!=null){				
				Object objectValue = childMap.get(cildkey);
				updateObject( propType, objectValue,
						cildkey, propertyId,new Integer(i));
			}
			i++;
		}
	}	
	
	/**
	 * Works like updateChildListDefault but over an array: each element gets a String[]-class
	 * wrapper row and null elements are compacted out of the stored indexes. The array itself is
	 * not changed.
	 */
	public void updateArray(String[] objectValueArray,
			String cildkey, String propertyId)
			throws DAOException, SQLException {
		int delInt=0;
		for (int i = 0; objectValueArray.length > i; i++) {
			String listCildKey = cildkey;
			int isextension = i;
			isextension = i-delInt;
			String childPropertyId = updaeTaskDAOByPropType(propertyId,cildkey, listCildKey, String[].class, new Integer(i), new Integer(isextension));
			Object objectArrayValue =objectValueArray[i];				
			updateObject(formId, objectArrayValue, 
					cildkey, childPropertyId, new Integer(i));	
			if (objectArrayValue==null) delInt++;  
		}
	}
	
	/** *********************取值************************ */
	
	protected Map childpropMap(String parentPropId) throws DAOException {
		// Reads through the cache connection.
		return childpropMap(parentPropId,hsqlConn);
	}

	private Map fillDAO(Map childpropmap,String propname) throws DAOException {
		// Only maps holding both reference keys are filled. The DAO row is loaded by primary key
		// from the named table on the main connection, and its fields are merged into the same
		// map, which is also returned.
		if (childpropmap!=null && childpropmap.containsKey("PrimaryKeyValue") && childpropmap.containsKey("tableName")){
			DAO dao = DAO.getNewDAOBean(MapDAO.getChildBeanMap().get(propname));
			dao.setConnection(this.conn);
			dao.setPrimaryKeyValue(childpropmap.get("PrimaryKeyValue"));
			dao.setTableName((String) childpropmap.get("tableName"));
			DAO newdao=dao.findByPrimaryKeyByMapDAO();
			if (newdao!=null)
			childpropmap.putAll(newdao.getValueMap());
		}
		return childpropmap;		
	}
	
	/**
	 * Rebuilds the subtree under parentPropId recursively and returns null when it has no child
	 * rows. A row whose recursion yields a map is a container (list element, array element,
	 * TreeMap or Map). A row with no children is a leaf parsed from PROPVALUE by PROPCLASS.
	 * parentPropId is reassigned per row, so the warning in the fallback branch names the current
	 * row.
	 */
	protected Map childpropMap(String parentPropId, Connection conn) throws DAOException {
		refelesdao();
		Map childMap = new HashMap();
		List parentdao = findTaskDAOByParentPropID(parentPropId, conn);
        if (parentdao.size() > 0) {
			Iterator iterParentType = parentdao.iterator();
			int j=0;
			while (iterParentType.hasNext()) {
				MapDaoDataDAO taskDAO = (MapDaoDataDAO) iterParentType.next();
				String propname = taskDAO.getPropname();
				String propvalue = taskDAO.getPropvalue();
				String classType = taskDAO.getPropclass();
				parentPropId = taskDAO.getPropertyId();
				int k=0;
				if (taskDAO.getIsextension()!=null){
					k = taskDAO.getIsextension().intValue();
				}
				Map childpropmap=new HashMap();
				childpropmap = childpropMap(parentPropId,conn);
				// 子节点对应DAO时，从MapDAO数据中补全其保存的值
				try {
					if (null != propname 
							&& MapDAO.getChildBeanMap().containsKey(propname) 
							&& MapDAO.getChildBeanMap().get(propname).newInstance() instanceof DAO
							&& childpropmap!=null				
						) 
						childpropmap = fillDAO(childpropmap, propname);
				} catch (Exception e1) {					  
					e1.printStackTrace();
				}
				if (childpropmap!=null){
					// Each List wrapper row's child map holds the element under the same key.
					// Example: rows items(List, 0) to items "a" and items(List, 1) to items "b"
					// give [a, b].
					if (classType.equals(List.class.getName())) {
						List newList=new ArrayList();
						if (childMap.containsKey(propname)){
							newList=(List) childMap.get(propname);
						}
						try {
							if (MapDAO.getChildBeanMap().containsKey(propname)
									&& MapDAO.getChildBeanMap().get(propname).newInstance() instanceof DAO
									&& childpropmap.containsKey(propname) && childpropmap!=null) {
								childpropmap =(Map) childpropmap.get(propname);									
								childpropmap = fillDAO(childpropmap, propname);
								// add(k, ...) relies on rows arriving in isextension order so that
								// k never exceeds the list size.
								newList.add(k, childpropmap);
							}else{
								// Example: with the list empty and k 0 the element is appended,
								// and with size 2 and k 1 it replaces position 1.
								if (newList.size()<k+1){
									newList.add(childpropmap.get(propname));
								}else{
									newList.set(k, childpropmap.get(propname));
								}
							}	
						}catch (Exception e) {
							e.printStackTrace();
						}						
						childMap.put(propname,newList);	
					}else if (classType.equals(String[].class.getName())) {
						// Array elements are appended in row order by copying into a one-longer
						// array each time.
						String[] newList=new String[1];
						if (childMap.containsKey(propname)){
							newList=(String[]) childMap.get(propname);
							String[] newArray=new String[newList.length+1];
							for (int h=0;h<newList.length;h++){
								newArray[h]=newList[h];
							}
							newArray[newList.length]=(String) childpropmap.get(propname);
							newList=newArray;
						}else{
							newList[0]=(String) childpropmap.get(propname);
						}
						childMap.put(propname,newList);	
					}else if (classType.equals(TreeMap.class.getName())) {
					        TreeMap treeMap=new TreeMap();
					        treeMap.putAll(childpropmap);
						childMap.put(propname, treeMap);
					}else{
						childMap.put(propname, childpropmap);							
					}
				}else{
					// Leaf rows with a null or empty name, such as the placeholder for an empty
					// map, are left out, which leaves their parent an empty map.
					if (classType.equals(String.class.getName())) {
						if (null != propname  && !propname.equals(""))
							childMap.put(propname, propvalue);
					}else if (classType.equals(Integer.class.getName())) {
						if (null != propname  && !propname.equals("")) {
							// A non-numeric PROPVALUE throws NumberFormatException, which is not
							// caught here and leaves the method. The same holds for the Float,
							// Double, BigDecimal and BigInteger branches below.
							Integer value=Integer.valueOf(propvalue);
							childMap.put(propname, value);							
							}
					}else if (classType.equals(Float.class.getName())) {					
						if (null != propname  && !propname.equals("")) {
							Float value=Float.parseFloat(propvalue);
							childMap.put(propname, value);				
							}
					} else if (classType.equals(Double.class.getName())) {
						if (null != propname  && !propname.equals(""))	{
							Double value=Double.parseDouble(propvalue);
							childMap.put(propname, value);							
							}
					}else if (classType.equals(BigDecimal.class.getName())) {
						if (null != propname  && !propname.equals("")) {
							BigDecimal value=new BigDecimal(propvalue);
							childMap.put(propname, value);							
						}
					}else if (classType.equals(BigInteger.class.getName())) {
						if (null != propname  && !propname.equals("")) {
							BigInteger value=new BigInteger(propvalue);
							childMap.put(propname, value);							
						}
					}else if (classType.equals(List.class.getName())) {
						// A List wrapper without children reads back as an empty list.
						List newList=new ArrayList();
						childMap.put(propname,newList);			
					}else {
						Method method = (Method)fildTypes.get(classType);
						Class classzz = (Class)classTypes.get(classType);
						Object calsszzArray[]=new Object [1];
					    calsszzArray[0] = propvalue;
						Object objectValue = null;	
						try {
							objectValue = method.invoke(classzz, calsszzArray);
						} catch (Exception e) {
							log.warn("\u5f53\u524d\u7c7b\u578b\u552f\u7a7a\u6216\u6ca1\u6709\u5f53\u524d\u7c7b\u578b===>parentPropId="+parentPropId);
						}  
						childMap.put(propname, objectValue);							
					}
				}
				j++;
			}

        } else return null;
		return childMap;
	}

	/**
	 * Answers from keyMap when the key is present. Otherwise it queries the root row, and the
	 * result, even null, is put into keyMap for activityInstId.formId.
	 */
	public String getPropMapGUID(String formId) throws DAOException {
		this.formId=formId;
		if (keyMap.containsKey(activityInstId+"."+formId)){
			return (String)keyMap.get(activityInstId+"."+formId);			
		}
		refelesdao();
		List listPropType = findTaskDAOByFormId();	            
		if (listPropType.size() == 0) {
			propmapGUID=null;
		}else{
			MapDaoDataDAO dao =(MapDaoDataDAO) listPropType.get(0);
			propmapGUID=dao.getPropertyId();
		}
		keyMap.put(activityInstId+"."+formId, propmapGUID);
		return propmapGUID;	
	}
	
	/**
	 * Finds the root rows of every form in this activity, matched by PROPNAME equal to
	 * PARENTPROP_ID, and by user too when userId is set. formId is cleared so that all forms
	 * match. String.valueOf turns a null activity id into the text "null", and quotes are doubled
	 * for the SQL literal.
	 */
	protected List<MapDaoDataDAO> findAllGuid() throws DAOException {
		refelesdao();
		this.taskDAO.setFormId(null);
		StringBuffer where =new StringBuffer("propname=parentprop_id and activityinstid='"+String.valueOf(activityInstId).replace("'", "''")+"'");		
		if (userId!=null){
			where.append(" and userid='"+this.userId.replace("'", "''")+"'");
		}			
		this.taskDAO.setWhereClause(where.toString());	
		List findtaskdao = factory.find();
		refelesdao();
		return findtaskdao;		
	}	

	/**
	 * Returns formId to root property id for every root row found, and refreshes keyMap with the
	 * same pairs.
	 */
	public Map getFormMap() throws DAOException {
		Map formMap=new HashMap();
		refelesdao();
		List<MapDaoDataDAO> listPropType=findAllGuid();
		for (int k=0;listPropType.size()>k;k++){
			MapDaoDataDAO dao =listPropType.get(k);
			formMap.put(dao.getParentpropId(),dao.getPropertyId()); 
			keyMap.put(activityInstId+"."+dao.getParentpropId(), dao.getPropertyId());				
		}
		return formMap;	
	}	
	
	/**
	 * Builds the cache and copies rows into it. On any failure it logs and reads from the main
	 * connection instead. The cache connection is closed after the read, so the next call rebuilds
	 * it through IntCache. The result is null when the root has no children.
	 */
	public Map getPropertyMap(String formId, String propmapGUID)
		throws DAOException, MalformedURLException, SQLException, ParameterInvalidException {	
		refelesdao();
		Connection searchconn=conn;
		try {
			IntCache();
			copyToCache();
			searchconn=hsqlConn;		
		} catch (Exception e) {
			e.printStackTrace();
			log.warn("copyToCache hsql err!!    check hsqlConfig or close hsql Cache");		
			searchconn=conn;
		}
		this.propmapGUID=propmapGUID;
		Map map = childpropMap(propmapGUID,searchconn);
		if (hsqlConn!=null && !hsqlConn.isClosed()) hsqlConn.close();
		return map;
	}
	
	/** *********************删除************************ */
	public boolean deleteProperty(String formId) throws SQLException, DAOException {
		// A null argument keeps the previous formId, so the deletion covers the form last used, or
		// all forms in scope if none was set.
		if (formId!=null)
			this.formId=formId;
		try {
		refelesdao();
		List daoList = factory.find();
		for (int i=0;daoList.size()>i;i++) {
			MapDaoDataDAO newdao =(MapDaoDataDAO)daoList.get(i);
			try{
				// Non-list rows for registered DAO keys also delete their DAO table row, found
				// from the tableName and PrimaryKeyValue children. Errors from that step are
				// printed and the property row is still deleted.
				if (newdao.getPropname()!=null && MapDAO.getChildBeanMap().containsKey(newdao.getPropname())
						&&  DAO.class.isAssignableFrom(MapDAO.getChildBeanMap().get(newdao.getPropname())) &&
					 !newdao.getPropclass().equals(List.class.getName())){
					Class classzz =DAO.getChildBeanMap().get(newdao.getPropname());
					DAO dao=(DAO) classzz.newInstance();
					dao.setConnection(this.conn);	
					Map childMap = childpropMap(newdao.getPropertyId(),conn);
					dao.setPrimaryKeyValue(childMap.get("PrimaryKeyValue"));
					dao.setTableName((String) childMap.get("tableName"));
					dao.delete();
				}
			}catch (DAOException e1) {			
				e1.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}			
			newdao.delete();
		}
		return true;
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	//强置删除当前处理中所有属性值
	public boolean deleteProperty() throws SQLException, DAOException{
		// Ignores the result of deleteProperty(null) and always returns true.
		this.deleteProperty(null);
		return true;
	}
	
	/***************************保存************************/
	
	public Map updatepropertyMap(String formId, Map propertymap)
			throws DAOException, SQLException {
		// The cache is tried first. In the fallback, findhsqlFactory is replaced by factory so
		// that primary-key lookups during the save use the main database. The map is wrapped as
		// formId to propertymap. The root row (name and parent both formId, Map class, index 0) is
		// upserted and cached in keyMap. Because cildkey equals formId, updateObject then writes
		// entries directly under the root. The caller's maps and lists may be mutated: nulls are
		// removed from lists and id keys are added to DAO maps. The one-entry wrapper map is
		// returned.
		refelesdao();
		Connection searchconn=conn;
		try {
			IntCache();	
			copyToCache();
			searchconn=hsqlConn;
		}catch (Exception e) {
			e.printStackTrace();
			log.warn("copyToCache hsql err!!    check hsqlConfig or close hsql Cache");		
			searchconn=conn;			
			findhsqlFactory=factory;
		}
		this.formId=formId;
		refelesdao();
		HashMap<String, Map> map=new HashMap<String, Map>();
		map.put(formId, propertymap);
		Iterator iterpropert = map.keySet().iterator();
		int j=0;
		while (iterpropert.hasNext()) {
			String key = (String) iterpropert.next();
			Object childmap = map.get(key);
			String childPropertyId = updaeTaskDAOByPropType(key, key, null, Map.class, new Integer(0));
			this.propmapGUID=childPropertyId;
			keyMap.put(activityInstId+"."+formId, propmapGUID);
			updateObject(formId, childmap, key, childPropertyId, new Integer(0));
			j++;
		}
		
		if (hsqlConn!=null && !hsqlConn.isClosed()) hsqlConn.close();
		return map;
	}
	
	/*
	 * 显式调用去除空属性值
	 */
	public Map removeNull(Map valueMap) {
		// Works in place and returns the same map. remove(null) drops only the first null in each
		// list, and nested maps are handled recursively; lists inside lists are not entered.
		Iterator it=valueMap.keySet().iterator();
		Object objectValue;
		while (it.hasNext()) {
			String key=(String) it.next();
			objectValue=valueMap.get(key);
			if (objectValue instanceof List) {
				List childList = (List) objectValue;
				childList.remove(null);
				valueMap.put(key, childList);
			}else if (objectValue instanceof Map) {
				Map childmap = (Map) objectValue;
				Map childMap= removeNull(childmap);
				valueMap.put(key, childMap);					
			} 

		}
		return valueMap;	
		
	}
	
	/**
	 * Deletes a subtree of property rows. It walks child rows depth-first, collecting their
	 * property ids, and then deletes those ids through a separate DAO. When name is set, every
	 * level of the child search is limited to rows with that PROPNAME; when null, all children
	 * match.
	 */
	public class DelDAO {

		private List<String> delPropertyIdList;	
		private String name;
			
		/**
		 * With all true the starting row is queued for deletion too, otherwise only its
		 * descendants are.
		 */
		public void deleteChildMap(String propertyId, boolean all) throws DAOException, SQLException {
			if (all) getDelPropertyIdList().add(propertyId);
			deleteChildMap(propertyId);
		}	
		
		/**
		 * Deletes the ids collected so far after each walk step, including nested ones.
		 */
		public void deleteChildMap(String propertyId) throws DAOException, SQLException {				
				deleteMap(propertyId);
				if (delPropertyIdList!=null && delPropertyIdList.size()>0) {
					deleteMapByIds();
				}			
		}
	
	    public List<String> getDelPropertyIdList() {
			if (delPropertyIdList==null)delPropertyIdList=new ArrayList<String>();
			return delPropertyIdList;
		}
	
	    /**
	     * Looks the row up by primary key. If it is a non-list row of a registered DAO key, the
	     * DAO's own table row is deleted first, and failures there are only printed. Then each
	     * child matching name is queued and walked recursively. The template is reset at the end
	     * so that the next query starts clean.
	     */
	    @SuppressWarnings("unchecked")
		public void deleteMap(String propertyId) throws DAOException, SQLException { 
			taskDAO.setPropertyId(propertyId);
			MapDaoDataDAO taskdo = (MapDaoDataDAO) factory.findByPrimaryKey();
			if (taskdo!=null) {
				try {
					String propname = taskdo.getPropname();
					if (MapDAO.getChildBeanMap().containsKey(propname)&&
							DAO.class.isAssignableFrom(MapDAO.getChildBeanMap().get(propname)) && 
							!taskdo.getPropclass().equals(List.class.getName())){
						Map childMap = childpropMap(propertyId,conn);
						if (childMap.containsKey(propname)){
							childMap = (Map) childMap.get(propname);
						}
						if (childMap!=null && childMap.containsKey("PrimaryKeyValue") && childMap.containsKey("tableName")){
							Class classzz =DAO.getChildBeanMap().get(propname);
							DAO dao=(DAO) classzz.newInstance();
							dao.setConnection(conn);					
							dao.setPrimaryKeyValue(childMap.get("PrimaryKeyValue"));					
							dao.setTableName((String) childMap.get("tableName"));
							dao.delete();				
						}
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
			refelesdao();
			taskDAO.setParentpropId(propertyId);
			taskDAO.setPropname(name);
			List delList = factory.find();
			for (int i=0; delList.size()>i;i++) {
				MapDaoDataDAO delTaskDAO = (MapDaoDataDAO) delList.get(i);
				String parentpropId = delTaskDAO.getPropertyId();
				delPropertyIdList=getDelPropertyIdList();
				delPropertyIdList.add(parentpropId);
				deleteChildMap(parentpropId);
			}
			refelesdao();
		}

		/**
		 * Uses its own DAO bound to the main connection, so the deletes do not disturb the shared
		 * template's filters.
		 */
		public void deleteMapByIds() throws DAOException {
			MapDaoDataDAO delTaskDAO = new MapDaoDataDAO(tableName);
			delTaskDAO.setConnection(conn);
			for (int i=0; delPropertyIdList.size()>i;i++) {
				String propertyId = delPropertyIdList.get(i);				
				delTaskDAO.setPropertyId(propertyId);	
				delTaskDAO.delete();
			}
		}

	}

	public String getTableName() {
		return tableName;
	}
	
	/**
	 * Appends the fixed column list to "CREATE TABLE <name>".
	 */
	public void createTable(Connection conn, String tableName) throws SQLException {
		String creatSQL="CREATE TABLE  "+tableName+CREATE_TABLEFILESQL_SQL;
		createTable(conn, tableName, creatSQL);
	}	
	
	
	/**
	 * Looks the table up in the metadata with schema pattern "%" and again with a null schema, and
	 * runs the CREATE only when both lookups miss. A failing CREATE is logged as an existing table
	 * and not rethrown.
	 */
	public void createTable(Connection conn, String tableName,String createSQL) throws SQLException {
		ResultSet newRsTableName = null;
		DatabaseMetaData metaData = conn.getMetaData();
		Statement  stmnttemp = conn.createStatement();
		newRsTableName = metaData.getTables(null, "%", tableName, null);	
		boolean isExits=newRsTableName.next();
		if (!isExits){
			newRsTableName = metaData.getTables(null, null, tableName,null);
			isExits=newRsTableName.next();
		}
		if (!isExits) {
			try {
				stmnttemp.execute(createSQL);
			}catch (Exception e) {
			log.warn(tableName+"is exits");
			}
		}
		stmnttemp.close();
		newRsTableName.close();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

    public Connection getConn() {
        return conn;
    }

    /**
     * Replaces only this field; code that reads conn later, such as IntCache, createTable calls
     * and DAO beans, uses the new value.
     */
    public void setConn(Connection conn) {
        this.conn = conn;
    }	
	
}

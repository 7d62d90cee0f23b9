/*
 * Stores a nested form-value Map as rows of one property table and rebuilds it again. Each row
 * holds a name, a string value, a class name, a parent row id (PARENTPROP_ID) and an order index
 * (ISEXTENSION), so Maps, Lists and String arrays become trees of rows. All queries and writes go
 * through the one shared taskDAO, whose filter fields refelesdao clears between uses, so state
 * left on it by one step carries into the next until it is cleared. updatepropertyMap walks the
 * input through updateObject, which sends each value by type to the list, array, map or scalar
 * writer. getPropertyMap copies the table into a cache connection and reads the tree back
 * recursively in childpropMap. Keys registered in MapDAO's child bean map keep their values in
 * their own DAO table, and the tree holds only tableName and PrimaryKeyValue for them.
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
 * FormDataProperty的javaBean存取
 * ParentpropId 为形成 UUID与 实者对象 非DAO  DAO 还相对持久数据对象 DB中的真持久值
 * propertyId 为 数据的变化值UUID
 * 以ParentpropId 为  ForeignKey 方便实体对象存取
 * 以propertyId    为  PrimaryKey 方便单实体对象持久存取
 */
public class FormDataPropertyFactory {
	/**
	 * 日志
	 */
	protected static final transient Log log = LogFactory.getLog("property",
			FormDataPropertyFactory.class);
	/**
	 * 活动实例ID
	 */
	private String activityInstId;
	/**
	 * 数据库连接
	 */
	private Connection conn;
	/**
	 * 数据库连接封装DAO的实物处理数据带数据映射
	 */
	private MapDaoDataDAO taskDAO;
	/**
	 * 数据库处理操作类的创建工厂
	 */
	private DAOFactory factory;
	/**
	 * 实例ID
	 */
	private String processInstId;
	/**
	 * 并行操作用户的ID
	 */
	private String userId;
	/**
	 * 该field属性的formID
	 */
	private String formId;
	/**
	 * 表单内容关联的 GUID的key 
	 */
	private String propmapGUID;
	/**
	 * 小数据缓存
	 */
	private MapDaoDataDAO hsqlTaskDAO;
	/**
	 * 小数据缓存的处理事物
	 */
	private DAOFactory hsqlFactory;
	/**
	 * 小数据缓存的查找
	 */
	private DAOFactory findhsqlFactory;
	/**
	 * 缓存
	 */
	private HsqlDb hsqlDb;
	/**
	 * 小缓存连接
	 */
	private Connection hsqlConn;
	/**
	 * 缓存
	 */
	private HSQLCache newCache;
	/**
	 * 缓存指定
	 */
	private Cache keyMap;
	/**
	 * 值缓存
	 */
	private Cache propertyIdMap;
	/**
	 * 缓存的数据表
	 */
	private String tableName;
	/**
	 * 缓存的GUID
	 */
	private static final String keyMapKey = "keyMap";
	/**
	 * 缓存的值
	 */
	private static final String propertyIdMapKey = "propertyIdMapKey";
	/**
	 * 类型操作规则
	 */
	protected static Map fildTypes = new HashMap();
	/**
	 * 类型管理
	 */
	private static HashMap classTypes = new HashMap();
	/**
	 * 大存或实例或并行实例的ID KEY
	 */
	private static final String ACTIVITYINSTID_KEY = "activityinstId";
	/**
	 * 大存或实例的 ID KEY
	 */
	private static final String PROCESSINSTID_KEY = "processinstId";
	/**
	 * 建表SQL的字段定义部分
	 */
	private static String CREATE_TABLEFILESQL_SQL = " ( PROPERTY_ID VARCHAR(64) not null,  ACTIVITYINSTID       VARCHAR(64), PROPNAME        VARCHAR(50), PROPVALUE       VARCHAR(3000), PROPCLASS       VARCHAR(254), FORMID        VARCHAR(100), PARENTPROP_ID   VARCHAR(64), ISEXTENSION     INTEGER, CANINSTANTIATE  VARCHAR(20), PROCESSINSTID VARCHAR(64),USERID VARCHAR(64),LASTDATE DATE)";

	static {
		// Builds two lookup tables keyed by class name: a static Method taking one String, and a
		// class passed as the invoke receiver. childpropMap uses them for stored class names it
		// does not parse itself. A failed getMethod is only printed, so the entries put before it
		// stay in place.
		Class[] classzz = new Class[1];
		classzz[0] = String.class;
		try {
			fildTypes.put("double", Double.class.getMethod("parseDouble",
					classzz));
			fildTypes.put("float", Float.class.getMethod("parseFloat", classzz));
			fildTypes.put("int", Integer.class.getMethod("getInteger", classzz));
			fildTypes.put("java.lang.Double", Double.class.getMethod(
					"parseDouble", classzz));
			fildTypes.put("java.lang.Float", Float.class.getMethod(
					"parseFloat", classzz));
			fildTypes.put("java.lang.Integer", Integer.class.getMethod(
					"getInteger", classzz));
			fildTypes.put("java.lang.Long", Long.class.getMethod("valueOf",
					classzz));
			fildTypes.put("java.math.BigDecimal", Integer.class.getMethod(
					"getInteger", classzz)); // 该项可能存在问题
			fildTypes.put("java.math.BigInteger", Integer.class.getMethod(
					"getInteger", classzz)); // 该项可能存在问题

			// classTypes only supplies the receiver passed to Method.invoke. Every method
			// registered above is static, so that receiver is ignored.
			classTypes.put("double", Integer.class);
			classTypes.put("float", Integer.class);
			classTypes.put("int", Integer.class);
			classTypes.put("java.lang.Double", Double.class);
			classTypes.put("java.lang.Float", Float.class);
			classTypes.put("java.lang.Integer", Integer.class);
			classTypes.put("java.lang.Long", Long.class);
			classTypes.put("java.math.BigDecimal", Integer.class); // 该项可能存在问题
			classTypes.put("java.math.BigInteger", Integer.class);

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 创建属性存取工厂 实例通过ParentId +PropName+ PrimaryKey 
	 * UUID 
	 * 并行实例通过ParentId +PropName +userId PrimaryKey 
	 * UUID 
	 * @param conn
	 *            数据库连接
	 * @throws SQLException
	 * @throws DAOException
	 * @throws MalformedURLException
	 */
	public FormDataPropertyFactory(Connection conn) throws MalformedURLException, DAOException, SQLException {
		// Creates the factory without an activity instance, process instance or user, so those
		// taskDAO filters stay unset.
		this(conn,null);
	}
	/**
	 * With a null tableName, the MapDaoDataDAO default name is used and the table is created if it
	 * is missing. taskDAO and factory share that table name and the given connection.
	 */
	public FormDataPropertyFactory(Connection conn, String tableName) throws MalformedURLException, DAOException, SQLException {
		this.conn = conn;
		MapDaoDataDAO newtaskDAO = new MapDaoDataDAO(tableName);
		if (tableName == null) {
			tableName = newtaskDAO.getTableName();
			createTable(conn, tableName);
		}
		this.tableName = tableName;
		newtaskDAO.setTableName(tableName);

		hsqlDb = new HsqlDb();

		taskDAO = newtaskDAO;
		// Both caches come from the shared "FormDateKeyCache" region, so entries are visible to
		// every factory that uses the same keys.
		keyMap = CacheManagerFactory.getCache("FormDateKeyCache", keyMapKey);
		propertyIdMap = CacheManagerFactory.getCache("FormDateKeyCache",
				propertyIdMapKey);
		DAOFactory factory = new DAOFactory(conn, taskDAO);
		this.factory = factory;
		// tableName has been assigned by this point. createTable checks that the table exists
		// before creating it, so a repeated call after the default-name branch does not create it
		// twice.
		if (tableName != null) {
			createTable(conn, tableName);
		}
	}

	/**
	 * Delegates with intdate false and the default table name.
	 */
	public FormDataPropertyFactory(String activityInstId, String processInstId,
			String userId, Connection conn) throws DAOException, MalformedURLException, SQLException, ParameterInvalidException {
		this(activityInstId, processInstId, userId, conn, false);
	}
	
	/**
	 * Delegates with intdate false and the given table name.
	 */
	public FormDataPropertyFactory(String activityInstId, String processInstId,
			String userId, Connection conn,String tableName) throws DAOException, MalformedURLException, SQLException, ParameterInvalidException {
		this(activityInstId, processInstId, userId, conn,tableName, false);
	}
	
	/**
	 * 创建属性存取工厂 实例通过ParentId +PropName+ PrimaryKey 
	 * UUID 
	 * 并行实例通过ParentId +PropName +userId PrimaryKey 
	 * UUID 
	 * @param activityInstId
	 *            该实例活动ID
	 * @param processInstId
	 *            该实例ID
	 * @param userId
	 *            该实例并行操作用户的 ID
	 * @param conn
	 *            数据库端处理的连接
	 * @param intdate
	 * @throws DAOException
	 * @throws MalformedURLException
	 * @throws SQLException
	 * @throws ParameterInvalidException
	 */
	public FormDataPropertyFactory(String activityInstId, String processInstId,
			String userId, Connection conn, boolean intdate) throws DAOException, MalformedURLException, SQLException, ParameterInvalidException {
		// Passes a null table name, so the MapDaoDataDAO default table is used and created when
		// missing.
		this(activityInstId, processInstId, userId, conn, null,intdate);
	}
	/**
	 * Sets up the same DAO, factory and caches as the connection-only constructor, and also
	 * records the activity instance, process instance and user. intdate is accepted but not read
	 * here.
	 */
	public FormDataPropertyFactory(String activityInstId, String processInstId,
			String userId, Connection conn, String tableName, boolean intdate) throws DAOException, MalformedURLException, SQLException, ParameterInvalidException {
		this.activityInstId = activityInstId;
		this.conn = conn;
		MapDaoDataDAO newtaskDAO = new MapDaoDataDAO(tableName);
		if (tableName == null) {
			tableName = newtaskDAO.getTableName();
			createTable(conn, tableName);
		}
		this.tableName = tableName;
		newtaskDAO.setTableName(tableName);

		taskDAO = newtaskDAO;
		this.processInstId = processInstId;
		this.userId = userId;
		// Sets the user id on taskDAO once; refelesdao never clears it, so it stays on every later
		// find and write.
		taskDAO.setUserId(userId);
		keyMap = CacheManagerFactory.getCache("FormDateKeyCache", keyMapKey);
		propertyIdMap = CacheManagerFactory.getCache("FormDateKeyCache",
				propertyIdMapKey);
		taskDAO = newtaskDAO;
		DAOFactory factory = new DAOFactory(conn, taskDAO);
		this.factory = factory;
		if (tableName != null) {
			createTable(conn, tableName);
		}
	}

	/**
	 * 拷贝到缓存的方法
	 * @throws DAOException 
	 */

	private void copyToCache() throws DAOException {
		// Empties the cache before copying, so the copy holds only what dbCopyToCache reads from
		// the database now.
		newCache.deleteCache();
		newCache.dbCopyToCache();
	}

	/**
	 * 重新组合缓存数据 生成缓存连接的方法
	 * @throws SQLException 
	 * @throws ParameterInvalidException 
	 * @throws MalformedURLException 
	 * @throws DAOException 
	*/
	
	private void IntCache() throws MalformedURLException, DAOException,
			SQLException, ParameterInvalidException {
		// Resets taskDAO before the cache is built from it, so only the formId and activityInstId
		// filters are left set.
		refelesdao();
		newCache = new HSQLCacheImpi(conn, taskDAO);
		hsqlConn = newCache.getCacheConnection();
		// A second MapDaoDataDAO bound to the cache connection backs hsqlFactory. findhsqlFactory
		// pairs the cache connection with the shared taskDAO, so cache lookups use the same filter
		// fields as main-database lookups.
		MapDaoDataDAO newhsqltaskDAO = new MapDaoDataDAO(tableName);
		hsqlTaskDAO = newhsqltaskDAO;
		hsqlTaskDAO.setConnection(hsqlConn);
		DAOFactory hsqlFactory = new DAOFactory(hsqlConn, hsqlTaskDAO);
		this.hsqlFactory = hsqlFactory;
		findhsqlFactory = new DAOFactory(hsqlConn, taskDAO);
		if (tableName == null) {
			tableName = hsqlTaskDAO.getTableName();
		}

		// Makes sure the property table exists on the cache connection, then commits so that
		// copyToCache can fill it.
		createTable(hsqlConn, tableName);
		hsqlConn.commit();
		// Points taskDAO back at the main connection once the cache setup is done.
		taskDAO.setConnection(conn);
	}

	/**
	 * 重新载入数据库属性 DAO映射的方法
	 */
	protected void refelesdao() {
		// Only formId and activityInstId are kept as filters, and every other column filter, the
		// order and the where clause are cleared. Every later find is therefore limited to the
		// current form and activity instance unless a caller changes those fields.
		taskDAO.setFormId(formId);
		taskDAO.setActivityInstId(activityInstId);
		taskDAO.setLastDate(null);
		taskDAO.setParentpropId(null);
		taskDAO.setPropvalue(null);
		taskDAO.setPropertyId(null);
		taskDAO.setPropclass(null);
		taskDAO.setIsextension(null);
		taskDAO.setCaninstantiate(null);
		taskDAO.setPropname(null);
		taskDAO.resetOrderBy();
		taskDAO.setWhereClause(null);
	}

	/**
	 * 查询所有的属性字段根据子ID KEY的方法
	 * @param parentPropId 子ID KEY
	 * @param conn 连接
	 * @return List<MapDaoDataDAO>数据库映射属性集合
	 * @throws DAOException
	 */
	protected List findTaskDAOByParentPropID(String parentPropId,
			Connection conn) throws DAOException {
		// Returns the direct child rows of parentPropId in ascending isextension order. The query
		// runs against the cache copy when conn is the same connection as hsqlConn, and against
		// the main database otherwise.
		refelesdao();
		taskDAO.setParentpropId(parentPropId);
		taskDAO.addOrderBy("isextension", true);
		List findtaskdao = null;
		if (conn.equals(hsqlConn)) {
			findtaskdao = findhsqlFactory.find();
		} else {
			findtaskdao = factory.find();
		}
		return findtaskdao;
	}
	/**
	 * 查询所有的属性字段根据子ID KEY的方法
	 * @param parentPropId 子ID KEY
	 * @return List<MapDaoDataDAO>数据库映射属性集合
	 * @throws DAOException
	 */
	protected List findTaskDAOByParentPropIDConn(String parentPropId)
			throws DAOException {
		// Same query as findTaskDAOByParentPropID, but always against the main database through
		// factory.
		refelesdao();
		taskDAO.setParentpropId(parentPropId);
		taskDAO.addOrderBy("isextension", true);
		return factory.find();
	}

	/**
	 * 查询所有的表单最初
	 * @return List<MapDaoDataDAO>数据集合
	 * @throws DAOException
	 */
	protected List findTaskDAOByFormId() throws DAOException {
		// Root rows have PROPNAME and PARENTPROP_ID both equal to the form id. For form "F1" this
		// matches the row that updatepropertyMap writes with name "F1" and parent "F1".
		refelesdao();
		taskDAO.setPropname(formId);
		taskDAO.setParentpropId(formId);
		return factory.find();
	}
	/**
	 * 查询所有的属性字段根据子类名的方法
	 * @param formId	FormId KEY
	 * @return List<MapDaoDataDAO>数据库映射属性集合
	 * @throws DAOException
	 */
	public List findAllTaskDAOByProp(String formId) throws DAOException {
		// Also stores formId on the instance, so later refelesdao calls filter on this form. Only
		// root rows whose class is "java.util.Map" match, which is the class name
		// updatepropertyMap writes.
		this.formId = formId;
		refelesdao();
		taskDAO.setPropname(formId);
		taskDAO.setPropclass("java.util.Map");
		taskDAO.setParentpropId(formId);
		return factory.find();
	}

	/**
	 * 验证该属性字段是否存在的方法无过多属性验证
	 * @param parentpropId 子ID KEY
	 * @param propName 类名
	 * @return String
	 * @throws DAOException
	 */
	protected String checkTaskDAOByPropType(String parentpropId,
			String propName) throws DAOException {
		// Looks up a row with isextension 0, because the three-argument overload turns a null
		// filter into 0.
		return checkTaskDAOByPropType(parentpropId,propName,null);
	}
	/**
	 * 验证该属性字段是否存在的方法加过滤属性验证
	 * @param parentpropId 子ID KEY
	 * @param propName 类名
	 * @param inti 过虑数字
	 * @return String
	 * @throws DAOException
	 */
	protected String checkTaskDAOByPropType(String parentpropId,
			String propName, Integer inti) throws DAOException {
		// An empty parentpropId leaves the parent filter off and matches across parents. The
		// result is the property id of the first row matching name and isextension, or the literal
		// "new" when none exists; callers test for that value to choose create or update. A null
		// parentpropId throws NullPointerException here.
		refelesdao();
		if(!parentpropId.equals("")){
			taskDAO.setParentpropId(parentpropId);
		}
		taskDAO.setPropname(propName);
		if (inti == null) {
			inti = new Integer(0);
		}

		taskDAO.setIsextension(inti);
		taskDAO.addOrderBy("isextension", true);
		List findtaskdao = factory.find();
		if (findtaskdao.size() > 0) {
			MapDaoDataDAO taskdao = (MapDaoDataDAO) findtaskdao.get(0);
			return taskdao.getPropertyId();
		}
		return "new";
	}

	/**
	 * 得到该属性字段子类的列表大小
	 * @param parentpropId
	 * @param propName
	 * @return
	 * @throws DAOException
	 */
	protected int getListSize(String parentpropId, String propName)
			throws DAOException {
		// Counts every row with this name under the parent, whatever their isextension, so each
		// element of a stored List or array is counted.
		refelesdao();
		if(!parentpropId.equals("")){
			taskDAO.setParentpropId(parentpropId);
		}
		taskDAO.setPropname(propName);
		List findtaskdao = factory.find();
		return findtaskdao.size();
	}

	/**
	 * 更新该属性字段更新的方法
	 * @param propName 
	 * @return PropertyId
	 * @throws DAOException
	 */
	public String updaeTaskDAOByPropType(String propName) throws DAOException,
			SQLException {
		// The filters that checkTaskDAOByPropType leaves on taskDAO (parent formId, name,
		// isextension 0) become the column values of the row that is created or updated.
		refelesdao();
		String propertyId = checkTaskDAOByPropType(formId, propName);
		if (!propName.equals("")) {
			taskDAO.setPropname(propName);
		}
		// A new row gets a generated id and is cached in keyMap under activityInstId + "." +
		// formId, the key getPropMapGUID reads. An existing row is updated in place.
		if (propertyId.equals("new")) {
			propertyId = UUIDGenerator.genUUID();
			taskDAO.setParentpropId(formId);
			taskDAO.setPropertyId(propertyId);
			taskDAO.setUserId(userId);
			taskDAO.create();
			keyMap.put(activityInstId + "." + formId, propertyId);
		} else {
			taskDAO.setPropertyId(propertyId);
			taskDAO.setUserId(userId);
			taskDAO.update();
		}
		// Resets taskDAO after the write so the row values do not remain as filters for the next
		// query.
		refelesdao();
		return propertyId;
	}
	/**
	 * 更新该属性字段功用的方法
	 * @param parentpropId 子ID KEY
	 * @param propName 类名
	 * @param propvalue 正文字段
	 * @param fileType 类的类型
	 * @return propertyId
	 * @throws DAOException
	 */

	private String updaeTaskDAOByPropType(String parentpropId, String propName,
			String propvalue, Class fileType) throws DAOException, SQLException {
		// Passes a null isextension filter, which the lookup treats as 0, and leaves isextension
		// unset on the write.
		return updaeTaskDAOByPropType(parentpropId, propName, propvalue, fileType,null);
	}
	
	/**
	 * 更新该属性字段功用的方法
	 * @param parentpropId 子ID KEY
	 * @param propName 类名
	 * @param propvalue 正文字段
	 * @param fileType 类的类型
	 * @param inti 过虑的数字
	 * @return propertyId
	 * @throws DAOException
	 */
	private String updaeTaskDAOByPropType(String parentpropId, String propName,
			String propvalue, Class fileType, Integer inti) throws DAOException,
			SQLException {
		// Uses the same index to find the row and to write it back, so the row keeps its position.
		return updaeTaskDAOByPropType(parentpropId, propName, propvalue, fileType,inti,inti);
	}
	
	/**
	 * 更新该属性字段功用的方法
	 * @param parentpropId 子ID KEY
	 * @param propName 类名
	 * @param propvalue 正文字段
	 * @param fileType 类的类型
	 * @param inti 过虑的数字 
	 * @param newInti 过虑的数字
	 * @return propertyId
	 * @throws DAOException
	 */

	private String updaeTaskDAOByPropType(String parentpropId, String propName,
			String propvalue, Class fileType, Integer inti, Integer newInti) throws DAOException,
			SQLException {
		// inti chooses which existing row to reuse; newInti is written as its isextension. Null or
		// empty name, value and parent are not set, so the values from the lookup or the reset
		// stay in place. The class name is always stored, and it later decides how childpropMap
		// rebuilds the value.
		refelesdao();
		String propertyId = checkTaskDAOByPropType(parentpropId,
				propName, inti);
		if (propName != null && !propName.equals("")) {
			taskDAO.setPropname(propName);
		}
		if (propvalue != null && !propvalue.equals("")) {
			taskDAO.setPropvalue(propvalue);
		}
		if (parentpropId != null && !parentpropId.equals("")) {
			taskDAO.setParentpropId(parentpropId);
		}
		if (inti != null) {
			taskDAO.setIsextension(newInti);
		}
		taskDAO.setPropclass(fileType.getName());
		// A new row gets a generated UUID. An existing row keeps its id, and its fields are
		// overwritten by update.
		if (propertyId != null && propertyId.equals("new")) {
			propertyId = UUIDGenerator.genUUID();
			taskDAO.setPropertyId(propertyId);
			taskDAO.setUserId(userId);
			taskDAO.create();
		} else {
			taskDAO.setPropertyId(propertyId);
			taskDAO.setUserId(userId);
			taskDAO.update();
		}
		refelesdao();
		return propertyId;
	}
	/**
	 * 更新属性值 以obj模糊属性 为更新的入口属性判断
	 * @param propType 值类型
	 * @param objectValue 值
	 * @param cildkey 子KEY
	 * @param ParentpropId 子类名 
	 * @param ii 过虑数
	 * @throws DAOException
	 * @throws SQLException
	 */
	protected void updateObject(String propType, Object objectValue,
			String cildkey, String ParentpropId, Integer ii) throws DAOException, SQLException {
		// A null value deletes the row at ParentpropId together with its descendants that carry
		// the same key name. For a list element this removes that element's own row.
		if (objectValue == null) {// 删除NULL项
			DelDAO delDAO = new DelDAO(cildkey);
			delDAO.deleteChildMap(ParentpropId, true);
			return;
		}
		// A non-empty List first deletes the old child rows named cildkey under the parent, then
		// writes the elements again. An empty List deletes nothing and writes no elements.
		if (objectValue instanceof List) {// 当 object 为 List时
			List childList = (List) objectValue;
			if(childList.size() != 0){
				DelDAO delDAO = new DelDAO(cildkey);
				delDAO.deleteChildMap(ParentpropId, false);
			}
			updateChildList(childList, cildkey, ParentpropId);
			return;
		}
		// A nested Map gets its own row, named after the key with the key as its value, and its
		// entries are written beneath that row. The root map is skipped here because
		// updatepropertyMap has already created its row.
		if (objectValue instanceof Map) {// 当 object 为Map时
			Map childmap = (Map) objectValue;
			if (!cildkey.equals(formId)) {
				ParentpropId = updaeTaskDAOByPropType(ParentpropId,
						cildkey, cildkey, objectValue.getClass());
			}
			updaeChildMap(propType, ParentpropId, cildkey,
					childmap, ii);
			return;
		}
		if (objectValue instanceof String[]) {// 当 object 为 String[]
			String[] objectValueArray = (String[]) objectValue;
			updateArray(objectValueArray, cildkey,
					ParentpropId);
			return;
		}

		// Scalars are stored as toString text plus their runtime class name. For example, Integer
		// 5 under key "age" becomes value "5", class "java.lang.Integer", which childpropMap
		// parses back.
		String popeValue = objectValue.toString();
		updaeTaskDAOByPropType(ParentpropId, cildkey, popeValue,
				objectValue.getClass());
	}

	/**
	 * 更新列表当 propkey 有扩展的子级 以及子级为list时
	 * @param childList
	 * @param cildkey
	 * @param propertyId 父级ID KEY
	 * @throws DAOException
	 * @throws SQLException
	 */
	public void updateChildList(List childList, String cildkey,
			String propertyId) throws DAOException,
			SQLException {
		// Keys whose registered child bean is a DAO subclass store each element in that DAO's
		// table; all others use the property table only. newInstance is called just to test the
		// type, and any failure is logged and rethrown as DAOException.
		try {
			if(MapDAO.getChildBeanMap().containsKey(cildkey) && MapDAO.getChildBeanMap().get(cildkey).newInstance() instanceof DAO){
				updateChildListDAO(childList,cildkey,propertyId);
			}else{
				updateChildListDefault(childList,cildkey,propertyId);
			}
		}catch (Exception e) {
			log.error("when load Class for ChilBeanMap to newInstance "+ e);
			throw new DAOException(e);
		}
		
	}
	/**
	 * Each element gets a List-class row under propertyId named cildkey, and the element value is
	 * written beneath it. The row at index i is looked up, but i minus the nulls seen so far is
	 * written as its isextension. For [a, null, b], a stays 0; null's row is created or reused,
	 * then deleted by updateObject; b's row 2 is rewritten to 1, so the surviving rows stay
	 * consecutive.
	 */
	public void updateChildListDefault(List childList, String cildkey,
			String propertyId) throws DAOException,
			SQLException {

		int delInt = 0;
		int j = childList.size();
		for (int i = 0; childList.size() > i; i++) {
			String listCildKey = cildkey;
			int isextension = i;
			isextension = i - delInt;
			String childPropertyId = updaeTaskDAOByPropType(propertyId,
					cildkey, listCildKey, List.class, new Integer(i),
					new Integer(isextension));
			Object objectListValue = childList.get(i);
			updateObject(formId, objectListValue, cildkey, childPropertyId,new Integer(i));
			if (objectListValue == null) {
				delInt++;
			}
		}
		// remove(null) drops only the first null per call. Calling it once per original element
		// strips every null, leaving the caller's list compacted in the same way as the stored
		// rows.
		for (int i = 0; j > i; i++) {
			childList.remove(null);
		}
	}

	/**
	 * 更新列表当 propkey 有扩展的子级 以及子级为list时
	 * @param childList
	 * @param cildkey
	 * @param propertyId 父级ID KEY
	 * @throws Exception 
	 */
	public void updateChildListDAO(List childList, String cildkey,
			String propertyId) throws Exception{
		// Same row layout and index compaction as updateChildListDefault. Each non-null element
		// map is split: List-valued entries stay in the property tree, and all other entries, plus
		// the activity and process instance ids, are written to the child bean's DAO table. The
		// cast to Map means elements must be Maps or null.
		int delInt = 0;
		int j = childList.size();
		for (int i = 0; childList.size() > i; i++) {
			String listCildKey = cildkey;
			int isextension = i;
			isextension = i - delInt;
			String childPropertyId = updaeTaskDAOByPropType(propertyId,
					cildkey, listCildKey, List.class, new Integer(i),
					new Integer(isextension));
			Map objectListValue = (Map)childList.get(i);
 			Map mapdaoMap = new HashMap();
			if (objectListValue == null) {
				DelDAO delDAO = new DelDAO(cildkey);
				delDAO.deleteChildMap(childPropertyId, true);
			}else{
				DAO dao = DAO.getNewDAOBean(MapDAO.getChildBeanMap().get(cildkey));
				Map childmap = new HashMap();
				dao.setConnection(conn);
				if(objectListValue != null && !objectListValue.isEmpty()){
					Iterator it = objectListValue.keySet().iterator();
					Map newMap = new HashMap();
					while (it.hasNext()) {
						Object key = it.next();
						Object objectValue = objectListValue.get(key);
						if (objectValue instanceof List) {// 当 object 为 List时
							childmap.put(key, objectValue);
						} else {
							newMap.put(key, objectValue);
						}
					}
					newMap.put(ACTIVITYINSTID_KEY, activityInstId);
					newMap.put(PROCESSINSTID_KEY, processInstId);
					dao.setValueMap(newMap);
					// Reuses a stored primary key when findPrimaryKeyValueByeParentId returns one,
					// and otherwise generates a UUID. isInDBbyMapDAO then decides between update
					// and create.
					String pkId = findPrimaryKeyValueByeParentId(propertyId);
					if (pkId != null) {
						dao.setPrimaryKeyValue(pkId.trim());
					}
					if ((dao.getPrimaryKeyValue() ==null || dao.getPrimaryKeyValue().equals(""))) {
						dao.setPrimaryKeyValue(new UUID().toString());
					}
					it = newMap.keySet().iterator();
					while (it.hasNext()) {
						String key = (String) it.next();
						Object object = newMap.get(key);
						if (object instanceof List || object instanceof Map || object instanceof Object[]) {
							mapdaoMap.put(key, object);
						}
					}
					if (dao.isInDBbyMapDAO()) {
						// Single quotes in the key are doubled before it is put into the where
						// clause text.
						dao.setWhereClause(dao.getPrimaryKeys() + "='"
								+ escapeSqlLiteral(String.valueOf(dao.getPrimaryKeyValue())) + "'");
						dao.batchUpdate();
					} else {
						dao.create();
					}
					dao.setConnection(null);
				}
				// The property tree keeps only the table name and primary key for the element,
				// plus its List entries and any Map or array values, in a row named cildkey under
				// the element's row. childpropMap and fillDAO use these to load the record back.
				childmap.put("tableName",dao.getTableName());
				childmap.put("PrimaryKeyValue",dao.getPrimaryKeyValue());
				childmap.putAll(mapdaoMap);
				String ParentpropId = updaeTaskDAOByPropType(childPropertyId,
						cildkey, cildkey,childmap.getClass());
				updaeChildDefaultMap(formId, ParentpropId, childmap,new Integer(i));
			}
			if(objectListValue == null){
				delInt++;
			}
		}
		for (int i = 0; j > i; i++) {
			childList.remove(null);
		}
	}

	/**
	 * 更新子类包含 聚合成的为Map类的内容
	 * @param propType 类型
	 * @param propertyId 自己域KEY
	 * @param cildkey 子KEY
	 * @param childMap 子类名 Map
	 * @param ii 
	 * @throws DAOException 
	 * @throws SQLException 
	 */
	protected void updaeChildMap(String propType, String propertyId,
			String cildkey, Map childMap, Integer ii) throws DAOException, SQLException{
		// Picks the DAO-table writer or the plain property writer for a nested map, using the same
		// child-bean test as updateChildList. Any failure is printed and rethrown as DAOException.
		try {
			if (MapDAO.getChildBeanMap().containsKey(cildkey) && MapDAO.getChildBeanMap().get(cildkey).newInstance() instanceof DAO) {
				updateChildDAO(childMap, cildkey, propertyId);
			} else {
				updaeChildDefaultMap(propType, propertyId, childMap,ii);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DAOException(e);
		}
	}
	/**
	 * 根据父全域ID查找查找其主键
	 * @param parentPropertyId 子KEY
	 * @return String
	 * @throws DAOException
	 */
	private String findPrimaryKeyValueByeParentId(String parentPropertyId) throws DAOException {
		// Finds the stored "PrimaryKeyValue" child under the given row through findhsqlFactory, so
		// it reads the cache copy made at the start of the update. When the cache could not be set
		// up, updatepropertyMap points findhsqlFactory at the main factory instead. Returns null
		// when there is no such row.
		refelesdao();
		taskDAO.setParentpropId(parentPropertyId);
		taskDAO.setPropname("PrimaryKeyValue");
		List<MapDaoDataDAO> findtaskdao = findhsqlFactory.find();
		String primaryKeyValue = null;
		if (findtaskdao.size() > 0) {
			primaryKeyValue = findtaskdao.get(0).getPropvalue();
		}
		return primaryKeyValue;
	}

	/**
	 * 有子DAO 更新子DAO 数据库
	 * 并把表名与主键值作为子Map存入属性表
	 * @param childMap 子Map
	 * @param cildkey 子KEY 
	 * @param propertyId 表ID
	 * @throws Exception 
	 */
	protected void updateChildDAO(Map childMap, String cildkey, String propertyId) throws Exception {
		// Writes the map to the child bean's own table, reusing a stored primary key or making a
		// UUID. The activityinstId and processinstId entries are added to the caller's map before
		// it becomes the DAO value map.
		DAO dao = DAO.getNewDAOBean(MapDAO.getChildBeanMap().get(cildkey));
		dao.setConnection(conn);
		Iterator it = childMap.keySet().iterator();
		Map mapdaoMap = new HashMap();
		while (it.hasNext()) {
			String key = (String) it.next();
			Object object = childMap.get(key);
			if (object instanceof List || object instanceof Map || object instanceof Object[]) {
				mapdaoMap.put(key, object);
			}
		}
		childMap.put(ACTIVITYINSTID_KEY, activityInstId);
		childMap.put(PROCESSINSTID_KEY, processInstId);
		dao.setValueMap(childMap);
		String pkId = findPrimaryKeyValueByeParentId(propertyId);
		if (pkId != null) {
			dao.setPrimaryKeyValue(pkId.trim());
		}
		if ((dao.getPrimaryKeyValue() ==null || dao.getPrimaryKeyValue().equals(""))) {
			dao.setPrimaryKeyValue(new UUID().toString());
		}
		if (dao.isInDBbyMapDAO()) {
			dao.setWhereClause(dao.getPrimaryKeys() + "='"
					+ escapeSqlLiteral(String.valueOf(dao.getPrimaryKeyValue())) + "'");
			dao.batchUpdate();
		} else {
			dao.create();
		}

		// Only tableName and PrimaryKeyValue are written under propertyId, so fillDAO and the
		// delete paths can find the record again.
		Map childmap = new HashMap();
		childmap.put("tableName",dao.getTableName());
		childmap.put("PrimaryKeyValue",dao.getPrimaryKeyValue());
		updaeChildDefaultMap(formId, propertyId, childmap,new Integer(0));
		dao.setConnection(null);
	}
	/**
	 * 更子Map的默认处理方法
	 * @param propType 类型
	 * @param propertyId 表ID
	 * @param childMap 子Map
	 * @param ii 扩展数则
	 * @throws DAOException
	 * @throws SQLException
	 */
	protected void updaeChildDefaultMap(String propType, String propertyId,
			Map childMap, Integer ii) throws DAOException, SQLException{
		// An empty map gets a nameless empty String row under propertyId. When read back, that row
		// makes childpropMap return an empty Map for this entry instead of null; with no child
		// rows, the map row would be taken as a leaf and its class could not be parsed.
		if (childMap.isEmpty()) {
			updateObject(propType, "", null, propertyId, new Integer(0));
		}
		// Null keys and null values are skipped. i still counts every entry and is passed on as
		// the child's index.
		Iterator iterpropert = childMap.keySet().iterator();
		int i = 0;
		while (iterpropert.hasNext()) {
			String cildkey = (String) iterpropert.next();
			if (cildkey != null && childMap.get(cildkey) != null) {
				Object objectValue = childMap.get(cildkey);
				updateObject(propType, objectValue, cildkey, propertyId, new Integer(i));
			}
			i++;
		}
	}
	/**
	 * 更新子数组的方法
	 * @param objectValueArray 子数组
	 * @param cildkey 子KEY
	 * @param propertyId 数据ID
	 * @throws DAOException
	 * @throws SQLException
	 */
	public void updateArray(String[] objectValueArray, String cildkey,
			String propertyId) throws DAOException,
			SQLException {
		// Each array element gets a String[]-class row named cildkey under propertyId, with the
		// same index compaction as updateChildListDefault. The element text is stored as a child
		// row beneath it. Unlike the List writer, the array itself is not changed.
		int delInt = 0;
		for (int i = 0; objectValueArray.length > i; i++) {
			String listCildKey = cildkey;
			int isextension = i;
			isextension = i - delInt;
			String childPropertyId = updaeTaskDAOByPropType(propertyId,
					cildkey, listCildKey, String[].class, new Integer(i),
					new Integer(isextension));
			Object objectArrayValue = objectValueArray[i];
			updateObject(formId, objectArrayValue, cildkey, childPropertyId,new Integer(i));
			if(objectArrayValue == null){
				delInt++;
			}
		}
	}
	/**
	 * 查找子级Map 属性字段子类下的子类的字段域及其子类下的字段内容
	 * @param parentPropId 子域 KEY
	 * @return Map<String, Object>
	 * @throws DAOException
	 */
	protected Map childpropMap(String parentPropId) throws DAOException {
		// Reads from the cache connection; when hsqlConn is not the cache in use,
		// findTaskDAOByParentPropID falls back to the main database.
		return childpropMap(parentPropId, this.hsqlConn);
	}
	
	/**
	 * 填充DAO对象
	 * @param childpropmap
	 * @param propname
	 * @return
	 * @throws DAOException
	 */
	private Map fillDAO(Map childpropmap,String propname) throws DAOException{
		// When a rebuilt map holds both PrimaryKeyValue and tableName, the record is loaded from
		// that DAO table on the main connection and its values are merged into the map. Otherwise
		// the map is returned as it is.
		if(childpropmap != null && childpropmap.containsKey("PrimaryKeyValue") && childpropmap.containsKey("tableName")){
			DAO dao = DAO.getNewDAOBean(MapDAO.getChildBeanMap().get(propname));
			dao.setConnection(conn);
			dao.setPrimaryKeyValue(childpropmap.get("PrimaryKeyValue"));
			dao.setTableName((String)childpropmap.get("tableName"));
			DAO newdao = dao.findByPrimaryKeyByMapDAO();
			if(newdao != null){
				childpropmap.putAll(newdao.getValueMap());
			}			
		}
		return childpropmap ;
	}
	/**
	 * 查找子级Map 属性字段子类下的子类的字段域及其子类下的字段内容
	 * @param parentPropId 子域 KEY
	 * @param conn 
	 * @return Map<String, Object>
	 * @throws DAOException
	 */
	protected Map childpropMap(String parentPropId, Connection conn)
			throws DAOException {
		// Returns null when parentPropId has no child rows; a null result marks a leaf value. Rows
		// come in ascending isextension order, and each row's children are rebuilt recursively
		// before its own class decides how the result is merged into childMap.
		refelesdao();
		Map childMap = new HashMap();
		List parentdao = findTaskDAOByParentPropID(parentPropId, conn);
		if (parentdao.size() > 0) {
			Iterator iterParentType = parentdao.iterator();
			int j = 0;
			while (iterParentType.hasNext()) {
				MapDaoDataDAO taskDAO = (MapDaoDataDAO) iterParentType.next();
				String propname = taskDAO.getPropname();
				String propvalue = taskDAO.getPropvalue();
				String classType = taskDAO.getPropclass();
				// parentPropId now holds the current row's id; it is used for the recursive call
				// and for the warning log.
				parentPropId = taskDAO.getPropertyId();
				int k = 0;
				// A null isextension counts as index 0.
				if (taskDAO.getIsextension() != null) {
					k = taskDAO.getIsextension();
				}
				Map childpropmap = new HashMap();
				childpropmap = childpropMap(parentPropId, conn);
			
					// For DAO-backed keys, the child map's table name and primary key are replaced
					// with the stored record's values. Errors are only printed, so reading
					// continues.
					try {
						if(propname != null){
							if(MapDAO.getChildBeanMap().containsKey(propname)&& MapDAO.getChildBeanMap().get(
									propname).newInstance() instanceof DAO){
								if(childpropmap != null){
									childpropmap = fillDAO(childpropmap, propname);
								}
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				
				if (childpropmap != null) {
					// A List row's children hold the element under the same key name. For
					// ["x","y"] stored under "items", row k=0 has child {items: "x"} and k=1 has
					// {items: "y"}, which gives [x, y].
					if (classType.equals(List.class.getName())) {
						List newList = new ArrayList();
						if (childMap.containsKey(propname)) {
							newList = (List) childMap.get(propname);
						}
						try {
							// For DAO-backed lists the element is the nested map under the key,
							// filled from its table and inserted at position k.
							if(MapDAO.getChildBeanMap().containsKey(propname)&& MapDAO.getChildBeanMap().get(
									propname).newInstance() instanceof DAO
									&& childpropmap.containsKey(propname) && childpropmap != null){
								childpropmap = (Map)childpropmap.get(propname);
								childpropmap = fillDAO(childpropmap,propname);
								newList.add(k, childpropmap);
							}else{
								// Appends when the list is shorter than k+1 and replaces slot k
								// otherwise. With rows k=0 and k=1 arriving in order, both are
								// appended.
								if (newList.size() < k + 1) {
									newList.add(childpropmap.get(propname));
								} else {
									newList.set(k, childpropmap.get(propname));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						childMap.put(propname, newList);
					} else if (classType.equals(String[].class.getName())) {
						// Each String[] row makes the array one longer, copying the old entries.
						// Element rows arrive in isextension order, so the order of the elements
						// is kept.
						String[] newList = new String[1];
						if (childMap.containsKey(propname)) {
							newList = (String[]) childMap.get(propname);
							String[] newArray = new String[newList.length + 1];
							for (int h = 0; h < newList.length; h++) {
								newArray[h] = newList[h];
							}
							newArray[newList.length] = (String) childpropmap
									.get(propname);
							newList = newArray;
						} else {
							newList[0] = (String) childpropmap.get(propname);
						}
						childMap.put(propname, newList);
					} else if (classType.equals(TreeMap.class.getName())) {
						TreeMap treeMap = new TreeMap();
						treeMap.putAll(childpropmap);
						childMap.put(propname, treeMap);
					} else {
						childMap.put(propname, childpropmap);
					}
				} else {
					// Leaf rows are parsed by their stored class name. Rows with a null or empty
					// name are skipped for these classes, which is how the placeholder row of an
					// empty map is dropped.
					if (classType.equals(String.class.getName())) {
						if (propname != null && !propname.equals("")) {
							childMap.put(propname, propvalue);
						}
					} else if (classType.equals(Integer.class.getName())) {
						if (propname != null && !propname.equals("")) {
							Integer value = Integer.valueOf(propvalue);
							childMap.put(propname, value);
						}
					} else if (classType.equals(Float.class.getName())) {
						if (propname != null && !propname.equals("")) {
							Float value = Float.parseFloat(propvalue);
							childMap.put(propname, value);
						}
					} else if (classType.equals(Double.class.getName())) {
						if (propname != null && !propname.equals("")) {
							Double value = Double.parseDouble(propvalue);
							childMap.put(propname, value);
						}
					} else if (classType.equals(BigDecimal.class.getName())) {
						if (propname != null && !propname.equals("")) {
							BigDecimal value = new BigDecimal(propvalue);
							childMap.put(propname, value);
						}
					} else if (classType.equals(BigInteger.class.getName())) {
						if (propname != null && !propname.equals("")) {
							BigInteger value = new BigInteger(propvalue);
							childMap.put(propname, value);
						}
					} else if (classType.equals(List.class.getName())) {
						List newList = new ArrayList();
						childMap.put(propname, newList);
					} else {
						// Other class names use the method from fildTypes, or else a static
						// valueOf(String) on the named class. For "java.lang.Long" with value
						// "42", Long.valueOf gives 42L. If lookup or invocation fails, a warning
						// is logged and null is stored under the name.
						Method method = (Method) fildTypes.get(classType);
						Class classzz = (Class) classTypes.get(classType);
						Object[] calsszzArray = new Object[1];
						calsszzArray[0] = propvalue;
						Object objectValue = null;
						try {
							if (method == null) {
								method = Class.forName(classType).getMethod("valueOf", String.class);
							}
							objectValue = method.invoke(classzz, calsszzArray);
						} catch (Exception e) {
							log.warn("\u5f53\u524d\u7c7b\u578b\u552f\u7a7a\u6216\u6ca1\u6709\u5f53\u524d\u7c7b\u578b===>parentPropId="
									+ parentPropId);
						}
						childMap.put(propname, objectValue);
					}
				}
				j++;
			}
			return childMap;
		}
		return null;
	}

	/**
	 * 得到该属性值的 ID KEY
	 * @param formId 字类 formId
	 * @return String
	 * @throws DAOException
	 */
	public String getPropMapGUID(String formId) throws DAOException {
		// Also stores formId on the instance for later filters. The cache key is activityInstId +
		// "." + formId, for example "A1.F1". A miss queries the root row, and the result is cached
		// even when it is null.
		this.formId = formId;
		if (keyMap.containsKey(this.activityInstId + "." + formId)) {
			return (String) keyMap.get(activityInstId + "."
							+ formId);
		}
		refelesdao();
		List listPropType = findTaskDAOByFormId();
		if (listPropType.size() == 0) {
			propmapGUID = null;
		} else {
			MapDaoDataDAO dao = (MapDaoDataDAO) listPropType.get(0);
			propmapGUID = dao.getPropertyId();
		}
		keyMap.put(activityInstId + "." + formId, propmapGUID);
		return propmapGUID;
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 * @param value 值
	 * @return 转义后的值
	 */
	private static String escapeSqlLiteral(String value) {
		// Doubles each single quote, so O'Brien becomes O''Brien. A null value becomes the text
		// "null".
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 查找实例
	 * @return List<MapDaoDataDAO>
	 * @throws DAOException
	 */
	protected List<MapDaoDataDAO> findAllGuid() throws DAOException {
		// Root rows are those whose name equals their parent id. The form filter is cleared so
		// root rows of every form of this activity instance are found, narrowed to the user when
		// userId is set.
		refelesdao();
		taskDAO.setFormId(null);
		StringBuffer where = new StringBuffer( "propname=parentprop_id and activityinstid='"+ escapeSqlLiteral(this.activityInstId) + "'");
		if(userId != null){
			where.append(" and userid='"+ escapeSqlLiteral(this.userId) + "'");
		}
		taskDAO.setWhereClause(where.toString());
		List findtaskdao = factory.find();
		// Clears the custom where clause so it does not apply to the next query.
		refelesdao();
		return findtaskdao;
	}

	/**
	 * 得到表单的 Map 并缓存
	 * @return Map<String,String>
	 * @throws DAOException
	 */
	public Map getFormMap() throws DAOException {
		// The cache key joins activityInstId and userId without a separator, for example "A1" +
		// "u7" = "A1u7". The form map sends each form id to its root property id, and keyMap is
		// filled along the way so getPropMapGUID gets cache hits. updatepropertyMap removes this
		// entry so the next call reloads it.
		String mapkey = activityInstId + userId;
		if (!propertyIdMap.containsKey(mapkey)) {
			Map formMap = new HashMap();
			refelesdao();
			List<MapDaoDataDAO> listPropType = findAllGuid();
			for (int k = 0; listPropType.size() > k; k++) {
				MapDaoDataDAO dao = listPropType.get(k);
				formMap.put(dao.getParentpropId(), dao.getPropertyId());
				keyMap.put(activityInstId + "." + dao.getParentpropId(),
						dao.getPropertyId());
			}
			propertyIdMap.put(mapkey, formMap);
		}
		return (Map) propertyIdMap.get(mapkey);
	}

	/**
	 * 得到实例的所有的 属性Map
	 * @param formId formId
	 * @param propmapGUID 属性值GUID KEY
	 * @return Map<String ,Map<String,Object>>
	 * @throws DAOException
	 * @throws SQLException 
	 * @throws ParameterInvalidException 
	 * @throws MalformedURLException 
	 */

	public Map getPropertyMap(String formId, String propmapGUID)
			throws DAOException, MalformedURLException, SQLException, ParameterInvalidException {
		// Reads from a fresh cache copy when IntCache and copyToCache succeed, and from the main
		// connection otherwise. The tree rooted at propmapGUID is rebuilt; the formId argument is
		// not read.
		refelesdao();
		Connection searchconn = conn;
		try {
			IntCache();
			copyToCache();
			searchconn = hsqlConn;
		} catch (Exception e) {
			e.printStackTrace();
			
			log.warn("copyToCache hsql err!!    check hsqlConfig or close hsql Cache");
			
			searchconn = conn;
		}
		this.propmapGUID = propmapGUID;
		Map map = childpropMap(propmapGUID, searchconn);
		// Closes the cache connection after reading, so each call builds the cache again.
		if (hsqlConn != null && !hsqlConn.isClosed()) {
			hsqlConn.close();
		}
		return map;
	}

	/**
	 * 删除指定实例属性的 Map
	 * @param formId
	 * @return
	 * @throws SQLException
	 * @throws DAOException
	 */
	public boolean deleteProperty(String formId) throws SQLException,
			DAOException {
		// A null formId keeps the current one. After the reset, the find matches every row of that
		// form and activity instance.
		if (formId != null) {
			this.formId = formId;
		}
		try {
			refelesdao();
			List daoList = factory.find();
			for (int i = 0; daoList.size() > i; i++) {
				MapDaoDataDAO newdao = (MapDaoDataDAO) daoList.get(i);
				try {
					// For DAO-backed keys not stored as List rows, the referenced record in the
					// child bean's table is deleted before the property row. Errors there are
					// printed and the property row is still deleted.
					if(newdao.getPropname() != null){
						if(MapDAO.getChildBeanMap().containsKey(newdao.getPropname()) && DAO.class.isAssignableFrom(MapDAO.getChildBeanMap().get(newdao.getPropname()))){
							if(!( newdao.getPropclass().equals(List.class.getName()))){
								Class classzz = DAO.getChildBeanMap().get(newdao.getPropname());
								DAO dao = (DAO) classzz.newInstance();
								dao.setConnection(conn);
								Map childMap = childpropMap(newdao.getPropertyId(),conn);
								dao.setPrimaryKeyValue(childMap.get("PrimaryKeyValue"));
								dao.setTableName((String)childMap.get("tableName"));
								dao.delete();
							}							
						}   
					}
				} catch (DAOException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				newdao.delete();
			}
			// Any other exception is printed and reported as false instead of being thrown.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 删除该实例属性
	 * @return
	 * @throws SQLException
	 * @throws DAOException
	 */
	public boolean deleteProperty() throws SQLException, DAOException {
		// Uses the current formId. Always returns true, whatever the delegated call returns.
		deleteProperty(null);
		return true;
	}

	/**
	 * 更新属性Map
	 * @param formId formId
	 * @param propertymap 值Map
	 * @return Map<String,Map> 返回已更新的属性Map
	 * @throws DAOException
	 * @throws SQLException
	 */
	public Map updatepropertyMap(String formId, Map propertymap)
			throws DAOException, SQLException {
		// Like getPropertyMap, the update works from a cache copy when it can be made. On failure
		// findhsqlFactory is set to the main factory, so primary-key lookups during the update
		// still work.
		refelesdao();
		Connection searchconn = conn;
		try {
			IntCache();
			copyToCache();
			searchconn = hsqlConn;
		} catch (Exception e) {
			e.printStackTrace();
			
			log.warn("copyToCache hsql err!!    check hsqlConfig or close hsql Cache");
			
			searchconn = conn;
			findhsqlFactory = factory;
		}
		this.formId = formId;
		refelesdao();
		HashMap<String,Map> map = new HashMap<String,Map>();
		map.put(formId, propertymap);
		Iterator iterpropert = map.keySet().iterator();
		int j = 0;
		while (iterpropert.hasNext()) {
			String key = (String) iterpropert.next();
			Object childmap = map.get(key);
			// Creates or updates the root row: name and parent both equal to formId, class
			// "java.util.Map", isextension 0. findTaskDAOByFormId, findAllTaskDAOByProp and
			// findAllGuid all match on this row.
			String childPropertyId = updaeTaskDAOByPropType(key, key, null,
					Map.class, new Integer(0));
			propmapGUID = childPropertyId;
			// Caches the root id under the key that getPropMapGUID reads.
			keyMap.put(this.activityInstId + "." + formId, propmapGUID);
			// cildkey equals formId here, so updateObject writes the map entries straight under
			// the root row without adding another Map row.
			updateObject(formId, childmap, key, childPropertyId,new Integer(0));
			j++;
		}
		if (hsqlConn != null && !hsqlConn.isClosed()) hsqlConn.close();
		// Removes the cached form map for this activity instance and user, so getFormMap reloads
		// it.
		propertyIdMap.remove(activityInstId + userId);
		return map;

	}

	/**
	 * 移除子List中的 Null 项 并递归处理子Map
	 * @param valueMap
	 * @return Map<String ,Object> 已整理的Map
	 */
	public Map removeNull(Map valueMap){
		// Walks the map recursively. List.remove(null) removes only the first null in each List,
		// and nested Maps are cleaned in place.
		Iterator it =valueMap.keySet().iterator();
		Object objectValue = null;
		while(it.hasNext()){
			String key = (String)it.next();
			objectValue = valueMap.get(key);
			if (objectValue instanceof List ) {//当 object 为 List时
				List childList = (List) objectValue;
				childList.remove(null);
				valueMap.put(key,childList);
			}else if(objectValue instanceof Map){
				Map childmap = (Map) objectValue;
				Map childMap = removeNull(childmap);
				valueMap.put(key,childMap);
			}
		}
		return valueMap;
	}
	/**
	 * DAO操作删除方法
	 */
	public class DelDAO {
		/**
		 * Ids collected for deletion while walking a subtree; they are deleted one by one in
		 * deleteMapByIds.
		 */
		private List delPropertyIdList;
		private String name;

		/**
		 * name is the key name that deleteMap follows; only descendants with this name are
		 * visited.
		 */
		public DelDAO(String name) {
			this.name = name;
		}

		/**
		 * With all true the starting row is also queued for deletion; otherwise only its matching
		 * descendants are removed.
		 */
		public void deleteChildMap(String propertyId, boolean all)
				throws DAOException, SQLException {
			if (all) {
				getDelPropertyIdList().add(propertyId);
			}
			deleteChildMap(propertyId);
		}
		
		/**
		 * Walks the subtree, then deletes every queued id if any were collected.
		 */
		public void deleteChildMap(String propertyId) throws DAOException,
				SQLException {
			deleteMap(propertyId);
			if (delPropertyIdList != null && delPropertyIdList.size() > 0) {
				deleteMapByIds();
			}
		}

		/**
		 * Creates the list the first time it is needed, so the null check in deleteChildMap also
		 * means nothing has been queued yet.
		 */
		public List getDelPropertyIdList() {
			if (delPropertyIdList == null) {
				delPropertyIdList = new ArrayList();
			}
			return delPropertyIdList;
		}

		/**
		 * Looks up the row by its property id. For DAO-backed keys not stored as List rows, the
		 * referenced external record is deleted first, using the tableName and PrimaryKeyValue
		 * rebuilt from the main database. Errors there are only printed.
		 */
		public void deleteMap(String propertyId) throws DAOException,
				SQLException {
			taskDAO.setPropertyId(propertyId);
			taskDAO.setPropname(name);
			MapDaoDataDAO taskdo = (MapDaoDataDAO)factory.findByPrimaryKey();
			if(taskdo != null){
				try {
					String propname = taskdo.getPropname();
					if(MapDAO.getChildBeanMap().containsKey(propname) && DAO.class.isAssignableFrom(MapDAO.getChildBeanMap().get(propname))){
						if(!( taskdo.getPropclass().equals(List.class.getName()))){
							Map childMap = childpropMap(propertyId,conn);
							if(childMap.containsKey(propname)){
								childMap = (Map)childMap.get(propname);
							}
							if (childMap != null && childMap.containsKey("PrimaryKeyValue") && childMap.containsKey("tableName")) {		
								Class classzz = DAO.getChildBeanMap().get(propname);
								DAO dao = (DAO) classzz.newInstance();
								dao.setConnection(conn);
								dao.setPrimaryKeyValue(childMap.get("PrimaryKeyValue"));
								dao.setTableName((String)childMap.get("tableName"));
								dao.delete();		
								}
						}							
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			refelesdao();
			// Queues each child row named name under propertyId and recurses into it, so nested
			// list elements and their value rows, which share the key name, are all collected.
			taskDAO.setParentpropId(propertyId);
			taskDAO.setPropname(name);
			List delList = factory.find();
			for (int i = 0; delList.size() > i; i++) {
				MapDaoDataDAO delTaskDAO = (MapDaoDataDAO) delList.get(i);
				String parentpropId = delTaskDAO.getPropertyId();
				delPropertyIdList = getDelPropertyIdList();
				delPropertyIdList.add(parentpropId);
				deleteChildMap(parentpropId);
			}
			refelesdao();
		}

		/**
		 * Uses a separate DAO on the main connection, so deleting by id does not touch the filter
		 * state of the shared taskDAO.
		 */
		public void deleteMapByIds() throws DAOException {
			MapDaoDataDAO delTaskDAO = new MapDaoDataDAO(tableName);
			delTaskDAO.setConnection(conn);
			for (int i = 0; delPropertyIdList.size() > i; i++) {
				String propertyId = (String) delPropertyIdList.get(i);
				delTaskDAO.setPropertyId(propertyId);
				delTaskDAO.delete();
			}
		}
	}
	
	/**
	 * Returns the resolved table name, which is the MapDaoDataDAO default when no name was given
	 * to the constructor.
	 */
	public String getTableName() {
		return tableName;
	}
	
	/**
	 * 初次创建 表
	 * @param tableName 表名 
	 * @param conn 数据库连接 
	 * @throws SQLException
	 */
	public void createTable(Connection conn, String tableName)
			throws SQLException {
		// Joins "CREATE TABLE  " + tableName with the fixed column list, for example "CREATE TABLE
		// T ( PROPERTY_ID VARCHAR(64) not null, ...".
		String creatSQL = "CREATE TABLE  " + tableName
				+ CREATE_TABLEFILESQL_SQL;
		createTable(conn, tableName, creatSQL);
	}

	/**
	 * 自定义全掌控 创建 表
	 * @param conn 数据库连接
	 * @param tableName 表名
	 * @param createSQL 创建SQL
	 * @throws SQLException
	 */
	public void createTable(Connection conn, String tableName, String createSQL)
			throws SQLException {
		// Checks the metadata first with schema pattern "%" and then with no schema filter; only
		// when both find nothing is the SQL run. A failure while creating is logged as a warning,
		// not thrown.
		ResultSet newRsTableName = null;
		DatabaseMetaData metaData = conn.getMetaData();
		Statement stmnttemp = conn.createStatement();
		newRsTableName = metaData.getTables(null, "%", tableName, null);
		boolean isExists = newRsTableName.next();
		if (!isExists) {
			newRsTableName = metaData.getTables(null, null, tableName, null);
			isExists = newRsTableName.next();
		}
		if (!isExists) {
			try {
				stmnttemp.execute(createSQL);
			} catch (Exception e) {
				log.warn(tableName+"is exits");
			}
		}
		stmnttemp.close();
		newRsTableName.close();
	}

	/**
	 * userId
	 * @return
	 */
	public String getUserId() {
		// Returns the user id held by the factory; setUserId does not copy it onto taskDAO.
		return userId;
	}

	/**
	 * 赋于 userId
	 * @param userId
	 */
	public void setUserId(String userId) {
		// Changes only the field, which findAllGuid, getFormMap and the write methods read. The
		// taskDAO user id set in the constructor is updated only during writes.
		this.userId = userId;
	}
	/**
	 * 得到当前连接数据库
	 * @return Connection
	 */
	public Connection getConn() {
		// The main database connection used by factory and by child bean DAOs.
		return conn;
	}
	/**
	 * 设置当前连接数据库
	 * @param conn
	 */
	public void setConn(Connection conn) {
		// Replaces only the field; factory and taskDAO keep the connection they were built with,
		// while IntCache, the child DAO writers and the delete paths use the new value.
		this.conn = conn;
	}
}

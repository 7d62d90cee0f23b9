/*
 * Concrete cache that mirrors a supplied DAO's table between a main database connection and a
 * cache connection from HsqlDb. Two DAOFactory objects, one per connection, load rows lazily into
 * dbList and hsqlList. The copy methods stamp the captured table name on each loaded object, point
 * it at the other connection and call create. setDAO rebinds both factories and drops the loaded
 * lists, so the next read loads rows for the new DAO.
 */
package net.symevan.common.cache.hsql.daoutil;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.symevan.common.cache.hsql.HsqlDb;
import net.symevan.common.logging.Log;
import net.symevan.common.logging.LogFactory;
import net.symevan.j2ee.dao.DAO;
import net.symevan.j2ee.dao.DAOException;
import net.symevan.j2ee.dao.DAOFactory;

public class HSQLCacheImpi implements HSQLCache {
    private static final Log log = LogFactory.getLog("personInstanceCacheImpi",
            HSQLCacheImpi.class);

    private Connection hsqlConn;

    public static Field[] sourceFields = null;

    private DAO dao;

    private DAOFactory dbFactory;

    private DAOFactory hsqlFactory;

    private List hsqlList;

    private List dbList;

    private Connection conn;

    // 数据库中的字段类型
    private HashMap allField;

    /**
     * Captured whenever a DAO is bound and set on every copied object, so rows go to that table
     * name on either side.
     */
    private String tableName;

    /**
     * The table name is read first; then the dao points at conn for the first factory and at the
     * cache connection for the second, and is left on the cache connection.
     */
    public HSQLCacheImpi(Connection conn, DAO dao)
            throws MalformedURLException, DAOException,
            ParameterInvalidException, SQLException {
        this.tableName = dao.getTableName();
        this.conn = conn;
        this.hsqlConn = getCacheConnection();
        this.dao = dao;
        dao.setConnection(conn);
        this.dbFactory = new DAOFactory(conn, dao);
        dao.setConnection(this.hsqlConn);
        this.hsqlFactory = new DAOFactory(this.hsqlConn, dao);
    }

    /**
     * The given hsqlConn survives only if open; getCacheConnection replaces a null or closed one
     * with a new HsqlDb connection.
     */
    public HSQLCacheImpi(Connection conn, DAO dao, Connection hsqlConn)
            throws MalformedURLException, DAOException,
            ParameterInvalidException, SQLException {
        this.tableName = dao.getTableName();
        this.conn = conn;
        this.hsqlConn = hsqlConn;
        this.hsqlConn = getCacheConnection();
        this.dao = dao;
        dao.setConnection(conn);
        this.dbFactory = new DAOFactory(conn, dao);
        dao.setConnection(this.hsqlConn);
        this.hsqlFactory = new DAOFactory(this.hsqlConn, dao);
    }

    /**
     * Loads once per bound DAO; the list is kept until setDAO sets it back to null.
     */
    public List getDbList() throws DAOException {
        if (this.dbList == null) {
            this.dbList = this.dbFactory.find();
        }
        return dbList;
    }

    public List getHsqlList() throws DAOException {
        if (this.hsqlList == null) {
            this.hsqlList = this.hsqlFactory.find();
        }
        return hsqlList;
    }

    /**
     * Each object from dbList gets the cache table name and connection before create, so
     * afterwards the list refers to the cache side.
     */
    public void dbCopyToCache() throws DAOException {
        this.dbList = getDbList();
        if (this.dbList.size() == 0) {
            return;
        }
        for (int i = 0; this.dbList.size() > i; i++) {
            DAO hsqlDAO = (DAO) this.dbList.get(i);
            hsqlDAO.setTableName(this.tableName);
            hsqlDAO.setConnection(this.hsqlConn);
            hsqlDAO.create();
        }
    }

    public void deleteCache() throws DAOException {
        this.hsqlFactory.batchDelete();
    }

    /**
     * Same steps toward the main connection; an empty cache list returns early without writing
     * anything.
     */
    public void cacheCopyToDb() throws DAOException {
        this.hsqlList = getHsqlList();
        if (this.hsqlList.size() == 0) {
            return;
        }
        for (int i = 0; this.hsqlList.size() > i; i++) {
            DAO dbDAO = (DAO) this.hsqlList.get(i);
            dbDAO.setTableName(this.tableName);
            dbDAO.setConnection(this.conn);
            dbDAO.create();
        }
    }

    public void deleteDb() throws DAOException {
        this.dbFactory.batchDelete();
    }

    public void setCacheConnection(Connection hsqlConn) {
        this.hsqlConn = hsqlConn;
    }

    /**
     * The lists are cleared first so getDbList and getHsqlList reload for the new DAO, and the
     * table name is read before the dao moves to the cache connection.
     */
    public void setDAO(DAO dao) throws ParameterInvalidException {
        this.dao = dao;
        this.dbList = null;
        this.hsqlList = null;
        dao.setConnection(this.conn);
        this.tableName = dao.getTableName();
        this.dbFactory = new DAOFactory(this.conn, dao);
        dao.setConnection(this.hsqlConn);
        this.hsqlFactory = new DAOFactory(this.hsqlConn, dao);
    }

    /**
     * Builds a factory from conn and the current dao when none exists; otherwise rebinds the
     * existing one to the current dao without touching the dao's connection.
     */
    public DAOFactory getDbFactory() {
        if (this.dbFactory == null) {
            this.dbFactory = new DAOFactory(this.conn, this.dao);
            return this.dbFactory;
        } else {
            this.dbFactory.setDAO(this.dao);
            return this.dbFactory;
        }
    }

    /**
     * Same pattern for the cache side, using hsqlConn.
     */
    public DAOFactory getHsqlFactory() {
        if (this.hsqlFactory == null) {
            this.hsqlFactory = new DAOFactory(this.hsqlConn, this.dao);
            return this.hsqlFactory;
        } else {
            this.hsqlFactory.setDAO(this.dao);
            return this.hsqlFactory;
        }
    }

    public DAO getDAO() {
        return this.dao;
    }

    public Connection getCacheConnection() throws MalformedURLException,
            SQLException {
        if (this.hsqlConn == null || this.hsqlConn.isClosed()) {
            HsqlDb hsqlDb = new HsqlDb();
            Connection hsqlConn = hsqlDb.getPFConnection();
            this.hsqlConn = hsqlConn;
            return hsqlConn;
        } else {
            return this.hsqlConn;
        }
    }

    /**
     * Reads the bound dao's declared fields and keys them by raw field name, with no name mapping
     * step.
     */
    private void getFild() throws ParameterInvalidException {
        DAO source = this.dao;
        String fieldType = null;
        String fieldName = null;
        sourceFields = source.getClass().getDeclaredFields();
        for (int i = 0; i < sourceFields.length; i++) {
            Field sourceField = sourceFields[i];
            fieldName = sourceField.getName();
            fieldType = sourceField.getType().getName();
            fieldType = getSqlType(fieldType);
            this.allField.put(fieldName, fieldType);
        }

    }

    private HashMap getAllField() {
        if (allField == null) {
            allField = new HashMap();
            return allField;
        } else {
            return this.allField;
        }

    }

    /**
     * Exact Class.getName matches: java.lang.Float gives decimal and java.sql.Timestamp gives
     * datetime; any other name, including primitives, throws ParameterInvalidException.
     */
    private String getSqlType(String fieldType) throws ParameterInvalidException {
        String strFieldType = null;
        if (fieldType.equals("java.lang.String")) {
            return "varchar";
        } else if (fieldType.equals("java.lang.Integer")) {
            return "int";
        } else if (fieldType.equals("java.lang.Float")) {
            return "decimal";
        } else if (fieldType.equals("java.lang.Date")
                || fieldType.equals("java.sql.Timestamp")) {
            return "datetime";
        } else if (fieldType.equals("java.lang.Long")) {
            return "text";
        } else {
            throw new ParameterInvalidException("没有输入参数对应的字段类型！"
                    + fieldType);
        }
    }

    /**
     * Returned as is, so it is null until loaded and null again after setDAO.
     */
    public List getCacheListBean() {
        return hsqlList;
    }

    public List getDbListBean() throws DAOException {
        return this.getDbList();
    }

    public void beforDelDb() {
    }

    // 创建数据表
    private boolean createTable() {
        // Checks the cache connection's metadata for the dao's table name and returns false if it
        // exists; any exception also yields false.
        Connection con = null;
        PreparedStatement pstmt = null;
        boolean result = false;
        try {
            con = this.hsqlConn;
            ResultSet rs = null;
            DatabaseMetaData dbMetaData = con.getMetaData();
            rs = dbMetaData.getTables(null, null, this.dao.getTableName(), null);
            if (rs.next()) {
                return false;
            } else {
                rs.close();
                String createSql = "create table " + dao.getTableName()
                        + " (";
                String fieldType;
                String fieldCode;
                // Column order is HashMap iteration order; with fields name and age the SQL reads
                // create table T (NAME varchar, AGE int ) in either order.
                Iterator it = this.allField.keySet().iterator();
                for (int i = 0; it.hasNext(); i++) {
                    fieldCode = (String) it.next();
                    fieldType = (String) allField.get(fieldCode);
                    createSql += fieldCode.toUpperCase() + " " + fieldType
                            + ", ";

                }
                if (createSql.endsWith(", ")) {
                    createSql = createSql.substring(0, createSql.length() - 2);
                }
                createSql += " )";
                System.out.print(createSql);
                pstmt = con.prepareStatement(createSql);
                pstmt.execute();
                pstmt.close();
                result = true;
            }
            return result;
        } catch (Exception e) {
            return result;
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (Exception e) {
            }
        }
    }

}

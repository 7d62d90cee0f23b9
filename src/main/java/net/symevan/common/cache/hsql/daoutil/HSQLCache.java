/*
 * Contract for keeping a table in step between a main database and a cache connection: copy rows
 * each way, bulk delete on either side, swap the DAO or the cache connection, and read back the
 * loaded rows.
 */
package net.symevan.common.cache.hsql.daoutil;

import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import net.symevan.j2ee.dao.DAO;
import net.symevan.j2ee.dao.DAOException;

public interface HSQLCache {
    public void dbCopyToCache() throws DAOException;

    public void deleteCache() throws DAOException;

    public void cacheCopyToDb() throws DAOException;

    public void deleteDb() throws DAOException;

    public void setCacheConnection(Connection conn);

    public void setDAO(DAO dao) throws ParameterInvalidException;

    public DAO getDAO();

    public Connection getCacheConnection() throws MalformedURLException,
            SQLException;

    public List getCacheListBean();

    public List getDbListBean() throws DAOException;

    public void beforDelDb();

}

/*
 * Static helpers around the cache classes: one builds an HSQLCacheImpi from a connection and a
 * DAO, and the other deletes every object that a DAOFactory's find returns for that DAO.
 */
package net.symevan.common.cache.hsql.daoutil;

import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import net.symevan.common.logging.Log;
import net.symevan.common.logging.LogFactory;
import net.symevan.j2ee.dao.DAO;
import net.symevan.j2ee.dao.DAOException;
import net.symevan.j2ee.dao.DAOFactory;

public class CacheManage {
    private static final Log log = LogFactory.getLog("Cache",
            CacheManage.class);

    public static HSQLCacheImpi getCacheInstance(Connection conn, DAO dao)
            throws MalformedURLException, DAOException,
            ParameterInvalidException, SQLException {
        return new HSQLCacheImpi(conn, dao);
    }

    /**
     * Loads the whole result of find first, then calls delete on each object in turn; an empty
     * list deletes nothing.
     */
    public static void betchDeletedao(Connection conn, DAO dao)
            throws DAOException {
        DAOFactory daoFactory=new DAOFactory(conn,dao);
        List daoList=daoFactory.find();
        for(int i=0;daoList.size()>i;i++){
            DAO newdao=(DAO)daoList.get(i);
            newdao.delete();
        }
    }

}

/*
 * Hands out sequential long keys for each database URL, table and column, keeping the last key
 * issued in a static table under "url__table__field". The first request for a key reads MAX(field)
 * + 1 from the database, and later requests only add one to the cached value. getNextKey is static
 * and synchronized, so key issue is serialized across every thread in the JVM.
 */
package net.symevan.j2ee.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

public class SequenceKey {
    /**
     * Shared by all callers and connections; each value is the last key handed out for its name.
     */
    private static Hashtable keys = new Hashtable();

    public synchronized static long getNextKey(String tableName , String fieldName , Connection connection) throws DAOException {
        try {
            // The connection URL is part of the name, so the same table in two databases has
            // separate counters.
            Long nextKey = (Long)keys.get((connection.getMetaData()).getURL() + "__" + tableName + "__" + fieldName);
            if (nextKey == null)
                nextKey = new Long(getNextKeyFromDB(tableName , fieldName , connection));
            else
                nextKey = new Long(nextKey.longValue() + 1);
            keys.put((connection.getMetaData()).getURL() + "__" + tableName + "__" + fieldName , nextKey);
            return nextKey.longValue();
        }
        catch (SQLException e) {
            throw new DAOException("Unable get MetaData.msg:" + e.getMessage());
        }
    }

    /**
     * Table and field names are placed directly in the SQL text. For an empty table MAX is NULL
     * and getLong gives 0, which becomes 1; with a maximum of 41 the result is 42.
     */
    private static long getNextKeyFromDB(String tableName , String fieldName , Connection connection) throws DAOException {
        StringBuffer sql = new StringBuffer("SELECT MAX(");
        sql.append(fieldName).append(") + 1 FROM ");
        sql.append(tableName);

        ResultSet result = null;
        PreparedStatement statement = null;

        try {
            statement = connection.prepareStatement(sql.toString());
            result = statement.executeQuery();
            result.next();
            long maxKey;
            if((maxKey = result.getLong(1)) == 0) maxKey = 1;
            result.close();
            statement.close();
            return maxKey;
        }
        catch (SQLException e) {
            throw new DAOException("Unable getNextKeyFromDB().msg:" + e.getMessage());
        }
        finally {
            try {
                if(statement != null) statement.close();
            }
            catch (SQLException e) {
            }
        }
    }

    /**
     * Each cached name that starts with url__table is refreshed to MAX(field), which is the next
     * key minus one, so the following getNextKey returns MAX + 1.
     */
    private static void recomputeNextKey(String tableName , String fieldName , Connection connection) throws DAOException {
        Enumeration keyNames = keys.keys();
        try {
            String subString = (connection.getMetaData()).getURL() + "__" + tableName;
            while (keyNames.hasMoreElements()) {
                String key = (String)keyNames.nextElement();
                if (key.indexOf(subString) == 0) {
                    Long nextKey = new Long(getNextKeyFromDB(tableName , fieldName , connection));
                    nextKey = new Long(nextKey.longValue() - 1);
                    keys.put((connection.getMetaData()).getURL() + "__" + tableName + "__" + fieldName , nextKey);
                }
            }
        }
        catch (SQLException e) {
            throw new DAOException("Unable getNextKeyFromDB().msg:" + e.getMessage());
        }
    }
}

/*
 * Static entry points. getPropertyBeanManage builds a new PropertyBeanManagerImpi on each call
 * under a class-wide lock. intCache runs the one-argument cache rebuild of IntTaskPropertySPBean,
 * printing checked exceptions instead of throwing them.
 */
package net.symevan.common.propertydb;

import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.SQLException;

import net.symevan.common.cache.hsql.daoutil.ParameterInvalidException;
import net.symevan.common.logging.Log;
import net.symevan.common.logging.LogFactory;
import net.symevan.j2ee.dao.DAOException;

public class PropertyBeanFactory {

	protected static final transient Log log = LogFactory.getLog("property",
			PropertyBeanFactory.class);

	public static synchronized PropertyBeanManager getPropertyBeanManage(String activityInstId, String processInstId, String userId, String tableName) throws DAOException, MalformedURLException, SQLException, ParameterInvalidException {
		return new PropertyBeanManagerImpi(activityInstId, processInstId, userId, tableName);
	}

	/**
	 * The key is passed as the property type, which the one-argument rebuild receives.
	 */
	public static void intCache(Connection conn, String key) {
		IntTaskPropertySPBean intTaskPropertySPBean = null;
		try {
			intTaskPropertySPBean = new IntTaskPropertySPBean(conn);
			intTaskPropertySPBean.intCache(key);

		} catch (DAOException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ParameterInvalidException e) {
			e.printStackTrace();
		}
	}

}

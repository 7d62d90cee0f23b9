/*
 * Contract for reading and persisting a form's property values as MapDAO objects, keyed by form
 * id. Updates and deletes can touch the cache only or also the database.
 */
package net.symevan.common.propertydb;

import java.sql.SQLException;
import java.util.Map;

import net.symevan.common.mapdao.MapDAO;
import net.symevan.j2ee.dao.DAOException;

/**
* 
* 对实新的更新持久服务。
* 
*/
public interface PropertyBeanManager {
		
		
	    /*
		* 修改或增加当前维护的数据对象到DB层
		*/
		public Map<String,String> updateProperty(MapDAO mapdao,  String formId) throws DAOException, SQLException;
		
		public boolean isIndb(String formId);
		
		public Map<String,String> updateProperty(MapDAO mapdao, boolean isdb,String formId) throws DAOException, SQLException;

		/*
		 * 删除当前字段信息
		 */
		public boolean deleteProperty() throws DAOException, SQLException;
		
		
		
		/**
		 * isdb chooses whether the change is also written to the database or only to the cache.
		 */
		public boolean deleteProperty(boolean isdb, String formId) throws DAOException, SQLException;
		
		/*
		* 根据当前数据库信息修改DAO
		*/
		public MapDAO getMapDAO(MapDAO mapdao,  String formId) throws Exception;
		
		/*
		 * 返回Property的使用情况,返回MAP中的属性值表示该属性是否在数据库使用
		 */
		public Map<String, String> getPropMap();

}

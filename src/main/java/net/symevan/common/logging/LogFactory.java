/*
 * Builds a Log named with the category, a dot and the full class name, such as
 * cache.net.symevan.common.cache.Cache.
 */
package net.symevan.common.logging;

/**
 * 取得日志:类别在前,类名在后,如 "property.net.symevan.common.propertydb.PropertyBeanFactory"
 */
public class LogFactory {

	public static Log getLog(String category, Class c) {
		return new Log(org.apache.commons.logging.LogFactory.getLog(category
				+ "." + c.getName()));
	}
}

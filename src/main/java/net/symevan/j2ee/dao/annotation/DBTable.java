/*
 * Type annotation, kept at run time, naming a class's table and primary key, with cname and schema
 * both empty unless given.
 */
package net.symevan.j2ee.dao.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface DBTable {
	// Required.
	public String tableName();
	// Required.
	public String primaryKey();
	public String cname() default "";
	public String schema() default "";
}

/*
 * Marks a field with a column name and column properties, kept at runtime so reflection can read
 * them.
 */
package net.symevan.j2ee.dao.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD})
public @interface DBField {
	public boolean isNull() default true;
	// Required, since no default is given.
	public String dbFieldName();
	public String dbType() default "VARCHAR2";
	public int length() default 64;
}

/*
 * Field annotation, kept at run time, that carries one cname string for reflection to read.
 */
package net.symevan.j2ee.dao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段的中文名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface MethodChinaName {
	// No default, so every use must give a cname.
	public String cname();
}

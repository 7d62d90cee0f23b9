package net.symevan.common.property;

/**
 * 属性文件 (key=value 格式),即 java.util.Properties
 */
public class Properties extends java.util.Properties {
}

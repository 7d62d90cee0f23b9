package net.symevan.common.property;

/**
 * XML 格式的属性文件
 */
public class XMLProperties extends Properties {
}

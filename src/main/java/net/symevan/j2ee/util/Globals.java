package net.symevan.j2ee.util;

/**
 * <p>
 * Title: 常量类
 * </p>
 * <p>
 * Description: 用户自定义各种常量
 * </p>
 * 
 */
public class Globals {

 

  /**
   * Context根目录的名称,此参数必须在系统初始化时设置
   */
  public static String usmHome;

  /**
   * Context根目录在字符串中的替代符
   */
  public static final String usmHOME = "{usmHome}";

  /**
   * 数据源在容器中的名称
   */
  public static final String DATASOURCEJNDI = "java:comp/env/usm/DataSource";

  /**
   * Attribute key names only; anything reading or writing the same attribute must use these exact
   * strings.
   */
  public static final String J2EE_USER_NAME = "_j2ee_user";

  public static final String J2EE_CONN = "j2ee_conn";
 
}

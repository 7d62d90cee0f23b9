/*
 * Loads settings from config/jsf-config.xml under Globals.usmHome into one shared instance. Each
 * direct child element of the root becomes an entry keyed by its element name. The typed getters
 * read those entries and return null for anything absent.
 */
package net.symevan.j2ee.util;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * <p>
 * Title: 系统配置
 * </p>
 * <p>
 * Description: 读取主目录下的 config/jsf-config.xml，值中的 {usmHome} 代表主目录
 * </p>
 */
public class ConfigurationUtil {

  /** 配置文件相对主目录的路径 */
  public static final String CONFIGURATION_FILE = "config" + File.separator
      + "jsf-config.xml";

  /**
   * Stays null until init or getInstance runs; init replaces it only after a full parse.
   */
  private static ConfigurationUtil instance = null;

  /**
   * Maps element name to its trimmed text; a repeated element name keeps the last value read.
   */
  private HashMap settings = new HashMap();

  /**
   * 读取配置文件
   */
  public static synchronized void init() throws Exception {
    // Built fresh, so a parse error thrown below leaves any earlier instance in place.
    ConfigurationUtil config = new ConfigurationUtil();
    Element root = new SAXBuilder().build(
        new File(Globals.usmHome, CONFIGURATION_FILE)).getRootElement();
    for (Iterator it = root.getChildren().iterator(); it.hasNext();) {
      Element e = (Element) it.next();
      // Every occurrence of Globals.usmHOME in the text becomes the actual Globals.usmHome path.
      String value = e.getTextTrim().replace(Globals.usmHOME, Globals.usmHome);
      // Empty elements are skipped, so their getters return null rather than "".
      if (value.length() > 0)
        config.settings.put(e.getName(), value);
    }
    instance = config;
  }

  /**
   * 取得配置，尚未初始化时先读取；读不到则各项为空
   */
  public static synchronized ConfigurationUtil getInstance() {
    if (instance == null) {
      try {
        init();
      } catch (Exception e) {
        // An empty configuration is cached, so later calls do not retry reading; calling init
        // again does.
        instance = new ConfigurationUtil();
      }
    }
    return instance;
  }

  /**
   * Null when the key is absent or its element was empty.
   */
  private String get(String name) {
    return (String) settings.get(name);
  }

  public String getCommonPage() {
    return get("commonPage");
  }

  public String getLoginPage() {
    return get("loginPage");
  }

  public String getNotLoginPage() {
    return get("notLoginPage");
  }

  public String getLoginFailurePage() {
    return get("loginFailurePage");
  }

  public String getLoginSuccessPage() {
    return get("loginSuccessPage");
  }

  public String getLoginTryPage() {
    return get("loginTryPage");
  }

  public String getNoRightPage() {
    return get("noRightPage");
  }

  public String getLoginCurPage() {
    return get("loginCurPage");
  }

  public String getWarningPage() {
    return get("warningPage");
  }

  public String getLoginUrl() {
    return get("loginUrl");
  }

  public String getLogoutUrl() {
    return get("logoutUrl");
  }

  public String getLoginHandlerClassName() {
    return get("loginHandler");
  }

  public String getUploadFileBaseUrl() {
    return get("uploadFileBaseUrl");
  }

  public String getUploadTempPath() {
    return get("uploadTempPath");
  }

  public String getLicensePath() {
    return get("licensePath");
  }

  public String getProductVersion() {
    return get("productVersion");
  }
}

/*
 * Lazily built singleton that reads esbbean.properties from the class path once and exposes the
 * compile flag, the source copy directory and the module map. getEsbBeanList creates the instance
 * on its first call under the class lock. It turns an IOException into IllegalStateException;
 * because instance stays null after a failure, the next call tries the load again.
 */
package net.symevan.bpm.data.xmlproxy.manager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.symevan.common.util.ClassUtility;
import net.symevan.fdt.define.designer.utils.HtmlFileUtil;

/**
 * 代码生成的设置，读自类路径上的 esbbean.properties
 */
public class EsbBeanManager {
	public static final String CONFIG_FILE = "esbbean.properties";
	private static final String ESB_PREFIX = "esb.";

	private static EsbBeanManager instance;

	private Map<String, EsbBean> esbBeanMap = new HashMap<String, EsbBean>();
	private String compile;
	private String javabeansrcpath;

	public static synchronized EsbBeanManager getEsbBeanList() {
		if (instance == null) {
			try {
				instance = new EsbBeanManager();
			} catch (IOException e) {
				throw new IllegalStateException("读取 " + CONFIG_FILE + " 出错", e);
			}
		}
		return instance;
	}

	private EsbBeanManager() throws IOException {
		Properties props = new Properties();
		try (InputStream in = ClassUtility.loadResource(CONFIG_FILE)) {
			props.load(in);
		}
		compile = props.getProperty("compile");
		//相对类根目录
		javabeansrcpath = HtmlFileUtil.getAbsolutePath(props.getProperty("javabeansrcpath")).substring(1);
		// Each key starting with esb. becomes a module: esb.order=com.x.order gives map key order
		// with path com.x.order.
		for (Iterator it = props.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			if (key.startsWith(ESB_PREFIX)) {
				esbBeanMap.put(key.substring(ESB_PREFIX.length()), new EsbBean(props.getProperty(key)));
			}
		}
	}

	/** 模块标识——EsbBean */
	public Map<String, EsbBean> getEsbBeanMap() {
		return esbBeanMap;
	}

	/** "true" 时生成的源文件即编译 */
	public String getCompile() {
		return compile;
	}

	/** 生成的源文件拷贝到的源目录 */
	public String getJavabeansrcpath() {
		return javabeansrcpath;
	}
}

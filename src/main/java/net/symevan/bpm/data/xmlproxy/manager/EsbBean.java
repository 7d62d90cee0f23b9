/*
 * Holds the package path of one module, as EsbBeanManager builds it from an esb. key.
 */
package net.symevan.bpm.data.xmlproxy.manager;

/**
 * 一个模块的设置：包路径
 */
public class EsbBean {
	private String path;

	public EsbBean(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}

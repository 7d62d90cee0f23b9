/*
 * Thin wrapper that forwards each call to a commons-logging Log. It is built through LogFactory,
 * since the constructor is package-private.
 */
package net.symevan.common.logging;

/**
 * 日志:按类别和类记录,交给 commons-logging 输出
 */
public class Log {

	private org.apache.commons.logging.Log log;

	Log(org.apache.commons.logging.Log log) {
		this.log = log;
	}

	/**
	 * Lets callers skip building costly debug messages when debug output is off.
	 */
	public boolean isDebugEnabled() {
		return log.isDebugEnabled();
	}

	public boolean isWarnEnabled() {
		return log.isWarnEnabled();
	}

	public void debug(Object message) {
		log.debug(message);
	}

	public void debug(Object message, Throwable t) {
		log.debug(message, t);
	}

	public void info(Object message) {
		log.info(message);
	}

	public void info(Object message, Throwable t) {
		log.info(message, t);
	}

	public void warn(Object message) {
		log.warn(message);
	}

	public void warn(Object message, Throwable t) {
		log.warn(message, t);
	}

	public void error(Object message) {
		log.error(message);
	}

	public void error(Object message, Throwable t) {
		log.error(message, t);
	}
}

/*
 * A thin wrapper that forwards each message, with its throwable for warnings and errors, to the
 * log4j logger named after the class; i, d, w and e map to info, debug, warn and error.
 */
package com.zalrotix.eshop.log;

/**
 * The app's logger, writing through log4j's logger of the given class.
 */
public class Logger {

	private final org.apache.log4j.Logger logger;

	private Logger(org.apache.log4j.Logger logger) {
		this.logger = logger;
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(org.apache.log4j.Logger.getLogger(clazz));
	}

	public void i(String message) {
		logger.info(message);
	}

	public void d(String message) {
		logger.debug(message);
	}

	public void w(String message, Throwable t) {
		logger.warn(message, t);
	}

	public void e(String message, Throwable t) {
		logger.error(message, t);
	}
}

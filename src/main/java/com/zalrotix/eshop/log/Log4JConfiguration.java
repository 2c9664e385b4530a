/*
 * Resets log4j's root logger to at most one appending file appender, with the level taken from the
 * log.level configuration key.
 */
package com.zalrotix.eshop.log;

import android.util.Log;

import com.zalrotix.eshop.config.Global;

import java.io.IOException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;

/**
 * Sets up log4j's root logger to write into a log file under the app's file base.
 */
public class Log4JConfiguration {

	private static final String LOG_FILE = "eshop.log";
	private static final String KEY_LOG_LEVEL = "log.level";

	public static void configure() {
		org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
		// Clearing first means a second call replaces the file appender instead of writing each
		// line twice.
		root.removeAllAppenders();
		// A missing or unknown level name falls back to DEBUG.
		root.setLevel(Level.toLevel(Configuration.get(KEY_LOG_LEVEL), Level.DEBUG));
		String file = Global.getFileBase() + LOG_FILE;
		try {
			PatternLayout layout = new PatternLayout("%d %-5p [%c] %m%n");
			root.addAppender(new FileAppender(layout, file, true));
		} catch (IOException e) {
			// On failure the root keeps no appender and the error only reaches the Android log.
			Log.e(Log4JConfiguration.class.getSimpleName(), "cannot log to " + file, e);
		}
	}
}

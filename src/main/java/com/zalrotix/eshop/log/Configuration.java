/*
 * Holds one shared Properties table for the process; config merges a loaded stream into it, and
 * the getters read keys as strings, ints or booleans.
 */
package com.zalrotix.eshop.log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's configuration items; each config call overrides the keys that an earlier one loaded.
 */
public class Configuration {

	private static final Properties props = new Properties();

	public static void config(InputStream is) throws IOException {
		// Loading into a separate table first means a stream that fails midway leaves the shared
		// keys untouched.
		Properties loaded = new Properties();
		loaded.load(is);
		synchronized (props) {
			props.putAll(loaded);
		}
	}

	public static String get(String key) {
		return props.getProperty(key);
	}

	public static String get(String key, String defaultValue) {
		return props.getProperty(key, defaultValue);
	}

	public static int getInt(String key, int defaultValue) {
		String value = get(key);
		if (value == null || value.trim().length() == 0) {
			return defaultValue;
		}
		// A non-numeric value such as "abc" throws NumberFormatException; only blank or missing
		// values fall back to the default.
		return Integer.parseInt(value.trim());
	}

	public static boolean getBoolean(String key) {
		// A missing key reads as "false"; only "true" in any case, e.g. " TRUE " after trimming,
		// gives true.
		return Boolean.parseBoolean(get(key, "false").trim());
	}
}

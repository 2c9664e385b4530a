/*
 * Keeps process-wide values in static fields that other classes read through the getters; nothing
 * is set until the startup code calls the setters, so fileBase reads null and debugMode false
 * before then.
 */
package com.zalrotix.eshop.config;

import android.app.Application;
import android.os.Handler;

/**
 * The application wide state, set up by MyApplication when the app starts.
 */
public class Global {

	/**
	 * The log setup appends a file name to this directly, with no separator in between.
	 */
	private static String fileBase;
	private static Application application;
	private static Handler mainHandler;
	private static boolean debugMode;
	private static String mac;
	private static String hwSignature;

	public static String getFileBase() {
		return fileBase;
	}

	public static void setFileBase(String fileBase) {
		Global.fileBase = fileBase;
	}

	public static void add(Application app) {
		application = app;
	}

	public static void setMainHandler(Handler handler) {
		mainHandler = handler;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static void setDebugMode(boolean debugMode) {
		Global.debugMode = debugMode;
	}

	public static void setMAC(String mac) {
		Global.mac = mac;
	}

	public static void setHwSignature(String hwSignature) {
		Global.hwSignature = hwSignature;
	}
}

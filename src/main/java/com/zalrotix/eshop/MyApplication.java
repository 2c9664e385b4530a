/*
 * Sets up app-wide state when the process starts. It fixes the storage base path, loads
 * configuration from a bundled asset and then from an optional file under external storage, and
 * configures logging. It then fills Global with the main handler, debug flag, MAC and hardware
 * signature, and installs itself as the default uncaught-exception handler, passing each crash on
 * to the handler it replaced. It clears WebView data whenever the installed version code differs
 * from the one last stored in private preferences.
 */
package com.zalrotix.eshop;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.zalrotix.eshop.config.Global;
import com.zalrotix.eshop.log.Configuration;
import com.zalrotix.eshop.log.Log4JConfiguration;
import com.zalrotix.eshop.util.IoUtils;
import com.zalrotix.eshop.util.PhoneInfo;
import com.zalrotix.eshop.webkit.ExtWebKitUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class MyApplication extends Application implements Thread.UncaughtExceptionHandler {

	/**
	 * The same name is used for the bundled asset and for the file inside the external storage
	 * folder.
	 */
	private static final String CONFIG_FILE_NAME = "configuration.properties";
	private static final String EXT_STORAGE_PATH = "shindoomall";

	/**
	 * Captured in onCreate before this object replaces it, so uncaughtException can still hand the
	 * crash to the platform's handler after logging it.
	 */
	private Thread.UncaughtExceptionHandler mDefaultUCEH = null;

	/**
	 * If the asset cannot be opened, the outer catch also skips the external file, while a missing
	 * external file only logs at debug level. Either way the finally block configures Log4J and
	 * closes whatever stream is still held.
	 */
	private void initConfiguration(String externalConfigFile) {
		InputStream is = null;
		try {
			is = this.getAssets().open(CONFIG_FILE_NAME);

			// config inner configuration first
			Configuration.config(is);
			is.close();

			// config external configuration items which should override the
			// inner ones
			try {
				is = new FileInputStream(externalConfigFile);
				Configuration.config(is);
				is.close();
			} catch (IOException e) {
				Log.d(MyApplication.class.getSimpleName(), "no external configuration found.");
			}
		} catch (IOException e) {
			Log.e(MyApplication.class.getSimpleName(), "no configuration found.");
		} finally {
			// configure logging once the configuration is loaded
			Log4JConfiguration.configure();
			IoUtils.close(is);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// build the external storage base path first
		String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Avoids a doubled separator, e.g. "/storage/emulated/0" becomes
		// "/storage/emulated/0/shindoomall/".
		if (!externalDir.endsWith(File.separator)) {
			externalDir += File.separator;
		}
		Global.setFileBase(externalDir + EXT_STORAGE_PATH + File.separator);

		// initialize configuration then
		initConfiguration(externalDir + EXT_STORAGE_PATH + File.separator + CONFIG_FILE_NAME);

		Global.add(this);

		// initialize global resources here
		Global.setMainHandler(new Handler(this.getMainLooper()));

		// setup uncaught exception handler
		mDefaultUCEH = Thread.getDefaultUncaughtExceptionHandler();
		// Logging is configured by this point, so the handler can write the crash through Log4J.
		Thread.setDefaultUncaughtExceptionHandler(this);

		// Must run after initConfiguration, or the flag would be read before any configuration is
		// loaded.
		Global.setDebugMode(Configuration.getBoolean("debugMode"));

		// initialize the MAC and Hardware info
		PhoneInfo pi = new PhoneInfo(this);
		Global.setMAC(pi.getMAC());
		Global.setHwSignature(pi.getHwSignature());

		ExtWebKitUtils.prepareCookieSyncManager(this);

		// A stored value of 0 never matches a real version code, so a first launch clears the
		// data. Example: stored 0, installed 12 clears the data and stores 12, and later launches
		// with 12 skip this.
		if (getDefaultPackageVersionCode() != getLastSeenVersionCode()) {
			ExtWebKitUtils.clearWebViewData(this);
			setLastSeenVersionCode(getDefaultPackageVersionCode());
		}
	}

	private void setLastSeenVersionCode(int versionCode) {
		SharedPreferences settings = getSharedPreferences("APP_INFO", MODE_PRIVATE);
		// commit writes synchronously, so the value is saved before onCreate returns.
		settings.edit().putInt("LAST_VERSION_CODE", versionCode).commit();
	}

	private int getDefaultPackageVersionCode() {
		// Stays -1 if the package lookup fails.
		int ret = -1;

		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			ret = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// nothing to do here
		}

		return ret;
	}

	private int getLastSeenVersionCode() {
		SharedPreferences settings = getSharedPreferences("APP_INFO", MODE_PRIVATE);
		return settings.getInt("LAST_VERSION_CODE", 0);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger l = Logger.getRootLogger();
		l.log(Level.ERROR, "=============================");
		l.log(Level.ERROR, "Application is going to be shutdown for uncaught exception:", ex);
		l.log(Level.ERROR, "=============================");

		// Null when no earlier default handler existed; then the crash is only logged here.
		if (mDefaultUCEH != null) {
			mDefaultUCEH.uncaughtException(thread, ex);
		}
	}
}

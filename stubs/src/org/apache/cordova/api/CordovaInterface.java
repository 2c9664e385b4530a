/*
 * Stand-in for Apache Cordova's CordovaInterface (the old org.apache.cordova.api line the app
 * imports is not served): the members the app implements.
 */
package org.apache.cordova.api;

import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {

	void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

	void setActivityResultCallback(CordovaPlugin plugin);

	Object onMessage(String id, Object data);

	ExecutorService getThreadPool();
}

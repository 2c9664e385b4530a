/*
 * Wraps the activity as a Context, so resources and system services come from it, while every
 * CordovaInterface call passes straight through to the given Cordova object and its result comes
 * back unchanged.
 */
package com.zalrotix.eshop;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;

/**
 * The activity's context that is a Cordova client as well, handing each call to the given one.
 */
public class CordovaContext extends ContextWrapper implements CordovaInterface {

	/**
	 * Receives each Cordova call, so the thread pool handed out and the plugin result callbacks
	 * are that object's own, not this wrapper's.
	 */
	private final CordovaInterface cordova;

	public CordovaContext(Activity activity, CordovaInterface cordova) {
		super(activity);
		this.cordova = cordova;
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		cordova.startActivityForResult(command, intent, requestCode);
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		cordova.setActivityResultCallback(plugin);
	}

	@Override
	public Object onMessage(String id, Object data) {
		return cordova.onMessage(id, data);
	}

	@Override
	public ExecutorService getThreadPool() {
		return cordova.getThreadPool();
	}
}

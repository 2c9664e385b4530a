/*
 * Answers a page's file input by remembering the page's callback and starting a chooser for any
 * openable content; the activity's result handling then calls notifyFileChoosed, which passes the
 * picked Uri, or null on cancel or missing data, back to the page.
 */
package com.zalrotix.eshop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Opens a picker for the page's file inputs and hands the picked file back to the page.
 */
public class ExtWebChromeClient extends WebChromeClient {

	private final HomeActivity activity;
	/**
	 * Set by onShowFileChooser and cleared after one answer, so each chooser is answered once.
	 */
	private ValueCallback<Uri[]> filePathCallback;

	public ExtWebChromeClient(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		this.filePathCallback = filePathCallback;
		activity.setWebChromeClient(this);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), HomeActivity.FILECHOOSER_RESULTCODE);
		// True tells the WebView that the callback will be called later.
		return true;
	}

	public void notifyFileChoosed(int resultCode, Intent intent) {
		Uri result = (resultCode == Activity.RESULT_OK && intent != null) ? intent.getData() : null;
		filePathCallback.onReceiveValue(result == null ? null : new Uri[] { result });
		filePathCallback = null;
	}
}

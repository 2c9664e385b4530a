/*
 * Page-load callbacks for HomeActivity's WebView. A progress dialog opens on each page start and
 * closes when the page finishes; finishing also hides the splash, syncs cookies and runs any
 * one-shot hook registered for that exact URL. A load error either shows the network dialog or
 * steps back in history, and every SSL error cancels the load. Page start also clears
 * WebAppInterface.isIndex, which ExtWebView reads on back.
 */
package com.zalrotix.eshop.webkit;

import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrotix.eshop.CustomProgressDialog;
import com.zalrotix.eshop.HomeActivity;
import com.zalrotix.eshop.WebAppInterface;
import com.zalrotix.eshop.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class ExtWebViewClient extends WebViewClient {
	private static Logger logger = Logger.getLogger(ExtWebViewClient.class);
	private HomeActivity activity;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Holds one hook per URL, so registering again for the same URL replaces the earlier hook;
	 * access is guarded by synchronizing on the map itself.
	 */
	private Map<String, PageHook> pageHooks = new HashMap<String, PageHook>();

	public ExtWebViewClient(){
	}

	public ExtWebViewClient(HomeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.hideSplash();
		stopProgressDialog();
		
		ExtWebKitUtils.triggerCookieSync();
		PageHook hookToExec = null;
		// The hook is removed under the lock but run after the lock is released, so a registration
		// fires at most once and its callback does not hold the map lock.
		synchronized (pageHooks) {
			hookToExec = pageHooks.get(url);
			if(hookToExec != null){
				logger.i("HookFound for " + url);
				pageHooks.remove(url);
			}
		}
		
		if(hookToExec != null){
			hookToExec.processHook();
		}
	}

	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
		// Connection and host-lookup failures go to the activity's network dialog; any other error
		// goes back one page if possible and otherwise does nothing.
		if (ERROR_CONNECT == errorCode || ERROR_HOST_LOOKUP == errorCode){
			activity.showNetworkIssueDialog(view, errorCode, description, failingUrl);
		}else if(view.canGoBack()){
			view.goBack();
		}
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		boolean sslPassed = false;
		
		logger.i("OnSSLError: " + error.toString());
		SslCertificate sslCertificate = error.getCertificate();
		// isCertificateAccepted returns false, so every SSL error ends in cancel.
		sslPassed = isCertificateAccepted(sslCertificate);
		if (sslPassed) {
			handler.proceed();
		} else {
			handler.cancel();
		}
	}
	
	private boolean isCertificateAccepted(SslCertificate certificate) {
		// a certificate that produced an SSL error is never trusted
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.i("ExtWebViewClient", "Loading " + url);
		WebAppInterface.isIndex = false;
		super.onPageStarted(view, url, favicon);
		startProgressDialog();
	}
	
	public void printBackForwardList(WebBackForwardList backForwardList){
		if(backForwardList.getSize() > 0){
			Log.i("BackHistory", ">>>>>>>>>>>>>>>>>>>>>>>");
			// Walks from the current entry back to the oldest one, so forward entries are not
			// printed.
			for(int index = backForwardList.getCurrentIndex(); index >= 0; index--){
				Log.i("BackHistory", "["+ index + "]" + backForwardList.getItemAtIndex(index).getOriginalUrl()  + " | " + backForwardList.getItemAtIndex(index).getUrl());
			}
			Log.i("BackHistory", "<<<<<<<<<<<<<<<<<<<<<<<");
		}
	}
	
	
	private synchronized void startProgressDialog(){
		if(progressDialog == null){
			 progressDialog = CustomProgressDialog.createDialog(activity);
			 progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}
	
	private synchronized void stopProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog is not showing, so the next start builds a new dialog.
		progressDialog = null;
	}
	
	public void handleDestroyed(){
		stopProgressDialog();
	}

	public void registerOneshotPageHook(String url, Runnable callBack){
		if(callBack == null) return;
		
		synchronized (pageHooks) {
			pageHooks.put(url, new PageHook(url, callBack));
		}
	}
	
	class PageHook {
		private final String url;
		private final Runnable callBack;
		
		public PageHook(String url, Runnable callBack){
			this.url = url;
			this.callBack = callBack;
		}
		
		boolean isMatched(String url){
			return this.url != null && this.url.equals(url);
		}
		
		void processHook(){
			logger.i("Process Hook on " + url);
			try{
				callBack.run();
			}catch(Throwable t){
				logger.e("Error In WebViewPageHook Processing: ", t);
			}
		}
	}
}

/*
 * WebView that remembers its clients and replaces the back key's behaviour. Back steps through the
 * page history, and the exit dialog is shown instead when the page is flagged as index
 * (WebAppInterface.isIndex) or no history remains. The key-down event for back is consumed, so all
 * handling happens on key-up. startOfHistory and printBackForwardList inspect a copy of the
 * history list.
 */
package com.zalrotix.eshop.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrotix.eshop.WebAppInterface;
import com.zalrotix.eshop.components.ExitDialogBuilder;

import org.apache.cordova.api.LOG;

/**
 * This class is the WebView.
 */
public class ExtWebView extends WebView {
    private static final String TAG = ExtWebView.class.getName();
    
    /**
     * Set by the overridden setters so that the getters below can return the current clients.
     */
    private WebViewClient viewClient;
    private WebChromeClient chromeClient;
    
    public void setWebChromeClient(WebChromeClient client) {
    	chromeClient = client;
        super.setWebChromeClient(client);
    }
    
    public WebViewClient getWebViewClient() {
    	return viewClient;
    }
    
    public WebChromeClient getWebChromeClient() {
    	return chromeClient;
    }
    
    /**
     * Sets and remembers the WebViewClient used by the WebView.
     */
    public void setWebViewClient(WebViewClient client) {
    	viewClient = client;
        super.setWebViewClient(client);
    }
    
    /**
     * Constructor.
     */
    public ExtWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Constructor.
     */
    public ExtWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor.
     */
    public ExtWebView(Context context) {
        super(context);
    }

    /**
     * Check whether the current page is the first item of the back-forward list.
     */
    public boolean startOfHistory() {
        WebBackForwardList currentList = copyBackForwardList();
        // Index 0 is the oldest entry; the result is true only when the current URL equals its URL
        // exactly.
        WebHistoryItem item = currentList.getItemAtIndex(0);

        boolean result = false;
        if (item != null) {
            String url = item.getUrl();
            String currentUrl = getUrl();
            LOG.d(TAG, "The current URL is: " + currentUrl);
            LOG.d(TAG, "The URL at item 0 is:" + url);
            result = currentUrl.equals(url);
        }
        return result;
    }

    /**
     * Print out the WebView's history.
     */
    public void printBackForwardList() {
        WebBackForwardList currentList = copyBackForwardList();
        int currentSize = currentList.getSize();
        for (int i = 0; i < currentSize; ++i) {
            WebHistoryItem item = currentList.getItemAtIndex(i);
            String url = item.getUrl();
            LOG.d(TAG, "The URL at index: " + i + "is " + url );
        }
    }

    /**
     * Handle the behavior when the user presses a key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If back key is being pressed
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
        	// Consumed here so that the back press is acted on only once, in onKeyUp.
        	return true;
        } else { // If any other key is being pressed
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	 if ((keyCode == KeyEvent.KEYCODE_BACK)) {
    		// isIndex is checked first, so on the index page backHistory is not called and the
    		// dialog shows even when history exists; otherwise the dialog shows only when there is
    		// nothing to go back to.
    		if(WebAppInterface.isIndex || !backHistory()){
    			ExitDialogBuilder.getBuilder(getContext()).create().show();
    		}
    		 // Back is reported as handled, so the event is not passed on.
    		 return true;
    	 }else{
    		 return super.onKeyUp(keyCode, event);
    	 }
    }
    
    public boolean backHistory(){
    	// Returns true after going back one step and false when there is no history; the history
    	// is logged before goBack.
    	boolean result = true;
    	if(super.canGoBack()){
    		printBackForwardList();
	    	super.goBack();
	    	result = true;
    	}else{
    		result = false;
    	}
    	return result;
    }
}

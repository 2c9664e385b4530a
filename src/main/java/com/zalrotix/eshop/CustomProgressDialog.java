/*
 * A themed dialog whose layout holds a message text view; createDialog builds it with the style
 * and layout already in place.
 */
package com.zalrotix.eshop;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * The dialog shown while a page loads.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}

	/**
	 * Finds the text view in the layout that createDialog set, so a dialog made through the bare
	 * constructor has no such view here.
	 */
	public void setMessage(String message) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
	}
}

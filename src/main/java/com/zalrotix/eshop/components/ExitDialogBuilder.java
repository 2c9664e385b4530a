/*
 * Returns an unshown builder for a confirm dialog, leaving show() to the caller; confirming
 * dismisses the dialog and ends the whole process, cancelling only dismisses it.
 */
package com.zalrotix.eshop.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the dialog that asks to confirm leaving the app.
 */
public class ExitDialogBuilder {

	public static AlertDialog.Builder getBuilder(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示").setMessage("确定要退出程序吗？");
		builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Exits with status -1 at once, so no further activity callbacks run.
				System.exit(-1);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder;
	}
}

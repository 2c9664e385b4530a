package com.zalrotix.eshop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalrotix.eshop.HomeActivity;

/**
 * WeChat opens this activity with its pay answer in the extras; the answer is handed on to
 * HomeActivity as the bundle extra "wxPayResult".
 */
public class WXPayEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("wxPayResult", getIntent().getExtras());
		startActivity(intent);
		finish();
	}
}

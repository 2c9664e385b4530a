package com.zalrotix.eshop;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

public class AreaActivity extends Activity {

	private ExtWebViewFragment webFragment = null;
	private Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			webFragment = new ExtWebViewFragment(true);
			mHandler = new Handler();
			getFragmentManager().beginTransaction().add(R.id.container, webFragment).commit();
		}
		setContentView(R.layout.activity_area);
		findViewById(R.id.sichuan).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.layout.activity_area).setVisibility(View.GONE);
				String currentUrl = PrefFragment.getCurrentConfiguredUrl(AreaActivity.this);
				webFragment.loadUrl(currentUrl);
			}
		});
	}

}

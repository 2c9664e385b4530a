/*
 * Hosts the settings fragment as the activity's entire content.
 */
package com.zalrotix.eshop;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the server settings.
 */
public class PrefActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity gets its fragment back from the manager, so adding it again would
		// stack a second one.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(android.R.id.content, new PrefFragment()).commit();
		}
	}
}

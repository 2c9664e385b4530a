/*
 * Shows a region picker in which only the sichuan view is wired; tapping it hides the picker
 * layout and starts HomeActivity without passing any extras.
 */
package com.zalrotix.eshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class AreaActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area);
		findViewById(R.id.sichuan).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This activity is not finished, so Back from HomeActivity returns here with the
				// picker root already gone.
				findViewById(R.id.activity_area).setVisibility(View.GONE);
				// HomeActivity loads the configured url itself
				startActivity(new Intent(AreaActivity.this, HomeActivity.class));
			}
		});
	}

}

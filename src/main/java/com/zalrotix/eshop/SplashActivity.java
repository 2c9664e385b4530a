/*
 * Shows a splash layout, then a background thread opens AreaActivity after five seconds, or sooner
 * if the center area is tapped. notified records a tap that came before the thread took the lock,
 * so the wait is skipped. onDestroy sets cancelled and wakes the thread so nothing is opened.
 */
package com.zalrotix.eshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class SplashActivity extends Activity {

	private Object lock = new Object();

	private boolean notified = false;

	// set when the splash is destroyed (back, or recreation): its thread then opens nothing
	private boolean cancelled = false;

	private Thread splashRunnerThread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_splash);

		// tapping the center area skips the splash wait
		View loadingImageView = this.findViewById(R.id.ivSplashCenterArea);
		loadingImageView.setClickable(true);
		loadingImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				synchronized (lock) {
					lock.notify();
					notified = true;
				}
			}
		});

		splashRunnerThread = new Thread() {
			@Override
			public void run() {
				synchronized (lock) {
					if (!notified) {
						try {
							// The wait ends on timeout, tap or destroy; finally navigates in each
							// case, including interruption.
							lock.wait(5000);
						} catch (InterruptedException e) {
						} finally {
							jumpToHomeInner();
						}
					} else {
						jumpToHomeInner();
					}
				}
			}
		};

		splashRunnerThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		synchronized (lock) {
			cancelled = true;
			lock.notify();
		}
	}

	private void jumpToHomeInner() {
		// Read while the lock is held, so a concurrent onDestroy is seen.
		if (cancelled) {
			return;
		}
		Intent intent = new Intent(SplashActivity.this, AreaActivity.class);
		startActivity(intent);
		finish();
	}

}

/*
 * Shows the about layout; the settings tab's about row opens it, as FragmentPage5Test checks.
 */
package com.prinovik.pro;

import android.app.Activity;
import android.os.Bundle;

/**
 * Tells what the app is.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}

/*
 * Builds the launcher screen as a FragmentTabHost whose tab tags, "traffic" and "settings", are
 * the names the tests use to switch tabs and to look up the tab fragments.
 */
package com.prinovik.pro;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;

/**
 * The launcher screen: two tabs, traffic (FragmentPage4) and settings (FragmentPage5).
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_layout);
		FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab, because it gives the host the fragment manager and the
		// container that the tab fragments are placed into.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.addTab(tabHost.newTabSpec("traffic").setIndicator("流量"), FragmentPage4.class, null);
		tabHost.addTab(tabHost.newTabSpec("settings").setIndicator("设置"), FragmentPage5.class, null);
	}
}

/*
 * Starts MainActivity under Robolectric and checks that the traffic page is the first one shown,
 * then that switching the tab host to the settings tab brings up the settings page.
 */
package com.prinovik.pro;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnTrafficTabThenSettingsTab() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("traffic") instanceof FragmentPage4);
        assertTrue(activity.findViewById(R.id.warmingflow).isShown());

        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("settings");
        // Lets the main looper run its queued work, such as a committed fragment transaction, so
        // the settings fragment can be found before it is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("settings") instanceof FragmentPage5);
        assertTrue(activity.findViewById(R.id.flow_splitbutton).isShown());
    }
}

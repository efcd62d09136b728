/*
 * Drives the settings tab of MainActivity under Robolectric. Each switch loads its saved state,
 * flips on a tap, saves the new state in its own preferences file and shows a message in a
 * DefineDialog. The feedback and app-list rows only show a toast, and the about row starts
 * AboutActivity.
 */
package com.prinovik.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentPage5Test {
    private MainActivity activity;

    /**
     * Switching tabs adds the fragment through the looper, so the looper is idled before any view
     * is looked up.
     */
    private void openSettings() {
        activity = Robolectric.setupActivity(MainActivity.class);
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("settings");
        ShadowLooper.idleMainLooper();
    }

    private String shownMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.simplehud_message)).getText().toString();
    }

    private SharedPreferences prefs(String name) {
        return activity.getSharedPreferences(name, 0);
    }

    @Before
    public void setUp() {
        // The flag is static and outlives a single test, so it is reset before each one.
        FragmentPage4.liuliangState = false;
    }

    @Test
    public void switchesOpenSavedFlipAndSave() {
        openSettings();
        // The saved value is written only after a first launch and then read by a second launch,
        // so the backup switch starts out on.
        prefs("yunduan").edit().putBoolean("yunduan", true).commit();
        openSettings();

        // The tap flips the switch from on to off, saves false and shows the closing message.
        activity.findViewById(R.id.yunduan_splitbutton).performClick();
        assertFalse(prefs("yunduan").getBoolean("yunduan", true));
        assertEquals("关闭云端备份", shownMessage());
        // Two seconds is past DefineDialog's 1500 ms, so by then the dialog has dismissed itself.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.huifu_splitbutton).performClick();
        assertTrue(prefs("yunduanhuifu").getBoolean("yunduanhuifu", false));
        assertEquals("开启云端恢复", shownMessage());

        // The reminder switch also sets FragmentPage4.liuliangState, and a second tap turns it
        // back off.
        activity.findViewById(R.id.flow_splitbutton).performClick();
        assertTrue(prefs("liuliang").getBoolean("liuliang", false));
        assertEquals("开启流量提醒", shownMessage());
        assertTrue(FragmentPage4.liuliangState);
        activity.findViewById(R.id.flow_splitbutton).performClick();
        assertFalse(prefs("liuliang").getBoolean("liuliang", true));
        assertEquals("关闭流量提醒", shownMessage());
    }

    @Test
    public void rowsGoToOffersServiceAndAbout() {
        openSettings();
        activity.findViewById(R.id.feedback_relativeLayout1).performClick();
        assertEquals("反馈服务不在此版本中", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.applist_relativeLayout1).performClick();
        assertEquals("应用推荐服务不在此版本中", ShadowToast.getTextOfLatestToast());
        // The about row starts AboutActivity rather than showing a toast.
        activity.findViewById(R.id.about_relativeLayout1).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Runs MainActivity under Robolectric and checks the traffic tab against rows written straight
 * into traffic.db. The checks cover the daily and monthly labels formatted by TrafficMonitoring,
 * refreshing as the main looper's time advances, the pause while another tab is shown, the pie
 * chart values, and how the limit field is saved.
 */
package com.prinovik.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prinovik.util.DatabaseAdapter;

import java.util.concurrent.TimeUnit;
import java.util.Calendar;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FragmentPage4Test {
    private static final long MB = 1024 * 1024;
    private Calendar now;
    private int otherDay;

    @Before
    public void setUp() {
        now = Calendar.getInstance();
        // Picks a day of the current month that is not today, so that the month total includes a
        // row the today total leaves out.
        otherDay = now.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
        // Opening and closing the adapter once runs the helper's onCreate, so the table exists
        // before the raw inserts below.
        new DatabaseAdapter(RuntimeEnvironment.getApplication()).open().close();
    }

    /**
     * Calendar months count from 0, so adding 1 stores months as 1 to 12; type 1 is mobile and
     * type 0 is wifi.
     */
    private void record(int dayOfMonth, int type, long bytes) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("traffic.db", Context.MODE_PRIVATE, null);
        db.execSQL("INSERT INTO traffic (year, month, day, type, bytes) VALUES (?, ?, ?, ?, ?)",
                new Object[] { now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, dayOfMonth, type, bytes });
        db.close();
    }

    private FragmentPage4 open(MainActivity activity) {
        // The tab's fragment is found under its tab tag, "traffic".
        return (FragmentPage4) activity.getSupportFragmentManager().findFragmentByTag("traffic");
    }

    private String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTodayAndMonthTrafficAndRefreshes() {
        int today = now.get(Calendar.DAY_OF_MONTH);
        record(today, 1, 2 * MB);
        record(otherDay, 1, 3 * MB);
        record(today, 0, 500 * 1024);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // 2 MB mobile today gives "2.0MB", while the month total is 2 + 3 = 5 MB, giving "5.0MB".
        assertEquals("2.0MB", text(activity, R.id.todayGPRS));
        assertEquals("5.0MB", text(activity, R.id.monthGprs));
        // 500 × 1024 bytes is below 1 MB, so it is shown in whole kilobytes as "500KB", both for
        // today and for the month.
        assertEquals("500KB", text(activity, R.id.todayWifi));
        assertEquals("500KB", text(activity, R.id.monthWifi));

        // 524 KB more brings wifi to exactly 1024 KB = 1 MB, which is no longer below MB, so after
        // a refresh within six seconds of looper time the label reads "1.0MB".
        record(today, 0, 524 * 1024);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals("1.0MB", text(activity, R.id.todayWifi));
    }

    @Test
    public void stopsRefreshingWhileAwayAndStartsAgainOnReturn() {
        int today = now.get(Calendar.DAY_OF_MONTH);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Keeps a reference to the label so it can still be read while the settings tab is shown.
        TextView leftBehind = (TextView) activity.findViewById(R.id.todayWifi);
        FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("settings");
        ShadowLooper.idleMainLooper();
        record(today, 0, MB);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // No rows existed when the tab was left, so the label stayed "0KB" (0 / 1024); the 1 MB
        // recorded afterwards is not shown, which proves refreshing stopped.
        assertEquals("0KB", leftBehind.getText().toString());

        tabs.setCurrentTabByTag("traffic");
        ShadowLooper.idleMainLooper();
        // Coming back refreshes at once, before any looper time passes, and the periodic refresh
        // then resumes, reaching 2 MB.
        assertEquals("1.0MB", text(activity, R.id.todayWifi));
        record(today, 0, MB);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals("2.0MB", text(activity, R.id.todayWifi));
    }

    @Test
    public void drawsUsedAgainstRemainingOfTheLimit() {
        record(now.get(Calendar.DAY_OF_MONTH), 1, 30 * MB);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FrameLayout frame = (FrameLayout) activity.findViewById(R.id.routeFrame);
        assertEquals(1, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof GraphicalView);
        // 30 MB of mobile use reads as 30.0 megabytes, and the limit defaults to 100.
        assertEquals(30.0, open(activity).used, 0);
        assertEquals(100.0, open(activity).sum, 0);

        record(now.get(Calendar.DAY_OF_MONTH), 1, 100 * MB);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        GraphicalView pie = (GraphicalView) frame.getChildAt(0);
        // The pie has to be laid out before it can draw onto the 400×400 bitmap.
        pie.layout(0, 0, 400, 400);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        pie.draw(canvas);
        // At 130 MB used against the 100 limit, the second piece of drawn text shows a remaining
        // amount of 0.0, so the remainder does not go negative.
        assertEquals("剩余流量 0.0", Shadows.shadowOf(canvas).getDrawnTextEvent(1).text);
    }

    @Test
    public void keepsTypedLimitAndLeavesEmptyFieldAlone() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        EditText limit = (EditText) activity.findViewById(R.id.warmingflow);
        limit.setText("50");
        // Typing into the field updates the limit straight away.
        assertEquals(50.0, open(activity).sum, 0);
        // Neither an empty field nor "." changes the stored limit, which remains "50.0" in the
        // "warmingliu" preferences, and the chart still redraws afterwards.
        limit.setText("");
        limit.setText(".");
        assertEquals("50.0", activity.getSharedPreferences("warmingliu", 0).getString("warmingliu", null));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(((FrameLayout) activity.findViewById(R.id.routeFrame)).getChildAt(0) instanceof GraphicalView);

        // A new activity reads the saved limit back into both the field and the fragment.
        MainActivity reopened = Robolectric.setupActivity(MainActivity.class);
        assertEquals("50.0", text(reopened, R.id.warmingflow));
        assertEquals(50.0, open(reopened).sum, 0);
    }
}

/*
 * Checks how the traffic formatter picks and rounds its unit, and that the database adapter's day
 * and month sums count only the rows that match the year, month, day or month, and type asked for.
 */
package com.prinovik.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrafficRulesTest {

    @Test
    public void convertTrafficPicksTheUnit() {
        assertEquals("0KB", TrafficMonitoring.convertTraffic(0));
        assertEquals("1023KB", TrafficMonitoring.convertTraffic(1024 * 1024 - 1));
        assertEquals("1.0MB", TrafficMonitoring.convertTraffic(1024 * 1024));
        // 12 MB plus 512 KB is 12.5 times 1024 squared, so one decimal of MB is expected.
        assertEquals("12.5MB", TrafficMonitoring.convertTraffic(12 * 1024 * 1024 + 512 * 1024));
        // 1288490189 is 1.2 times 1024 cubed, rounded up, so 1.2GB is expected.
        assertEquals("1.2GB", TrafficMonitoring.convertTraffic(1288490189L));
        assertEquals(1.5, TrafficMonitoring.convertTrafficFlow(1536 * 1024), 0);
    }

    @Test
    public void dayCountsOnlyItsDayAndMonthOnlyItsMonthAndType() {
        DatabaseAdapter adapter = new DatabaseAdapter(RuntimeEnvironment.getApplication()).open();
        // The rows go in through a second handle on traffic.db, which the sums below are expected
        // to read.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("traffic.db", Context.MODE_PRIVATE, null);
        Object[][] rows = { { 2024, 5, 10, 1, 100 }, { 2024, 5, 10, 1, 20 }, { 2024, 5, 11, 1, 3 },
                { 2024, 5, 10, 0, 4000 }, { 2024, 6, 10, 1, 50000 }, { 2023, 5, 10, 1, 600000 } };
        for (Object[] row : rows) {
            db.execSQL("INSERT INTO traffic (year, month, day, type, bytes) VALUES (?, ?, ?, ?, ?)", row);
        }
        // 120 is 100 + 20, the two 2024-05-10 rows of type 1. The other rows differ in day, type,
        // month or year. Each one's distinct digits would show in the sum if it were wrongly
        // counted.
        assertEquals(120, adapter.calculate(2024, 5, 10, 1));
        assertEquals(123, adapter.calculateForMonth(2024, 5, 1));
        assertEquals(4000, adapter.calculateForMonth(2024, 5, 0));
        assertEquals(0, adapter.calculate(2024, 5, 12, 1));
    }
}

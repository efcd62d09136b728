/*
 * Checks InputActivity's three outcomes: a typed email is saved under "email" in the "message"
 * preferences and the screen closes; an empty field keeps the screen open and turns its hint red;
 * the home arrow closes the screen without saving.
 */
package com.prinovik.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputActivityTest {

    @Test
    public void savesTypedEmailAndCloses() {
        InputActivity activity = Robolectric.setupActivity(InputActivity.class);
        ((EditText) activity.findViewById(R.id.inputAccountEmail)).setText("me@example.org");
        // Pressing the findpassword button both saves the email and finishes the activity.
        activity.findViewById(R.id.findpassword).performClick();
        assertEquals("me@example.org", activity.getSharedPreferences("message", 0).getString("email", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyEmailStaysOpenWithRedHint() {
        InputActivity activity = Robolectric.setupActivity(InputActivity.class);
        // With nothing typed, the button replaces the hint with a prompt shown in red, and the
        // activity does not finish.
        activity.findViewById(R.id.findpassword).performClick();
        EditText email = (EditText) activity.findViewById(R.id.inputAccountEmail);
        assertEquals("请填写完整", email.getHint().toString());
        assertEquals(Color.RED, email.getCurrentHintTextColor());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void homeArrowClosesWithoutSaving() {
        InputActivity activity = Robolectric.setupActivity(InputActivity.class);
        ((EditText) activity.findViewById(R.id.inputAccountEmail)).setText("me@example.org");
        // clickMenuItem returning true shows the activity handles the home item itself; the typed
        // email is discarded.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        assertNull(activity.getSharedPreferences("message", 0).getString("email", null));
    }
}

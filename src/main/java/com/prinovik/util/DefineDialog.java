/*
 * Shows a message in a dialog with the SimpleHUD style and then schedules its dismissal, so
 * callers never close it themselves.
 */
package com.prinovik.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.prinovik.pro.R;

/**
 * A small dialog that shows a message and closes itself a moment later.
 */
public class DefineDialog {
	private static final long SHOW_MILLIS = 1500;

	public static void showInfoMessage(Context context, String message) {
		final Dialog dialog = new Dialog(context, R.style.SimpleHUD);
		dialog.setContentView(R.layout.view_definedialog);
		((TextView) dialog.findViewById(R.id.simplehud_message)).setText(message);
		dialog.show();
		// The Handler attaches to the calling thread's looper, so this must be called on a looper
		// thread such as the main thread; FragmentPage5Test idles that looper 2 s, which is past
		// the 1500 ms, and then sees the dialog closed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, SHOW_MILLIS);
	}
}

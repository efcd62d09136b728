package com.prinovik.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named settings kept in the "parameter" preferences.
 */
public class Parameter {
	private final SharedPreferences preferences;

	public Parameter(Context context) {
		preferences = context.getSharedPreferences("parameter", Context.MODE_PRIVATE);
	}

	/**
	 * The stored value, or "" when it is unset.
	 */
	public String getParameter(String name) {
		// A missing name returns the empty string, never null, so callers need no null check.
		return preferences.getString(name, "");
	}
}

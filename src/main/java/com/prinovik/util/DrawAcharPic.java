package com.prinovik.util;

import android.content.Context;

/**
 * Chart helper of the traffic page; the page draws its pie itself and only creates this.
 */
public class DrawAcharPic {

	/**
	 * Keeps nothing from the context, so creating one has no effect.
	 */
	public DrawAcharPic(Context context) {
	}
}

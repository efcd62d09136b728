/*
 * Application subclass holding a single boolean flag, false until setmLiuliang changes it and read
 * through ismLiuliang.
 */
package com.prinovik.pro;

import android.app.Application;

public class PaoPaoApplication extends Application{
	
	/**
	 * 流量警告标识
	 */
	private boolean mLiuliang;

	public boolean ismLiuliang() {
		return mLiuliang;
	}

	public void setmLiuliang(boolean mLiuliang) {
		this.mLiuliang = mLiuliang;
	}
	
		
}

package com.prinovik.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The traffic database: one row per recorded amount of bytes, dated by year, month and day, with
 * type 1 for mobile and 0 for wifi.
 */
public class DatabaseAdapter {
	private static final String DB_NAME = "traffic.db";
	private static final String TABLE = "traffic";

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public DatabaseAdapter(Context context) {
		// Callers pass month as 1 to 12, the same way the tests write it.
		helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " year INTEGER, month INTEGER, day INTEGER, type INTEGER, bytes INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * open must run before calculate or calculateForMonth, because db stays null until then.
	 */
	public DatabaseAdapter open() {
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	/**
	 * Bytes recorded on the given day for the given type.
	 */
	public long calculate(int year, int month, int day, int type) {
		return sum("year = ? AND month = ? AND day = ? AND type = ?", year, month, day, type);
	}

	/**
	 * Bytes recorded in the given month for the given type.
	 */
	public long calculateForMonth(int year, int month, int type) {
		return sum("year = ? AND month = ? AND type = ?", year, month, type);
	}

	/**
	 * The ints are bound as text. The INTEGER affinity of the columns still makes the comparison
	 * numeric.
	 */
	private long sum(String where, int... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		Cursor cursor = db.rawQuery("SELECT SUM(bytes) FROM " + TABLE + " WHERE " + where, args);
		try {
			// SUM over no matching rows gives NULL, which getLong reads as 0, so a day with no
			// records yields 0.
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}
}

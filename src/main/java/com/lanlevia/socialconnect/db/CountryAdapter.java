/*
 * Wraps a SQLite file named country.db for read queries on a country table. Callers construct the
 * adapter, call open to get a writable handle, run getCountry or getCountryList, and call close
 * when done. The query methods use the db field set by open, so calling them before open throws a
 * NullPointerException. The helper creates and upgrades nothing, so the tables must already exist
 * in the file. Column and table names are public static strings shared with callers that read the
 * returned cursors.
 */
package com.lanlevia.socialconnect.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CountryAdapter {

	public static String C_COUNTRY = "Country";
	public static String C_CONTRY2 = "Country_2";
	public static String C_COUNTRY3 = "Country_3";
	public static String C_COUNTRY_CODE = "Country_code";

	public static String S_ID = "_id";
	public static String S_NAME = "Name";

	public static String H_ID = "_ID";
	public static String H_SNAME = "SName";
	public static String H_SID = "SId";
	public static String H_RNAME = "RName";
	public static String H_RID = "RId";
	public static String H_MSG = "Message";
	public static String H_IPATH = "IPath";
	public static String H_APATH = "APath";
	public static String H_Transfer_type = "TransferType";
	public static String H_Display = "isDisplay";
	public static String H_InfoType = "InfoType";
	public static String H_Date = "DateTime";

	private static final String DATABASE_NAME = "country.db";
	private static final String DATABASE_TABLE_STATUS = "Status";
	private static final String DATABASE_TABLE_COUNTRY = "countrycode_org";

	private static final String DATABASE_TABLE_HISTORY = "History";

	private static final int DATABASE_VERSION = 1;

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	private final Context context;

	/**
	 * Opens country.db at version 1. Both callbacks are empty, so a new file gets no tables and a
	 * version change alters nothing.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
		}
	}

	/**
	 * True when no other thread holds the database lock. It reads the db field, so open must have
	 * run first.
	 */
	public boolean getCheck() {
		return !db.isDbLockedByOtherThreads();
	}

	public CountryAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * Returns this so an open can be chained with a query, as in new
	 * CountryAdapter(ctx).open().getCountryList().
	 */
	public CountryAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the helper and then the handle. Any later query needs another call to open.
	 */
	public void close() {
		DBHelper.close();
		db.close();
	}

	/**
	 * Binds the argument to the Country_2 placeholder and returns the Country and Country_code
	 * columns. The cursor is already on its first row; with no match it is empty and getCount is
	 * zero. String.valueOf turns a null argument into the text "null" instead of throwing.
	 */
	public Cursor getCountry(String country) throws SQLException {
		Cursor mCursor = db.rawQuery("select " + C_COUNTRY + "," + C_COUNTRY_CODE + " from "
				+ DATABASE_TABLE_COUNTRY + " where " + C_CONTRY2 + " =?",
				new String[] { String.valueOf(country) });
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Returns every row's Country and Country_code, with the cursor moved to the first row. The
	 * caller owns the cursor and closes it.
	 */
	public Cursor getCountryList() throws SQLException {
		Cursor mCursor = db.rawQuery("select " + C_COUNTRY + "," + C_COUNTRY_CODE + " from "
				+ DATABASE_TABLE_COUNTRY, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

}

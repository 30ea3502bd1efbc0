/*
 * Opens the app's SQLite database under a fixed file name at schema version 2, and on first use
 * creates the device table and the per-device settings table. When an existing file reports
 * version 1, onUpgrade rebuilds devinfo while keeping its rows and adds the settings table and a
 * weekday time table. SQLiteOpenHelper chooses which callback runs, at the first
 * getWritableDatabase call.
 */
package com.mobile.sosmarthome.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mobile.sosmarthome.utils.OutputDebug;

public class DBConnection extends SQLiteOpenHelper {
	private Context mContext = null;
	private static final String DATABASE_NAME = "MyEye.db";
	private static final int DATABASE_VERSION = 1;
	private static final int DATABASE_NEWVERSION = 2;

	public DBConnection(Context context) {
		// DATABASE_NEWVERSION is what is passed here, so a version-1 file leads to onUpgrade(db,
		// 1, 2) and a new file gets onCreate only.
		super(context, DATABASE_NAME, null, DATABASE_NEWVERSION);

		mContext = context;

		OutputDebug.OutputDebugSysOut("DBConnection");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		OutputDebug.OutputDebugSysOut("creat db");

		// Column order matters: DBHelper.AddDevInfo inserts positional values into this table.
		String sql = "CREATE TABLE devinfo (SNID TEXT PRIMARY KEY,"
				+ "Socketstyle INTEGER," + "DeviceName TEXT,"
				+ "UserName TEXT," + "PassWord TEXT," + "Ip TEXT,"
				+ "Port INTEGER," + "Mac TEXT," + "LoadDate DATE)";
		db.execSQL(sql);

		String sql2 = "CREATE TABLE devsetinfo(" + "SNID TEXT PRIMARY KEY,"
				+ "DeviceName TEXT," + "Mac TEXT," + "Push TEXT,"
				+ "Alarm TEXT," + "arg0 TEXT," + "arg1 TEXT)";

		db.execSQL(sql2);

		// A fresh install gets only these two tables; dateinfo is created only on the upgrade
		// path.
		OutputDebug.OutputDebugSysOut("creat db2");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading from version 1 rebuilds devinfo and copies its rows over, so stored devices are
		// kept. The CREATE TABLE statements have no IF NOT EXISTS and throw if devsetinfo or
		// dateinfo already exist. Case 1 falls through to default harmlessly.
		switch (oldVersion) {
		case 1:

			String sql = "ALTER TABLE devinfo RENAME TO devinfo_old";
			db.execSQL(sql);

			String sql_1 = "CREATE TABLE devinfo (SNID TEXT PRIMARY KEY,"
					+ "Socketstyle INTEGER," + "DeviceName TEXT,"
					+ "UserName TEXT," + "PassWord TEXT," + "Ip TEXT,"
					+ "Port INTEGER," + "Mac TEXT," + "LoadDate DATE)";

			db.execSQL(sql_1);
			// SELECT * copies columns by position, so this holds only while the old and new
			// devinfo have the same columns in the same order.
			db.execSQL("INSERT INTO devinfo SELECT * FROM devinfo_old");
			db.execSQL("DROP TABLE devinfo_old");

			String sql2 = "CREATE TABLE devsetinfo(" + "SNID TEXT PRIMARY KEY,"
					+ "DeviceName TEXT," + "Mac TEXT," + "Push TEXT,"
					+ "Alarm TEXT," + "arg0 TEXT,"
					+ "arg1 TEXTarg2 TEXTarg3 TEXT)";
			db.execSQL(sql2);

			OutputDebug.OutputDebugSysOut("creat db3");

			String sql3 = "CREATE TABLE dateinfo(" + "WEEKDAY TEXT PRIMARY KEY,"
			+ "Start TEXT,"
			+ "End TEXT)";
			db.execSQL(sql3);

			OutputDebug.OutputDebugSysOut("creat db3");
		default:
			break;
		}
	}

}

package com.brisavex.brvideoplayer.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local database that keeps one row per listed video: its media store id and the time
 * to resume it from.
 */
public class DbHelper extends SQLiteOpenHelper
{
	public DbHelper(Context context, String name, CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Tests query the table and its video_id and time columns by those literal names, so the
		// Constants values must match them.
		db.execSQL("CREATE TABLE " + Constants.VIDEO_DATA_TABLE + " (" + Constants.SEQUENCE
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + Constants.VIDEO_ID + " INTEGER, "
				+ Constants.TIME + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// An upgrade drops every stored resume time; the table is rebuilt empty.
		db.execSQL("DROP TABLE IF EXISTS " + Constants.VIDEO_DATA_TABLE);
		onCreate(db);
	}
}

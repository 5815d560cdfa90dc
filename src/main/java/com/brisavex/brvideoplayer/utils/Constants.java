/*
 * Holds the names of the local SQLite database, its table and columns, and the version that
 * VideoList passes to DbHelper.
 */
package com.brisavex.brvideoplayer.utils;

public class Constants
{
	public static final String VIDEO_DATA_TABLE = "video_data_table";
	public static final String VIDEO_ID = "video_id";
	public static final String TIME = "time";
	public static final String SEQUENCE = "sequence";
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "video_table";
}

/*
 * Creates and migrates the SQLite schema: two tables with the same columns, one for timers and one
 * for saved timers, plus the column-name constants that other classes use to read and write them.
 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is below
 * DATABASE_VERSION.
 */
package com.zalrafen.timeswipe;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DatabaseHelper extends SQLiteOpenHelper 
{
	// Alle Timer Datenbank und Tabellennamen
	public static final String DATABASE_NAME = "dbTimeSwipe";
	public static final String DATABASE_TABLE_TIMERS = "timers";
	public static final String DATABASE_TABLE_SAVED_TIMERS = "timersSaved";
	
	// Alle Timer Spaltennamen
	public static final String COL_STARTTIME = "startTime";
	public static final String COL_ELAPSEDTIME = "elapsedTime";
	public static final String COL_TIMEINTERVAL = "timeInterval";
	public static final String COL_PAUSED = "isPaused";
	public static final String COL_RUNNING = "isRunning";
	public static final String COL_STOPWATCH = "isStopWatch";
	public static final String COL_COUNTDOWNTIMER = "isCountDownTimer";
	public static final String COL_NAME = "name";

	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade with the old number on existing
	 * databases at their next open.
	 */
	private static final int DATABASE_VERSION = 2;

	DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Create new Tables
		db.execSQL("create table "+DATABASE_TABLE_TIMERS+" (_id INTEGER primary key autoincrement, "+COL_STARTTIME+" INTEGER, "+COL_ELAPSEDTIME+" INTEGER, "+COL_TIMEINTERVAL+" INTEGER, "
				+ COL_PAUSED+" INT(1), "+COL_RUNNING+" INT(1), "+COL_STOPWATCH+" INT(1), "+COL_COUNTDOWNTIMER+" INT(1),"+COL_NAME+" STRING DEFAULT null)");
		
		// Both tables must keep this column order, since DatabaseAdapter reads rows by position 0
		// to 8.
		db.execSQL("create table "+DATABASE_TABLE_SAVED_TIMERS+" (_id INTEGER primary key autoincrement, "+COL_STARTTIME+" INTEGER, "+COL_ELAPSEDTIME+" INTEGER, "+COL_TIMEINTERVAL+" INTEGER, "
				+ COL_PAUSED+" INT(1), "+COL_RUNNING+" INT(1), "+COL_STOPWATCH+" INT(1), "+COL_COUNTDOWNTIMER+" INT(1),"+COL_NAME+" STRING DEFAULT null)");
			
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version-1 database had only the timers table, without name. ALTER TABLE appends name
		// as the last column, so its index 8 matches that of newly created tables.
		if(oldVersion < 2){
			Log.w("TimeSwipe", "Upgrades database from version " + oldVersion + " to " + "version " + newVersion);
			
			db.execSQL("ALTER TABLE "+DATABASE_TABLE_TIMERS
					+" ADD COLUMN "+COL_NAME+" STRING DEFAULT null;");
			
			// create new table
			db.execSQL("create table "+DATABASE_TABLE_SAVED_TIMERS+" (_id INTEGER primary key autoincrement, "+COL_STARTTIME+" INTEGER, "+COL_ELAPSEDTIME+" INTEGER, "+COL_TIMEINTERVAL+" INTEGER, "
					+ COL_PAUSED+" INT(1), "+COL_RUNNING+" INT(1), "+COL_STOPWATCH+" INT(1), "+COL_COUNTDOWNTIMER+" INT(1),"+COL_NAME+" STRING DEFAULT null)");
		}
	}
}

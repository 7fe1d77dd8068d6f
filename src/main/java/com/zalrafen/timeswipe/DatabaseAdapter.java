/*
 * Stores timers in two SQLite tables of identical shape, the live timers and the saved ones,
 * through the DatabaseHelper's connection. Every timer read and write method opens a writable
 * connection itself and closes the helper before returning, so callers need no open or close of
 * their own. Reads turn each row into a TimerClass by column position, relying on the column order
 * DatabaseHelper creates. Writes fill the same eight named columns and leave _id to SQLite.
 */
package com.zalrafen.timeswipe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;

	/*
	 *  Diese Klasse ist die Adapterklasse für den SQL-Zugriff bzw. Datenmodel
	 */
	public class DatabaseAdapter {

		/**
		 * These statics are assigned by each constructor, so they hold their values only once an
		 * adapter has been created.
		 */
		private static String DATABASE_TABLE_TIMERS;
		private static String DATABASE_TABLE_SAVED_TIMERS;
		private static String DATABASE_NAME;
		
		private String DB_PATH;
		private DatabaseHelper dbHelper;
		private SQLiteDatabase db;
		
		public DatabaseAdapter(Context ctx) 
	    {
			// Der Pfad zum Datenbankverzeichnis der App, in dem der DatabaseHelper die Datei anlegt
			DB_PATH = ctx.getDatabasePath(DatabaseHelper.DATABASE_NAME).getParent() + "/";    
	    	
	    	dbHelper = new DatabaseHelper(ctx);
			DATABASE_NAME = "dbTimeSwipe";
			DATABASE_TABLE_TIMERS = "timers";
			DATABASE_TABLE_SAVED_TIMERS = "timersSaved";
	    }
		
		public DatabaseAdapter(SherlockActivity sa){
			this(sa.getApplicationContext());
		}
		
		public DatabaseHelper  getHelper() {
		    return dbHelper;
		}
		public DatabaseAdapter open() throws SQLException 
		{
		   // On first use, getWritableDatabase creates or upgrades the file through
		   // DatabaseHelper's onCreate or onUpgrade.
		   db = dbHelper.getWritableDatabase();
		   
		   return this;
		}
		
		public void  openReadable() {
		   db = dbHelper.getReadableDatabase();
		}
		
		public void close() 
		{
			// Closing the helper closes the database it handed out, so db must not be used again
			// until open is called.
			dbHelper.close();  
		}
		
		public void openDataBase() throws SQLException
		{
	        //Open the database
	        String myPath =DB_PATH + DATABASE_NAME;
	        // Opens the file directly and read-only, without the helper, so no create or upgrade
	        // runs. close() closes only the helper's connection, not this one.
	        db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}
		
		/*
		 * 	Die Werte des Timers werden über diese Funktion in der Datenbank aktualisiert.
		 */
		public void updateTimer(TimerClass timer){
		    this.open();
		    ContentValues initialValues = new ContentValues();
		    initialValues.put(DatabaseHelper.COL_STARTTIME, timer.getStartTime());
	        initialValues.put(DatabaseHelper.COL_ELAPSEDTIME, timer.getElapsedTime());
	        initialValues.put(DatabaseHelper.COL_TIMEINTERVAL, timer.getTimeInterval());
	        // The boolean values are bound as 1 or 0, which is what the isRunning = 1 filter in
	        // getRunningTimers matches.
	        initialValues.put(DatabaseHelper.COL_PAUSED, timer.isPaused());
	        initialValues.put(DatabaseHelper.COL_RUNNING, timer.isRunning());
	        initialValues.put(DatabaseHelper.COL_STOPWATCH, timer.isStopWatch());
	        initialValues.put(DatabaseHelper.COL_COUNTDOWNTIMER, timer.isCountDownTimer());
	        initialValues.put(DatabaseHelper.COL_NAME, timer.getName());
	        
	        String where = "_id=?";
	        String[] whereArgs = {String.valueOf(timer.getId())};
	        
		    // Rows are matched by _id only. An id with no row updates nothing, and the returned
		    // row count is ignored.
		    db.update(DATABASE_TABLE_TIMERS, initialValues, where, whereArgs);
		    this.close();
		}
		
		public TimerClass getTimer(long id){
			TimerClass timer = null;
			this.open();
			Cursor c =  db.rawQuery("SELECT * FROM " + DATABASE_TABLE_TIMERS + " where _id = " + id, null);
	        
	        // With no matching row, the method returns null.
	        if (c.moveToFirst()) {
	        	// Indexes 0 to 8 follow the table order: _id, startTime, elapsedTime,
	        	// timeInterval, isPaused, isRunning, isStopWatch, isCountDownTimer, name.
	        	timer = new TimerClass(c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3), Utils.convertToBoolean(c.getInt(4)), 
	        			Utils.convertToBoolean(c.getInt(5)), Utils.convertToBoolean(c.getInt(6)), 
	        			Utils.convertToBoolean(c.getInt(7)), c.getString(8));
		    }
	        
	        c.close();
			this.close();
			
			return timer;
		}
		
		public TimerClass getSavedTimer(long id){
			TimerClass timer = null;
			this.open();
			// Same lookup as getTimer but in the saved-timers table. Each table counts its ids
			// separately, so the same number can name different timers in the two tables.
			Cursor c =  db.rawQuery("SELECT * FROM " + DATABASE_TABLE_SAVED_TIMERS + " where _id = " + id, null);
	        
	        if (c.moveToFirst()) {
	        	timer = new TimerClass(c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3), Utils.convertToBoolean(c.getInt(4)), 
	        			Utils.convertToBoolean(c.getInt(5)), Utils.convertToBoolean(c.getInt(6)), 
	        			Utils.convertToBoolean(c.getInt(7)), c.getString(8));
		    }
	        
	        c.close();
			this.close();
			
			return timer;
		}
		
		/*
		 * 	Es werden alle Timer aus der Datenbank genommen und in ein ArrayList geschrieben 
		 */
		public ArrayList<TimerClass> getTimers(){
			ArrayList<TimerClass> arrTimers = new ArrayList<TimerClass>();
			TimerClass timer;
			this.open();
			Cursor c =  db.rawQuery("SELECT * FROM " + DATABASE_TABLE_TIMERS, null);
	        
	        // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
	        // returned.
	        if (c.moveToFirst()) {
		        do {
		        	timer = new TimerClass(c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3), Utils.convertToBoolean(c.getInt(4)), 
		        			Utils.convertToBoolean(c.getInt(5)), Utils.convertToBoolean(c.getInt(6)), 
		        			Utils.convertToBoolean(c.getInt(7)), c.getString(8));
					arrTimers.add(timer);
		        } while (c.moveToNext());
		    }
	        
	        c.close();
			this.close();
			
			return arrTimers;
		}
		
		/*
		 * 	Es werden alle momentan laufenden Timer aus der Datenbank genommen und in ein ArrayList geschrieben 
		 */
		public ArrayList<TimerClass> getRunningTimers(){
			ArrayList<TimerClass> arrTimers = new ArrayList<TimerClass>();
			TimerClass timer;
			this.open();
			// Filters on the stored flag value 1, so rows with isRunning 0 or null are left out.
			Cursor c =  db.rawQuery("SELECT * FROM " + DATABASE_TABLE_TIMERS + " where isRunning = 1", null);
	        
	        if (c.moveToFirst()) {
		        do {
		        	timer = new TimerClass(c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3), Utils.convertToBoolean(c.getInt(4)), 
		        			Utils.convertToBoolean(c.getInt(5)), Utils.convertToBoolean(c.getInt(6)), 
		        			Utils.convertToBoolean(c.getInt(7)), c.getString(8));
					arrTimers.add(timer);
		        } while (c.moveToNext());
		    }
	        
	        c.close();
			this.close();
			
			return arrTimers;
		}
		
		public long insertTimer(TimerClass timer){
			long id;
			this.open();
		    
		    ContentValues initialValues = new ContentValues();
	        initialValues.put(DatabaseHelper.COL_STARTTIME, timer.getStartTime());
	        initialValues.put(DatabaseHelper.COL_ELAPSEDTIME, timer.getElapsedTime());
	        initialValues.put(DatabaseHelper.COL_TIMEINTERVAL, timer.getTimeInterval());
	        initialValues.put(DatabaseHelper.COL_PAUSED, timer.isPaused());
	        initialValues.put(DatabaseHelper.COL_RUNNING, timer.isRunning());
	        initialValues.put(DatabaseHelper.COL_STOPWATCH, timer.isStopWatch());
	        initialValues.put(DatabaseHelper.COL_COUNTDOWNTIMER, timer.isCountDownTimer());
	        initialValues.put(DatabaseHelper.COL_NAME, timer.getName());

	        // insert returns the new row's _id, or -1 if the row could not be written.
	        id = db.insert(DATABASE_TABLE_TIMERS, null, initialValues);
	        
			this.close();
			
	        return id;
		}
		
		public long insertSavedTimer(TimerClass timer){
			long id;
			this.open();
		    
		    ContentValues initialValues = new ContentValues();
	        initialValues.put(DatabaseHelper.COL_STARTTIME, timer.getStartTime());
	        initialValues.put(DatabaseHelper.COL_ELAPSEDTIME, timer.getElapsedTime());
	        initialValues.put(DatabaseHelper.COL_TIMEINTERVAL, timer.getTimeInterval());
	        initialValues.put(DatabaseHelper.COL_PAUSED, timer.isPaused());
	        initialValues.put(DatabaseHelper.COL_RUNNING, timer.isRunning());
	        initialValues.put(DatabaseHelper.COL_STOPWATCH, timer.isStopWatch());
	        initialValues.put(DatabaseHelper.COL_COUNTDOWNTIMER, timer.isCountDownTimer());
	        initialValues.put(DatabaseHelper.COL_NAME, timer.getName());

	        // Writes the same eight columns into the saved-timers table, so a saved copy gets its
	        // own new _id rather than the source timer's.
	        id = db.insert(DATABASE_TABLE_SAVED_TIMERS, null, initialValues);
	        
	        this.close();
	        
	        return id;
		}
		
		public void deleteTimer(TimerClass timer){
			String where = "_id=?";
	        
	        // Only the timer's id is used; its other fields may differ from the stored row.
	        String[] whereArgs = {String.valueOf(timer.getId())};
	        
	        this.open();
	        db.delete(DATABASE_TABLE_TIMERS, where, whereArgs);
	        this.close();
			
		}
		
		public void deleteSavedTimer(TimerClass timer){
			String where = "_id=?";
	        
	        String[] whereArgs = {String.valueOf(timer.getId())};
	        
	        this.open();
	        db.delete(DATABASE_TABLE_SAVED_TIMERS, where, whereArgs);
	        this.close();
		}
		
}

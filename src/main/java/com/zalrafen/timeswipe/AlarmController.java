package com.zalrafen.timeswipe;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmController{
	/*
	 * 	Diese Klasse ermöglicht das Verwalten des Alarms für einen Timer
	 */

	public void setAlarm(Activity activity, int timerID, long timeOfTrigger) {
	    AlarmManager alarmManager =  (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
	     
	   	// RTC_WAKEUP takes timeOfTrigger as wall-clock milliseconds and wakes the device. Setting
	   	// again with the same timerID replaces that timer's pending alarm.
	   	PendingIntent pendingIntent = getPendingIntent(activity, timerID);

	    //the time at which the alarm goes off
	    alarmManager.set(AlarmManager.RTC_WAKEUP, timeOfTrigger, pendingIntent);
	}
	 
	public void cancelAlarm(Activity activity, int timerID) {
	    AlarmManager alarmManager =  (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
	    
	    PendingIntent pendingIntent = getPendingIntent(activity, timerID);
	 
	    //unregister our receiver
	    alarmManager.cancel(pendingIntent);
	}
	 
	/**
	 * The timerID is the request code, so each timer gets its own alarm. cancelAlarm finds it
	 * because it rebuilds the same intent with the same code.
	 */
	private PendingIntent getPendingIntent(Context context, int timerID) {
		//	this needs to be an unique number per trigger
	    
		Intent alarmIntent = new Intent(context, AlarmReceiver.class);
		 
	    //retrieve a PendingIntent that will perform a broadcast
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, timerID, alarmIntent, 0);
	    return pendingIntent;
	}
}

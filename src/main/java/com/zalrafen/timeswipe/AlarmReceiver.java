/*
 * Receives the broadcasts that AlarmController schedules and starts the alarm for each one with a
 * fresh AlarmNotification.
 */
package com.zalrafen.timeswipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent){
		AlarmNotification an = new AlarmNotification(context);
		an.startAlarm();
	}
}

/*
 * Handles the broadcast sent when a stop notification is swiped away: it silences the alarm if it
 * is playing and cancels the notification whose id came in the extra.
 */
package com.zalrafen.timeswipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle b = intent.getExtras();
		if(b != null){
			// A missing key reads as 0, so notification id 0 would be cancelled.
			int notificationID = b.getInt("notificationId");
			stopAlarm(context, notificationID);				
		}
	}	

	private void stopAlarm(Context context, int notificationId) {
		AlarmNotification alarm = new AlarmNotification(context);
		if (alarm.isAlarmPlaying()){
			alarm.setAlarmPlaying(false);
		}		
		NotificationController nc = new NotificationController();
		nc.cancelNotification(context, notificationId);
	}
}

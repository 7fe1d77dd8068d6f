/*
 * Two static helpers: one reads a stored 0/1 flag, the other asks the ActivityManager whether
 * TimerService is among the running services.
 */
package com.zalrafen.timeswipe;

import android.app.ActivityManager;
import android.content.Context;

public class Utils {

	/**
	 * The database stores booleans as 1 or 0.
	 */
	public static boolean convertToBoolean(int value) {
		// Only exactly 1 reads as true; 0, 2 or -1 all give false.
		return value == 1;
	}

	public static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (TimerService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}

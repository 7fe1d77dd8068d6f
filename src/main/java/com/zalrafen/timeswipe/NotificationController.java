/*
 * Builds the app's notifications: an ongoing summary of the timers, returned for the caller to
 * post, and a stop notice per timer id that is posted directly to the NotificationManager and can
 * be removed again with cancelNotification using the same id. Every notification opens
 * TimeswipeActivity when tapped. On API 16 and above a swiped-away stop notice also broadcasts its
 * id to NotificationReceiver. The "display_notification_time_preference" setting, read through
 * displayTime, decides whether the summary lists times or only a count.
 */
package com.zalrafen.timeswipe;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;

public class NotificationController {

    public NotificationController() {
	}

	/**
	 * Only builds the notification; posting it is left to the caller.
	 */
	public Notification getServiceNotification(Context context, ArrayList<TimerClass> arrTimers){
		return getServiceGingerbread(context, arrTimers);
	}
	
	private Notification getServiceGingerbread(Context context, ArrayList<TimerClass> arrTimers) {	
		String text = "";		
		
		// Get the PendingIntent that should be run when we tap the notification
		PendingIntent contentIntent = getIntent(context);

		if(displayTime(context)){
			final int maxSize = 2;
			int size = arrTimers.size();
			// count is how many timers lie beyond the first two. With four timers count is 2, so
			// size is capped at 2 and the text ends with " · 2 " plus the timers string after two
			// times. With three timers count is 1, so all three times are listed with no suffix.
			int count = size - maxSize;	

			if(count > 1){
				size = maxSize;
			}

			for(int i = 0; i < size; i++){
				text += TimerController.getFormatedTimeLeadingZero(arrTimers.get(i).getTime());

				if(i < size - 1){
					text += "  ·  ";
				}
			}

			if(count > 1){
				text += "  ·  " + count + " " + context.getString(R.string.notification_timers);
			}			
		}else{
			int size = arrTimers.size();

			// Exactly one timer uses the single message; zero or several timers use the number
			// followed by the multiple message, so an empty list reads "0 " plus that text.
			if(size == 1){
				text += context.getString(R.string.notification_start_text_single);
			}else{
				text += size + " " + context.getString(R.string.notification_start_text_multiple);
			}
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		builder.setContentTitle(context.getString(R.string.notification_title));
		builder.setContentText(text);
		builder.setSmallIcon(R.drawable.notification);
		builder.setContentIntent(contentIntent);
		// Ongoing notifications cannot be swiped away by the user.
		builder.setOngoing(true);

		return builder.getNotification();
	}
	
	public static final int SERVICE_NOTIFICATION_ID = 101;
	
	/**
	 * The API 16 path is the only one that attaches a delete intent, so only there does swiping
	 * the notice away stop the alarm; older devices get a notice that opens the activity and
	 * auto-cancels on tap.
	 */
	public void postStopNotification(Context context, String time, int id) {
		if (Build.VERSION.SDK_INT >= 16){
			postStopNotificationJellyBean(context, time, id);
		}else{
			postStopNotificationGingerbread(context, time, id);
		}
	}

	private void postStopNotificationGingerbread(Context context, String time, int id) {
		PendingIntent contentIntent = getIntent(context);
		NotificationManager nm = getNotificationManager(context);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		builder.setContentTitle(context.getString(R.string.notification_stop_title));
		builder.setContentText(context.getString(R.string.notification_stop_text) + " " + time);
		builder.setTicker(context.getString(R.string.notification_stop_ticker));
		builder.setAutoCancel(true);
		builder.setContentIntent(contentIntent);
		builder.setSmallIcon(R.drawable.notification);		

		// A null tag matches the tagless cancel(id) in cancelNotification, so that call removes
		// this notification.
		nm.notify(null, id, builder.getNotification());
	}
	
	@TargetApi(16) private void postStopNotificationJellyBean(Context context, String time, int id) {
		// Get the PendingIntent that should be run when we tap the notification,
		// as well as the PendingIntent that should be run when we swipe away the notification,
		PendingIntent contentIntent = getIntent(context);
		PendingIntent intentCancelAlarm = getIntentCancelAlarm(context, id);

		// Build the notification using the platform Notification.Builder
		Notification.Builder builder = new Notification.Builder(context)
		.setContentTitle(context.getString(R.string.notification_stop_title))
		.setContentText(context.getString(R.string.notification_stop_text) + " " + time)
		.setTicker(context.getString(R.string.notification_stop_ticker))
		.setSmallIcon(R.drawable.notification)
		.setContentIntent(contentIntent)
		.setAutoCancel(true)
		.setDeleteIntent(intentCancelAlarm);

		NotificationManager nm =  getNotificationManager(context);
		// Posting under the same id replaces any earlier stop notice for that timer.
		nm.notify(id, builder.getNotification());
	}	

	public static boolean displayTime(Context context){
		SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// A missing preference counts as true, so times are shown by default.
		return mSharedPrefs.getBoolean("display_notification_time_preference", true);
	}
	
	public NotificationManager getNotificationManager(Context context){
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void cancelNotification(Context context, int id) {
		NotificationManager nm = getNotificationManager(context);
		nm.cancel(id);		
	}

	private PendingIntent getIntent(Context context) {
		Intent intent = new Intent(context, TimeswipeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP	| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 1 with no flags makes every notification share one PendingIntent; CLEAR_TOP
		// with SINGLE_TOP reuses an existing TimeswipeActivity in the task instead of starting
		// another on top.
		return PendingIntent.getActivity(context, 1, intent, 0);
	}

	private PendingIntent getIntentCancelAlarm(Context context, int id) {
		Intent i = new Intent(context, NotificationReceiver.class);
		i.putExtra("notificationId", id);    	

		// PendingIntents that differ only in extras count as the same, so the notification id also
		// serves as request code; otherwise every stop notice would carry the first one's id.
		return PendingIntent.getBroadcast(context, id, i, 0);
	}
}

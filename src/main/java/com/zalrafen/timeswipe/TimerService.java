/*
 * Runs as a foreground service that keeps the running timers from the database in memory, checks
 * them once a second, and keeps its notification up to date. onStartCommand loads the timers and
 * starts the one-second runnable. Each tick stops ended timers, sends SERVICE_BROADCAST, and
 * refreshes the notification when the preference allows it. A receiver for TimerClass.BROADCAST
 * reloads the timers and the notification whenever a timer changes. The service stops itself once
 * no loaded timer is still running, and saves the loaded timers when it is destroyed.
 */
package com.zalrafen.timeswipe;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;

public class TimerService extends Service
{
	public static final String SERVICE_BROADCAST="com.zalrafen.timeswipe.Service";
	public static final String SERVICE_BROADCAST_ENDED="com.zalrafen.timeswipe.ServiceEnded";
	
	
	
	private BroadcastReceiver receiver;
	
	private Context context;
	
	private Intent serviceBroadcast;
	private Intent serviceBroadcastEnded;
	
	private ArrayList<TimerClass> arrTimers;
	private NotificationController notificationController;
	/**
	 * Counts the loaded timers that have not ended, as recomputed by countRunningTimers. When it
	 * is 0, the next tick stops the service.
	 */
	private int timerCount=0;
	
	private final Handler handler = new Handler();

	
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	public void onCreate()
	{		
		context=this;
		
		arrTimers= new ArrayList<TimerClass>();
		notificationController=new NotificationController();
		
        serviceBroadcast= new Intent(SERVICE_BROADCAST);
        serviceBroadcastEnded=new Intent(SERVICE_BROADCAST_ENDED);
        
 
        
        IntentFilter receiveFilter=new IntentFilter();
        receiveFilter.addAction(TimerClass.BROADCAST);
        
        receiver=new BroadcastReceiver() {
    		@Override
    		public void onReceive(Context context, Intent intent) {
    			loadTimers();
    			notifyUpdate();
    		}
    	};
    	
          registerReceiver(receiver, receiveFilter);
		
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		
		loadTimers();
		notifyUpdate();
		
		// Removing the runnable before posting it means repeated start commands never run two tick
		// chains side by side.
		handler.removeCallbacks(updateRunnable);
		handler.postDelayed(updateRunnable, 0);
		
		// START_STICKY asks the system to recreate the service if it is killed.
		return Service.START_STICKY;
	}



	private Runnable updateRunnable = new Runnable() {
		public void run() {
			
			//update timers
			stopEndedTimers();
			broadcast();
			
			if(NotificationController.displayTime(context))
				notifyUpdate();
			
			if(timerCount<=0)
				stopSelf();
			else //update timers every second
				handler.postDelayed(this, 1000);
				 
		}
		
	};
	
	private void stopEndedTimers()
	{
		// stopTimer reassigns arrTimers through loadTimers, but this loop keeps iterating the list
		// it started with.
		for(TimerClass t : arrTimers)
		{
			if(t.hasEnded())
				stopTimer(t);
		}
	}
	
	/**
	 * The stop notification is posted before reset, so it reads the timer's values as they were
	 * when it ended. After the reset is saved, the list and the foreground notification are
	 * reloaded, and then the ended broadcast is sent.
	 */
	private void stopTimer(TimerClass t)
	{
		notifyStop(t);
		t.reset();
		t.save(this);
		t.broadcast(this);
		loadTimers();
		notifyUpdate();
		broadcastEnded();
	}
	private void notifyStop(TimerClass t)
	{
		notificationController.postStopNotification(context,TimerController.getFormatedTimeLeadingZero(t.getTimeInterval()), (int) t.getId());
	}
	
	private void notifyUpdate()
	{
		Notification n = notificationController.getServiceNotification(context,arrTimers);
		
		// The same notification id is reused every time, so each call replaces the service
		// notification instead of adding another one.
		startForeground(NotificationController.SERVICE_NOTIFICATION_ID,n);
	}
	
	
	private void loadTimers()
	{
		DatabaseAdapter db= new DatabaseAdapter(context);
		arrTimers=db.getRunningTimers();
		
		countRunningTimers();
	}
	
	private void saveTimers(){
		
		for(TimerClass tcTimer : arrTimers)
		{
			tcTimer.save(this);
		}
		countRunningTimers();
	}
	
	private void countRunningTimers()
	{
		int c=0;
		for(TimerClass t : arrTimers)
		{
			if(t.hasEnded()==false)
				c++;
		}

		timerCount=c;
	}
	
	private void broadcast()
	{
		sendBroadcast(serviceBroadcast);
	}
	
	private void broadcastEnded()
	{
		sendBroadcast(serviceBroadcastEnded);
	}

	
	public void onDestroy()
	{
		unregisterReceiver(receiver);
		handler.removeCallbacks(updateRunnable);
		// Saves every loaded timer after the tick chain is cancelled, so no tick can run after
		// this state is written.
		saveTimers();

		super.onDestroy();
	}
	

}

/*
 * Models one timer that runs either as a countdown or as a stopwatch, with all times in
 * milliseconds from System.currentTimeMillis. Banked time lives in elapsedTime and the running
 * span is added live from startTime, which is 0 whenever the timer is not running. start picks the
 * mode from timeInterval, stop folds the live span into elapsedTime, and save and broadcast store
 * the timer and announce a change.
 */
package com.zalrafen.timeswipe;

import android.content.Context;
import android.content.Intent;

public class TimerClass{	
	private long id;
	private long startTime;
	private long elapsedTime;
	private long timeInterval;
	private boolean isPaused;  
	private boolean isRunning;
	private boolean isStopWatch;
	private boolean isCountDownTimer;
	private String name;	
	private Intent intentBroadcast;
	/**
	 * Action of the intent sent by broadcast; that intent carries no extras.
	 */
	public static final String BROADCAST = "com.zalrafen.timeswipe.TimerClass";

	//Constructor
	public TimerClass(){
		reset();
		initBroadcast();
	}

	//Constructor for database instantiation
	public TimerClass(long id, long startTime, long elapsedTime, long timeInterval, boolean isPaused, boolean isRunning, boolean isStopWatch, boolean isCountDownTimer, String name){
		this.id = id;
		this.startTime = startTime;
		this.elapsedTime = elapsedTime;
		this.timeInterval = timeInterval;
		this.isPaused = isPaused;
		this.isRunning = isRunning;
		this.isStopWatch = isStopWatch;
		this.isCountDownTimer = isCountDownTimer;
		this.name = name;
		initBroadcast();
	}

	public void start()
	{
		if (!isRunning)
		{
			isRunning = true;
			isPaused = false;
			// With timeInterval 60000 the timer becomes a countdown, and 15000 ms later
			// getCurrentElapsedTime is 15000 and getRemainingTime is 45000. With timeInterval 0 it
			// runs as a stopwatch.
			startTime = System.currentTimeMillis();
			if(timeInterval > 0){
				isStopWatch = false;
				isCountDownTimer = true;
			}else{
				isStopWatch = true;
				isCountDownTimer = false;
			}			
		}
	}

	public void stop()
	{
		if (isRunning)
		{
			isRunning = false;
			elapsedTime = getCurrentElapsedTime();
			// Zeroing startTime stops getCurrentElapsedTime from adding a live span, so the banked
			// total stays fixed until the next start.
			startTime = 0;
		}		
	}

	public void pause(){		
		// The flag is set before stop, and stop does nothing when the timer is not running, so
		// pausing a stopped timer only marks it paused.
		isPaused = true;
		stop();
	}

	public void reset()
	{
		startTime = 0;
		elapsedTime = 0;
		timeInterval = 0;
		isPaused = false;
		isRunning = false;
		isStopWatch = false;
		// After reset the timer is a countdown with a zero interval, so getRemainingTime is 0 and
		// hasEnded is true.
		isCountDownTimer = true;
	}

	public boolean isPaused(){
		return isPaused;
	}

	public boolean isRunning(){
		return isRunning;
	}

	public boolean isCountDownTimer(){
		return isCountDownTimer;
	}

	public boolean isStopWatch(){
		return isStopWatch;
	}

	public long getId(){
		return id;
	}

	public long getStartTime(){
		return startTime;
	}

	public long getElapsedTime(){
		return elapsedTime;
	}

	public void setId(long id){
		this.id = id;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}
	
	public void setTime(long ms){
		if(isCountDownTimer){
			elapsedTime = 0;
			timeInterval = ms;
		}else if(isStopWatch){
			elapsedTime = ms;
		}	
		if(isRunning){
			// Restarting startTime drops the live span, so the new value counts from now.
			startTime = System.currentTimeMillis();
		}
	}

	public void setTimeInterval(long ms){		
		timeInterval = ms;		
	}

	public void setElapsedTime(long ms){		
		elapsedTime = ms;		
	}

	public long getTimeInterval(){
		return timeInterval;
	}

	public long getRemainingTime(){
		long rTime = timeInterval - getCurrentElapsedTime();
		// Anything under a second, negative results included, becomes 0; 999 ms left reads as 0
		// and the countdown counts as ended.
		if(rTime < 1000){
			rTime = 0;
		}
		return rTime;
	}

	public long getCurrentElapsedTime() {
		long currentTime = elapsedTime;
		if(startTime > 0){
			currentTime += (System.currentTimeMillis() - startTime);
		}		
		return currentTime;		
	}

	public long getTime(){
		long time;

		if(isCountDownTimer){
			time = getRemainingTime();
		}else{
			time = getCurrentElapsedTime();	
		}
		return time;
	}

	public boolean hasEnded(){
		// A stopwatch has ended only when it is paused and not running; a countdown has ended when
		// its remaining time is 0.
		boolean hasEnded = (isStopWatch && !isRunning && isPaused) || (isCountDownTimer && getRemainingTime() == 0);
		return hasEnded;
	}
	
	public void save(Context context){
		DatabaseAdapter db = new DatabaseAdapter(context);		
		db.updateTimer(this);
	}

	private void initBroadcast() {
		intentBroadcast = new Intent(BROADCAST);		
	}
	
	public void broadcast(Context context){
		context.sendBroadcast(intentBroadcast);
	}
}

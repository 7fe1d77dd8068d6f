/*
 * Plays an alarm as sound, vibration or both, according to user preferences, and stops it after a
 * configured time. The on/off state lives in the default shared preferences under "alarm_playing",
 * not in the object, so separate instances share it. The receiver's instance starts playback and a
 * countdown, and any other instance, such as the dialog's, can clear the flag to end it. The
 * countdown checks that flag twice a second and stops the ringtone and vibrator that its own
 * instance started.
 */
package com.zalrafen.timeswipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;

public class AlarmNotification{
	private Context context;
	private Ringtone ringtone;
	private Vibrator vibrator;
	
	public AlarmNotification(Context context){
		this.context = context;
	}
	
	/**
	 * The previous flag is read first so that a sound already playing from another trigger is not
	 * started a second time, while vibration restarts regardless.
	 */
	public void startAlarm(){
		Boolean playing = this.isAlarmPlaying(); 
		
		this.setAlarmPlaying(true);
		
		if(this.isAlarmSoundEnabled() && !playing)
			this.alarmSound();
		
		if(this.isAlarmVibrationEnabled())
			this.alarmVibration();
		
		// With nothing started here no countdown clears the flag, so the old state is put back.
		if(ringtone == null && vibrator == null)
			this.setAlarmPlaying(playing);
	}
	
	public boolean isAlarmVibrationEnabled(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("alarm_vibrate_preference", true);
	}
	
	public boolean isAlarmSoundEnabled(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("alarm_sound_preference", true);
	}
	
	private void alarmSound(){
		Uri notification = this.getAlarmUri();
        
        if(!isUriEmpty(notification)){
	        ringtone = RingtoneManager.getRingtone(context, notification);
	        ringtone.play();
	        // Sound and vibration each call stopAfterAlarmTime, so with both enabled two countdowns
	        // run. The first to stop the alarm clears the shared flag.
	        this.stopAfterAlarmTime();
        }
	}
	
	private Uri getAlarmUri(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String result = prefs.getString("alarm_ringtone_preference", "");

		Uri notification = Uri.parse(result);
		
		// An unset preference falls back to the system's default alarm sound, so hasAlarmSound is
		// false only when both URIs are empty.
		if(this.isUriEmpty(notification))
			notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        
        return notification;
	}
	
	public boolean hasAlarmSound(){
		return !this.isUriEmpty(this.getAlarmUri());
	}
	
	private boolean isUriEmpty(Uri uri){
		return uri == null || uri.equals(Uri.parse(""));
	}
	
	private void alarmVibration(){
		// Android patterns alternate off and on times, starting with a delay. Here there is no
		// delay, then four 300 ms pulses separated by pauses of 250, 350 and 250 ms, 2050 ms in
		// total.
		long[] pattern = { 0, 300, 250, 300, 350, 300, 250, 300 };
		// -1 => don't repeat
		int repeat = -1;
		
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, repeat);
        this.stopAfterAlarmTime();
	}

	private void stopAfterAlarmTime(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The value is stored as a string of milliseconds and must parse as a long. With the
		// default of 3000 and a 500 ms interval, the timer ticks about six times before onFinish.
		String duration = prefs.getString("alarm_times_preference", "3000");
		long millis = Long.parseLong(duration);
		
		new CountDownTimer(millis, 500) {
			@Override
			public void onTick(long millisUntilFinished) {
				// wurde der Alarm ausgeschaltet (z.B. über den Dialog), dann wird der Alarm beendet.
				if(!isAlarmPlaying())
					stopAlarm();
			}

			@Override
			public void onFinish() {
				stopAlarm();
			}
		}.start();
	}
	private void stopAlarm(){
		if(this.isAlarmSoundEnabled()){
			if(ringtone != null && ringtone.isPlaying())
				ringtone.stop();
		}
		
		if(this.isAlarmVibrationEnabled())
			vibrator.cancel();
		
		this.setAlarmPlaying(false);
	}
	
	public boolean isPhoneSilent(){
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		// Vibrate-only mode counts as silent too.
		return (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT || am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);
    }
	
	public void setAlarmPlaying(boolean playing) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEditor = settings.edit();
		
		prefsEditor.putBoolean("alarm_playing", playing);
		// commit writes synchronously, so a countdown in another instance sees the changed flag at
		// its next tick.
		prefsEditor.commit();
	}
	
	public boolean isAlarmPlaying(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		return prefs.getBoolean("alarm_playing", false);
	}
}

/*
 * Shows the settings screen from R.layout.preferences, keeps the alarm-time item's title showing
 * its chosen label, and restarts itself when the theme preference changes. It reacts to preference
 * changes only between onResume and onPause, and tells the main activity to restart through the
 * "reboot_main_activity" preference.
 */
package com.zalrafen.timeswipe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

public class PreferenceActivity extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private ListPreference alarmTimePreference;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the preference views are inflated with it.
		ThemeSwitcher ts = new ThemeSwitcher(this);
		ts.setTheme();
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.layout.preferences);
		
		alarmTimePreference=(ListPreference)findPreference("alarm_times_preference");
		
		setAlarmTimeText();
	}

	/**
	 * With no stored value the third entry value (index 2) is saved as the default, so the entry
	 * arrays need at least three items. The title then becomes the alarm title text plus the entry
	 * label matching the value.
	 */
	private void setAlarmTimeText() {
		String alarmTime = alarmTimePreference.getValue();
		if(alarmTime == null){
			alarmTimePreference.setValue((String) alarmTimePreference.getEntryValues()[2]);				
			alarmTime = alarmTimePreference.getValue();
		}				
		alarmTimePreference.setTitle(getString(R.string.preference_alarm_time_title) + " " +
				alarmTimePreference.getEntries()[alarmTimePreference.findIndexOfValue(alarmTime)]);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("alarm_times_preference")) {
			setAlarmTimeText();
		}	
		if (key.equals("display_theme_preference")) {
			// Tell the main activity to restart with the new theme
			SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			
			// commit writes synchronously, so the flag is stored before this activity is torn
			// down. Finishing and starting again with the same intent reruns onCreate, which
			// applies the new theme through ThemeSwitcher.
			mSharedPrefs.edit().putBoolean("reboot_main_activity", true).commit(); 
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means changes only reach this screen while
		// it is in the foreground.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}



	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}



	@Override
	protected void onStart() {
		super.onStart();

		// Get the action bar
		ActionBar actionBar = getSupportActionBar(); 

		// Enabling Up / Back navigation
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Navigate up to the main activity
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean retVal = true;
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            Intent intent = new Intent(this, TimeswipeActivity.class);
	            // CLEAR_TOP removes the activities above an existing TimeswipeActivity in the
	            // task, this screen included, rather than stacking another copy.
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
	        break;
	        default:
	            retVal = super.onOptionsItemSelected(item);
	        break;
	    }
	    // true marks the home press as handled; other items go to the superclass.
	    return retVal;
	}
}

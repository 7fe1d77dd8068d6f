/*
 * Sets an action bar tab's label from a timer's state and name; for a running timer the
 * "display_timertab_preference" setting, true by default, picks between the live time and a
 * running label.
 */
package com.zalrafen.timeswipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;

public class TabController {

	public static void setTabText(TimerClass tcTimer, ActionBar.Tab tab, Context context){	
		SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		// A null timer leaves the tab text unchanged.
		if(tcTimer != null){  	
			if (tcTimer.isRunning()){
				if(mSharedPrefs.getBoolean("display_timertab_preference", true)){
					
					// With the name "Tea" the label is "Tea · " followed by the formatted time; a
					// null or empty name gives just the time.
					tab.setText(addName(tcTimer.getName()) + TimerController.getFormatedTimeLeadingZero(tcTimer.getTime()));
				}else{						
					tab.setText(addName(tcTimer.getName()) + context.getString(R.string.tabRunning));
				}
			}
			else if(tcTimer.isPaused()){
				tab.setText(addName(tcTimer.getName()) + context.getString(R.string.tabPaused));
			}
			else if(!tcTimer.isRunning() && !tcTimer.isPaused() && tcTimer.getElapsedTime() == 0){
				// This branch and the final else set the same text: the timer's name, or the
				// default tab label when the name is null or empty.
				tab.setText(tabName(tcTimer.getName(), context.getString(R.string.tabTimer)));
			}else{
				// Set normal timer text
				tab.setText(tabName(tcTimer.getName(), context.getString(R.string.tabTimer)));
			}
		}
	}

	private static String tabName(String name, String tString) {
		String tab = tString;
		
		if(name != null && !name.equals("")){
			tab = name;
		}
		
		return tab;
	}

	private static String addName(String name){
		String strName = "";
		
		if(name != null && !name.equals("")){
			strName = name + " · ";
		}	
		
		return strName;
	}
}

/*
 * Turns the "display_theme_preference" setting into an activity theme, an alarm icon and
 * per-control icons. The value "dark", in any letter case, selects the dark variants; anything
 * else, including a missing preference read as "light", selects the light ones. Each call reads
 * the preference again, so results follow the latest setting.
 */
package com.zalrafen.timeswipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

public class ThemeSwitcher {
	Context context;
	
	public ThemeSwitcher(Context context) {
		this.context = context;
	}
	
	/**
	 * Must run before the activity inflates its views, as PreferenceActivity does before
	 * super.onCreate.
	 */
	public void setTheme() {
		context.setTheme(getTheme());
	}
	
	public int getAlarmIcon() {
		boolean dark = true;
		// Below API 11 the dark alarm icon is returned whatever the preference says; from API 11
		// on it follows the theme.
		if (Build.VERSION.SDK_INT >= 11 && !getPreference().equalsIgnoreCase("dark")){
			dark = false;
		}
		
		return dark ? R.drawable.holo_dark_alarmclock : R.drawable.holo_light_alarmclock;
	}
	
	/**
	 * Maps a view or menu id to the drawable for the current theme; an id not listed in the switch
	 * gives 0.
	 */
	public int getIcon(int id) {
		if(getPreference().equalsIgnoreCase("dark")){
			id = getIconHoloDark(id);			
		}else{
			id = getIconHoloLight(id);
		}
		return id;
	}
	
	private int getIconHoloDark(int id) {
		int n = 0;		
		switch (id) {
		case R.id.addTab:
			n = R.drawable.holo_dark_add_new;
			break;
		case R.id.closeTab:
			n = R.drawable.holo_dark_discard;
			break;
		case R.id.saveTab:
			n = R.drawable.holo_dark_save;
			break;
		case R.id.editTab:
			n = R.drawable.holo_dark_edit;
			break;
		case R.id.settings:
			n = R.drawable.holo_dark_settings;
			break;
		case R.id.about:
			n = R.drawable.holo_dark_about;
			break;
		// The hour, minute and second increase buttons share one next icon, just as the decrease
		// buttons share one previous icon.
		case R.id.ibtnHourIncrease:
			n = R.drawable.holo_dark_next;
			break;
		case R.id.ibtnMinutesIncrease:
			n = R.drawable.holo_dark_next;
			break;
		case R.id.ibtnSecondsIncrease:
			n = R.drawable.holo_dark_next;
			break;
		case R.id.ibtnHourDecrease:
			n = R.drawable.holo_dark_prev;
			break;
		case R.id.ibtnMinutesDecrease:
			n = R.drawable.holo_dark_prev;
			break;
		case R.id.ibtnSecondsDecrease:
			n = R.drawable.holo_dark_prev;
			break;
		default:
			break;
		}
		return n;
	}
	
	private int getIconHoloLight(int id) {
		int n = 0;		
		switch (id) {
		case R.id.addTab:
			n = R.drawable.holo_light_add_new;
			break;
		case R.id.closeTab:
			n = R.drawable.holo_light_discard;
			break;
		case R.id.saveTab:
			n = R.drawable.holo_light_save;
			break;
		case R.id.editTab:
			n = R.drawable.holo_light_edit;
			break;
		case R.id.settings:
			n = R.drawable.holo_light_settings;
			break;
		case R.id.about:
			n = R.drawable.holo_light_about;
			break;
		case R.id.ibtnHourIncrease:
			n = R.drawable.holo_light_next;
			break;
		case R.id.ibtnMinutesIncrease:
			n = R.drawable.holo_light_next;
			break;
		case R.id.ibtnSecondsIncrease:
			n = R.drawable.holo_light_next;
			break;
		case R.id.ibtnHourDecrease:
			n = R.drawable.holo_light_prev;
			break;
		case R.id.ibtnMinutesDecrease:
			n = R.drawable.holo_light_prev;
			break;
		case R.id.ibtnSecondsDecrease:
			n = R.drawable.holo_light_prev;
			break;
		default:
			break;
		}
		return n;
	}

	private String getPreference() {
		SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String theme = mSharedPrefs.getString("display_theme_preference", "light");
		
		return theme;
	}
	
	private int getTheme() {
		// This initial value is overwritten in both branches below.
		int theme = R.style.Holo_Theme;
				
		if(getPreference().equalsIgnoreCase("dark")){
			theme = R.style.Holo_Theme;
		}else{
			theme = R.style.Holo_Theme_Light;
		}
		
		return theme;
	}
}

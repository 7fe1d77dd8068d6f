package com.zalrafen.timeswipe;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimerTabsTest {
	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		TimeswipeActivity activity = (TimeswipeActivity) Robolectric.buildActivity(launcher, launch).setup().get();

		assertEquals(1, activity.getSupportActionBar().getTabCount());
		assertEquals("00:00:00", text(activity, R.id.textViewTimerHours) + ":" + text(activity, R.id.textViewTimerMinutes) + ":" + text(activity, R.id.textViewTimerSeconds));
	}
}

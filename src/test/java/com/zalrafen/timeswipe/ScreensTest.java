/*
 * Checks the screens reached from the menu and the start-up logic around them. open launches the
 * main activity, clicks a menu item, asserts which activity was asked for and builds that activity
 * from the same intent. assertUpToMain checks that the home button returns to the main activity
 * with CLEAR_TOP. The review tests count launches through the runs preference, and the upgrade
 * test writes a version-1 database file by hand before the app first opens it.
 */
package com.zalrafen.timeswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Settings, theme, about, the review prompt and the database upgrade. */
public class ScreensTest extends AppTest {
	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private <T extends Activity> T open(Class<T> screen, int menuItem) {
		launch();
		menu(menuItem);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private void assertUpToMain(Activity screen) {
		shadowOf(screen).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(screen).getNextStartedActivity();
		assertEquals(TimeswipeActivity.class.getName(), up.getComponent().getClassName());
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	private void pick(PreferenceActivity settings, int row, int item) {
		ListView list = settings.getListView();
		// The row view comes from the adapter and is clicked by position, which opens the list
		// preference's dialog; the chosen item index is then clicked in that dialog.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle(0);
	}

	@Test
	public void settings() {
		PreferenceActivity settings = open(PreferenceActivity.class, R.id.settings);
		for (String key : new String[] {"alarm_times_preference", "alarm_sound_preference", "alarm_vibrate_preference", "alarm_ringtone_preference",
				"display_notification_time_preference", "display_timertab_preference", "display_theme_preference"}) {
			assertNotNull(key, settings.findPreference(key));
		}
		assertEquals("Alarm duration: 10 seconds", settings.findPreference("alarm_times_preference").getTitle());
		// Item 1 of the alarm duration list stores 5000, and the title is rebuilt from the new
		// value.
		pick(settings, 1, 1);
		assertEquals("5000", prefs().getString("alarm_times_preference", null));
		assertEquals("Alarm duration: 5 seconds", settings.findPreference("alarm_times_preference").getTitle());

		pick(settings, 8, 1);
		assertEquals("dark", prefs().getString("display_theme_preference", null));
		// Changing the theme finishes the settings screen and starts it again with the new theme.
		assertTrue(settings.isFinishing());
		assertEquals(PreferenceActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// On resume the main activity also finishes and restarts itself, and the
		// reboot_main_activity flag is left false afterwards.
		controller.pause().resume();
		assertTrue(activity.isFinishing());
		assertEquals(TimeswipeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(prefs().getBoolean("reboot_main_activity", true));
		assertUpToMain(settings);
	}

	@Test
	public void themeOnEveryScreen() {
		launch();
		// With no theme preference set, the light theme and its light drawables are used.
		assertEquals(R.style.Holo_Theme_Light, (int) shadowOf(activity).callGetThemeResId());
		assertEquals(R.drawable.holo_light_next, shadowOf(((ImageButton) activity.findViewById(R.id.ibtnHourIncrease)).getDrawable()).getCreatedFromResId());

		prefs().edit().putString("display_theme_preference", "dark").commit();
		AboutActivity about = open(AboutActivity.class, R.id.about);
		assertEquals(R.style.Holo_Theme, (int) shadowOf(about).callGetThemeResId());
		assertEquals(R.style.Holo_Theme, (int) shadowOf(activity).callGetThemeResId());
		assertEquals(R.style.Holo_Theme, (int) shadowOf(Robolectric.setupActivity(PreferenceActivity.class)).callGetThemeResId());
		assertEquals(R.drawable.holo_dark_prev, shadowOf(((ImageButton) activity.findViewById(R.id.ibtnSecondsDecrease)).getDrawable()).getCreatedFromResId());
		// The options menu is built by hand into a RoboMenu so that its icons can be checked.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals(R.drawable.holo_dark_add_new, shadowOf(menu.findItem(R.id.addTab).getIcon()).getCreatedFromResId());
		assertEquals(R.drawable.holo_dark_alarmclock, new ThemeSwitcher(activity).getAlarmIcon());
	}

	@Test
	public void aboutShowsTheVersion() {
		AboutActivity about = open(AboutActivity.class, R.id.about);
		assertEquals("Version 1.0", ((android.widget.TextView) about.findViewById(R.id.textViewAboutVersion)).getText().toString());
		assertUpToMain(about);
	}

	private void answerReview(int button) {
		review().getButton(button).performClick();
		idle(0);
	}

	private AlertDialog review() {
		DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("review");
		return f == null ? null : (AlertDialog) f.getDialog();
	}

	@Test
	public void reviewOnTheThirdAndEighthRun() {
		// Every launch counts as one run. The prompt shows on the third, the neutral answer puts
		// it off, and it next shows on the eighth.
		launch();
		launch();
		assertNull(review());
		launch();
		answerReview(AlertDialog.BUTTON_NEUTRAL);
		for (int run = 5; run < 8; run++) {
			launch();
			assertNull(review());
		}
		launch();
		answerReview(AlertDialog.BUTTON_POSITIVE);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.zalrafen.timeswipe", rate.getDataString());
		// After the rate answer no further launch shows the prompt.
		for (int run = 0; run < 6; run++) {
			launch();
			assertNull(review());
		}
	}

	@Test
	public void reviewComesBackWhenTheAppIsRestored() {
		// Starting at 2 makes this single launch the third run.
		prefs().edit().putInt("runs", 2).commit();
		launch();
		Bundle saved = new Bundle();
		controller.pause().saveInstanceState(saved).stop().destroy();
		// The rebuilt activity gets the saved state and shows the prompt again; the neutral answer
		// then stores 5 runs.
		activity = Robolectric.buildActivity(TimeswipeActivity.class).setup(saved).get();
		idle(0);
		answerReview(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(5, prefs().getInt("runs", 0));
	}

	@Test
	public void reviewRateFallsBackToTheWebLinkAndNoStopsAsking() {
		prefs().edit().putInt("runs", 2).commit();
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.zalrafen.timeswipe"));
		// checkActivities(true) makes starting an unresolvable intent fail, and only the web
		// intent gets a resolver. The store-app intent therefore fails and the web link is started
		// instead.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		shadowOf(context).checkActivities(true);
		launch();
		answerReview(AlertDialog.BUTTON_POSITIVE);
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

		// At 7 runs the next launch is the eighth and shows the prompt; the no answer stores 15.
		prefs().edit().putInt("runs", 7).commit();
		launch();
		answerReview(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(15, prefs().getInt("runs", 0));
	}

	@Test
	public void upgradeFromVersionOneKeepsTheTimers() {
		File file = context.getDatabasePath(DatabaseHelper.DATABASE_NAME);
		file.getParentFile().mkdirs();
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
		// The version-1 table has no name column; the first row is a 90 s countdown and the second
		// a paused stopwatch with 4 s elapsed.
		v1.execSQL("create table timers (_id INTEGER primary key autoincrement, startTime INTEGER, elapsedTime INTEGER, timeInterval INTEGER,"
				+ " isPaused INT(1), isRunning INT(1), isStopWatch INT(1), isCountDownTimer INT(1))");
		v1.execSQL("insert into timers values (null, 0, 0, 90000, 0, 0, 0, 1)");
		v1.execSQL("insert into timers values (null, 0, 4000, 0, 1, 0, 1, 0)");
		v1.setVersion(1);
		v1.close();

		launch();
		assertEquals(2, bar().getTabCount());
		// Both rows come back as tabs after the upgrade, the first showing 00:01:30 and the second
		// labelled as paused.
		assertEquals("00:01:30", shownTime());
		assertEquals("paused", bar().getTabAt(1).getText());
		menu(R.id.saveTab);
		answerNameDialog("Soup");
		// Saving still works afterwards, so the upgrade also leaves the saved-timers table in
		// place.
		assertEquals(1, context.getContentResolver().query(DatabaseContentProvider.CONTENT_URI, null, null, null, null).getCount());
	}
}

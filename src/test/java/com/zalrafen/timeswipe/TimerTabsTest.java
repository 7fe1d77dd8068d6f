/*
 * Drives the timer tab on the main screen through its buttons, seek bars and menu, checking both
 * what is shown and what DatabaseAdapter stores for the selected tab. Starting a tab with a set
 * time makes a countdown that arms an AlarmManager alarm and starts TimerService. Starting with no
 * time makes a stopwatch with no alarm. Closing a tab removes its timer, except the last tab,
 * which is reset instead.
 */
package com.zalrafen.timeswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The timer tabs. */
public class TimerTabsTest extends AppTest {
	private AlarmManager alarms() {
		return (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// The launcher is resolved through the package manager, so the test also checks that the
		// manifest's launch activity is TimeswipeActivity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		activity = (TimeswipeActivity) Robolectric.buildActivity(launcher, launch).setup().get();

		// A first start creates exactly one tab with one stored, empty timer.
		assertEquals(1, bar().getTabCount());
		assertEquals(1, db.getTimers().size());
		assertEquals("00:00:00", shownTime());
	}

	@Test
	public void silentPhoneWarnsOnStart() {
		((AudioManager) context.getSystemService(Activity.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		launch();
		// A phone in vibrate mode gets the silent-phone toast when the app opens.
		assertEquals(context.getString(R.string.alarm_phone_silent), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void plusMinusButtonsAndSeekBarsSetTheTime() {
		launch();
		click(R.id.ibtnHourIncrease);
		click(R.id.ibtnMinutesIncrease);
		click(R.id.ibtnMinutesIncrease);
		click(R.id.ibtnSecondsIncrease);
		click(R.id.ibtnMinutesDecrease);
		// One hour, two minutes and a second, less one minute: 3600000 + 60000 + 1000 = 3661000
		// ms, and the minutes seek bar follows the buttons.
		assertEquals("01:01:01", shownTime());
		assertEquals(1, ((SeekBar) activity.findViewById(R.id.seekBarMinutes)).getProgress());
		assertEquals(3661000, selectedTimer().getTimeInterval());

		dragMinutesTo(20);
		assertEquals("01:20:01", shownTime());
		// 20 minutes replace the one set before: 3600000 + 1200000 + 1000 = 4801000 ms.
		assertEquals(4801000, selectedTimer().getTimeInterval());
	}

	private void dragMinutesTo(int minutes) {
		SeekBar bar = (SeekBar) activity.findViewById(R.id.seekBarMinutes);
		// Maps the minute value onto the track between the paddings, with 59 at its right end.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * minutes / 59f;
		press(bar, x, bar.getHeight() / 2f, 500);
	}

	@Test
	public void dragOnARunningCountdownKeepsTheNewTime() {
		launch();
		click(R.id.ibtnMinutesIncrease);
		click(R.id.buttonStartTimer);
		dragMinutesTo(20);

		TimerClass t = selectedTimer();
		assertTrue(t.isRunning());
		// The timer keeps running, and its time now reads 20 minutes.
		assertEquals(20, TimerController.getMinutes(t.getTime()));
	}

	@Test
	public void startCountdownArmsAlarmAndStartsService() {
		launch();
		click(R.id.ibtnSecondsIncrease);
		click(R.id.buttonStartTimer);
		TimerClass t = selectedTimer();
		assertTrue(t.isRunning() && t.isCountDownTimer());
		assertNotNull(shadowOf(alarms()).getNextScheduledAlarm());
		assertEquals(TimerService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void startWithoutTimeRunsAStopwatch() {
		launch();
		click(R.id.buttonStartTimer);
		idle(3000);
		TimerClass t = selectedTimer();
		assertTrue(t.isRunning() && t.isStopWatch());
		// No time set means a stopwatch, which arms no alarm.
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
		assertEquals(3, TimerController.getSeconds(t.getTime()));
	}

	@Test
	public void pauseStartAgainAndReset() {
		launch();
		click(R.id.ibtnMinutesIncrease);
		click(R.id.buttonStartTimer);
		assertEquals(View.GONE, activity.findViewById(R.id.buttonStartTimer).getVisibility());
		// While the timer runs, Start is hidden and Reset disabled; pausing shows Start again,
		// hides Pause and cancels the alarm.
		assertFalse(activity.findViewById(R.id.buttonResetTimer).isEnabled());
		idle(10000);
		click(R.id.buttonPauseTimer);
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonStartTimer).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.buttonPauseTimer).getVisibility());
		assertTrue(selectedTimer().isPaused());

		click(R.id.buttonStartTimer);
		assertTrue(selectedTimer().isRunning());
		// Starting again arms the alarm again.
		assertNotNull(shadowOf(alarms()).getNextScheduledAlarm());
		click(R.id.buttonPauseTimer);
		click(R.id.buttonResetTimer);
		// Reset after a pause zeroes both the display and the stored interval.
		assertEquals("00:00:00", shownTime());
		assertEquals(0, selectedTimer().getTimeInterval());
	}

	@Test
	public void addTab() {
		launch();
		menu(R.id.addTab);
		assertEquals(2, bar().getTabCount());
		// The new tab is selected and its timer is stored at once.
		assertEquals(1, bar().getSelectedNavigationIndex());
		assertEquals(2, db.getTimers().size());
	}

	@Test
	public void closeTabDeletesItsTimerAndTheLastIsReset() {
		launch();
		click(R.id.ibtnMinutesIncrease);
		click(R.id.buttonStartTimer);
		int id = (int) selectedTimer().getId();
		TimerService service = Robolectric.buildService(TimerService.class).create().startCommand(0, 1).get();
		menu(R.id.addTab);
		bar().selectTab(bar().getTabAt(0));
		idle(0);
		menu(R.id.closeTab);
		assertEquals(1, bar().getTabCount());
		assertEquals(1, db.getTimers().size());
		// 70 s is past the one-minute countdown of the closed tab, yet no end notification appears
		// for its id, and the service stops itself.
		idle(70000);
		NotificationManager nm = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(id));
		assertTrue(shadowOf(service).isStoppedBySelf());

		menu(R.id.editTab);
		answerNameDialog("Tea");
		click(R.id.ibtnMinutesIncrease);
		// Closing the only tab keeps it and resets its name to empty and its interval to zero.
		menu(R.id.closeTab);
		assertEquals(1, bar().getTabCount());
		assertEquals("", selectedTimer().getName());
		assertEquals(0, selectedTimer().getTimeInterval());
	}

	@Test
	public void renameFromMenuAndByReselectingTheTab() {
		launch();
		menu(R.id.editTab);
		answerNameDialog("Eggs");
		assertEquals("Eggs", selectedTimer().getName());
		assertEquals("Eggs", bar().getSelectedTab().getText().toString());

		// Selecting the tab that is already selected opens the name dialog again.
		bar().selectTab(bar().getSelectedTab());
		idle(0);
		answerNameDialog("Tea");
		assertEquals("Tea", selectedTimer().getName());
	}

	@Test
	public void tabTextFollowsTheTimer() {
		launch();
		menu(R.id.editTab);
		answerNameDialog("Tea");
		click(R.id.ibtnMinutesIncrease);
		click(R.id.buttonStartTimer);
		Robolectric.buildService(TimerService.class).create().startCommand(0, 1);
		idle(4500);
		// 4.5 s into a one-minute countdown, 55.5 s remain, shown as 00:00:55 after the name.
		assertEquals("Tea · 00:00:55", bar().getSelectedTab().getText().toString());
		click(R.id.buttonPauseTimer);
		assertEquals("Tea · " + context.getString(R.string.tabPaused), bar().getSelectedTab().getText().toString());
	}
}

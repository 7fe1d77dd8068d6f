/*
 * Covers what happens once a countdown runs outside the UI. TimerService ticks the foreground
 * notification and ends countdowns with a per-timer notification and a broadcast. The AlarmManager
 * alarm fires AlarmReceiver to ring and vibrate, and the activity shows a stop dialog while the
 * alarm plays. The playing state is read and set through AlarmNotification, which the tests use
 * both to fake a ringing alarm and to check that it stopped. Robolectric does not run started
 * services, so each test builds TimerService itself after starting a timer.
 */
package com.zalrafen.timeswipe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The service, notifications, the alarm and its dialog. */
public class ServiceAlarmTest extends AppTest {
	private NotificationManager nm;
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() {
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every MediaPlayer created during the test is collected, so the most recent one is the
		// alarm's player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
	}

	private void prefs(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	private void addSound(Uri uri) {
		// ShadowMediaPlayer can only prepare a source it has media info for; 60000 ms is that
		// sound's length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	private String text(Notification n) {
		return shadowOf(n).getContentText().toString();
	}

	/** Starts a 5 s countdown in the app and runs the service it starts. */
	private TimerService runCountdown() {
		launch();
		// Five second steps give a 5000 ms countdown.
		for (int i = 0; i < 5; i++) click(R.id.ibtnSecondsIncrease);
		click(R.id.buttonStartTimer);
		return Robolectric.buildService(TimerService.class).create().startCommand(0, 1).get();
	}

	@Test
	public void serviceTicksNotifiesAndStopsEndedCountdowns() {
		TimerService service = runCountdown();
		int id = (int) selectedTimer().getId();
		assertEquals(NotificationController.SERVICE_NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
		idle(1500);
		// 1.5 s into the 5 s countdown, 3.5 s remain, shown in whole seconds as 00:00:03.
		assertEquals("00:00:03", text(shadowOf(service).getLastForegroundNotification()));
		idle(5000);
		// The end notification is posted under the timer's own id and shows the length that ran.
		assertEquals("Finished: 00:00:05", text(shadowOf(nm).getNotification(id)));
		// An ended countdown is stored with interval 0 and not running, and once nothing runs the
		// service stops itself.
		assertEquals(0, selectedTimer().getTimeInterval());
		assertFalse(selectedTimer().isRunning());
		assertTrue(shadowOf(context).getBroadcastIntents().stream().anyMatch(i -> TimerService.SERVICE_BROADCAST_ENDED.equals(i.getAction())));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void serviceNotificationText() {
		ArrayList<TimerClass> timers = new ArrayList<>();
		NotificationController nc = new NotificationController();
		for (int i = 1; i <= 5; i++) {
			timers.add(new TimerClass(i, 0, 0, i * 60000, false, true, false, true, null));
			if (i == 1) assertEquals("00:01:00", text(nc.getServiceNotification(context, timers)));
			if (i == 3) assertEquals("00:01:00  ·  00:02:00  ·  00:03:00", text(nc.getServiceNotification(context, timers)));
		}
		// Five timers show the first two times and fold the other three into a count.
		assertEquals("00:01:00  ·  00:02:00  ·  3 timers", text(nc.getServiceNotification(context, timers)));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("display_notification_time_preference", false).commit();
		// With times hidden in the notification, only the number of running timers is given.
		assertEquals("5 timers are running", text(nc.getServiceNotification(context, timers)));
	}

	@Test
	public void alarmRingsAndVibratesForTheAlarmTime() throws Exception {
		addSound(Settings.System.DEFAULT_ALARM_ALERT_URI);
		prefs("alarm_times_preference", "5000");
		runCountdown();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Sends the scheduled alarm's PendingIntent, as AlarmManager would when the countdown
		// ends.
		shadowOf(am).getNextScheduledAlarm().operation.send();
		idle(0);
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[] {0, 300, 250, 300, 350, 300, 250, 300}, shadowOf(vibrator).getPattern());
		assertTrue(players.get(players.size() - 1).isPlaying());
		assertTrue(new AlarmNotification(context).isAlarmPlaying());
		// The 5000 ms alarm time plus 100 ms stops the sound and the vibration and clears the
		// playing flag.
		idle(5100);
		assertFalse(players.get(players.size() - 1).isPlaying());
		assertTrue(shadowOf(vibrator).isCancelled());
		assertFalse(new AlarmNotification(context).isAlarmPlaying());
	}

	@Test
	public void chosenRingtoneWithoutVibration() {
		Uri chosen = Uri.parse("content://media/internal/audio/media/7");
		addSound(chosen);
		prefs("alarm_ringtone_preference", chosen.toString());
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("alarm_vibrate_preference", false).commit();
		// The receiver is called directly with an empty intent, which is enough to ring.
		new AlarmReceiver().onReceive(context, new Intent());
		idle(0);
		assertTrue(players.get(players.size() - 1).isPlaying());
		// With vibration turned off, no pattern is ever set.
		assertNull(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
	}

	private Dialog alarmDialog() {
		DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alarm");
		return f == null ? null : f.getDialog();
	}

	/** A countdown ends with a 10 s alarm playing while the app is open. */
	private void alarmEndsWithTheAppOpen() {
		prefs("alarm_times_preference", "10000");
		launch();
		// The playing flag is set by hand and the ended broadcast is sent to the open activity, so
		// no service or AlarmManager is involved.
		new AlarmNotification(context).setAlarmPlaying(true);
		context.sendBroadcast(new Intent(TimerService.SERVICE_BROADCAST_ENDED));
		idle(0);
	}

	/** Presses the dialog's stop button, which must clear the playing flag. */
	private void pressStop(Dialog dialog) {
		((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(new AlarmNotification(context).isAlarmPlaying());
	}

	@Test
	public void alarmDialogStopsTheAlarmAndClosesAfterTheAlarmTime() {
		alarmEndsWithTheAppOpen();
		Dialog dialog = alarmDialog();
		assertTrue(dialog.isShowing());
		// Back does not dismiss the alarm dialog; the stop button clears the alarm, and the alarm
		// time closes the dialog.
		dialog.onBackPressed();
		idle(0);
		assertTrue(dialog.isShowing());
		pressStop(dialog);
		idle(10000);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void alarmDialogOnReturnWhileTheAlarmPlays() {
		prefs("alarm_times_preference", "5000");
		launch();
		new AlarmNotification(context).setAlarmPlaying(true);
		// Returning to the app while the flag is set shows the dialog. After another pause and
		// resume and the 5000 ms alarm time, the dialog fragment is gone.
		controller.pause().resume();
		idle(0);
		assertTrue(alarmDialog().isShowing());
		controller.pause().resume();
		idle(5000);
		assertNull(alarmDialog());
	}

	@Test
	public void alarmDialogComesBackWhenTheAppIsRestored() {
		alarmEndsWithTheAppOpen();
		// Android before 3.0, which minSdkVersion 8 admits, saves the state before onPause closes it.
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		activity = Robolectric.buildActivity(TimeswipeActivity.class).setup(saved).get();
		idle(0);
		pressStop(alarmDialog());
	}

	@Test
	public void noAlarmDialogUnderFiveSeconds() {
		// An alarm time of 3000 ms is under five seconds, and ending then shows no dialog.
		prefs("alarm_times_preference", "3000");
		launch();
		context.sendBroadcast(new Intent(TimerService.SERVICE_BROADCAST_ENDED));
		idle(0);
		assertNull(alarmDialog());
	}

	@Test
	public void stopNotificationSwipeStopsTheAlarmAndTapOpensTheApp() throws Exception {
		runCountdown();
		int id = (int) selectedTimer().getId();
		// 6 s covers the 5 s countdown, so the end notification exists.
		idle(6000);
		new AlarmNotification(context).setAlarmPlaying(true);
		Notification n = shadowOf(nm).getNotification(id);
		// Swiping the notification away sends its delete intent, which clears the playing flag and
		// cancels the notification; tapping sends the content intent, which opens the main
		// activity.
		n.deleteIntent.send();
		idle(0);
		assertFalse(new AlarmNotification(context).isAlarmPlaying());
		assertNull(shadowOf(nm).getNotification(id));
		n.contentIntent.send();
		idle(0);
		Intent opened = shadowOf(context).getNextStartedActivity();
		assertNotNull(opened);
		assertEquals(TimeswipeActivity.class.getName(), opened.getComponent().getClassName());
	}
}

/*
 * Checks the rules below the UI. It covers how a TimerClass chooses countdown or stopwatch mode
 * and keeps time, how TimerController splits and formats milliseconds, how TabController words a
 * tab, and that DatabaseAdapter stores every field.
 */
package com.zalrafen.timeswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;

/** The rules that timers, tabs and the database rest on. */
public class RulesTest extends AppTest {

	@Test
	public void timerStartPicksModeAndStopFoldsTheRunningSpan() {
		TimerClass t = new TimerClass();
		t.setTimeInterval(60000);
		t.start();
		assertTrue(t.isCountDownTimer() && !t.isStopWatch());
		idle(59500);
		assertEquals(0, t.getRemainingTime());
		assertTrue(t.hasEnded());

		TimerClass w = new TimerClass();
		w.start();
		assertTrue(w.isStopWatch() && !w.isCountDownTimer());
		idle(2000);
		w.pause();
		// Pausing a stopwatch moves the running span into elapsedTime and zeroes startTime, so
		// later idling leaves getTime fixed; the upper bound allows a little slack over the 2000
		// ms idled.
		long folded = w.getElapsedTime();
		assertTrue(folded >= 2000 && folded < 2100);
		assertEquals(0, w.getStartTime());
		idle(5000);
		assertEquals(folded, w.getTime());
		assertTrue(w.hasEnded());
	}

	@Test
	public void timerControllerSplitsFormatsAndSteps() {
		// 3725000 ms is 3600000 + 120000 + 5000, so 1 hour, 2 minutes and 5 seconds; the shorter
		// forms drop zero hours, and under one second nothing is left to show.
		assertEquals(1, TimerController.getHours(3725000));
		assertEquals(2, TimerController.getMinutes(3725000));
		assertEquals(5, TimerController.getSeconds(3725000));
		assertEquals("1h 2m 5s", TimerController.getFormatedTime(3725000));
		assertEquals("1m 5s", TimerController.getFormatedTime(65000));
		assertEquals("", TimerController.getFormatedTime(999));
		assertEquals("01:02:05", TimerController.getFormatedTimeLeadingZero(3725000));

		TimerClass t = new TimerClass();
		TimerController.incrementSeconds(t, 30);
		// 30000 minus one minute would go below zero, and the interval stays at 30000.
		TimerController.incrementMinutes(t, -1);
		assertEquals(30000, t.getTimeInterval());
	}

	@Test
	public void tabText() {
		ActionBar.Tab tab = launch().getSupportActionBar().getSelectedTab();
		// Arguments run id, startTime, elapsedTime, timeInterval, then the paused, running,
		// stopwatch and countdown flags, then the name, as the round-trip test below shows.
		TimerClass t = new TimerClass(1, 0, 0, 60000, false, false, false, true, "Tea");
		TabController.setTabText(t, tab, context);
		assertEquals("Tea", tab.getText());
		t.setName(null);
		TabController.setTabText(t, tab, context);
		assertEquals("Timer", tab.getText());
		t.start();
		TabController.setTabText(t, tab, context);
		assertEquals("00:01:00", tab.getText());
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("display_timertab_preference", false).commit();
		t.setName("Tea");
		TabController.setTabText(t, tab, context);
		assertEquals("Tea · running", tab.getText());
		t.pause();
		TabController.setTabText(t, tab, context);
		assertEquals("Tea · paused", tab.getText());
	}

	@Test
	public void databaseRoundTripsFlagsAndName() {
		TimerClass t = new TimerClass(0, 5, 7000, 60000, true, false, true, false, "Eggs");
		TimerClass back = db.getTimer(db.insertTimer(t));
		assertEquals(5, back.getStartTime());
		assertEquals(7000, back.getElapsedTime());
		assertEquals(60000, back.getTimeInterval());
		assertTrue(back.isPaused() && back.isStopWatch());
		assertFalse(back.isRunning() || back.isCountDownTimer());
		assertEquals("Eggs", back.getName());
		db.openDataBase();
	}
}

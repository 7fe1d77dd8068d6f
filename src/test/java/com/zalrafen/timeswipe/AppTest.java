/*
 * Base for the Robolectric tests. launch builds and sets up TimeswipeActivity and keeps the
 * controller and activity in fields that the helpers and subclasses then drive. Every action
 * helper ends by idling the main looper, which runs posted work and, with Robolectric's paused
 * looper, moves SystemClock forward by the idled time, so timers see that time pass. The
 * DatabaseAdapter reads the same database the app writes, so tests can check stored timers
 * directly.
 */
package com.zalrafen.timeswipe;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Shared setup: the app started as its launcher, with the app's clock following the looper. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zalrafen.timeswipe")
public abstract class AppTest {
	protected Application context = RuntimeEnvironment.getApplication();
	protected ActivityController<TimeswipeActivity> controller;
	protected TimeswipeActivity activity;
	protected DatabaseAdapter db = new DatabaseAdapter(context);

	protected TimeswipeActivity launch() {
		controller = Robolectric.buildActivity(TimeswipeActivity.class).setup();
		activity = controller.get();
		// idle(0) runs whatever setup posted to the looper before the test reads any views.
		idle(0);
		return activity;
	}

	protected void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected ActionBar bar() {
		return activity.getSupportActionBar();
	}

	protected void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		idle(0);
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
		idle(0);
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected String shownTime() {
		return text(R.id.textViewTimerHours) + ":" + text(R.id.textViewTimerMinutes) + ":" + text(R.id.textViewTimerSeconds);
	}

	/** The timer of the selected tab, as stored. */
	protected TimerClass selectedTimer() {
		// Relies on getTimers returning timers in tab order, so tab index n maps to list entry n.
		return db.getTimers().get(bar().getSelectedNavigationIndex());
	}

	/** A finger put down at (x, y), held for holdMs, then lifted. */
	protected void press(View v, float x, float y, long holdMs) {
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// Each event is stamped with the clock at its own step, so the up event comes holdMs
			// after the down; holding the down lets long-press and seek-bar handlers see that time
			// pass.
			long now = SystemClock.uptimeMillis();
			MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
			idle(action == MotionEvent.ACTION_DOWN ? holdMs : 0);
		}
	}

	/** Answers the latest dialog with a name typed into its text field, or cancels it. */
	protected void answerNameDialog(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (name == null) {
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		} else {
			((TextView) findEditText(dialog.getWindow().getDecorView())).setText(name);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		idle(0);
	}

	private View findEditText(View v) {
		// Depth-first: the first EditText in child order is returned, or null if the tree has
		// none.
		if (v instanceof android.widget.EditText) return v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findEditText(g.getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}
}

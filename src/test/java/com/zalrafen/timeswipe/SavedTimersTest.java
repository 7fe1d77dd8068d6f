/*
 * Drives the saved-timers drawer end to end. Saving a tab writes through the content provider and
 * the drawer's cursor adapter reloads; taps and long presses on its rows then open or delete saved
 * timers. Saving needs a name, so a nameless tab gets the name dialog first. Rows load off the
 * main thread, so tests wait for the adapter count before touching the list.
 */
package com.zalrafen.timeswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Saved timers and the drawer. */
public class SavedTimersTest extends AppTest {
	private ListView list() {
		return (ListView) activity.findViewById(R.id.listSaved);
	}

	private boolean drawerOpen() {
		return list().isShown();
	}

	private void waitForRows(int rows) throws InterruptedException {
		// Polls up to 500 times, sleeping 10 ms of real time for the loader's thread and idling 10
		// ms of looper time for its delivery. That gives roughly 5 s before the final assert
		// fails.
		for (int i = 0; i < 500 && activity.cursorAdapter.getCount() != rows; i++) {
			Thread.sleep(10);
			idle(10);
		}
		assertEquals(rows, activity.cursorAdapter.getCount());
		idle(0);
	}

	private Cursor saved() {
		return context.getContentResolver().query(DatabaseContentProvider.CONTENT_URI, null, null, null, null);
	}

	private void saveNamedCountdown() throws InterruptedException {
		launch();
		menu(R.id.editTab);
		answerNameDialog("Tea");
		// Two minute steps give 120000 ms, which the row summary shows as 2m 0s and the opened tab
		// keeps.
		click(R.id.ibtnMinutesIncrease);
		click(R.id.ibtnMinutesIncrease);
		menu(R.id.saveTab);
		waitForRows(1);
	}

	@Test
	public void saveListsTheTimerInTheOpenDrawer() throws InterruptedException {
		saveNamedCountdown();
		assertTrue(drawerOpen());
		View row = list().getChildAt(0);
		assertEquals("TEA", ((TextView) row.findViewById(R.id.textViewListItemTitle)).getText().toString());
		assertEquals("2m 0s", ((TextView) row.findViewById(R.id.textViewListItemSummary)).getText().toString());
	}

	@Test
	public void saveAsksANameFirstAndStoresOnlyTheStopwatchTime() throws InterruptedException {
		launch();
		click(R.id.buttonStartTimer);
		idle(3000);
		menu(R.id.saveTab);
		// Cancelling the name dialog saves nothing.
		answerNameDialog(null);
		assertEquals(0, saved().getCount());

		menu(R.id.saveTab);
		answerNameDialog("Run");
		waitForRows(1);
		assertEquals("Run", selectedTimer().getName());
		Cursor c = saved();
		c.moveToFirst();
		assertEquals("Run", c.getString(c.getColumnIndexOrThrow("name")));
		// A stopwatch is stored with timeInterval 0 and its run time in elapsedTime, about 3000 ms
		// here.
		assertEquals(0, c.getLong(c.getColumnIndexOrThrow("timeInterval")));
		assertEquals(3, TimerController.getSeconds(c.getLong(c.getColumnIndexOrThrow("elapsedTime"))));
	}

	private void key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(0);
	}

	@Test
	public void homeTogglesTheDrawerAndBackClosesItOrLeaves() {
		launch();
		menu(android.R.id.home);
		assertTrue(drawerOpen());
		menu(android.R.id.home);
		assertFalse(drawerOpen());
		menu(android.R.id.home);
		// Back first closes the open drawer; only a second back moves the task to the back, and
		// the activity is not finished.
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(drawerOpen());
		assertFalse(shadowOf(activity).isTaskMovedToBack());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void tapOpensASavedTimerAsANewTab() throws InterruptedException {
		saveNamedCountdown();
		list().performItemClick(list().getChildAt(0), 0, list().getItemIdAtPosition(0));
		idle(0);
		assertEquals(2, bar().getTabCount());
		assertEquals(1, bar().getSelectedNavigationIndex());
		assertEquals("Tea", selectedTimer().getName());
		assertEquals(120000, selectedTimer().getTimeInterval());
		assertFalse(drawerOpen());
	}

	private void longPress(View row) {
		// The hold covers the tap timeout plus the long-press timeout with 100 ms to spare, so the
		// ListView reports a long click.
		press(list(), row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f,
				ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
	}

	@Test
	public void longPressDeletesAfterConfirmation() throws InterruptedException {
		saveNamedCountdown();
		// Saving the same tab again adds a second row rather than replacing the first.
		menu(R.id.saveTab);
		waitForRows(2);
		longPress(list().getChildAt(0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertEquals(2, saved().getCount());
		assertEquals(1, bar().getTabCount());
		assertTrue(drawerOpen());

		longPress(list().getChildAt(0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForRows(1);
		assertEquals(1, saved().getCount());
		assertEquals(1, bar().getTabCount());
	}
}

/*
 * Shows and edits one stored timer inside an action bar tab. The timer is loaded by the "id"
 * fragment argument once the activity exists, and the start, pause and reset buttons, the six
 * arrow buttons and the three seek bars all change the shared tcTimer, which is then saved and
 * broadcast. Receivers registered between onResume and onPause redraw the digits and seek bars on
 * each service broadcast and reload the stored row on each timer broadcast. Countdown timers get
 * an alarm from the remaining time when started, which is cancelled on pause, delete and some
 * edits; the menu closes, copies or renames the timer.
 */
package com.zalrafen.timeswipe;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class TimerFragment extends SherlockFragment implements View.OnClickListener {
	private Button buttonStartTimer, buttonPauseTimer, buttonResetTimer;
	private ImageButton ibtnHourIncrease, ibtnHourDecrease,
						ibtnMinutesIncrease, ibtnMinutesDecrease,
						ibtnSecondsIncrease, ibtnSecondsDecrease;
	private TextView tvTimerHours, tvTimerMinutes, tvTimerSeconds,
					tvTimerH, tvTimerM, tvTimerS,
					tvHours, tvMinutes, tvSeconds;
	/**
	 * tcTimer is the timer shown and edited here; tcTemp is a stopped copy built by saveTimer and
	 * inserted as a new row.
	 */
	private TimerClass tcTimer, tcTemp;
	private DatabaseAdapter db;
	private Intent serviceIntent;
	private ActionBar.Tab tab;
	private SeekBar sbSeconds, sbMinutes, sbHours;
	private SherlockFragmentActivity activity;
	/**
	 * True only from the start of a drag on a running timer until the drag ends; it tells
	 * seekBarChangedStop to restart the timer and stops timerBroadcast from replacing the dragged
	 * time.
	 */
	private boolean seekBarPressed;

	@Override
	public void onActivityCreated(Bundle b) {
		super.onActivityCreated(b);
		setHasOptionsMenu(true);
		seekBarPressed = false;
		activity = getSherlockActivity();
		tab = activity.getSupportActionBar().getSelectedTab();
		db = new DatabaseAdapter(activity);
		populateTimerClass();
	}

	/**
	 * Redraws from the local tcTimer only; it does not reload the stored row.
	 */
	private BroadcastReceiver serviceBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateDisplay();
			updateSeekbar();
		}
	};

	private BroadcastReceiver timerBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the stored timer instead of keeping the local copy, since this broadcast
			// means the timer was changed. A drag in progress keeps its new time, and a deleted
			// timer (null) keeps the local copy.
			TimerClass stored = db.getTimer(tcTimer.getId());
			if (stored != null && !seekBarPressed) { tcTimer = stored; }
			setButtonState();
		}
	};

	/**
	 * Order matters: start changes the state, save stores it and broadcast tells other receivers,
	 * then the alarm is set from the time the started timer reports.
	 */
	private void startTimer() {
		tcTimer.start();
		tcTimer.save(getActivity());
		tcTimer.broadcast(getActivity());
		setAlarm();
		startService();
	}

	private void pauseTimer() {
		tcTimer.pause();
		tcTimer.save(getActivity());
		tcTimer.broadcast(getActivity());
		// A paused countdown must not ring, so its alarm is removed.
		cancelAlarm();
	}

	private void resetTimer() {
		tcTimer.reset();
		tcTimer.save(getActivity());
		tcTimer.broadcast(getActivity());
		// Redrawn here because timerBroadcast only updates the buttons.
		updateDisplay();
		updateSeekbar();
	}

	private void deleteTimer() {
		cancelAlarm();
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();

		// The last tab is kept: its timer loses its name and is reset instead of deleted, so a tab
		// always remains.
		if (actionBar.getTabCount() > 1) {
			db.deleteTimer(tcTimer);
			// The service reloads its running timers on this broadcast and drops the deleted one.
			tcTimer.broadcast(activity);
			ActionBar.Tab tab = actionBar.getSelectedTab();
			actionBar.removeTab(tab);
		} else {
			tcTimer.setName("");
			resetTimer();
		}
	}

	private void saveTimer() {
		tcTemp = null;
		// The copy gets id 0 and start time 0 and is neither running nor paused, keeping the
		// elapsed time, interval, kind and name of tcTimer.
		tcTemp = new TimerClass(0,
								0,
								tcTimer.getCurrentElapsedTime(),
								tcTimer.getTimeInterval(),
								false,
								false,
								tcTimer.isStopWatch(),
								tcTimer.isCountDownTimer(),
								tcTimer.getName());
		// An unnamed timer asks for a name first; OK renames both the copy and tcTimer before
		// inserting, while Cancel saves nothing and leaves the menu closed.
		if (tcTemp.getName() == null || tcTemp.getName().equals("")) {
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			layout.setPadding(15, 20, 15, 20);
			final EditText input = new EditText(activity);
			input.setHint(R.string.name_dialog_hint);
			if (tcTemp.getName() != null && tcTemp.getName() != "") {
				input.setText(tcTemp.getName());
			}
			input.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			input.setSelection(input.getText().length());
			layout.addView(input);

			alert.setView(layout);
			alert.setTitle(R.string.name_dialog_title);
			alert.setPositiveButton(R.string.name_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String value = input.getText().toString().trim();
					tcTemp.setName(value);
					tcTimer.setName(value);
					tcTimer.save(activity);
					tcTimer.broadcast(activity);
					saveTimerContentProvider();
					((TimeswipeActivity) activity).openMenu();
				}
			});

			alert.setNegativeButton(R.string.name_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});

			alert.show();
		} else {
			saveTimerContentProvider();
			((TimeswipeActivity) activity).openMenu();
		}
	}

	private void saveTimerContentProvider() {
		long elapsedTime = 0, timeInterval = 0;

		// Only a stopwatch keeps its elapsed time and only a countdown keeps its interval; the
		// other value is stored as 0.
		if(tcTemp.isStopWatch()) { elapsedTime = tcTemp.getElapsedTime(); }
		if(tcTemp.isCountDownTimer()) { timeInterval = tcTemp.getTimeInterval(); }

		ContentValues cv = new ContentValues();
		cv.clear();
		cv.put("startTime", 0);
		cv.put("elapsedTime", elapsedTime);
		cv.put("timeInterval", timeInterval);
		cv.put("isPaused", false);
		cv.put("isRunning", false);
		cv.put("isStopWatch", tcTemp.isStopWatch());
		cv.put("isCountDownTimer", tcTemp.isCountDownTimer());
		cv.put("name", tcTemp.getName());

		getActivity().getContentResolver().insert(DatabaseContentProvider.CONTENT_URI, cv);
		// Restarting loader 0 with the activity's callbacks makes it query the provider again
		// after the insert.
		getActivity().getSupportLoaderManager().restartLoader(0, null, ((TimeswipeActivity)getActivity()).loaderCallbacks);
	}

	private void populateTimerClass() {
		Bundle b = this.getArguments();
		// Without arguments tcTimer stays unset, and onResume needs it, so the fragment must be
		// created with an "id".
		if (b != null) { tcTimer = db.getTimer(b.getLong("id")); }
	}

	private void setAlarm() {
		if (tcTimer.isCountDownTimer()) {
			AlarmController ac = new AlarmController();
			// The alarm fires the timer's current time from now, as 90,000 ms gives 90 seconds;
			// the id cast to int is the key that cancelAlarm must also use.
			ac.setAlarm(activity, (int) tcTimer.getId(), System.currentTimeMillis() + tcTimer.getTime());
		}
	}

	private void cancelAlarm() {
		AlarmController ac = new AlarmController();
		// Cancelled for every kind of timer, since the key alone identifies the alarm.
		ac.cancelAlarm(activity, (int) tcTimer.getId());
	}

	private void updateDisplay() {
		long ms = tcTimer.getTime();
		tvTimerHours.setText(TimerController.leadingZero(TimerController.getHours(ms)));
		tvTimerMinutes.setText(TimerController.leadingZero(TimerController.getMinutes(ms)));
		tvTimerSeconds.setText(TimerController.leadingZero(TimerController.getSeconds(ms)));
	}

	private void updateSeekbar() {
		long ms = tcTimer.getTime();
		// A time above the hour bar's range, set by the buttons or loaded, grows the range to fit.
		if (TimerController.getHours(ms) > sbHours.getMax()) {
			sbHours.setMax(TimerController.getHours(ms));
		}
		sbHours.setProgress(TimerController.getHours(ms));
		sbMinutes.setProgress(TimerController.getMinutes(ms));
		sbSeconds.setProgress(TimerController.getSeconds(ms));

		// After the progress is set, a range grown earlier shrinks back to 10 once the time is 10
		// hours or less, as a maximum of 14 with 3 hours.
		if (sbHours.getMax() > 10) {
			if (TimerController.getHours(ms) <= 10) {
				sbHours.setMax(10);
			}
		}
	}

	private void initializeControls(View v) {
		// Both fonts are loaded from the app's assets folder on every view creation.
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");
		Typeface tfLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		
		tvTimerHours = (TextView) v.findViewById(R.id.textViewTimerHours);
		tvTimerSeconds = (TextView) v.findViewById(R.id.textViewTimerSeconds);
		tvTimerMinutes = (TextView) v.findViewById(R.id.textViewTimerMinutes);
		
		tvTimerHours.setTypeface(tf);
		tvTimerSeconds.setTypeface(tf);
		tvTimerMinutes.setTypeface(tf);
		
		tvTimerH = (TextView) v.findViewById(R.id.textViewTimerH);
		tvTimerH.setTypeface(tf);
		tvTimerS = (TextView) v.findViewById(R.id.textViewTimerS);
		tvTimerS.setTypeface(tf);
		tvTimerM = (TextView) v.findViewById(R.id.textViewTimerM);
		tvTimerM.setTypeface(tf);

		tvHours = (TextView) v.findViewById(R.id.textViewHours);
		tvHours.setTypeface(tfLight);
		tvMinutes = (TextView) v.findViewById(R.id.textViewMinutes);
		tvMinutes.setTypeface(tfLight);
		tvSeconds = (TextView) v.findViewById(R.id.textViewSeconds);
		tvSeconds.setTypeface(tfLight);

		buttonStartTimer = (Button) v.findViewById(R.id.buttonStartTimer);
		buttonPauseTimer = (Button) v.findViewById(R.id.buttonPauseTimer);
		buttonResetTimer = (Button) v.findViewById(R.id.buttonResetTimer);

		ibtnHourIncrease = (ImageButton) v.findViewById(R.id.ibtnHourIncrease);
		ibtnHourDecrease = (ImageButton) v.findViewById(R.id.ibtnHourDecrease);
		ibtnMinutesIncrease = (ImageButton) v.findViewById(R.id.ibtnMinutesIncrease);
		ibtnMinutesDecrease = (ImageButton) v.findViewById(R.id.ibtnMinutesDecrease);
		ibtnSecondsIncrease = (ImageButton) v.findViewById(R.id.ibtnSecondsIncrease);
		ibtnSecondsDecrease = (ImageButton) v.findViewById(R.id.ibtnSecondsDecrease);

		// All nine buttons share onClick, which dispatches on the view id.
		buttonStartTimer.setOnClickListener(this);
		buttonPauseTimer.setOnClickListener(this);
		buttonResetTimer.setOnClickListener(this);
		ibtnHourIncrease.setOnClickListener(this);
		ibtnHourDecrease.setOnClickListener(this);
		ibtnMinutesIncrease.setOnClickListener(this);
		ibtnMinutesDecrease.setOnClickListener(this);
		ibtnSecondsIncrease.setOnClickListener(this);
		ibtnSecondsDecrease.setOnClickListener(this);

		ThemeSwitcher ts = new ThemeSwitcher(getActivity());

		// ThemeSwitcher picks each arrow icon by the button's id.
		ibtnHourDecrease.setImageResource(ts.getIcon(R.id.ibtnHourDecrease));
		ibtnHourIncrease.setImageResource(ts.getIcon(R.id.ibtnHourIncrease));
		ibtnMinutesDecrease.setImageResource(ts.getIcon(R.id.ibtnMinutesDecrease));
		ibtnMinutesIncrease.setImageResource(ts.getIcon(R.id.ibtnMinutesIncrease));
		ibtnSecondsDecrease.setImageResource(ts.getIcon(R.id.ibtnSecondsDecrease));
		ibtnSecondsIncrease.setImageResource(ts.getIcon(R.id.ibtnSecondsIncrease));
	}

	@Override
	public void onClick(View src) {
		// Each arrow changes one unit by one step; start, pause and reset go to their own methods.
		switch (src.getId()) {
			case R.id.ibtnHourDecrease:
				incrementTime(-1, 0, 0);
				break;
			case R.id.ibtnHourIncrease:
				incrementTime(1, 0, 0);
				break;
			case R.id.ibtnMinutesDecrease:
				incrementTime(0, -1, 0);
				break;
			case R.id.ibtnMinutesIncrease:
				incrementTime(0, 1, 0);
				break;
			case R.id.ibtnSecondsDecrease:
				incrementTime(0, 0, -1);
				break;
			case R.id.ibtnSecondsIncrease:
				incrementTime(0, 0, 1);
				break;
			case R.id.buttonStartTimer:
				startTimer();
				break;
			case R.id.buttonPauseTimer:
				pauseTimer();
				break;
			case R.id.buttonResetTimer:
				resetTimer();
				break;
		}
	}

	private void setButtonState() {
		// Running hides start, shows pause and disables reset; every other state shows start,
		// hides pause and enables reset.
		if (tcTimer.isRunning()) {
			// start hidden, pause visible, reset disabled
			setButtonState(false, true, false);
		} else if (tcTimer.isPaused()) {
			// start visible, pause hidden, reset enabled
			setButtonState(true, false, true);
		} else if (!tcTimer.isRunning()) {
			// start visible, pause hidden, reset enabled
			setButtonState(true, false, true);
		} else if (!tcTimer.isRunning() && !tcTimer.isPaused() && tcTimer.getTime() != 0) {
			// reset enabled
			buttonEnabled(buttonResetTimer, true);
		}
	}

	private void setButtonState(boolean startVisible, boolean pauseVisible, boolean resetEnabled) {
		buttonVisibility(buttonStartTimer, startVisible);
		buttonVisibility(buttonPauseTimer, pauseVisible);
		buttonEnabled(buttonResetTimer, resetEnabled);
	}

	private void buttonVisibility(Button button, boolean visible) {
		if (visible) {
			button.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE frees the space, so start and pause can take the same
			// place.
			button.setVisibility(View.GONE);
		}
	}

	private void buttonEnabled(Button button, boolean enabled) {
		button.setEnabled(enabled);
	}

	private void incrementTime(int hours, int minutes, int seconds) {
		// Each unit is applied and checked on its own, so at 30 s a -1 minute step is rejected and
		// the time stays 30 s, while -1 second gives 29 s.
		if (hours != 0) { tcTimer = TimerController.incrementHours(tcTimer, hours); }
		if (minutes != 0) { tcTimer = TimerController.incrementMinutes(tcTimer, minutes); }
		if (seconds != 0) { tcTimer = TimerController.incrementSeconds(tcTimer, seconds); }

		updateSeekbar();
		updateDisplay();
		tcTimer.save(getActivity());
		tcTimer.broadcast(getActivity());
		
		// The alarm is set again from the new time only for a running countdown that has not
		// ended; in any other case it is cancelled.
		if (tcTimer.hasEnded() || !tcTimer.isRunning() || !tcTimer.isCountDownTimer()) {
			cancelAlarm();
		} else {
			setAlarm();
		}
	}

	private void editNameDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(15, 20, 15, 20);
		final EditText input = new EditText(activity);
		input.setHint(R.string.name_dialog_hint);
		if (tcTimer.getName() != null && tcTimer.getName() != "") {
			input.setText(tcTimer.getName());
		}
		// Unlike the name prompt in saveTimer, this input capitalizes every character.
		input.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		input.setSelection(input.getText().length());
		layout.addView(input);

		alert.setView(layout);
		alert.setTitle(R.string.name_dialog_title);
		alert.setPositiveButton(R.string.name_dialog_ok, new DialogInterface.OnClickListener() {
			// Renames tcTimer in place and broadcasts, unlike saveTimer, which adds a new row.
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString().trim();
				tcTimer.setName(value);
				tcTimer.save(activity);
				tcTimer.broadcast(activity);
			}
		});

		alert.setNegativeButton(R.string.name_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.show();
	}

	private void setSeekBars(View v) {
		sbHours = (SeekBar) v.findViewById(R.id.seekBarHours);
		sbMinutes = (SeekBar) v.findViewById(R.id.seekBarMinutes);
		sbSeconds = (SeekBar) v.findViewById(R.id.seekBarSeconds);
		// Hours start at 0 to 10 and grow while dragged; minutes and seconds match the 0 to 59
		// ranges of getMinutes and getSeconds.
		sbHours.setMax(10);
		sbMinutes.setMax(59);
		sbSeconds.setMax(59);

		sbHours.setOnSeekBarChangeListener(
			new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					seekBarChangedStop();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					seekBarChangedStart();
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Progress set by updateSeekbar arrives with fromUser false, so only a drag
					// rewrites the timer.
					if (fromUser) {
						int maxHours = seekBar.getMax();

						// grow the hour range when dragged near the end, shrink it back near zero
						if (progress >= maxHours * 0.90) {
							maxHours++;
						} else if (maxHours > 10 && progress <= 1) {
							maxHours = 10;
						}
						seekBar.setMax(maxHours);

						// The hours come from the bar and the minutes and seconds from the current
						// time; nothing is saved until the drag ends.
						tcTimer = TimerController.setTimer(tcTimer, progress, TimerController.getMinutes(tcTimer.getTime()), TimerController.getSeconds(tcTimer.getTime()));
						updateDisplay();
					}
				}
			}
		);

		sbMinutes.setOnSeekBarChangeListener(
			new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					seekBarChangedStop();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					seekBarChangedStart();
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						tcTimer = TimerController.setTimer(tcTimer, TimerController.getHours(tcTimer.getTime()), progress, TimerController.getSeconds(tcTimer.getTime()));
						updateDisplay();
					}
				}
			}
		);

		sbSeconds.setOnSeekBarChangeListener(
			new SeekBar.OnSeekBarChangeListener () {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					seekBarChangedStop();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					seekBarChangedStart();
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						tcTimer = TimerController.setTimer(tcTimer, TimerController.getHours(tcTimer.getTime()), TimerController.getMinutes(tcTimer.getTime()), progress);
						updateDisplay();
					}
				}
			}
		);
	}

	private void seekBarChangedStart() {
		// A running timer is paused for the drag so its time stays still while the bars move.
		if (tcTimer.isRunning()) {
			seekBarPressed = true;
			pauseTimer();
		}
	}

	private void seekBarChangedStop() {
		if (seekBarPressed) {
			seekBarPressed = false;
			// startTimer saves, broadcasts and sets the alarm again from the dragged time.
			startTimer();
		} else {
			// A timer that was not running is only saved, without a broadcast.
			tcTimer.save(getActivity());
		}
	}

	private void startService() {
		serviceIntent = new Intent(getActivity(), TimerService.class);
		getActivity().startService(serviceIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the three tab actions it handles and lets the superclass answer for any
		// other item.
		boolean r = true;
		
		switch(item.getItemId()) {
			case R.id.closeTab:
				deleteTimer();
				break;
			case R.id.saveTab:
				saveTimer();
				break;
			case R.id.editTab:
				editNameDialog();
				break;
			default:
				r = super.onOptionsItemSelected(item);
				break;
		}
		
		return r;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Controls and seek bars are built here; their values are filled in onResume once tcTimer
		// is loaded.
		View v = inflater.inflate(R.layout.timer, container, false);
		initializeControls(v);
		setSeekBars(v);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so no broadcast reaches the fragment while
		// it is not resumed.
		activity.registerReceiver(serviceBroadcast, new IntentFilter(TimerService.SERVICE_BROADCAST));
		activity.registerReceiver(timerBroadcast, new IntentFilter(TimerClass.BROADCAST));

		// An ended timer is replaced by the row stored under its id before drawing.
		if (tcTimer.hasEnded()) { tcTimer = db.getTimer(tcTimer.getId()); }
		// The service is started if it is not already running, even for a timer that is not
		// running.
		if (!Utils.isServiceRunning(activity)) { startService(); }
		updateDisplay();
		updateSeekbar();
		setButtonState();
		TabController.setTabText(tcTimer, tab, activity.getBaseContext());
	}

	@Override
	public void onPause() {
		super.onPause();
		activity.unregisterReceiver(serviceBroadcast);
		activity.unregisterReceiver(timerBroadcast);
	}
}

/*
 * Binds each timer row of a cursor to a list item. The title is the upper-cased name, and the
 * summary is the formatted interval for a countdown timer or the formatted elapsed time for a
 * stopwatch.
 */
package com.zalrafen.timeswipe;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public class MenuCursorAdapter extends SimpleCursorAdapter {
	
	public MenuCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		// ruft SimpleCursor contructor auf und setzt alle werte
		super(context, layout, c, from, to, flags);
	}
	
	@Override
	public void bindView(View v, Context context, Cursor c) {
		// A fixed English locale keeps upper-casing the same on every device, avoiding locale
		// rules such as the Turkish dotted and dotless i.
		Locale loc = new Locale("en");
		// get Name from Cursor Object
		String name = c.getString(c.getColumnIndexOrThrow("name")).toUpperCase(loc);
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the column, so
		// the cursor must include all five named columns.
		String timeInterval = TimerController.getFormatedTime(c.getLong(c.getColumnIndexOrThrow("timeInterval")));
		String elapsedTime = TimerController.getFormatedTime(c.getLong(c.getColumnIndexOrThrow("elapsedTime")));
		int isCountDownTimer = c.getInt(c.getColumnIndexOrThrow("isCountDownTimer"));
		int isStopWatch = c.getInt(c.getColumnIndexOrThrow("isStopWatch"));

		TextView tvTitle = (TextView) v.findViewById(R.id.textViewListItemTitle);
		TextView tvSummary = (TextView) v.findViewById(R.id.textViewListItemSummary);
	    
		//set the textvalue
		if (tvTitle != null) {
			tvTitle.setText(name);
		}
		
		if (tvSummary != null) {
			// The countdown flag wins when both flags are 1. With neither set, the summary keeps
			// whatever text it already had.
			if (isCountDownTimer == 1) {
				tvSummary.setText(timeInterval);
			} else if (isStopWatch == 1) {
				tvSummary.setText(elapsedTime);
			}
		}
	}
}

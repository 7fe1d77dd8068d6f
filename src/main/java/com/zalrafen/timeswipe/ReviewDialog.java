/*
 * Asks the user to review the app through three buttons that each write the "runs" value in the
 * default preferences and then close the dialog. The positive button opens the app's store page,
 * trying the market scheme first and the web address when no activity handles it. The positive and
 * negative buttons both set the value to 15, while the neutral button adds one to it.
 */
package com.zalrafen.timeswipe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class ReviewDialog extends SherlockDialogFragment {
	
	private Context context;
	
	/**
	 * The framework re-creates fragments through this no-argument constructor, which leaves
	 * context null until onCreateDialog sets it.
	 */
	public ReviewDialog() { }

	public ReviewDialog(Context context) {
		this.context = context;
		
		// A retained instance keeps this object across configuration changes. onCreateDialog takes
		// the current activity as context, since the one given here may be destroyed by then.
		setRetainInstance(true);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The button listeners read this field when clicked, so they use the activity that was
		// current when the dialog was created.
		context = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder
		.setTitle(R.string.review_dialog_title)
		.setMessage(R.string.review_dialog_message)
		.setCancelable(true)
		.setPositiveButton(R.string.review_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zalrafen.timeswipe")));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.zalrafen.timeswipe")));
		        }
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = prefs.edit();
				// commit is synchronous, so the value is stored before dismiss runs.
				editor.putInt("runs", 15);
				editor.commit();				
				
				dismiss();
			}
		})
		.setNegativeButton(R.string.review_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("runs", 15);
				editor.commit();
				dismiss();
			}
		})
		.setNeutralButton(R.string.review_dialog_neutral, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				// A missing value reads as 0, so the first neutral press stores 1.
				int runs = prefs.getInt("runs", 0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("runs", runs+1);
				editor.commit();
				dismiss();
			}
		});

		AlertDialog alert = builder.create();

		return alert;
	}
}

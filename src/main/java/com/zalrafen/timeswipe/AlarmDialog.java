package com.zalrafen.timeswipe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class AlarmDialog extends SherlockDialogFragment{
	private ThemeSwitcher ts;
	private Context context;
	
	/**
	 * The system recreates the fragment through this constructor; onCreateDialog then takes its
	 * activity as context.
	 */
	public AlarmDialog() { }

	/**
	 * onCreateDialog replaces this context and its theme switcher with the attached activity's, so
	 * a fragment the system recreates builds the same dialog.
	 */
	public AlarmDialog(Context context) {
		super();
		this.context = context;
		ts = new ThemeSwitcher(context);
		// The fragment's own flag, which it applies to the dialog it shows; the builder's alone
		// has no effect.
		setCancelable(false);
	}

	/**
	 * A dialog that is already gone has no fragment manager to remove it with, and is left alone.
	 */
	@Override
	public void dismiss() {
		if (getFragmentManager() != null) {
			super.dismiss();
		}
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		context = getActivity();
		ts = new ThemeSwitcher(context);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	       
    	// The dialog is not cancelable, so it only closes through the stop button. That button
    	// clears the shared "alarm_playing" flag, and the running countdown in AlarmNotification
    	// stops sound and vibration on its next tick.
    	builder.setTitle(R.string.alarm_dialog_title)
    		   .setIcon(ts.getAlarmIcon())
    	       .setCancelable(false)
    	       .setPositiveButton(R.string.alarm_dialog_stop_alarm, new DialogInterface.OnClickListener() {
    	           @Override
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   // A new instance is enough because the playing state lives in shared
    	        	   // preferences, not in the object.
    	        	   AlarmNotification an = new AlarmNotification(context);
    	        	   an.setAlarmPlaying(false);
    	           }
    	       });
    	
        // Create the AlertDialog object and return it
        return builder.create();
    }
}

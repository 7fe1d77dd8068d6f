/*
 * Switches fragments when action bar tabs change and opens a rename dialog when a tab is tapped
 * again. Each tab's listener finds or creates its fragment by tag, attaching it on select and
 * detaching it on unselect so the fragment is kept across tab switches. The timer id is passed to
 * a new fragment as an argument and is also used to load and save the timer's name through
 * DatabaseAdapter, after which a broadcast announces the change.
 */
package com.zalrafen.timeswipe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;

public class TabListener<T extends Fragment> implements ActionBar.TabListener {
    private Fragment fragment;    
    private final FragmentActivity activity;
    private final String tag;
    private final Class<T> myClass;
    /**
     * A value of 0 means the new fragment gets no arguments.
     */
    private long id;
    /**
     * Set to 1 on select and 0 on unselect; each reselect adds one.
     */
    private int reselect;

    /** Constructor used each time a new tab is created.
     * @param activity  The host Activity, used to instantiate the fragment
     * @param tag  The identifier tag for the fragment
     * @param clz  The fragment's Class, used to instantiate the fragment
     */
    public TabListener(FragmentActivity activity, String tag, Class<T> clz, long id) {
        this.tag = tag;
        this.myClass = clz;
        this.activity = activity;
        this.id = id;
    }
    
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    	reselect = 1;
        fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment already registered under this tag is reattached instead of creating a second
        // one.
        if (fragment == null) {
            fragment = Fragment.instantiate(activity, myClass.getName());
            if (id != 0){            	
                Bundle b=new Bundle();
                b.putLong("id", id);
                fragment.setArguments(b);
            }
            // The new fragment is placed in the activity's root content view.
            ft.add(android.R.id.content, fragment, tag);
        } else {
            ft.attach(fragment);
        }
    }
 
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    	reselect = 0;
        fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {        	
            ft.detach(fragment);
        }
    }
 
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    	reselect++;
    	// Trace: select sets 1, the first reselect makes 2, opens the dialog and resets to 0, the
    	// next reselect only reaches 1, and the one after opens it again.
    	if(reselect >= 2){
    		reselect = 0;
    		editNameDialog();
    	}
    }
    
    public void editNameDialog(){  
    	final DatabaseAdapter db = new DatabaseAdapter(activity);
    	final TimerClass tc = db.getTimer(id);
    	
	   	AlertDialog.Builder alert = new AlertDialog.Builder(activity);
	
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		// Padding values are raw pixels.
		layout.setPadding(15, 20, 15, 20);
	
		final EditText input = new EditText(activity);		
		input.setHint(R.string.name_dialog_hint);
		if(tc.getName() != null && tc.getName() != ""){
			input.setText(tc.getName());
		}
		input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		input.setSelection(input.getText().length());
		layout.addView(input);
		alert.setView(layout);
	
		alert.setTitle(R.string.name_dialog_title);
	
		alert.setPositiveButton(R.string.name_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString().trim();				
								
				final DatabaseAdapter db = new DatabaseAdapter(activity);
				// The timer is loaded again at click time rather than reusing the copy read when
				// the dialog opened. Blank input trims to an empty name, which TabController shows
				// as the default tab label.
				TimerClass tc = db.getTimer(id);
				tc.setName(value);
				
				tc.save(activity);
				// The new name is stored before listeners are notified.
				tc.broadcast(activity);
			}
		});
	
		alert.setNegativeButton(R.string.name_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
	
		alert.show();
    }
}

/*
 * Main screen: shows one action bar tab per stored timer and a side drawer that lists saved timers
 * through a cursor loader on DatabaseContentProvider. Tabs are built from the database at
 * creation, and one new timer is created if none exist. updateTabs refreshes them whenever the
 * service or a timer broadcasts. The three receivers are registered in onResume and unregistered
 * in onPause, so tabs refresh only while the screen is resumed. When the service reports an ended
 * timer, or on resume while an alarm is playing, an alarm dialog opens and closes itself after the
 * configured interval. Launches are counted in preferences to decide when to show a review dialog.
 */
package com.zalrafen.timeswipe;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.navdrawer.SimpleSideDrawer;

import java.util.ArrayList;

public class TimeswipeActivity extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	
	private final int requestCodeNotification=1;

	private ActionBar actionBar;
	private ListView lv;
	private SimpleSideDrawer slidingMenu;
	public LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks; // self reference for restarting the loader
	private ThemeSwitcher themeSwitcher;
	private AlarmNotification alarmNotify;
	private AlarmDialog alarmDialog;
	
	public MenuCursorAdapter cursorAdapter;
		
	
	/**
	 * These columns are queried by the loader and also handed to the drawer adapter as its source
	 * columns.
	 */
	private static final String[] PROJECTION=new String[] {
		"_id",
		"startTime",
		"elapsedTime",
		"timeInterval",
		"isPaused",
		"isRunning",
		"isStopWatch",
		"isCountDownTimer",
		"name"
	};
	
	private static final String SELECTION=null;
	/**
	 * Alarm intervals shorter than 5000 ms show no alarm dialog.
	 */
	private static long minAlarmInterval=5*1000;
	
	
	
	public void onCreate(Bundle savedInstanceState) {
		
		themeSwitcher= new ThemeSwitcher(this);
		// The theme is set before super.onCreate and setContentView, so the inflated layout uses
		// it.
		themeSwitcher.setTheme();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		loaderCallbacks=this;
		
		
		alarmNotify=new AlarmNotification(this);
		
		if(alarmNotify.hasAlarmSound()==false)
			Toast.makeText(this, R.string.alarm_silent, Toast.LENGTH_LONG).show();
		if(alarmNotify.isPhoneSilent())
			Toast.makeText(this, R.string.alarm_phone_silent, Toast.LENGTH_LONG).show();
		
		// Order matters here: setActionBarTabs assigns actionBar before the saved tab is selected,
		// and initSlidingMenu assigns lv before bindMenu sets its adapter.
		setActionBarTabs();
		selectPreviousCurrentTab(savedInstanceState);
		initSlidingMenu();
		bindMenu();
		
		// Count this start, then show review alert dialog
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The count is increased before showReview reads it, so the first launch counts as 1.
		prefs.edit().putInt("runs", prefs.getInt("runs", 0) + 1).commit();
		showReview();

	}
	
	/**
	 * Dismisses any current alarm dialog, then shows a new one only if the interval is long enough
	 * and sound or vibration is enabled.
	 */
	private void stopAlarmDialog(final Context context)
	{
		
		if(alarmDialog!=null)
			alarmDialog.dismiss();
		
		// The preference is stored as a string of milliseconds. The default of 3000 is below
		// minAlarmInterval, so by default no dialog is shown. A non-numeric value makes parseLong
		// throw NumberFormatException.
		String alarmTimePreference = PreferenceManager.getDefaultSharedPreferences(context).getString("alarm_times_preference", "3000");
	    final long alarmInterval=Long.parseLong(alarmTimePreference);
	    
		if(alarmInterval>=minAlarmInterval && (alarmNotify.isAlarmSoundEnabled()==true || alarmNotify.isAlarmVibrationEnabled()==true))
		{

			
			alarmDialog=new AlarmDialog(context);
		    alarmDialog.show(getSupportFragmentManager(), "alarm");
		    
		   
		    
		    // With the tick interval equal to the total, this acts as one delay, e.g. 10000 closes
		    // the dialog after 10 seconds. It closes this dialog, not one shown after it.
		    final AlarmDialog shownDialog = alarmDialog;
		    CountDownTimer ct = new CountDownTimer(alarmInterval,alarmInterval) {
			     public void onTick(long millisUntilFinished) {}

			     public void onFinish() {
			    	 shownDialog.dismiss();
			     }
			};
			ct.start();
	
		    
		}
	}


	/**
	 * The counts are compared exactly, so the dialog appears only on the 3rd, 8th and 13th launch
	 * and never after that.
	 */
	private void showReview()
	{
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if(
				prefs.getInt("runs", 0)==3 ||
				prefs.getInt("runs", 0)==8 ||
				prefs.getInt("runs", 0)==13
		)
		{	
			ReviewDialog rd=new ReviewDialog(this);
			rd.show(getSupportFragmentManager(), "review");
		}
	}
	
	/**
	 * A result for request code 1 marks the alarm as no longer playing and closes the alarm
	 * dialog. Other codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		switch(requestCode)
		{
		case requestCodeNotification:
			
			alarmNotify.setAlarmPlaying(false);
			
			if(alarmDialog!=null)
				alarmDialog.dismiss();
			
			break;
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// A null selection and null sort order load every row of the provider in its default
		// order.
		CursorLoader cursorLoader = new CursorLoader(this,
				DatabaseContentProvider.CONTENT_URI, PROJECTION, SELECTION,
		        null, null);
		return cursorLoader;
		
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
	  cursorAdapter.swapCursor(data);
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	  // The adapter lets go of the cursor when the loader resets, so it never reads one the loader
	  // has closed.
	  cursorAdapter.swapCursor(null);
	}
	
	private void bindMenu()
	{
		int[] toViews = { R.id.textViewListItemTitle, R.id.textViewListItemSummary };
		// The adapter starts with no cursor and gets one from onLoadFinished.
		cursorAdapter = new MenuCursorAdapter(this, 
				R.layout.sliding_menu_item, 
				null, 
				PROJECTION, 
				toViews, 
				Integer.MIN_VALUE);
		lv.setAdapter(cursorAdapter);
		
		// Loader id 0 is the same one that restartLoader uses after a delete.
		getSupportLoaderManager().initLoader(0, null, this);
	}
	
	private void initSlidingMenu()
	{
		slidingMenu = new SimpleSideDrawer(this);
		slidingMenu.setLeftBehindContentView(R.layout.sliding_menu);
		
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Thin.ttf");
		
		TextView tvListHeader=(TextView) findViewById(R.id.tvListHeader);
		TextView tvListInfo=(TextView) findViewById(R.id.tvListInfo);

		tvListHeader.setTypeface(tf);
		tvListInfo.setTypeface(tf);
		
		lv=(ListView) findViewById(R.id.listSaved);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view,
	                                int position, long id) {
	        	Cursor cursor = (Cursor) lv.getItemAtPosition(position);
	        	
	        	int tID=cursor.getInt(
						cursor.getColumnIndexOrThrow("_id")
	        			);
	        	
	            DatabaseAdapter db=new DatabaseAdapter(view.getContext());
	            // Clicking a row copies the saved timer into a new row, so the saved entry itself
	            // is left unchanged.
	            int newID=(int) db.insertTimer(db.getSavedTimer(tID));
	            
	            addTab(actionBar,String.valueOf(newID),newID);
				
				// addTab appends, so the last tab is the one just added.
				actionBar.selectTab(actionBar.getTabAt(actionBar.getTabCount()-1));
	            
	            slidingMenu.toggleDrawer();
	            
	        }
		});
		
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	        public boolean onItemLongClick(AdapterView<?> parent, View view,
	                                int position, long id) {
	        	Cursor c = (Cursor) lv.getItemAtPosition(position);
	        	
	        	final int dID=c.getInt(
						c.getColumnIndexOrThrow("_id")
	        			);
	        	
	        	//Delete Timer Dialog
	    	    AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());

	    	    alert.setTitle(R.string.delete_dialog_title);

	    	    alert.setPositiveButton(R.string.delete_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
	            	
	            	// The row URI is the content URI plus "/" and the id, so id 7 deletes ".../7".
	            	// The loader is then restarted to reload the list.
	            	Uri uri= Uri.parse(DatabaseContentProvider.CONTENT_URI + "/"+ dID);
	            	getContentResolver().delete(uri, null, null);
	            	getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);	            	
					}
	    	    });

	    	    alert.setNegativeButton(R.string.delete_dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
	    	    	// Canceled.
	    	    	dialog.cancel();
	    	    	}
	    	  	});
	    	    alert.show();//end of delete timer dialog
	            
	        // Consumed, so releasing the long press does not also open the row.
	        return true;
			}
		});
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=true;
        //Handle the back button
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
        	// Back closes an open drawer. Otherwise the task moves to the background instead of
        	// finishing, so the activity and its tabs are kept.
        	if(!slidingMenu.isClosed())
        		slidingMenu.toggleDrawer();
        	else // exit app
        		this.moveTaskToBack(true);
        }
        else //other keys
        {
            ret=super.onKeyDown(keyCode, event);
        }
        
        return ret;
    }
	
	public void openMenu()
	{
		if(slidingMenu.isClosed())
			slidingMenu.toggleDrawer();
	}
	
	private void selectPreviousCurrentTab(Bundle savedInstanceState)
	{
		// A missing key reads as 0, and only an index above 0 is restored.
		if(savedInstanceState != null && savedInstanceState.getInt( "lastTab" )>0) {
			actionBar.selectTab(actionBar.getTabAt(savedInstanceState.getInt( "lastTab" )));
		}
	}
	
	public void setActionBarTabs() {

		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.ic_actionbar);
		
		DatabaseAdapter db=new DatabaseAdapter(this);
		ArrayList<TimerClass> arrData=db.getTimers();
		
		if(arrData.size()==0)
		{
			long id=createNewTimer();
			addTab(actionBar,String.valueOf(id),id);
		}
		else
		{
			for(TimerClass t : arrData)
			{
				 addTab(actionBar,String.valueOf(t.getId()),t.getId());
			}
		}
  
	}
	
	

	/**
	 * The tab's listener attaches a TimerFragment tagged with tabId, and the tab text comes from
	 * the timer row loaded by id.
	 */
	private void addTab(ActionBar actionBar,String tabId,long id)
	{
		ActionBar.Tab tab = actionBar.newTab();

		tab.setText(R.string.tabTimer);
		tab.setTabListener(new TabListener<TimerFragment>(this, tabId,
				TimerFragment.class, id));
		
		DatabaseAdapter db=new DatabaseAdapter(this);
		TimerClass tcTimer=db.getTimer(id);

		TabController.setTabText(tcTimer, tab,this); //tab
		
		

		actionBar.addTab(tab);
		
	}
	
	private long createNewTimer()
	{
		DatabaseAdapter db=new DatabaseAdapter(this);
		TimerClass tcTimer=new TimerClass();
		// The new id is set and saved after the insert, so the stored record carries its own id.
		long newId= db.insertTimer(tcTimer);
		tcTimer.setId(newId);
		tcTimer.save(this);
		
		return newId;
	}
	

	/**
	 * Walks the timers from the database alongside the tabs by position. Existing tabs get fresh
	 * text, and extra timers get new tabs appended. For example, with 3 tabs and 4 timers, the
	 * first 3 tabs are updated and a fourth is added. Tabs beyond the number of timers are left as
	 * they are.
	 */
	private void updateTabs(Context context)
	{
		DatabaseAdapter db=new DatabaseAdapter(context);
		ArrayList<TimerClass> arrTimers=db.getTimers();
		
		// Nothing is changed if the database returns no list.
		if(arrTimers!=null)
		{
			int tabIndex=0;
			int tabIndexMax=actionBar.getTabCount();
			
			for(TimerClass t : arrTimers)
			{
				if(tabIndex>=tabIndexMax)
				{
					addTab(actionBar,String.valueOf(t.getId()),t.getId());
					tabIndexMax++;
				}
				else
				{
					TabController.setTabText(t, actionBar.getTabAt(tabIndex),context);
				}
				
				tabIndex++;
			}
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		
		getSupportMenuInflater().inflate(R.layout.menu, menu);
		
		MenuItem addTab = menu.findItem(R.id.addTab);
		// Each icon comes from the theme switcher, so the menu matches the current theme.
		addTab.setIcon(themeSwitcher.getIcon(R.id.addTab));
		
		MenuItem closeTab = menu.findItem(R.id.closeTab);
		closeTab.setIcon(themeSwitcher.getIcon(R.id.closeTab));
		
		MenuItem saveTab = menu.findItem(R.id.saveTab);
		saveTab.setIcon(themeSwitcher.getIcon(R.id.saveTab));
		
		MenuItem editTab = menu.findItem(R.id.editTab);
		editTab.setIcon(themeSwitcher.getIcon(R.id.editTab));
		
		MenuItem settings = menu.findItem(R.id.settings);
		settings.setIcon(themeSwitcher.getIcon(R.id.settings));
		
		MenuItem about = menu.findItem(R.id.about);
		about.setIcon(themeSwitcher.getIcon(R.id.about));
		
		
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item){

	    boolean ret=true;
		switch (item.getItemId()){
		case android.R.id.home:
                // The home button opens and closes the drawer instead of navigating up.
                slidingMenu.toggleDrawer();
                break;
		case R.id.addTab:
			// Creates and stores a timer first, so addTab can load its row by id.
			long id=createNewTimer();
			
			addTab(actionBar,String.valueOf(id),id);

			actionBar.selectTab(actionBar.getTabAt(actionBar.getTabCount()-1));
			
			break;
		case R.id.settings:
			Intent intent = new Intent(this, PreferenceActivity.class);
			startActivity(intent);
			break;
		case R.id.about:
			Intent intentAbout = new Intent(this, AboutActivity.class);
			startActivity(intentAbout);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
	    }
	    
	    return ret;
	  }
	
	protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
      // Read back by selectPreviousCurrentTab when the activity is recreated.
      savedInstanceState.putInt("lastTab", actionBar.getSelectedNavigationIndex());

    }
	
	
	private BroadcastReceiver serviceBroadcast=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateTabs(context);
		}
	};
	
	private BroadcastReceiver serviceBroadcastEnded=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopAlarmDialog(context);
		}
	};
	
	private BroadcastReceiver timerBroadcast=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateTabs(context);
		}
	};
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// These match the unregister calls in onPause. Broadcasts sent while the screen is paused
		// are not received.
		registerReceiver(serviceBroadcast,  new IntentFilter(TimerService.SERVICE_BROADCAST));
		registerReceiver(serviceBroadcastEnded,  new IntentFilter(TimerService.SERVICE_BROADCAST_ENDED));
		registerReceiver(timerBroadcast,  new IntentFilter(TimerClass.BROADCAST));
		
		SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(this);
		
		if(preferences.getBoolean("reboot_main_activity",false)){
			
            // kill and restart app for saved preference changes
            preferences.edit().putBoolean("reboot_main_activity",false).commit();
            Intent restartIntent=getIntent();
            finish();
            startActivity(restartIntent);
        }

		//if alarm sound is playing, launch alarmDialog
		if(alarmNotify.isAlarmPlaying())
		{
			stopAlarmDialog(this);
		}
		
	}
	
	
	@Override
	public void onPause()
	{
		super.onPause();

		// The dialog is closed on pause, and onResume reopens it while the alarm is still playing.
		if(alarmDialog!=null)
			alarmDialog.dismiss();
			
		unregisterReceiver(serviceBroadcast);
		unregisterReceiver(serviceBroadcastEnded);
		unregisterReceiver(timerBroadcast);
	}

}

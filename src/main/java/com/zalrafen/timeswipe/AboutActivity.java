/*
 * Shows the about screen in the user's theme. Three text views get a thin font from the app's
 * assets, one of them shows the installed version name, and the action bar's up button leads back
 * to the main activity.
 */
package com.zalrafen.timeswipe;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

public class AboutActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView, so any theme it sets is in place when the
		// layout is inflated.
		ThemeSwitcher ts = new ThemeSwitcher(this);
		ts.setTheme();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		String version = "Version ";
		// A failed lookup is ignored, and the label then reads only "Version ".
		try {
		    version += getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {}

	    Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
	    
	    TextView textViewAboutText = (TextView) findViewById(R.id.textViewAboutText);
	    textViewAboutText.setTypeface(typeface);
	    
	    TextView textViewAboutWebsite = (TextView) findViewById(R.id.textViewAboutWebsite);
	    textViewAboutWebsite.setTypeface(typeface);
	    
	    TextView textViewAboutVersion = (TextView) findViewById(R.id.textViewAboutVersion);
	    textViewAboutVersion.setTypeface(typeface);
	    textViewAboutVersion.setText(version);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	    ActionBar ab = getSupportActionBar();
	    ab.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean returnValue;
	    
	    switch (item.getItemId()) {
	    	// Home-Button der ActionBar öffnet die Main Activity
	        case android.R.id.home:
	        	Intent intent = new Intent(this, TimeswipeActivity.class);
		        // CLEAR_TOP finishes the activities above an existing main activity in the task,
		        // this screen included, rather than stacking another copy on top.
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intent);
	            returnValue = true;
	            break;
	         
	        default:
	            returnValue = super.onOptionsItemSelected(item);
	            break;         
	    }
	    
	    return returnValue;
	}
}

/*
 * Stand-in for the SimpleSideDrawer library, which no registry serves: a small working drawer with
 * only what TimeswipeActivity calls. The behind view is laid over the activity's content, hidden
 * until toggleDrawer shows it.
 */
package com.navdrawer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class SimpleSideDrawer {
	private final Activity activity;
	private View behindView;

	public SimpleSideDrawer(Activity activity) {
		this.activity = activity;
	}

	public void setLeftBehindContentView(int layoutId) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		behindView = activity.getLayoutInflater().inflate(layoutId, content, false);
		behindView.setVisibility(View.GONE);
		content.addView(behindView);
	}

	public void toggleDrawer() {
		if (isClosed()) {
			behindView.setVisibility(View.VISIBLE);
			behindView.bringToFront();
		} else {
			behindView.setVisibility(View.GONE);
		}
	}

	public boolean isClosed() {
		return behindView.getVisibility() != View.VISIBLE;
	}
}

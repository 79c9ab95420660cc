/*
 * Stand-in for the analytics service: while event reporting is on, each event is written to the
 * log with its name. Nothing is sent anywhere.
 */
package com.zenbevel.psdk;

import android.app.Activity;
import android.util.Log;

public class AnalyticsEventReporter {
	private static final String TAG = "AnalyticsEventReporter";
	private static final AnalyticsEventReporter instance = new AnalyticsEventReporter();
	/**
	 * Null while event reporting is off.
	 */
	private String apiKey = null;

	public static AnalyticsEventReporter getInstance() {
		return instance;
	}

	void enable(String apiKey) {
		this.apiKey = apiKey;
	}

	public void reportLaunchEvent(boolean isRelaunch) {
		report("Launch", "relaunch: " + isRelaunch);
	}

	public void reportPageView(Activity activity, String pageName) {
		report("Page View", pageName);
	}

	private void report(String eventName, String properties) {
		if (apiKey != null) {
			Log.i(TAG, eventName + " (" + properties + ")");
		}
	}
}

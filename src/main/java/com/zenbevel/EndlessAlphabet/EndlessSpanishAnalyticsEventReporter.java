/*
 * Forwards page-view names to the shared AnalyticsEventReporter singleton, passing MainActivity's
 * instance, through one eagerly created instance of this class.
 */
package com.zenbevel.EndlessAlphabet;

import com.zenbevel.psdk.AnalyticsEventReporter;

public class EndlessSpanishAnalyticsEventReporter
{
	private static EndlessSpanishAnalyticsEventReporter instance = new EndlessSpanishAnalyticsEventReporter();
	public static EndlessSpanishAnalyticsEventReporter getInstance() { return instance; }
	
	public void reportPageView(String pageName)
	{
		// MainActivity.getInstance() is called anew on each report rather than cached.
		AnalyticsEventReporter.getInstance().reportPageView(MainActivity.getInstance(), pageName);
	}
}

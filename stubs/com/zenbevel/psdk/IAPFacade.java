/*
 * Stand-in for the in-app billing service: it keeps the activity that purchases would run from,
 * and nothing is ever bought through it, so the app stays unpaid.
 */
package com.zenbevel.psdk;

import android.app.Activity;

public class IAPFacade {
	private static final IAPFacade instance = new IAPFacade();
	private Activity activity = null;

	public static IAPFacade getInstance() {
		return instance;
	}

	public void initialize(Activity activity) {
		this.activity = activity;
	}
}

package com.zenbevel.EndlessAlphabet;

import android.app.Activity;

import com.zenbevel.psdk.IAPFacade;

public class EndlessSpanishIAPFacade {
	/**
	 * Hands the activity that purchases run from to psdk's IAPFacade.
	 */
	public static void initialize(Activity activity) {
		IAPFacade.getInstance().initialize(activity);
	}
}

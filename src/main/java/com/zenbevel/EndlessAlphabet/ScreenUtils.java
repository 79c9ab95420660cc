package com.zenbevel.EndlessAlphabet;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.DisplayMetrics;

/**
 * The screen's measures for the views that the app lays over the game, and a plain message box.
 */
public class ScreenUtils {
	/**
	 * The factor from the game's 1024x768 design space, in which the engine gives positions and
	 * sizes, to screen pixels. The whole design space fits on the screen.
	 */
	public static float deviceDynamicScaleMeasured = 1.0f;
	private static Activity _activity = null;

	public static void init(Activity activity) {
		_activity = activity;
		DisplayMetrics dm = getDisplayMetrics();
		deviceDynamicScaleMeasured = Math.min(dm.widthPixels / 1024.0f, dm.heightPixels / 768.0f);
	}

	/**
	 * The whole screen, system bars included, since the app hides them.
	 */
	public static DisplayMetrics getDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		_activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		return dm;
	}

	public static void MessageBox(String title, String message) {
		new AlertDialog.Builder(_activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}
}

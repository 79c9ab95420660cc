/*
 * Counts launches in a private preferences file and, once the count reaches 5 and at least 3 days
 * have passed since the first counted launch, shows a dialog asking for a store rating. Rate and
 * No, thanks both set a flag that makes every later app_launched return before counting. Remind me
 * later stores nothing, so the next launch prompts again.
 */
package com.zenbevel.EndlessAlphabet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app once it has been launched often enough over a few days.
 */
public class AppRater {
	/**
	 * Package-visible so that tests can read and seed the same preferences.
	 */
	static final String PREFERENCES_NAME = "apprater";
	static final String KEY_LAUNCH_COUNT = "launch_count";
	static final String KEY_FIRST_LAUNCH_DATE = "date_firstlaunch";
	static final String KEY_DONT_SHOW_AGAIN = "dontshowagain";
	private static final int LAUNCHES_UNTIL_PROMPT = 5;
	private static final long DAYS_UNTIL_PROMPT = 3;

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
			return;
		}
		long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
		long firstLaunchDate = prefs.getLong(KEY_FIRST_LAUNCH_DATE, 0);
		// Zero means no launch has been stored yet, so this launch becomes the first; a stored
		// date is never overwritten.
		if (firstLaunchDate == 0) {
			firstLaunchDate = System.currentTimeMillis();
		}
		prefs.edit()
				.putLong(KEY_LAUNCH_COUNT, launchCount)
				.putLong(KEY_FIRST_LAUNCH_DATE, firstLaunchDate)
				.apply();
		// DAYS_UNTIL_PROMPT is a long, so the product is computed in long: 3 × 86,400,000 =
		// 259,200,000 ms.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunchDate + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000) {
			showRateDialog(context, prefs);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		new AlertDialog.Builder(context)
				.setTitle("Rate " + appName)
				.setMessage("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
						prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
					}
				})
				.setNeutralButton("Remind me later", null)
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
					}
				})
				.show();
	}
}

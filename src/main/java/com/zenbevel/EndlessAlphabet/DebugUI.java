/*
 * Adds a text view with the package's version name and code to the given layout, but only when the
 * application is flagged debuggable; otherwise the layout is left unchanged.
 */
package com.zenbevel.EndlessAlphabet;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DebugUI {
	/**
	 * Only a debuggable app shows its version name and code over the game.
	 */
	public static void showIfDebugUIEnabled(Activity activity, RelativeLayout relativeLayout) {
		if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
			return;
		}
		try {
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			TextView versionView = new TextView(activity);
			// For version name 1.0 and code 1 the text is "v1.0 (Build 1)".
			versionView.setText("v" + packageInfo.versionName + " (Build " + packageInfo.versionCode + ")");
			versionView.setTextColor(Color.WHITE);
			versionView.setBackgroundColor(0x80000000);
			// Added after the existing children, so it is drawn on top of them.
			relativeLayout.addView(versionView);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}

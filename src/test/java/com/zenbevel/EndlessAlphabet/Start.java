/*
 * Starts whatever activity the manifest's launcher intent names, advances the main looper 21
 * seconds, and prints the view tree of the activity and of each dialog still showing; it asserts
 * nothing. print walks views depth-first, giving each one's class, screen position, size,
 * visibility and any text.
 */
package com.zenbevel.EndlessAlphabet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric launches the app through its launcher intent, lets the main looper run
 * until the licence check has answered, and prints what is on screen.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is resolved by name from the launcher intent, so a change of launcher activity
		// needs no edit here.
		Class<? extends Activity> activityClass = Class.forName(launchIntent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(activityClass, launchIntent).setup().get();
		// 21 seconds is past the 20 at which MainActivityTest expects the licence dialog, so that
		// dialog is printed too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		System.out.println("Screen of " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
		print(activity.getWindow().getDecorView(), "  ");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				// The dialog ShadowDialog last recorded is marked as on top.
				System.out.println("Dialog" + (ShadowDialog.getLatestDialog() == dialog ? " (on top)" : ""));
				print(dialog.getWindow().getDecorView(), "  ");
			}
		}
	}

	private static void print(View view, String indent) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		String visibility = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.INVISIBLE ? "invisible" : "gone";
		// Only a TextView with non-empty text gets a quoted text part.
		String text = view instanceof TextView && ((TextView) view).getText().length() > 0 ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getName() + " at " + location[0] + "," + location[1] + " size " + view.getWidth() + "x" + view.getHeight() + " " + visibility + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}

/*
 * Checks MainActivity's start-up: the view stack, the licence-refusal path, analytics logging, the
 * queries the game makes, and the debug version label. Each test builds a fresh activity; layoutOf
 * and logged are helpers that OverlayTest uses as well.
 */
package com.zenbevel.EndlessAlphabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The activity's root is the first child of the content frame: the RelativeLayout that holds
	 * the GL view, the video layer and any overlay views.
	 */
	static RelativeLayout layoutOf(MainActivity activity) {
		return (RelativeLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Searches all log entries recorded so far for a message containing the text.
	 */
	static boolean logged(String text) {
		return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
	}

	@Test
	public void startsWithTheGLViewAtTheBottomAndTheVideoLayerHiddenAboveIt() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		RelativeLayout layout = layoutOf(activity);
		assertTrue(layout.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		View videoView = ((ViewGroup) layout.getChildAt(1)).getChildAt(0);
		assertTrue(videoView instanceof VideoView);
		assertEquals(View.INVISIBLE, videoView.getVisibility());
		assertTrue(logged("Launch"));
		assertNotNull(EndlessSpanishContentDownloader.getInstance());
	}

	@Test
	public void theRefusedLicenceShowsAFixedDialogAndFinishesTheActivity15SecondsLater() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// By 20 seconds of looper time the refusal dialog is expected to be up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Google Play license verification error.", shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		// A total of 34 seconds leaves the activity running and 35 finishes it, which pins the
		// delay between dialog and finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPageViewIsReported() {
		Robolectric.buildActivity(MainActivity.class).setup();
		EndlessSpanishAnalyticsEventReporter.getInstance().reportPageView("Alphabet");
		assertTrue(logged("Page View (Alphabet)"));
	}

	@Test
	public void answersTheGamesQueries() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(activity.isScreenLocked());
		assertNotNull(activity.getIAPFacade());
		assertTrue(activity.shouldPromptForRating());
		assertEquals("1.0", activity.appVersionAndBuildDateString());
		assertTrue(activity.resourceExists("clip.ogg"));
		assertFalse(activity.resourceExists("missing.ogg"));
		// A Spanish language alone is not enough here: es-ES counts as preferring Spanish, bare es
		// does not.
		activity.getResources().getConfiguration().locale = new Locale("es", "ES");
		assertTrue(activity.prefersSpanishUI());
		activity.getResources().getConfiguration().locale = new Locale("es");
		assertFalse(activity.prefersSpanishUI());
		// isInsideUS follows the default locale, and a US country with Spanish language still
		// returns false.
		Locale.setDefault(new Locale("es", "US"));
		assertFalse(activity.isInsideUS());
		Locale.setDefault(Locale.US);
		assertTrue(activity.isInsideUS());
	}

	@Test
	public void showsTheVersionOnlyWhenTheAppIsDebuggable() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Without the debuggable flag the layout holds only the GL view and the video layer.
		assertEquals(2, layoutOf(activity).getChildCount());
		// The flag is set on the shared application info, so a new activity is built to see it;
		// the label then comes third.
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView versionView = (TextView) layoutOf(activity).getChildAt(2);
		assertEquals("v1.0 (Build 1)", versionView.getText().toString());
	}
}

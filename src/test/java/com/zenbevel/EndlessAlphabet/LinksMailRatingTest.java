/*
 * Checks the activity's outward actions: opening links, composing mail, and the rating prompt
 * driven by AppRater. Started activities are read off the shadow after the main looper is idled,
 * and dialogs through ShadowDialog, which keeps the latest one until reset. The rating tests seed
 * AppRater's preferences directly to skip the waiting period.
 */
package com.zenbevel.EndlessAlphabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.zenbevel.psdk.infrastructure.Logger;

import java.io.InputStream;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LinksMailRatingTest {
	private MainActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Idles the main looper first so that any start posted to it has happened before the next
	 * started intent is taken.
	 */
	private Intent nextStartedActivity() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void linksOpenTheBrowserOrTheInstalledApp() {
		activity.openBrowser("https://example.org/a");
		assertEquals(Uri.parse("https://example.org/a"), nextStartedActivity().getData());
		// Without the matching app installed, openSocial falls back to the web address; once the
		// com.facebook.katana package is installed the same call opens the app URI.
		activity.openSocial("fb://page/1", "https://example.org/p");
		assertEquals(Uri.parse("https://example.org/p"), nextStartedActivity().getData());
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(activity.getPackageManager()).installPackage(facebook);
		activity.openSocial("fb://page/1", "https://example.org/p");
		assertEquals(Uri.parse("fb://page/1"), nextStartedActivity().getData());
	}

	@Test
	public void mailCarriesTheDiagnosticsAndTheZippedLogs() throws Exception {
		activity.tellAFriend("a@b.c");
		// The started intent carries the mail itself in EXTRA_INTENT.
		Intent mail = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("a@b.c", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Endless Spanish App!", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		Logger.write("Something went wrong", new IllegalStateException("broken"));
		activity.emailTo("support@b.c");
		mail = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@b.c", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains(" App Version: 1.0 (Build 1)\n"));
		assertTrue(text.contains(" Screen Dimensions: 2048W x 1200H\n"));
		// Download state 0 is DOWNLOAD_STATE_NOT_DOWNLOADED.
		assertTrue(text.contains(" Download State: 0\n"));
		assertTrue(text.contains(" Internal Storage Free: "));
		// The attachment is a zip whose first entry is the log, which must hold the message and
		// exception written above.
		try (InputStream stream = activity.getContentResolver().openInputStream(mail.getParcelableExtra(Intent.EXTRA_STREAM));
				ZipInputStream zip = new ZipInputStream(stream)) {
			zip.getNextEntry();
			String log = new String(zip.readAllBytes());
			assertTrue(log.contains("Something went wrong"));
			assertTrue(log.contains("IllegalStateException: broken"));
		}
	}

	@Test
	public void withoutAMailAppTheUserIsTold() {
		// With activity checking on, an intent that no installed activity handles cannot start,
		// which is what makes the no-mail-app dialog appear.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.tellAFriend("a@b.c");
		assertEquals("Can't send email", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	private SharedPreferences ratingPreferences() {
		return activity.getSharedPreferences(AppRater.PREFERENCES_NAME, 0);
	}

	/**
	 * Calls promptForRating the given number of times, idles, and returns the latest dialog, or
	 * null if none was shown since the last reset.
	 */
	private AlertDialog promptForRating(int times) {
		for (int i = 0; i < times; i++) {
			activity.promptForRating();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void theRatingDialogWaitsForLaunchesAndDaysAndNoThanksEndsIt() {
		// Five prompts reach the count, but the first-launch date is recent, so the 3-day wait is
		// not over and no dialog shows.
		assertNull(promptForRating(5));
		// Moving the first launch 4 days back satisfies the wait, so the next prompt shows the
		// dialog.
		ratingPreferences().edit().putLong(AppRater.KEY_FIRST_LAUNCH_DATE, System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).apply();
		AlertDialog dialog = promptForRating(1);
		assertEquals("Rate Endless Spanish", shadowOf(dialog).getTitle().toString());
		// Remind me later stores nothing, so another prompt shows the dialog again; No, thanks
		// then sets the flag.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		dialog = promptForRating(1);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Clearing the latest dialog makes the null check below see only dialogs shown after No,
		// thanks.
		ShadowDialog.reset();
		assertNull(promptForRating(3));
	}

	@Test
	public void rateOpensTheStorePageAndEndsThePrompts() {
		// A first-launch time of 1 ms is non-zero, so AppRater keeps it, and with count 10 both
		// thresholds are already met.
		ratingPreferences().edit().putLong(AppRater.KEY_FIRST_LAUNCH_DATE, 1).putLong(AppRater.KEY_LAUNCH_COUNT, 10).apply();
		promptForRating(1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Uri.parse("market://details?id=com.zenbevel.EndlessSpanish"), nextStartedActivity().getData());
		ShadowDialog.reset();
		assertNull(promptForRating(1));
	}
}

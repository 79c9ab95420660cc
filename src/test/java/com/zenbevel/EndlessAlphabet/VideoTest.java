/*
 * Robolectric tests of the video view that MainActivity places over its layout, covering
 * placement, playback, seeking, pausing, stopping and how a video behaves when the activity is
 * paused and resumed. Each test starts from a fully set-up activity, a temporary copy of the
 * bundled video.mp4 asset that is played as a downloaded file, and a view placed at 100,50 with
 * size 640x480. Calls on the activity may queue work on the main looper, so every call is followed
 * by idleFor before anything is checked.
 */
package com.zenbevel.EndlessAlphabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private VideoView view;
	private String downloadedVideo;

	@Before
	public void setUp() throws Exception {
		// Every data source is given a 60000 ms duration and a zero preparation delay, so the
		// seeks to 1500 and 4000 ms fall inside the clip.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		File video = folder.newFile("lesson.mp4");
		// REPLACE_EXISTING is needed because newFile has already created an empty file, and
		// Files.copy would otherwise throw FileAlreadyExistsException.
		Files.copy(activity.getAssets().open("video.mp4"), video.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		downloadedVideo = video.getAbsolutePath();
		view = activity.getVideoView(100, 50, 640, 480);
		idleFor(0);
	}

	/**
	 * Advances the main looper's clock by ms and runs every task due by then; idleFor(0) runs only
	 * the tasks that are already due.
	 */
	private static void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void aVideoIsPlacedPlaysSeeksAndPauses() {
		// The view is expected as the first child of the second child of the activity's layout.
		assertSame(((RelativeLayout) MainActivityTest.layoutOf(activity).getChildAt(1)).getChildAt(0), view);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals(100, params.leftMargin);
		assertEquals(50, params.topMargin);
		// The same steps must work for an absolute file path and for an asset name.
		for (String file : new String[] {downloadedVideo, "video.mp4"}) {
			activity.playVideo(view, file, false);
			idleFor(0);
			assertEquals(View.VISIBLE, view.getVisibility());
			assertTrue(view.isPlaying());
			activity.seekTo(1500);
			idleFor(0);
			assertEquals(1500, view.getCurrentPosition());
			activity.pauseVideo();
			idleFor(0);
			assertFalse(view.isPlaying());
		}
		// A zero position and size centres the view. The check reads the same view object, so
		// getVideoView must reuse the existing view rather than create a new one.
		activity.getVideoView(0, 0, 0, 0);
		idleFor(0);
		params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.CENTER_IN_PARENT));
	}

	@Test
	public void aPlayingVideoStopsWhenTheAppPausesAndReplaysFromThereOnResume() {
		activity.playVideo(view, downloadedVideo, false);
		idleFor(0);
		activity.seekTo(4000);
		idleFor(0);
		controller.pause();
		assertFalse(view.isPlaying());
		controller.resume();
		// The replay is delayed: nothing plays 299 ms after resume, and playback starts at 300 ms
		// from the 4000 ms position held at pause.
		idleFor(299);
		assertFalse(view.isPlaying());
		idleFor(1);
		assertTrue(view.isPlaying());
		assertEquals(4000, view.getCurrentPosition());
		// A video that the game paused stays paused through the next pause and resume.
		activity.pauseVideo();
		idleFor(0);
		controller.pause().resume();
		idleFor(300);
		assertFalse(view.isPlaying());
	}

	@Test
	public void aStoppedVideoIsHiddenAndNotReplayedOnResume() {
		activity.playVideo(view, downloadedVideo, false);
		idleFor(0);
		activity.stopVideo();
		idleFor(0);
		assertEquals(View.INVISIBLE, view.getVisibility());
		assertFalse(view.isPlaying());
		controller.pause().resume();
		// The wait is 300 ms because that is when a paused video would replay, so the view staying
		// hidden is not a matter of checking too early.
		idleFor(300);
		assertEquals(View.INVISIBLE, view.getVisibility());
		assertFalse(view.isPlaying());
	}

	@Test
	public void aMissingFilePlaysNothing() {
		// isFinishing staying false shows that a path which can't be opened does not close the
		// activity.
		activity.playVideo(view, folder.getRoot() + "/missing.mp4", false);
		idleFor(0);
		assertFalse(view.isPlaying());
		assertFalse(activity.isFinishing());
	}
}

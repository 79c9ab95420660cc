/*
 * Checks EndlessSpanishSoundPlayer, the shared singleton that plays clips by path. A create
 * listener records each MediaPlayer the player makes, so the tests can check its volume, looping
 * and release state, and the main looper is advanced past the clip length to reach completion.
 * Asset paths and absolute file paths are both tried, some with a query suffix.
 */
package com.zenbevel.EndlessAlphabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	static final int CLIP_LENGTH_MS = 5000;
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * The singleton outlives each test, so setUp unloads it and clears the record after the
	 * activity start-up has run.
	 */
	private final EndlessSpanishSoundPlayer player = EndlessSpanishSoundPlayer.getInstance();
	private final List<MediaPlayer> created = new ArrayList<MediaPlayer>();
	private MainActivity activity;
	private String downloadedClip;

	@Before
	public void setUp() throws Exception {
		// Robolectric plays no media: every clip that opens is taken to last five seconds.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(CLIP_LENGTH_MS, 0));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created.add(mediaPlayer));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		File clip = folder.newFile("word.ogg");
		Files.copy(activity.getAssets().open("clip.ogg"), clip.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The file on disk has no "?v=2" suffix, yet the test expects such a path to play.
		downloadedClip = clip.getAbsolutePath() + "?v=2";
		player.unloadAll();
		created.clear();
	}

	private static void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void aOneShotClipPlaysAtItsVolumeAndUnloadsWhenItEnds() {
		for (String path : new String[] {"clip.ogg?v=2", downloadedClip}) {
			player.play(path, 0.5f, false);
			assertTrue(player.isPlaying(path));
			MediaPlayer mediaPlayer = created.get(created.size() - 1);
			assertEquals(0.5f, shadowOf(mediaPlayer).getLeftVolume(), 0);
			assertFalse(mediaPlayer.isLooping());
			// Past the 5000 ms length a one-shot clip is no longer playing and its MediaPlayer is
			// released (state END).
			idleFor(CLIP_LENGTH_MS + 100);
			assertFalse(player.isPlaying(path));
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
			player.play(path, 0.5f, false);
			// Playing again after the unload makes a new MediaPlayer instead of reusing the
			// released one.
			assertTrue(created.get(created.size() - 1) != mediaPlayer);
			player.stop(path);
		}
	}

	@Test
	public void aLoopingClipPausesResumesRestartsAndStopUnloadsIt() {
		player.play(downloadedClip, 1f, true);
		MediaPlayer mediaPlayer = created.get(0);
		assertTrue(mediaPlayer.isLooping());
		// A looping clip is still playing after its length has passed.
		idleFor(CLIP_LENGTH_MS + 100);
		assertTrue(player.isPlaying(downloadedClip));
		player.pause(downloadedClip);
		assertFalse(player.isPlaying(downloadedClip));
		player.resume(downloadedClip);
		assertTrue(player.isPlaying(downloadedClip));
		idleFor(1000);
		player.playFromBeginning(downloadedClip, 1f, true);
		idleFor(0);
		// After one second of playback, playFromBeginning puts the position back near zero.
		assertTrue(mediaPlayer.getCurrentPosition() < 100);
		player.stop(downloadedClip);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
		// Once stop has released the player, resume has nothing to play.
		player.resume(downloadedClip);
		assertFalse(player.isPlaying(downloadedClip));
	}

	@Test
	public void stopAllStopsAndUnloadsEveryClip() {
		player.play("clip.ogg", 1f, true);
		player.play(downloadedClip, 1f, true);
		player.stopAll();
		for (MediaPlayer mediaPlayer : created) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
		}
		assertFalse(player.isPlaying("clip.ogg"));
	}

	@Test
	public void aClipThatCannotBeOpenedPlaysNothingAndANullPathIsLogged() throws Exception {
		player.play("missing.ogg", 1f, false);
		player.play(folder.getRoot() + "/missing.ogg?v=2", 1f, false);
		// Neither a missing asset nor a missing file gets as far as creating a MediaPlayer.
		assertTrue(created.isEmpty());
		assertFalse(player.isPlaying("missing.ogg"));
		// A null path does not throw out of play; the NullPointerException is written to app.log
		// in the files directory.
		player.play(null, 1f, false);
		String log = new String(Files.readAllBytes(new File(activity.getFilesDir(), "app.log").toPath()));
		assertTrue(log.contains("play threw an exception for clip null"));
		assertTrue(log.contains("NullPointerException"));
	}
}

/*
 * Working replacement for the maker's sound player: one android.media.MediaPlayer for each loaded
 * clip, known by the clip id that loading returns.
 */
package com.zenbevel.psdk;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.zenbevel.psdk.infrastructure.Logger;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SoundPlayer {
	public interface CompletionHandler {
		void onClipCompleted();
	}

	private static final SoundPlayer instance = new SoundPlayer();
	private final Map<String, MediaPlayer> players = new ConcurrentHashMap<String, MediaPlayer>();
	private final AtomicInteger lastClipId = new AtomicInteger();

	public static SoundPlayer getInstance() {
		return instance;
	}

	/**
	 * Returns null when the asset can't be opened.
	 */
	public String loadFromAssets(String path) {
		try (AssetFileDescriptor descriptor = PlatformSDK.getContext().getAssets().openFd(path)) {
			return load(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
		} catch (IOException e) {
			Logger.write("The asset clip " + path + " could not be opened.", e);
			return null;
		}
	}

	/**
	 * Returns null when the file can't be opened.
	 */
	public String loadFromDownloadedFile(String absolutePath) {
		try (FileInputStream stream = new FileInputStream(absolutePath)) {
			return load(stream.getFD(), 0, stream.getChannel().size());
		} catch (IOException e) {
			Logger.write("The downloaded clip " + absolutePath + " could not be opened.", e);
			return null;
		}
	}

	private String load(FileDescriptor descriptor, long offset, long length) throws IOException {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(descriptor, offset, length);
			player.prepare();
		} catch (IOException | RuntimeException e) {
			player.release();
			throw e;
		}
		String clipId = Integer.toString(lastClipId.incrementAndGet());
		players.put(clipId, player);
		return clipId;
	}

	/**
	 * Starts the clip, or continues it where it was paused.
	 */
	public void play(String clipId, float volume, boolean loop, final CompletionHandler handler) {
		MediaPlayer player = players.get(clipId);
		player.setVolume(volume, volume);
		player.setLooping(loop);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				handler.onClipCompleted();
			}
		});
		player.start();
	}

	public void playFromBeginning(String clipId, float volume, boolean loop, CompletionHandler handler) {
		players.get(clipId).seekTo(0);
		play(clipId, volume, loop, handler);
	}

	public boolean isPlaying(String clipId) {
		MediaPlayer player = players.get(clipId);
		return player != null && player.isPlaying();
	}

	public void pause(String clipId) {
		MediaPlayer player = players.get(clipId);
		if (player.isPlaying()) {
			player.pause();
		}
	}

	public void resume(String clipId) {
		players.get(clipId).start();
	}

	/**
	 * Holds the clip and rewinds it, so that it stays ready to play again.
	 */
	public void stop(String clipId) {
		pause(clipId);
		players.get(clipId).seekTo(0);
	}

	public void stopAll() {
		for (String clipId : players.keySet()) {
			stop(clipId);
		}
	}

	public void unload(String clipId) {
		MediaPlayer player = players.remove(clipId);
		if (player != null) {
			player.release();
		}
	}

	public void unloadAll() {
		for (String clipId : players.keySet()) {
			unload(clipId);
		}
	}
}

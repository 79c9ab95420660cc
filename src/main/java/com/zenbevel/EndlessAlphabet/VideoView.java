/*
 * A SurfaceView that owns at most one MediaPlayer, optionally drives a MediaController, and acts
 * as that controller's MediaPlayerControl. openVideo releases any previous player, sets the data
 * source and prepares asynchronously; the prepared listener applies any pending seek and starts
 * playback. The surface callback attaches the player whenever a surface exists, so openVideo may
 * run before or after the surface is created. Until preparation finishes, seeks and position
 * queries go through mSeekWhenPrepared instead of the player.
 */
package com.zenbevel.EndlessAlphabet;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays one video file at a time. A path with a leading "/" is a downloaded file; any other path
 * is an asset. The video starts as soon as it is prepared.
 */
public class VideoView extends SurfaceView implements MediaController.MediaPlayerControl {
	private MediaPlayer mMediaPlayer = null;
	private MediaController mMediaController = null;
	/**
	 * Null while there is no surface to show the video on.
	 */
	private SurfaceHolder mSurfaceHolder = null;
	private boolean mPrepared = false;
	/**
	 * A position asked for before the video was prepared.
	 */
	private int mSeekWhenPrepared = 0;
	private float mVolume = 1.0f;
	private int mControllerWidth = 0;
	private int mControllerHeight = 0;

	public VideoView(Context context) {
		super(context);
		getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				mSurfaceHolder = holder;
				if (mMediaPlayer != null) {
					mMediaPlayer.setDisplay(holder);
				}
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				mSurfaceHolder = null;
				if (mMediaPlayer != null) {
					mMediaPlayer.setDisplay(null);
				}
			}
		});
	}

	public void openVideo(String path, boolean hasVideoController) {
		// Releases the previous player and controller and clears the prepared flag and pending
		// seek, so a seek requested before this call is dropped.
		stopPlayback();
		mMediaPlayer = new MediaPlayer();
		try {
			if (path.startsWith("/")) {
				// Closing the stream right after setDataSource is allowed; MediaPlayer keeps its
				// own reference to the descriptor.
				try (FileInputStream stream = new FileInputStream(path)) {
					mMediaPlayer.setDataSource(stream.getFD());
				}
			} else {
				// Assets are read through their descriptor with start offset and length, since an
				// asset may sit inside a larger file.
				try (AssetFileDescriptor descriptor = getContext().getAssets().openFd(path)) {
					mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
				}
			}
		} catch (IOException | RuntimeException e) {
			Log.e("VideoView", "The video " + path + " could not be opened.", e);
			// On failure the new player is released and set to null, so the view is left with no
			// player and later calls such as playVideo do nothing.
			stopPlayback();
			return;
		}
		if (mSurfaceHolder != null) {
			mMediaPlayer.setDisplay(mSurfaceHolder);
		}
		// A volume set while no player existed is carried over here.
		mMediaPlayer.setVolume(mVolume, mVolume);
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				mp.seekTo(mSeekWhenPrepared);
				playVideo();
			}
		});
		if (hasVideoController) {
			mMediaController = new MediaController(getContext());
			mMediaController.setMediaPlayer(this);
			mMediaController.setAnchorView(this);
		}
		// Returns at once; mPrepared stays false until onPrepared runs.
		mMediaPlayer.prepareAsync();
	}

	/**
	 * Starts or continues the video; one that is still being prepared starts once it is.
	 */
	public void playVideo() {
		if (mPrepared) {
			mMediaPlayer.start();
			showMediaController();
		}
	}

	private void showMediaController() {
		if (mMediaController != null) {
			// The right and bottom padding shrink the controller's area to the frame given by
			// setMediaControllerPosition, clamped at zero: for a 2048×1200 view and a 1600×900
			// frame the padding is 448 on the right and 300 at the bottom.
			mMediaController.setPadding(0, 0, Math.max(0, getWidth() - mControllerWidth), Math.max(0, getHeight() - mControllerHeight));
			mMediaController.show();
		}
	}

	public void setVolume(float volume) {
		mVolume = volume;
		if (mMediaPlayer != null) {
			mMediaPlayer.setVolume(volume, volume);
		}
	}

	/**
	 * Stops the video and releases its player.
	 */
	public void stopPlayback() {
		if (mMediaController != null) {
			mMediaController.hide();
			mMediaController = null;
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
		mSeekWhenPrepared = 0;
	}

	public void silentlyPause() {
		if (isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void silentlyStop() {
		stopPlayback();
	}

	/**
	 * The size of the frame that the video is shown in; the playback controls keep inside it.
	 */
	public void setMediaControllerPosition(int width, int height) {
		mControllerWidth = width;
		mControllerHeight = height;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a controller the touch goes to the default handling; with one, every touch is
		// consumed and a press shows the controls again.
		if (mMediaController == null) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			showMediaController();
		}
		return true;
	}

	public void seekTo(int msec) {
		if (mPrepared) {
			mMediaPlayer.seekTo(msec);
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	public int getCurrentPosition() {
		// Before preparation this reports the pending seek, so a seekTo followed by
		// getCurrentPosition returns the same value.
		return mPrepared ? mMediaPlayer.getCurrentPosition() : mSeekWhenPrepared;
	}

	public boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	public void start() {
		playVideo();
	}

	public void pause() {
		silentlyPause();
	}

	public int getDuration() {
		return mPrepared ? mMediaPlayer.getDuration() : -1;
	}

	public int getBufferPercentage() {
		return 100;
	}

	public boolean canPause() {
		return true;
	}

	public boolean canSeekBackward() {
		return true;
	}

	public boolean canSeekForward() {
		return true;
	}

	public int getAudioSessionId() {
		return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
	}
}

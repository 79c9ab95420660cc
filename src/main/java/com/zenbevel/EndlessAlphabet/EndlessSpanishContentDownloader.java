package com.zenbevel.EndlessAlphabet;

import android.app.Activity;

import com.zenbevel.psdk.PlatformSDK;

import java.io.File;

/**
 * Tells whether the downloaded content (the files that the game opens by absolute path) is on the
 * device, in PlatformSDK's external storage folder. There is no download server here, so nothing
 * is ever fetched.
 */
public class EndlessSpanishContentDownloader {
	public static final int DOWNLOAD_STATE_NOT_DOWNLOADED = 0;
	public static final int DOWNLOAD_STATE_DOWNLOADED = 1;
	private static EndlessSpanishContentDownloader _instance = null;
	private File _contentFolder;

	private EndlessSpanishContentDownloader(File contentFolder) {
		_contentFolder = contentFolder;
	}

	public static void initialize(Activity activity) {
		_instance = new EndlessSpanishContentDownloader(PlatformSDK.getExternalStorageFolder());
	}

	/**
	 * Null until initialize has run.
	 */
	public static EndlessSpanishContentDownloader getInstance() {
		return _instance;
	}

	public int getDownloadState() {
		String[] files = _contentFolder.list();
		return (files != null && files.length > 0) ? DOWNLOAD_STATE_DOWNLOADED : DOWNLOAD_STATE_NOT_DOWNLOADED;
	}
}

/*
 * Working replacement for the maker's logger: messages and their stack traces go to the app's log
 * file and to android.util.Log, and the log file can be zipped for a mail attachment.
 */
package com.zenbevel.psdk.infrastructure;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.zenbevel.psdk.PlatformSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Logger {
	private static final String TAG = "Logger";
	static final String LOG_FILE_NAME = "app.log";
	static final String ZIP_FILE_NAME = "logs.zip";

	public static synchronized void write(String message, Throwable exception) {
		Log.e(TAG, message, exception);
		Context context = PlatformSDK.getContext();
		if (context == null) {
			return;
		}
		try (PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), LOG_FILE_NAME), true))) {
			writer.println(new Date() + " " + message);
			if (exception != null) {
				exception.printStackTrace(writer);
			}
		} catch (IOException e) {
			Log.e(TAG, "The log file could not be written.", e);
		}
	}

	/**
	 * Returns null when nothing was logged yet or the zip file can't be written.
	 */
	public static synchronized Uri getLogsAsZipAttachment() {
		Context context = PlatformSDK.getContext();
		File logFile = context == null ? null : new File(context.getFilesDir(), LOG_FILE_NAME);
		if (logFile == null || !logFile.exists()) {
			return null;
		}
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(context.getCacheDir(), ZIP_FILE_NAME)))) {
			zip.putNextEntry(new ZipEntry(LOG_FILE_NAME));
			Files.copy(logFile.toPath(), zip);
			zip.closeEntry();
		} catch (IOException e) {
			Log.e(TAG, "The logs could not be zipped.", e);
			return null;
		}
		return LogFileProvider.getUri(context);
	}
}

/*
 * Working replacement for the maker's platform SDK: keeps the app's context and its external
 * storage folder, starts the licence check and turns event reporting on.
 */
package com.zenbevel.psdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

public class PlatformSDK {
	private static Context context = null;
	private static ApplicationInfo applicationInfo = null;
	private static String externalStorageFolder = null;

	public static void initialize(Activity activity, Context context, ApplicationInfo applicationInfo, String licenseKey, String externalStorageFolder) {
		PlatformSDK.context = context;
		PlatformSDK.applicationInfo = applicationInfo;
		PlatformSDK.externalStorageFolder = externalStorageFolder;
		GoogleLicensingFacade.getInstance().checkLicense(licenseKey);
	}

	/**
	 * A debuggable build reports with the development key, any other with the production key.
	 */
	public static void enableEventReporting(String developmentKey, String productionKey) {
		boolean debuggable = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		AnalyticsEventReporter.getInstance().enable(debuggable ? developmentKey : productionKey);
	}

	/**
	 * Nothing that this replacement keeps needs refreshing when the app comes back.
	 */
	public static void onResume() {
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * The folder on external storage that downloaded content is kept in.
	 */
	public static File getExternalStorageFolder() {
		return new File(context.getExternalFilesDir(null), externalStorageFolder);
	}
}

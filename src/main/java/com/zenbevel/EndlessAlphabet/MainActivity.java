/*
 * Hosts the Cocos2d-x game surface and builds the native UI layered over it: onCreate finds the GL
 * view, moves it into a new root RelativeLayout, adds a hidden VideoView above it, then starts the
 * platform SDK, in-app purchases, content download and the license check. Native code drives the
 * activity through its public methods, and most of these hand their view work to Dispatch.run
 * instead of touching views directly. Video state is kept in static fields: playVideo and
 * setPlayViewPosition record path, controller flag and frame, onPause saves the position, and
 * onResume replays through resumeVideo and rePlayVideoFromBg. Buttons live in _buttons, keyed by
 * the index native code uses, and button clicks go back to native code through
 * buttonClickedWithIndex.
 */
package com.zenbevel.EndlessAlphabet;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zenbevel.psdk.AnalyticsEventReporter;
import com.zenbevel.psdk.GoogleLicensingFacade;
import com.zenbevel.psdk.IAPFacade;
import com.zenbevel.psdk.PlatformSDK;
import com.zenbevel.psdk.infrastructure.Logger;
import com.zenbevel.psdk.infrastructure.network.GeoIPStatistics;
import com.zenbevel.psdk.infrastructure.network.NetworkConnectivityDetector;
import com.zenbevel.utils.Dispatch;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MainActivity extends Cocos2dxActivity {
	/**
	 * Assigned near the end of the view setup in onCreate, so getInstance returns null until then.
	 */
	private static MainActivity mInstance;
	private static final String AMPLITUDE_DEVELOPMENT_KEY = "YOUR_AMPLITUDE_DEVELOPMENT_KEY";
	private static final String AMPLITUDE_PRODUCTION_KEY = "YOUR_AMPLITUDE_PRODUCTION_KEY";
	private static final String GOOGLE_PLAY_PUBLIC_LICENSE_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_LICENSE_KEY";
	private static final String EXTERNAL_STORAGE_FOLDER = "EndlessSpanish";
	private RelativeLayout relativeLayout = null;
	/**
	 * Last frame passed to setPlayViewPosition; rePlayVideoFromBg reuses it to lay the video out
	 * again after the activity comes back.
	 */
	private static int video_x,video_y,video_w,video_h;
	private VideoView mVideoView;
	/**
	 * Set by playVideo and cleared by removeVideoView; null tells rePlayVideoFromBg there is
	 * nothing to reopen, so it hides the view instead.
	 */
	private static String videoPathString;
	private static boolean hasVideoController;
	/**
	 * Saved in onPause and used as the seek target on replay; playVideo, removeVideoView and
	 * stopVideo reset it to 0.
	 */
	private static int videoPosition;
	/**
	 * This flag and mIsScreenLock both gate resumeVideo; replay happens only when both are false.
	 */
	private boolean mCurPause=false;
	private boolean mIsScreenLock=false;
	/**
	 * Set only when onPause stops a video that was actually playing, and cleared by resumeVideo
	 * when it replays.
	 */
	private static boolean videoSysPause;
	private Cocos2dxGLSurfaceView mGLView = null;
	private AssetManager mgr;
	/**
	 * Keeps the two asset paths beside the button so one state's image can be swapped and both
	 * drawables rebuilt from the paths.
	 */
	private class ButtonHolder {
		public ImageButton button = null;
		public String normalImage = null;
		public String selectedImage = null;
	}
	private SentenceOverlayUI _sentenceOverlayUI = null;
	/**
	 * Keyed by the index native code passes in; every button method looks its holder up here, and
	 * unknown indexes are ignored.
	 */
	private HashMap<Integer, ButtonHolder> _buttons = new HashMap<Integer, ButtonHolder>();
	static {
		// Runs when the class is initialized, so the native methods below are bound before
		// onCreate calls initialize.
		System.loadLibrary("EndlessReader");
	}

	/**
	 * Looks up setSystemUiVisibility by reflection; if it is missing, the stack trace is printed
	 * and m stays null, so nothing is applied. The flags hide the status and navigation bars and
	 * keep the layout full screen in sticky immersive mode.
	 */
	private void sdkBasedFullscreen(){
		Method m = null;
		try {
			m = this.getWindow().getDecorView().getClass().getMethod("setSystemUiVisibility", int.class);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		if(m != null){
			try {
				// Any failure is only printed, so fullscreen is best effort.
				m.invoke(this.getWindow().getDecorView(), View.SYSTEM_UI_FLAG_VISIBLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each run applies fullscreen and then schedules the next run, so the flags keep being
	 * reapplied after the system bars reappear; 5 is the argument passed to runBlock for that
	 * interval.
	 */
	private void scheduleSDKBasedFullscreen(){
		Dispatch.getInstance().runBlock(new Dispatch.Runnable(){
			public void run(){
				sdkBasedFullscreen();
				scheduleSDKBasedFullscreen();
			}
		}, 5);
	}

	/**
	 * Order matters here: the GL view must be found in the decor tree before it is detached and
	 * re-parented, and relativeLayout must exist before the video layer, buttons, overlay and
	 * debug UI are added to it.
	 */
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		ScreenUtils.init(this);

		/*
		 * Detect Cocos2dxGLSurfaceView
		 */
		mGLView = this.getGLView();

		sdkBasedFullscreen();
		scheduleSDKBasedFullscreen();

		
		/*
		 * Add App UI Objects
		 */

		ViewGroup viewGroup = (ViewGroup)mGLView.getParent();
		// A view can have only one parent, so the GL view is removed here before it is added to
		// relativeLayout. Adding it first gives it the lowest stacking position.
		viewGroup.removeView(mGLView);
		android.view.ViewGroup.LayoutParams layoutInstance = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		
		relativeLayout = new RelativeLayout(this);
		relativeLayout.setLayoutParams(layoutInstance);
		setContentView(relativeLayout);
		/*
		 * Re-Add Cocos2dxGLSurfaceView to the bottom of the stacking order
		 */
		relativeLayout.addView(mGLView);

		mVideoView=new VideoView(this);

		RelativeLayout videoLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams videoParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		videoLayout.setLayoutParams(videoParams);
		// The video starts invisible and only playVideo or rePlayVideoFromBg makes it visible.
		mVideoView.setZOrderMediaOverlay(true);
		mVideoView.bringToFront();
		videoLayout.addView(mVideoView);
		relativeLayout.addView(videoLayout);
		mVideoView.setVisibility(View.INVISIBLE);
		
		mVideoView.setVolume(1.0f);
		
		// The instance and the asset manager are handed to native code here, once the view tree is
		// complete.
		mInstance = this;
		mgr =this.getAssets();
		MainActivity.initialize(mgr);
		/*
		 * Initialize PlatformSDK
		 */
		PlatformSDK.initialize(this,
				getApplicationContext(),
				this.getApplicationInfo(),
				GOOGLE_PLAY_PUBLIC_LICENSE_KEY,
				EXTERNAL_STORAGE_FOLDER);
		PlatformSDK.enableEventReporting(AMPLITUDE_DEVELOPMENT_KEY, AMPLITUDE_PRODUCTION_KEY);
		EndlessSpanishIAPFacade.initialize(this);
		AnalyticsEventReporter.getInstance().reportLaunchEvent(false);
		EndlessSpanishContentDownloader.initialize(this);
		// Runs after PlatformSDK.initialize, which received the license key the facade depends on.
		checkGoogleLicense();
		DebugUI.showIfDebugUIEnabled(this, relativeLayout);
	}

	/*
	 * Blocks the app on an invalid license and retries while the state is unknown
	 */
	private void checkGoogleLicense(){
		GoogleLicensingFacade.LicenseState licenseState = GoogleLicensingFacade.getInstance().getLicenseState();
		if(licenseState == GoogleLicensingFacade.LicenseState.INVALID){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Google Play license verification error.")
					.setCancelable(false);

			builder.create().show();
			/*
			 * Activity will finish itself in 15 seconds
			 */
			Dispatch.run(new Dispatch.Runnable(){
				@Override
				public void run(){
					finish();
				}
			}, 15*1000);
		}
		else if(licenseState == GoogleLicensingFacade.LicenseState.UNKNOWN){
			/*
			 * Check again in 20 seconds
			 */
			Dispatch.run(new Dispatch.Runnable(){
				@Override
				public void run(){
					checkGoogleLicense();
				}
			}, 20000);
		}
	}

	public static native void initialize(AssetManager mgr);
	public static native void sceneLock();
	public static native void sceneunLock();
	/*
	 * Get Cocos2dxGLSurfaceView from the layout stack
	 */
	private Cocos2dxGLSurfaceView getGLView(){
		return this._getGLView(this.getWindow().getDecorView());
	}
	/**
	 * Depth-first search that returns the first Cocos2dxGLSurfaceView in child order, or null if
	 * there is none. onCreate calls getParent on the result, so it relies on the view being
	 * present.
	 */
	private Cocos2dxGLSurfaceView _getGLView(View aView){
		if (aView instanceof Cocos2dxGLSurfaceView){
			return (Cocos2dxGLSurfaceView)aView;
		} else if (aView instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)aView;
			for (int idx=0; idx<vg.getChildCount(); idx++){
				View aSubView;
				aSubView = vg.getChildAt(idx);
				aSubView = this._getGLView(aSubView);
				if (aSubView != null){
					return (Cocos2dxGLSurfaceView)aSubView;
				}
			}
		}
		return null;
	}
	/**
	 * Returns "--" when the package lookup fails; getAppVersionName below follows the same rule.
	 */
	private String getAppVersionCode(){
		String versionCode = "--";
		try {
			versionCode = Integer.toString(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) { }
		return versionCode;
	}
	private String getAppVersionName(){
		String versionName = "--";
		try {
			versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) { }
		return versionName;
	}

	public boolean isScreenLocked() {
		// True while the keyguard restricts input, meaning the lock screen is showing.
		return ((KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
	}

	public IAPFacade getIAPFacade() {
		return IAPFacade.getInstance();
	}
	
	public static MainActivity getInstance(){
		Log.d("mInstance","mInstance");
		return mInstance;
	}

	/**
	 * Parses the URL and starts an ACTION_VIEW intent, posted through Dispatch.run like the other
	 * UI calls.
	 */
	public void openBrowser(final String url){
		Dispatch.run(new Dispatch.Runnable(){
			public void run(){
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}
	public void openSocial(final String inappURL,final String browserURL){
		Dispatch.run(new Dispatch.Runnable(){
			public void run(){
				try {
					// throws if the Facebook app is not installed
					if(inappURL.startsWith("fb://")){
						getPackageManager()
								.getPackageInfo(
										"com.facebook.katana", 0);
					}

					// throws if the Twitter app is not installed
					if(inappURL.startsWith("twitter://")){
						getPackageManager().getPackageInfo(
								"com.twitter.android", 0);
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(inappURL));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserURL));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * Unlike most methods here, this runs on the calling thread rather than through Dispatch.run.
	 * The message/rfc822 type narrows the chooser to email apps, and a failure to start it shows a
	 * message box.
	 */
	public void tellAFriend(String fromString){
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{fromString});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Endless Spanish App!");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I love the Endless Spanish app, and I think you will too!\n\nDownload it from the Google Play Store:\nhttps://play.google.com/store/apps/details?id=com.zenbevel.EndlessSpanish\n\nDownload it from the Apple App Store:\nhttps://itunes.apple.com/us/app/endless-spanish/id964209088?mt=8&uo=4&at=1l3vpSJ&ct=TellAFriend_Spanish" );
		emailIntent.setType("message/rfc822");
		try {
			startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
		} catch(Exception e) {
			ScreenUtils.MessageBox("Can't send email", "Please check your email account setting!");
		}
	}
	/**
	 * Builds a plain-text diagnostic report, adds the app logs as a zip attachment when one is
	 * available, and opens an email chooser addressed to toAddress.
	 */
	public void emailTo(final String toAddress){
		Dispatch.run(new Dispatch.Runnable(){
			public void run(){
				/*
				 * Collect diagnostic information
				 */
				String appVersionName = getAppVersionName();
				String appVersionCode = getAppVersionCode();
				String appVersion = appVersionName + " (Build " + appVersionCode + ")";

				File dataDir = Environment.getDataDirectory();
				StatFs dataStats = new StatFs(dataDir.getPath());
				// Both factors are cast to long before multiplying so the byte count does not
				// overflow. For example, 4096-byte blocks times 1,000,000 blocks is 4,096,000,000,
				// which is above the int maximum of 2,147,483,647.
				String internalStorageCapacityString = Formatter.formatFileSize(MainActivity.mInstance, (long)dataStats.getBlockSize() * (long)dataStats.getBlockCount());
				String internalStorageFreeString = Formatter.formatFileSize(MainActivity.mInstance, (long)dataStats.getBlockSize() * (long)dataStats.getAvailableBlocks());

				File externalDir = Environment.getExternalStorageDirectory();
				StatFs externalStats = new StatFs(externalDir.getPath());
				String externalStorageCapacityString = Formatter.formatFileSize(MainActivity.mInstance, (long)externalStats.getBlockSize() * (long)externalStats.getBlockCount());
				String externalStorageFreeString = Formatter.formatFileSize(MainActivity.mInstance, (long)externalStats.getBlockSize() * (long)externalStats.getAvailableBlocks());

				DisplayMetrics displayMetrics = ScreenUtils.getDisplayMetrics();
				String screenDimensionsString = displayMetrics.widthPixels + "W x " + displayMetrics.heightPixels + "H";
				String localeString = Locale.getDefault().getLanguage();

				GeoIPStatistics geoIPStatistics = NetworkConnectivityDetector.getInstance().getGeoIPStatistics();

				String diagnosticInformation = "";
				diagnosticInformation += "--- Diagnostic information ---\n";
				diagnosticInformation += " App Version: " + appVersion + "\n";
				diagnosticInformation += " OS Version: " + Build.VERSION.RELEASE + "\n";
				diagnosticInformation += " SDK Version: " + Build.VERSION.SDK_INT + "\n";
				diagnosticInformation += " Brand: " + Build.BRAND.toUpperCase(Locale.getDefault()) + "\n";
				diagnosticInformation += " Manufacturer: " + Build.MANUFACTURER.toUpperCase(Locale.getDefault()) + "\n";
				diagnosticInformation += " Model: " + Build.MODEL + "\n";
				diagnosticInformation += " Product: " + Build.PRODUCT + "\n";
				diagnosticInformation += " Device: " + Build.DEVICE + "\n";
				diagnosticInformation += " Instruction Set: " + Build.CPU_ABI + "\n";
				diagnosticInformation += " Instruction Set 2: " + Build.CPU_ABI2 + "\n";
				diagnosticInformation += " Screen Dimensions: " + screenDimensionsString + "\n";
				diagnosticInformation += " Locale: " + localeString.toUpperCase(Locale.getDefault()) + "\n";
				diagnosticInformation += " Internal Storage Capacity: " + internalStorageCapacityString + "\n";
				diagnosticInformation += " Internal Storage Free: " + internalStorageFreeString + "\n";
				diagnosticInformation += " External Storage Capacity: " + externalStorageCapacityString + "\n";
				diagnosticInformation += " External Storage Free: " + externalStorageFreeString + "\n";
				// Reports -1 when the downloader has no instance.
				diagnosticInformation += " Download State: " + (EndlessSpanishContentDownloader.getInstance() != null ? EndlessSpanishContentDownloader.getInstance().getDownloadState() : -1) + "\n";
				// The network section is left out entirely when no GeoIP statistics have been
				// collected.
				if(geoIPStatistics != null){
					diagnosticInformation += " IP Address: " + geoIPStatistics.ipAddress + "\n";
					diagnosticInformation += " Country: " + geoIPStatistics.countryCode + " (" + geoIPStatistics.countryName + ")" + "\n";
					diagnosticInformation += " Region: " + geoIPStatistics.regionCode + " (" + geoIPStatistics.regionName + ")" + "\n";
					diagnosticInformation += " City: " + geoIPStatistics.city + "\n";
					diagnosticInformation += " ISP: " + geoIPStatistics.ISP + "\n";
					diagnosticInformation += " Organization: " + geoIPStatistics.organization + "\n";
					diagnosticInformation += " AS: " + geoIPStatistics.AS + "\n";
					diagnosticInformation += " Cellular connection: " + (geoIPStatistics.isCellular ? "yes" : "no") + "\n";
					diagnosticInformation += " Behind proxy: " + (geoIPStatistics.isBehindProxy ? "yes" : "no") + "\n";
				}
				diagnosticInformation += "\n\n--- Please describe the problem you are experiencing ---\n";

				/*
				 * Email diagnostic information
				 */

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{toAddress});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Endless Spanish, v" + appVersion + " on Android");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "" + diagnosticInformation);
				// The read-permission flag lets the chosen email app open the attachment URI. Both
				// the extra and the flag are skipped when there is no log zip.
				Uri logcatUri = Logger.getLogsAsZipAttachment();
				if(logcatUri != null){
					emailIntent.putExtra(Intent.EXTRA_STREAM, logcatUri);
					emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				emailIntent.setType("message/rfc822");
				try {
					startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
				} catch(Exception e) {
					ScreenUtils.MessageBox("Can't send email", "Please check your email account setting!");
				}
			}
		});
	}

	/**
	 * The position is read before stopPlayback, so the video can later resume from the same point.
	 * The native scene is locked before the GL view pauses.
	 */
	protected void  onPause() {
		mCurPause=true;
		videoPosition = mVideoView.getCurrentPosition();
		if(mVideoView.isPlaying()) {
			mVideoView.stopPlayback();
			videoSysPause = true;
		}
		mIsScreenLock=true;
		sceneLock();
		super.onPause();
		mGLView.onPause();
	}

	/**
	 * Native rendering resumes before the video is restored. The final popUIElements brings the
	 * overlay and buttons back above the video.
	 */
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
		sdkBasedFullscreen();
		mCurPause=false;
		// mIsScreenLock is still true at this point, so this call does nothing. The call after the
		// flags are cleared is the one that can replay.
		resumeVideo();
		mGLView.requestFocus();
		mIsScreenLock=false;
		if(videoSysPause) {
			resumeVideo();
		}
		sceneunLock();
		PlatformSDK.onResume();
		popUIElements();
	}

	/**
	 * Reached twice from onResume and also callable from native code.
	 */
	public void resumeVideo() {
		// Replays only a video stopped by onPause, and only when the activity is neither paused
		// nor locked. The flag is cleared, so the next onPause sets it again only if a video plays.
		if(videoSysPause && !mIsScreenLock && !mCurPause) {
			videoSysPause = false;
			rePlayVideoFromBg();
		}
	}

	/**
	 * Records the frame and posts the layout change, then returns the shared view; the x, y, w and
	 * h values end up in setVideoFrame.
	 */
	public VideoView getVideoView(int x,int y,int w,int h) {
		Log.d("activity", "get video view");
		setPlayViewPosition(mVideoView, x, y, w, h);
		return getPendingVideoView();
	}
	
	/**
	 * The view argument is not used; this always acts on mVideoView. Clearing videoPathString
	 * means a later background replay hides the view instead of reopening it.
	 */
	public void removeVideoView(VideoView view){
		videoPosition = 0;
		videoPathString=null;
		Dispatch.run(new Dispatch.Runnable(){
			public void run(){
				mVideoView.silentlyStop();
				mVideoView.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Playback is stopped before the new file opens. The path and controller flag are saved so the
	 * same video can be reopened after the app returns from the background. The seek target is the
	 * videoPosition reset to 0 just above, unless it changes before the runnable runs.
	 */
	public void playVideo(VideoView view,final String videoFile,final boolean hasVideoController) {
		Log.d("activity", "play video view "+videoFile);
		videoPosition = 0;
		Dispatch.run(new Dispatch.Runnable(){
			public void run(){
				Log.d("activity", "play video view info message");
				mVideoView.stopPlayback();
				mVideoView.openVideo(videoFile, hasVideoController);
				MainActivity.hasVideoController=hasVideoController;
				MainActivity.videoPathString=videoFile;
				mVideoView.seekTo(videoPosition);
				mVideoView.setVisibility(View.VISIBLE);
				mVideoView.setVolume(1.0f);
			}
		});
	}
	
	/**
	 * Posted with a delay argument of 300. It restores the saved frame, reopens the saved path,
	 * seeks to the position saved by onPause and starts playback, then raises the UI elements
	 * above the video again.
	 */
	public void rePlayVideoFromBg(){
		Dispatch.run(new Dispatch.Runnable(){
			public void run(){
				if (videoPathString == null) {
					mVideoView.setVisibility(View.INVISIBLE);
					return;
				}
				setVideoFrame(video_x, video_y, video_w, video_h);
				mVideoView.openVideo(videoPathString, hasVideoController);
				mVideoView.seekTo(videoPosition); 
				mVideoView.setVisibility(View.VISIBLE);
				mVideoView.playVideo();
				mVideoView.setVolume(1.0f);
				popUIElements();
			}
		},300);
	}
	
	public void stopVideo(){
		videoPosition = 0;
		removeVideoView(mVideoView);
	}

	/**
	 * Goes through silentlyPause, which keeps the video open, unlike stopVideo, which also clears
	 * the saved path.
	 */
	public void pauseVideo(){
		Dispatch.run(new Dispatch.Runnable(){
			public void run(){
				mVideoView.silentlyPause();
			}
		});
	}

	/**
	 * Runs on the calling thread directly, not through Dispatch.run.
	 */
	public void seekTo(int msec){
		mVideoView.seekTo(msec);
	}

	/**
	 * Margins are used only when x and y are both non-zero; otherwise the view is centered, so
	 * x=0, y=120 still centers it. When w and h are both positive, the view is sized to the full
	 * screen and w and h go to the media controller position; otherwise the size stays
	 * MATCH_PARENT.
	 */
	private void setVideoFrame(final int x,final int y,final int w,final int h){
		RelativeLayout.LayoutParams layoutInstance = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		if(x!=0&&y!=0) {
			layoutInstance.topMargin = y;
			layoutInstance.leftMargin = x;
		} else {
			layoutInstance.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		if(w>0&&h>0) {
			DisplayMetrics dm = ScreenUtils.getDisplayMetrics();
			int screenWidthPixels = dm.widthPixels;
			int screenHeightPixels = dm.heightPixels;
			layoutInstance.width = screenWidthPixels;
			layoutInstance.height = screenHeightPixels;
			mVideoView.setMediaControllerPosition(w,h);
		}
		mVideoView.setLayoutParams(layoutInstance);
	}
	
	
	/**
	 * The frame is stored synchronously, so a replay can use it even if the posted layout has not
	 * run yet.
	 */
	public void setPlayViewPosition(VideoView view,final int x,final int y,final int w,final int h) {
		Log.d("activity", "set Play View Position");
		video_x=x;
		video_y=y;
		video_w=w;
		video_h=h;
		Dispatch.run(new Dispatch.Runnable(){
			public void run(){
				setVideoFrame(x,y,w,h);
			}
		});
	}
	
	/**
	 * Checks every 10 ms until the view exists, ignoring interrupts. Since onCreate assigns
	 * mVideoView, it returns at once after that.
	 */
	private VideoView getPendingVideoView(){
		while(mVideoView==null){
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		};
		return mVideoView;
	}
	
	/**
	 * Replaces just one state's path and rebuilds both drawables; unknown indexes are ignored.
	 */
	public void setNewImageForUIButton(final int buttonIndex, final String newImagePath,final boolean forSelectedState){
		Dispatch.run(new Dispatch.Runnable(){
			public void run(){
				Integer key = new Integer(buttonIndex);
				ButtonHolder holder = _buttons.get(key);
				if (holder != null){
					if(forSelectedState){
						holder.selectedImage = newImagePath;
					} else{
						holder.normalImage = newImagePath;
					}
					setButtonImages(holder);
				}
			}
		});
	}
	
	public void setUIButtonSelected(final int buttonIndex, final boolean selected){
		Dispatch.run(new Dispatch.Runnable(){
			public void run(){
				Log.d("RS","setUIButtonSelected: " + (selected ? "true" : "false"));
				Integer key = new Integer(buttonIndex);
				ButtonHolder holder = _buttons.get(key);
				if (holder != null) {
					ImageButton button = holder.button;
					if(button != null){
						setButtonSelected(button, selected);
					}
				}
			}
		});
	}
	/**
	 * The sentence overlay is raised first and the buttons after it, so the buttons end up above
	 * the overlay. The order among the buttons follows HashMap iteration and has no set order.
	 */
	public void popUIElements(){
		Dispatch.run(new Dispatch.Runnable(){
			public void run(){
				if (_sentenceOverlayUI != null){
					_sentenceOverlayUI.bringToFront();
				}

				Set<Integer> buttonKeys = _buttons.keySet();
				for(Integer key : buttonKeys){
					ButtonHolder holder = _buttons.get(key);
					if(holder != null && holder.button != null){
						holder.button.bringToFront();
					}
				}
			}
		});
	}
	/**
	 * Detaches the button from the layout, then drops its holder so later calls with this index do
	 * nothing.
	 */
	public void removeUIButton(final int buttonIndex){
		Dispatch.run(new Dispatch.Runnable(){
			public void run(){
				Integer key = new Integer(buttonIndex);
				ButtonHolder holder = _buttons.get(key);
				if (holder != null){
					if(holder.button != null){
						relativeLayout.removeView(holder.button);
					}
					_buttons.remove(key);
				}
			}
		});
	}
	/**
	 * Scales the native size and position by the measured device scale and centers the button on
	 * that point. For example, scale factor 2.0, width 50, scale 1.0 and positionX 400 give
	 * imgwidth 100, imgX 800 and leftMargin 750.
	 */
	public void addUIButton(final int buttonIndex, final int positionX, final int positionY, final int width, final int height, final float scale, final String normalImage, final String selectedImage){
		Dispatch.run(new Dispatch.Runnable(){
			public void run(){
				float deviceDynamicScaleMeasured = ScreenUtils.deviceDynamicScaleMeasured;
				/*
				 * Create and add UI Button
				 */
				DisplayMetrics dm = ScreenUtils.getDisplayMetrics();
				int screenWidthPixels = dm.widthPixels;
				int screenHeightPixels = dm.heightPixels;
				ImageButton button = new ImageButton(MainActivity.this);
				ButtonHolder holder = new ButtonHolder();
				holder.button = button;
				holder.selectedImage = selectedImage;
				holder.normalImage = normalImage;
				setButtonImages(holder);
				// 0xffffff has a zero alpha byte, so the background is fully transparent.
				holder.button.setBackgroundColor(0xffffff);
				holder.button.setAdjustViewBounds(true);
				holder.button.setPadding(0,0,0,0);
				RelativeLayout.LayoutParams layoutInstance = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				int imgwidth=(int)(width*deviceDynamicScaleMeasured*scale);
				int imgheight=(int)(height*deviceDynamicScaleMeasured*scale);
				int imgX=(int)(positionX*deviceDynamicScaleMeasured);
				int imgY=(int)(positionY*deviceDynamicScaleMeasured);
				// A button whose center falls in the top-right quarter is pinned to the top edge.
				// On a 1080x1920 screen, imgX 800 with imgY 300 becomes imgY 50 for a
				// 100-pixel-high button, giving a topMargin of 0.
				if(imgY<screenHeightPixels/2 && imgX>screenWidthPixels/2) {
					imgY=imgheight/2;
				}

				layoutInstance.leftMargin = imgX-imgwidth/2;
				layoutInstance.topMargin =imgY - imgheight/2;
				
				layoutInstance.width = imgwidth;
				layoutInstance.height = imgheight;
				button.setLayoutParams(layoutInstance);
				relativeLayout.addView(button);
				// A click shows the selected image and reports the index to native code. Nothing
				// here deselects the button, so native code must call setUIButtonSelected to undo
				// it.
				holder.button.setOnClickListener(new View.OnClickListener(){
					public void onClick(View someView){
						ImageButton button = (ImageButton)someView;
						setButtonSelected(button, true);
						buttonClickedWithIndex(buttonIndex);
					}
				});
				/*
				 * Add UI Button to our dictionary
				 */
				Integer key = new Integer(buttonIndex);
				_buttons.put(key, holder);
			}
		});
	}
	/*
	 * Set image for button
	 */
	private void setButtonImages(ButtonHolder holder){
		ImageButton button = holder.button;
		String normalImage = holder.normalImage;
		String selectedImage = holder.selectedImage;
		StateListDrawable stateListDrawable = new StateListDrawable();
		InputStream is = null;
		/*
		 * Set normal image for button when it's not selected
		 */
		Drawable drawable = null;
		try {
			is = getAssets().open(normalImage);
			drawable = Drawable.createFromStream(is, null);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (drawable != null){
			stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, drawable);
		}
		/*
		 * Set selected image for button when it's selected
		 */
		drawable = null;
		try {
			is = getAssets().open(selectedImage);
			drawable = Drawable.createFromStream(is, null);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (drawable != null){
			stateListDrawable.addState(new int[] {android.R.attr.state_selected}, drawable);
		}
		/*
		 * Set drawable to the button's layer
		 */
		button.setImageDrawable(stateListDrawable);
	}
	
	/**
	 * With merge false, the image state is replaced by just the one given state. A selected-only
	 * state set does not match the enabled entry, which was added first and would otherwise match
	 * first, so the selected image shows.
	 */
	private void setButtonSelected(ImageButton button, boolean toState){
		if(toState){
			button.setImageState(new int[] {android.R.attr.state_selected}, false);
		}
		else{
			button.setImageState(new int[] {android.R.attr.state_enabled}, false);
		}
	}

	/**
	 * Matches only the exact locale string en_US, ignoring case; en_GB or plain en return false.
	 */
	boolean isInsideUS(){
		return Locale.getDefault().toString().equalsIgnoreCase("en_US");
	}

	/**
	 * The overlay is built only once. While one exists, later calls just bring it to the front and
	 * ignore the new JSON, so removeSentenceView must run before different sentence data can be
	 * shown.
	 */
	public void buildSentenceView(final String sentenceDataJSONString){
		Dispatch.run(new Dispatch.Runnable(){
			public void run(){
				if(_sentenceOverlayUI == null){
					_sentenceOverlayUI = new SentenceOverlayUI(MainActivity.this, sentenceDataJSONString, relativeLayout);
					Log.d("sentence", "sentence added");
				}
				_sentenceOverlayUI.bringToFront();
			}
		});
	}

	/**
	 * Dismisses the overlay and nulls the field, so the next buildSentenceView creates a new one.
	 */
	private void _removeSentenceView(){
		if(_sentenceOverlayUI != null){
			_sentenceOverlayUI.dismiss();
			_sentenceOverlayUI = null;
			Log.d("sentence", "sentence removed");
		}
	}

	public void removeSentenceView(){
		Dispatch.run(new Dispatch.Runnable(){
			public void run(){
				_removeSentenceView();
			}
		});
	}

	boolean shouldPromptForRating(){
		return true;
	}
	void promptForRating(){
		Dispatch.run(new Dispatch.Runnable(){
			public void run(){
				AppRater.app_launched(MainActivity.this);
			}
		});
	}

	String appVersionAndBuildDateString(){
		return getAppVersionName();
	}

	/**
	 * Requires a language plus country such as es_MX; a bare "es" locale has no underscore and
	 * returns false.
	 */
	public boolean prefersSpanishUI(){
		Locale locale = this.getResources().getConfiguration().locale;
		String languageString = locale.toString();
		if(languageString.startsWith("es_")){
			return true;
		}
		return false;
	}
	
	/**
	 * Checks that an asset exists by opening and closing it; a missing asset prints the stack
	 * trace and returns false.
	 */
	public boolean resourceExists(String pathTo){
		AssetManager assets = this.getResources().getAssets();
		InputStream inputStream;
		try {
			inputStream = assets.open(pathTo);
			inputStream.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Called from each button's click listener with the index it was registered under in
	 * addUIButton.
	 */
	private native void buttonClickedWithIndex(int buttonIndex);
}//MainActivity

/*
 * Runs the AR viewer screen. A background startup pass reads the base configuration, decides
 * between online and offline use, copies bundled assets and loads the ad rotor and channel lists;
 * a second pass then fetches the chosen channel's tracking and overlay files. Worker threads never
 * drive the flow themselves: they send local broadcasts ("AllAssetsLoaded", "ProgressBarReciever",
 * "AdRotorReciver", "AREngineReceiver", "LaunchURLAction"), and receivers registered in onCreate
 * pick the next step and update the UI. Once a channel is ready, loadUnifeyeContents builds
 * geometry on the AR surface's queue, and the SDK callback handler plays movies, animations and
 * touch or QR actions as targets are tracked. State is shared through the static globals
 * _globalTriggerView, _globalChannelList and _globalAdRotorList, the static _baseConfig and flags
 * such as fullScreenCos and allLoaded, so the views bound in startDisplay and createViews must
 * exist before runStartup starts the first thread.
 */
package asia.com.amway.scanner;

import static asia.com.amway.scanner.FenberexMetaioApplicationTemplate._globalAdRotorList;
import static asia.com.amway.scanner.FenberexMetaioApplicationTemplate._globalChannelList;
import static asia.com.amway.scanner.FenberexMetaioApplicationTemplate._globalTriggerView;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.metaio.unifeye.UnifeyeDebug;
import com.metaio.unifeye.ndk.IGeometryVector;
import com.metaio.unifeye.ndk.IUnifeyeMobileCallback;
import com.metaio.unifeye.ndk.IUnifeyeMobileGeometry;
import com.metaio.unifeye.ndk.Pose;
import com.metaio.unifeye.ndk.PoseVector;
import com.metaio.unifeye.ndk.Vector3d;
import com.fenberex.utility.MimeAction;
import com.fenberex.utility.ModelFilter;
import com.fenberex.utility.FenberexAssetManager;
import com.fenberex.utility.Zipper;
import com.fenberex.viewer.ARViewActivity;
import com.fenberex.viewer.AdRotorItem;
import com.fenberex.viewer.AdRotorList;
import com.fenberex.viewer.BaseConfig;
import com.fenberex.viewer.ChannelItem;
import com.fenberex.viewer.ChannelList;
import com.fenberex.viewer.Fenberex;
import com.fenberex.viewer.FenberexLogItem;
import com.fenberex.viewer.FenberexLoggerService;
import com.fenberex.viewer.FenberexView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Fields and methods such as mMobileSDK, mUnifeyeSurfaceView, mGUIView, survivePause, started,
 * movieStopped, soundStopped, loadTrackingData and loadGeometry are not declared here, so they
 * come from ARViewActivity. This class only fills in the layout, the loading flow and the SDK
 * callbacks.
 */
public class FenberexActivity 
	extends ARViewActivity 
		{
	////////////////////////////////////////////////////////////////////////////
	//Intent Values
	private static final String OFFLINEMODENOCHANNELS = "OFFLINEMODENOCHANNELS";
	/**
	 * AssetLoadingReceiver matches these message values as string literals, so any change here
	 * must be made there too. Three of the values differ from their constant names; for example
	 * OFFLINESTALE carries "OFFLINESTALEACTION".
	 */
	private static final String OFFLINEMODEOFFEROFFLINE = "OFFLINEOFFEROFFLINEACTION";
	private static final String OFFLINENEWVERSION = "OFFLINENEWVERSIONACTION";
	private static final String OFFLINESTALE = "OFFLINESTALEACTION";
	////////////////////////////////////////////////////////////////////////////
	//Globals
	private File assetFolder;
	/**
	 * Created by loadCoreDataRunnable from _globalTriggerView.versionLocation. Bundled "Versions"
	 * assets are copied here, and the ad rotor, channel, Fenberex and tracking files are resolved
	 * against the same location.
	 */
	private File versionFolder;
	/**
	 * One Intent for FenberexLoggerService is reused by every log call, and each start replaces
	 * its FenberexLogItem extra. Whichever of startup, channel load or tracking runs first creates
	 * it.
	 */
	private Intent logService;
	/**
	 * Static copy of BaseConfig.getInstance(), assigned on the startup thread. Receivers and
	 * button handlers read it, so they assume startup has reached that point.
	 */
	private static BaseConfig _baseConfig;
	/**
	 * Set while onGeometryTouched runs, so a second touch that arrives before it finishes is
	 * ignored.
	 */
	private boolean handlingTouch = false;
	/**
	 * Set when the channel's assets report TRACKINGCOMPLETE. The ad rotor keeps cycling until it
	 * is true, and channelRunnable clears it whenever it has to restart the rotor.
	 */
	private boolean allLoaded = false;
	private Animation fadeOut;
	/**
	 * Set by AREngineReceiver on UNIFYLOADED. Before that, the rotor counts displays toward
	 * MinDisplay; after it, every rotor run reports TIMEDCOMPLETE.
	 */
	private boolean engineLoaded = false;
	/**
	 * The handlers are created in onCreate on the main thread, so a runnable posted to
	 * adRotorHandler from a loader thread still runs on the main thread, where it can touch views.
	 */
	private Handler adRotorHandler;
	private Handler coreDataHandler;
	private Handler channelHandler;
	private AdRotorList adRotorList;
	/**
	 * Names returned by copyBundledAssets. A name on this list is never downloaded. On large
	 * screens the list holds only the large and shared results, because the return value of the
	 * small copy is not kept.
	 */
	private ArrayList<String> bundledFileList = null;
	////////////////////////////////////////////////////////////////////////////
	//Main Panel Fields
	private boolean multiChannel = true;
	/**
	 * Starts true. A download task resets it to false when it begins, and the cancel button or the
	 * low-space check sets it true again. While it is true the copy loop stops and the downloaded
	 * file is not opened.
	 */
	private boolean cancelDownload = true;
	/**
	 * Moved from 1 to 2 when a TEST-type target is lost in onTrackingEvent.
	 */
	private int testModeCount = 0;
	/**
	 * Cos id of the movie currently shown full screen, or 0 when none is. Touch, QR, movie-end and
	 * tracking handlers use it to send actions to that movie and to return it to its tracked
	 * position.
	 */
	private int fullScreenCos = 0;
    final FenberexActivity thisActivity = this;
    private String loadingMovie=null;
    private String moviePlane=null;
    private String imagePlane=null;
    private String loadingImage=null;
    /**
     * Last URL chosen for opening. It is set by the URL receiver, the web client and QR detection.
     * The download task and visitStore read it later, so it must be set before they run.
     */
    private URL downloadURL = null;
	////////////////////////////////////////////////////////////////////////////
	//Page Components
    private ImageView adRotorImageView;
	private TextView progressTextView;
	private TextView channelDisplayTitle;
	private TextView channelNameTextView;
	private TextView autoFocusMsg;
	private TextView offlineMsg;
	private TextView offlineInstructionsText;
	private TextView downloadTextView;
	private Button channelButton;
	private Button qrCodeButton;
	private Button helpButton;
	private Button helpCloseButton;
	private Button offlineModeButton;
	private ProgressBar theProgressBar;
	private ProgressBar theFileProgressBar;
	private ProgressBar downloadProgressBar;
	private RelativeLayout ButtonBarLayout;
	private RelativeLayout LoadingScreenLayout;
	private RelativeLayout ChannelControlLayout;
	private RelativeLayout WebViewLayout;
	private RelativeLayout HelpCloseBarLayout;
	private RelativeLayout FenberexWebViewLayout;
	private RelativeLayout ChannelControlButtonLayout;
	private RelativeLayout HelpScreenLayout;
	private WebView FenberexWebView;
	private ImageView channelImageSelect;
	private ViewFlipper ViewFlip;
	private RelativeLayout DownloadProgressLayout;
	private ImageView QRCodeUIView;
	private Button cancelDownloadButton;
	private Resources locR;

	////////////////////////////////////////////////////////////////////////////
	//AdRotor//////////////////////////////////////////////////////////////////
    
    /** 
     * This Runnable initialises the ad banner when called
     */
	private Runnable adRotorRunable =  new Runnable() {
		
		// Shows the banner at CurrentImage, advances the index and reports through
		// "AdRotorReciver", whose receiver reposts this runnable after DisplayTime seconds; the
		// timed loop is made of that pair. With MaxImages 3 the index runs 0, 1, 2 and then wraps
		// to 0. If an exception is raised, for example by an index past the list, only the index
		// is reset and no broadcast is sent, so the loop waits until the runnable is posted again.
		public void run() {
			try {
				// Marks the rotor as active so channelRunnable does not post a second copy of this
				// loop.
				adRotorList.running = true;
				// Reads the item at the current index; an empty list throws here and falls to the
				// reset below.
				AdRotorItem ari = adRotorList.AdRotorItems.get(adRotorList.CurrentImage);
		        adRotorImageView.setVisibility(View.VISIBLE);
				// Banner images are resolved inside the asset folder by the file name given in the
				// ad rotor file.
				adRotorImageView.setImageURI(Uri.parse(assetFolder.getAbsolutePath()+"/"+ari.adImage));
				adRotorList.CurrentImage++;
				if ( adRotorList.CurrentImage >= adRotorList.MaxImages) {
					adRotorList.CurrentImage=0;
				}
				Intent intent = new Intent("AdRotorReciver");
				// TIMED is sent while fewer than MinDisplay banners have been shown and the engine
				// is still loading. With MinDisplay 2, the first two runs send TIMED and later
				// runs send TIMEDCOMPLETE; once the engine has loaded, every run sends
				// TIMEDCOMPLETE.
				if ((adRotorList.TotalDisplayed < adRotorList.MinDisplay) && !engineLoaded ) {
					//Has not yet shown minimum
					adRotorList.TotalDisplayed++;
					intent.putExtra("MESSAGE", "TIMED");
				} else {
					intent.putExtra("MESSAGE", "TIMEDCOMPLETE");
				}
				LocalBroadcastManager.getInstance(FenberexActivity.this).sendBroadcast(intent);
				return;

			} catch (Exception e) {
				//Reset back to start if get index error
				adRotorList.CurrentImage=0;
			}
		}		
	};
	
	////////////////////////////////////////////////////////////////////////////
	//Core Logic///////////////////////////////////////////////////////////////
	
    /**
     * This thread loads the intial asset files and description files ready for the
     * channels to be loaded.
     */
	private Runnable loadCoreDataRunnable =  new Runnable() {
		
		// Runs on the thread created by runStartup and ends with a single "AllAssetsLoaded"
		// broadcast. Its MESSAGE tells AssetLoadingReceiver what happens next: CORECOMPLETE or
		// CORECOMPLETEMISSINGCH on success, an offline code that asks the user, NEWVERSION, or
		// TRACKINGFAILED with MESSAGESTR as the text. keepLoading carries success from stage to
		// stage, and exitMsg keeps the latest failure reason.
		public void run() {
			boolean keepLoading = true;
			String exitMsg = "";
			boolean newVersion = false;
			// One intent collects the result. Each later putExtra with the same key replaces the
			// earlier value, so the last stage that writes MESSAGE decides the outcome.
			Intent intent = new Intent("AllAssetsLoaded");

			try {
				// View changes go through runOnUiThread because this runnable runs on a worker
				// thread.
				Log.d("loadCoreData", "STARTING");

				//Need to display the progress bar
				thisActivity.runOnUiThread(new Runnable() {
					public void run() {
				        LoadingScreenLayout.setVisibility(View.VISIBLE);
				        progressTextView.setVisibility(View.VISIBLE);
				        theProgressBar.setVisibility(View.VISIBLE);
					}
				});

				//Collect BaseConfig Values
				BaseConfig.initInstance(thisActivity, thisActivity.getPreferences(MODE_PRIVATE));
				// The config is built from the activity's private preferences. Everything below,
				// and the receivers, read this static copy.
				_baseConfig = BaseConfig.getInstance();
				Log.d("DATE CHECK", "Cached Date:" + _baseConfig.OfflineCacheDate);
				
				//Offline checking
				if ( _baseConfig.OfflineMode || _baseConfig.offline) {

					// Only cached channels make offline use possible. The thresholds come from one
					// Calendar, so the second add of -30 days is cumulative: warnDate is 30 days
					// ago, staleDate is 60 days ago, and predictStale is the cache date plus 60
					// days.
					if (_baseConfig.cachedChannels) {
						//Check age of cached channels
						Calendar cal = Calendar.getInstance();
						//Warn Date = 30 Days
						cal.add(Calendar.DATE, -30);
						long warnDateM = cal.getTimeInMillis();
						Date warnDate = new Date(warnDateM);
						//Stale Date = 60 days
						cal.add(Calendar.DATE, -30);
						long staleDateM = cal.getTimeInMillis();
						Date staleDate = new Date(staleDateM);
						//Predictive Stale Date
						cal.setTime(_baseConfig.OfflineCacheDate);
						cal.add(Calendar.DATE, 60);
						Date predictStale = new Date(cal.getTimeInMillis());

						// A cache between 30 and 60 days old is allowed but warns the user. For
						// example, a cache made 45 days ago is 15 days newer than staleDate, so
						// the message shows 15 days and the date 60 days after caching. A cache
						// older than 60 days fails with OFFLINESTALE; one newer than 30 days is
						// accepted silently.
						if ( (_baseConfig.OfflineCacheDate.before(warnDate)) && (_baseConfig.OfflineCacheDate.after(staleDate)) ){
							//Date is between warning and stale

							long difference = _baseConfig.OfflineCacheDate.getTime() - staleDateM;
							final long days = TimeUnit.MILLISECONDS.toDays(difference);
							_baseConfig.showStaleMsg = true;
							// The warning date uses the device's short date format.
							DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
							// AdRotorReciver shows this text when the loading screen clears in
							// offline mode.
							_baseConfig.staleMsg=String.format(thisActivity.getString(R.string.offlineModeGettingStale), days, dateFormat.format(predictStale));
							_baseConfig.allowOffline = true;
							
						} else {
							if ( _baseConfig.OfflineCacheDate.before(staleDate)){
								//THE DATE IS TOO OLD.
								exitMsg = getString(R.string.offlineModeStale);
								keepLoading = false;
								_baseConfig.allowOffline = false;
								intent.putExtra("MESSAGE", OFFLINESTALE);
								intent.putExtra("MESSAGESTR", thisActivity.getString(R.string.offlineModeStale));
							} else {
								//EVERYTHING IS GOOD
								_baseConfig.allowOffline = true;
							}
						}
					} else {
						//No Channels Cached - Go Back Online
						exitMsg = getString(R.string.offlineModeNoChannels);
						// With no cached channels, offline use is impossible. A user-chosen
						// offline mode gets OFFLINEMODENOCHANNELS, while a missing connection is
						// reported as a config error, and offline mode is cancelled in both cases.
						keepLoading = false;
						_baseConfig.allowOffline = false;
						
						//Build result Intent

						if (_baseConfig.OfflineMode) {
							intent.putExtra("MESSAGE", OFFLINEMODENOCHANNELS);
							intent.putExtra("MESSAGESTR", thisActivity.getString(R.string.offlineModeNoChannels));
						} else {
							intent.putExtra("MESSAGE", "TRACKINGFAILED");
							intent.putExtra("MESSAGESTR", thisActivity.getString(R.string.baseConfigError));						
						}
						_baseConfig.cancelOffline();
					}
				}

				//Check for Offline Version
				if (_baseConfig.online && _baseConfig.allowOffline && _baseConfig.OfflineMode && !_baseConfig.Version.equals(_baseConfig.OfflineVersion)) {
					//Version has been updated
					exitMsg = getString(R.string.offlineNewVersion);

					//Build result Intent
					intent.putExtra("MESSAGE", OFFLINENEWVERSION);
					// This is reached only when online, in offline mode with a usable cache, and
					// the server version differs from the cached one. The user is then asked to go
					// online or keep the old version.
					intent.putExtra("MESSAGESTR", getString(R.string.offlineNewVersion));
					keepLoading = false;
				}

				//Check for cached channels
				if (_baseConfig.allowOffline && _baseConfig.cachedChannels && _baseConfig.offline && !_baseConfig.OfflineMode) {
					//Have cached channels - offer to go offline
					exitMsg = getString(R.string.offlineModeOffer);

					//Build result Intent
					intent.putExtra("MESSAGE", OFFLINEMODEOFFEROFFLINE);
					intent.putExtra("MESSAGESTR", R.string.offlineModeOfferOffline);                        	
					// Offered only when there is no connection, the user has not chosen offline
					// mode and the cache is usable. This check and the version check both need
					// allowOffline, so they cannot replace a stale or no-channel result, which
					// clears that flag.
					keepLoading = false;
				}

				// Every offline outcome stops here and leaves the choice to AssetLoadingReceiver's
				// dialogs, whose buttons call runStartup again.
				if (!keepLoading) {
					LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
					return;
				}

				//Sort Version
				if (_baseConfig.allowOffline && _baseConfig.OfflineMode) {
					// When offline mode is accepted, the cached version replaces the server
					// version for the rest of this run.
					_baseConfig.Version=_baseConfig.OfflineVersion;
					
				}

				// Online use needs a loaded base config. When it is missing, the asset stages
				// below are skipped, but the logger still starts.
				if ( !_baseConfig.OfflineMode && !_baseConfig.loaded) {
					 keepLoading = false;
			         exitMsg = getString(R.string.baseConfigError);
			     }
				//Check screen type
				int width = getWindowManager().getDefaultDisplay().getWidth();
				// Any display 800 pixels wide or more, and any device on API level 9 or later,
				// gets the large content. Otherwise screenIsSmall keeps the value it had in
				// BaseConfig.
				if (width >= 800 || Build.VERSION.SDK_INT >= 9) {
					//Wide screens and newer devices get the large content
					_baseConfig.screenIsSmall = false;
				}

				//Create Loggers.
				if (logService==null) {
					// The logger intent is created lazily here, in channelRunnable and in
					// onTrackingEvent, whichever runs first.
					logService = new Intent(thisActivity, FenberexLoggerService.class);
				}
				// This startup log item carries only the screen size; channel and target logs use
				// other constructors later.
				FenberexLogItem tli = new FenberexLogItem(_baseConfig.screenIsSmall);
				logService.putExtra("FenberexLogItem", (Parcelable) tli);
				thisActivity.startService(logService);
				//Check the Code App Version
				String codeAppVersion = getString(R.string.CodeAppVersion);
				String appVersion = _baseConfig.CodeAppVersion;
				// A version that differs from the built app blocks loading unless the built code
				// is newer and the config allows a transition.
				if (!_baseConfig.CodeAppVersion.equals(codeAppVersion) && keepLoading) {
					//Version mismatch
					try {
						//Reduce version numbers to integers (major and minor only, sub version must still parse)
						int locDot = codeAppVersion.indexOf(".");
						// Both versions must have three dot-separated numeric parts. Only
						// major*10+minor is compared; the third part is parsed only to reject a
						// malformed string. Example: code 2.3.1 gives 23 and config 2.1.0 gives
						// 21, so loading continues when Transition is set. A two-part value such
						// as 2.1 leaves the minor substring empty, the parse throws, and loading
						// stops.
						int locLastDot = codeAppVersion.lastIndexOf(".");
						int majVer = Integer.parseInt(codeAppVersion.substring(0,locDot));
						int minVer = Integer.parseInt(codeAppVersion.substring(locDot+1,locLastDot));
						Integer.parseInt(codeAppVersion.substring(locLastDot+1,codeAppVersion.length()));
						int codeVerVal = ((majVer*10)+minVer);
						locDot = appVersion.indexOf(".");
						locLastDot = appVersion.lastIndexOf(".");
						majVer = Integer.parseInt(appVersion.substring(0,locDot));
						minVer = Integer.parseInt(appVersion.substring(locDot+1,locLastDot));
						Integer.parseInt(appVersion.substring(locLastDot+1,appVersion.length()));
						int appVerVal = ((majVer*10)+minVer);
						if ( (codeVerVal>appVerVal) && (_baseConfig.Transition) ) {
							keepLoading = true;
						} else {
							keepLoading = false;
						}
					} catch (Exception e) {
						keepLoading = false;
					}
					// newVersion is set even when loading continues. It is read only if loading
					// later fails, and then turns that failure into NEWVERSION.
					newVersion=true;
					exitMsg = getString(R.string.newVersionText);
				}
				// All asset work needs keepLoading; on failure, control drops straight to the
				// final broadcast.
				if (keepLoading) {
					//Setup Globals Defaults
					_globalTriggerView.setFolders(_baseConfig);

					//Get the asset folder
					try {
				    	// Both folders are created if absent. An exception here only records a
				    	// message; copying and loading continue.
				    	assetFolder = new File(_globalTriggerView.assetLocation);
				    	if(!assetFolder.exists()) {
				    		assetFolder.mkdirs();
				    	}
				        Log.d("loadingCoreData","Asset Folder Path: "+_globalTriggerView.assetLocation);
				 
				    	//Get the version folder
				    	versionFolder = new File(_globalTriggerView.versionLocation);
				    	if(!versionFolder.exists()) {
				    		versionFolder.mkdirs();
				    	}
				        Log.d("loadingCoreData","Version Folder Path: "+_globalTriggerView.versionLocation);
				 	} catch (Exception e) {
				 		e.printStackTrace();
				 		exitMsg="An internal error occured in the application - please restart or reinstall.";
				 		Log.d("loadingCoreData","Exception :" + e.getMessage());
				 	}
					//Copy Bundled Asset Files
					
					thisActivity.runOnUiThread(new Runnable() {
						public void run() {
							progressTextView.setText("CONFIGURING");
						}
					});

					// Small screens copy only small assets. Large screens copy small and then
					// large, so large files with the same name take their place, and shared assets
					// are added in both cases.
					if ( _baseConfig.screenIsSmall ) {
						//Use small content only
						bundledFileList = FenberexAssetManager.copyBundledAssets(thisActivity.getAssets(),"Bundled/small",assetFolder);
					} else {
						FenberexAssetManager.copyBundledAssets(thisActivity.getAssets(),"Bundled/small",assetFolder);
						bundledFileList = FenberexAssetManager.copyBundledAssets(thisActivity.getAssets(),"Bundled/large",assetFolder);
					}
					//Get shared files
					bundledFileList.addAll(FenberexAssetManager.copyBundledAssets(thisActivity.getAssets(),"Bundled/shared",assetFolder));
					//Copy Version Files
					FenberexAssetManager.copyBundledAssets(thisActivity.getAssets(),"Versions",versionFolder);

					thisActivity.runOnUiThread(new Runnable() {
						public void run() {
							progressTextView.setText("CHECKING");
						}
					});
					//Load Ad Rotor File
					adRotorList = new AdRotorList();
					// New lists replace the globals made in onCreate, so each rerun of runStartup
					// starts with empty lists.
					_globalAdRotorList = adRotorList;
					_globalChannelList = new ChannelList();

					File adRotorFile = new File(_globalTriggerView.versionLocation,_baseConfig.AdRotorFile);
					// The ad rotor file is downloaded only when absent. That download's result is
					// not checked here, because LocalLoadAdRotor reports whether the file could be
					// read.
					if( !adRotorFile.exists() ) {
						//No File - Get it!
						FenberexAssetManager.downloadFileCDN(thisActivity,_baseConfig,_baseConfig.AdRotorFile,_baseConfig.AdRotorFileCDN,adRotorFile);
					}
					keepLoading = FenberexAssetManager.LocalLoadAdRotor(_baseConfig, adRotorList, adRotorFile);
					adRotorList.CurrentImage=0;
					// Each banner image that is missing from disk and not bundled is downloaded.
					// The loop stops at the first failed download, and a file already on disk
					// keeps keepLoading true.
					while ((adRotorList.CurrentImage < adRotorList.MaxImages) && keepLoading ){
						Log.d("loadingCoreData","Ad Rotor Element :"+adRotorList.CurrentImage);
						//Stash Images Files
						AdRotorItem ari = adRotorList.AdRotorItems.get(adRotorList.CurrentImage);
						File adRotorImageFile = new File(_globalTriggerView.assetLocation,ari.adImage);
						if( !adRotorImageFile.exists() ) {
							//Check String in Bundled
							if (!bundledFileList.contains(ari.adImage)) {
								//No File - Get it!
								keepLoading = FenberexAssetManager.downloadFileCDN(thisActivity,_baseConfig,ari.adImage,ari.adImageCDN,adRotorImageFile);
							}
						} else {
							keepLoading = true;
						}
						adRotorList.CurrentImage++;
					}
					if (!keepLoading) {
						//Error Loading Images
						exitMsg = getString(R.string.missingAssetsError);
					} else {
						//Start the Ad Rotor
						adRotorList.CurrentImage=adRotorList.FirstDisplay;
						// The rotor starts on FirstDisplay as soon as its images are ready, so
						// banners show while the channels load.
						adRotorHandler.post(adRotorRunable);
					}

					//Load ChannelList
					File channelFile = new File(_globalTriggerView.versionLocation,_baseConfig.ChannelFile);
					// A missing channel file is downloaded and exitMsg is set first, so a failure
					// in LocalLoadChannels is reported as missing assets rather than as a config
					// error.
					if(keepLoading && !channelFile.exists()) {
						FenberexAssetManager.downloadFileCDN(thisActivity,_baseConfig,_baseConfig.ChannelFile,_baseConfig.ChannelFileCDN,channelFile);
						exitMsg = getString(R.string.missingAssetsError);
					}
					keepLoading = FenberexAssetManager.LocalLoadChannels(_baseConfig, _globalChannelList, channelFile, thisActivity.getPreferences(MODE_PRIVATE));
					_globalChannelList.CurrentChannel=0;
					// An empty channel list in offline mode ends in OFFLINEMODENOCHANNELS. Exactly
					// one channel clears multiChannel, which hides the channel button later.
					if (_globalChannelList.ChannelCount<1) {
						if (_baseConfig.OfflineMode) {
							_baseConfig.cancelOffline();
							keepLoading = false;
							exitMsg = getString(R.string.offlineModeNoChannels);
							_baseConfig.allowOffline = false;
							intent.putExtra("MESSAGE", OFFLINEMODENOCHANNELS);
							intent.putExtra("MESSAGESTR", R.string.offlineModeNoChannels);

						}
					}else{
						if (_globalChannelList.ChannelCount==1) {
							multiChannel = false;
						}
					}
					// multiChannel is also cleared when two consecutive entries share a channelId:
					// ids 4, 4, 7 hide the button because the second 4 repeats the first.
					// lastChannelId starts at 0, so a first entry with id 0 also counts as a
					// repeat.
					int lastChannelId=0;

					//Load Configuration files
					while ((_globalChannelList.CurrentChannel < _globalChannelList.MaxChannels) && keepLoading) {
						Log.d("Startup Activity","Channel Element :"+_globalChannelList.CurrentChannel);
						ChannelItem chi = _globalChannelList.Channels.get(_globalChannelList.CurrentChannel);
						if (chi.channelId == lastChannelId) {
							multiChannel = false;
						} else {
							lastChannelId = chi.channelId;
						}
						//Stash Channel Image Files
						File channelImageFile = new File(_globalTriggerView.assetLocation,chi.channelImage);
						if( !channelImageFile.exists() ) {
							if (!bundledFileList.contains(chi.channelImage)) {
								//No File - Get it!
								keepLoading = FenberexAssetManager.downloadFileCDN(thisActivity,_baseConfig,chi.channelImage,chi.channelImageCDN,channelImageFile);
							}
						} else {
							keepLoading = true;
						}
						_globalChannelList.CurrentChannel++;
					}
					// After the image pass, the current channel goes back to DefaultChannel, which
					// becomes the channel selected on screen.
					_globalChannelList.CurrentChannel=_globalChannelList.DefaultChannel;
					//Channels loaded
					if (!keepLoading) {
						//Error Loading Images
						exitMsg = getString(R.string.missingAssetsError);
					}
					// Reads the DefaultChannel entry. A list without that index throws, and the
					// catch below fails startup with the config error text.
					_globalTriggerView.channelId=_globalChannelList.Channels.get(_globalChannelList.DefaultChannel).channelId;
				} 
			} catch (Exception e)  {
				// Any unexpected exception fails startup, but a more specific message set earlier
				// is kept.
				keepLoading = false;
				if (exitMsg.length()==0) {
					exitMsg = getString(R.string.baseConfigError);
				}
			}

			if (keepLoading)  {
				//Loading Sucessful broadcast success
				if ((_globalChannelList.lastChannelRequired) && (!_globalChannelList.lastChannelFound)) {
					// Success still warns the user when the config asked for the last used channel
					// and it was not found in the list.
					intent.putExtra("MESSAGE", "CORECOMPLETEMISSINGCH");

				} else {
					intent.putExtra("MESSAGE", "CORECOMPLETE");
				}
			} else {
				if (newVersion) {
					intent.putExtra("MESSAGE", "NEWVERSION");
				} else {
					intent.putExtra("MESSAGE", "TRACKINGFAILED");
				}
				intent.putExtra("MESSAGESTR", exitMsg);
			}
			// Every path that reaches this point sends exactly one broadcast.
			LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
		}
	};

    /**
     * This thread loads the selected channel assets ready for use inside Unify.
     */
	private Runnable channelRunnable =  new Runnable() {
		
		// Runs on the thread from runChannelLoad and prepares the current channel: its Fenberex
		// file, its tracking file, and each target's image and overlay. Online these are
		// downloaded; offline the cached copies must exist. Progress text and bar steps go to
		// "ProgressBarReciever", and the run ends with TRACKINGCOMPLETE or TRACKINGFAILED on
		// "AllAssetsLoaded". When the trigger view already holds this channel and is loaded, the
		// file work is skipped and TRACKINGCOMPLETE is sent at once, so loadUnifeyeContents still
		// rebuilds the geometry.
		public void run() {
			boolean keepLoading = true;
			String exitMsg = "";
			FenberexView ltriggarView;

			ltriggarView = _globalTriggerView;
			// A channel load shows the loading screen, so the rotor loop is restarted if it had
			// ended, and allLoaded is cleared so the rotor keeps cycling until this load
			// completes.
			if (!_globalAdRotorList.running) {
				//Start the ad rotor because on content will interupt it
				adRotorHandler.post(adRotorRunable);
				allLoaded = false;				
			}
			//Only sort out channels if needed
			if ((ltriggarView.channelId!=_globalChannelList.Channels.get(_globalChannelList.CurrentChannel).channelId) || !ltriggarView.loaded) {

				// The new channel id is stored first, so a repeated call for the same channel sees
				// no change once loaded is set.
				ltriggarView.channelId=_globalChannelList.Channels.get(_globalChannelList.CurrentChannel).channelId;

				//UI Stuff
				thisActivity.runOnUiThread(new Runnable() {
					public void run() {
				        // Views are looked up by id on the UI thread; the progress max is set
				        // later by the UPDATEMESSAGE count.
				        TextView progressText=(TextView)findViewById(R.id.progressText);
				        progressText.setVisibility(View.VISIBLE);
				        ProgressBar myProgress=(ProgressBar)findViewById(R.id.progressBar1);
				        myProgress.setProgress(0);
					}
				});

				// loaded stays false while files change. It is set true afterwards whatever the
				// outcome.
				_globalTriggerView.loaded=false;

				//////////////////////////////////////////////////////////////////////
				//Load First Tracking file
				File localFile = new File(ltriggarView.versionLocation,_globalChannelList.Channels.get(_globalChannelList.CurrentChannel).fenberexFile);
				Log.d("channelRunnable","Configuration File : "+localFile.getAbsolutePath());
				// Online, the Fenberex file is always downloaded again; offline it must already
				// exist. exitMsg is set with each step, so a failure reports the text of the step
				// that failed.
				if (_baseConfig.online && keepLoading ) {
					keepLoading = FenberexAssetManager.downloadFileCDN(thisActivity,_baseConfig,_globalChannelList.Channels.get(_globalChannelList.CurrentChannel).fenberexFile,_globalChannelList.Channels.get(_globalChannelList.CurrentChannel).fenberexFileCDN,localFile);
					exitMsg = getString(R.string.baseConfigError);
				} else {
					//Check the cached files
					if (_baseConfig.offline && keepLoading) {
						keepLoading = localFile.exists();
						exitMsg = getString(R.string.baseConfigError);
					}
				}
				// QR code views have no targets, so only their tracking file is fetched.
				if ( keepLoading && (ltriggarView.type != FenberexView.QRCODE ) ) {
					keepLoading = FenberexAssetManager.LocalLoadFenberex(_baseConfig, ltriggarView, localFile);
					exitMsg = getString(R.string.missingAssetsError);
				}

				//Load Tracking file
				localFile = new File(ltriggarView.versionLocation,ltriggarView.trackingFile);
				Log.d("channelRunnable","Tracking File: "+ltriggarView.trackingFile);

				// The tracking file name comes from the Fenberex file just parsed, so it can only
				// be fetched after that file.
				if (_baseConfig.online && keepLoading ) {
					keepLoading = FenberexAssetManager.downloadFileCDN(thisActivity,_baseConfig,ltriggarView.trackingFile,ltriggarView.trackingFileCDN,localFile);
					exitMsg = getString(R.string.missingAssetsError);
				} else {
					if (_baseConfig.offline && keepLoading) {
						keepLoading = localFile.exists();
						exitMsg = getString(R.string.missingAssetsError);
					}					
				}
				if (keepLoading ) {
					if (ltriggarView.type != FenberexView.QRCODE ) {

						// A null hash means the Fenberex file gave no targets, and the load fails.
						Hashtable<Integer,Fenberex> currentTriggars = ltriggarView.getFenberexHash();
						if (currentTriggars == null) {
							keepLoading = false;
							exitMsg = getString(R.string.missingAssetsError);
						} else {

						//Send Message
						Intent loadingIntent = new Intent("ProgressBarReciever");
						loadingIntent.putExtra("PROGRESSBAR", "UPDATEMESSAGE");
						loadingIntent.putExtra("MESSAGESTR", getString(R.string.LoadingMovies));
						loadingIntent.putExtra("COUNT", currentTriggars.size());
						LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(loadingIntent); 

						// Sort out each disposition
						Enumeration<Integer> fenberexEnum = currentTriggars.keys();

						while(fenberexEnum.hasMoreElements() && keepLoading ) {
							Fenberex fenberex = currentTriggars.get(fenberexEnum.nextElement());
							Log.d("channelRunnable","Fenberex Element :"+fenberex.fenberexImage);
							//Stash Fenberex Files
							File localFile1 = new File(ltriggarView.versionLocation,fenberex.fenberexImage);
							
							// A missing target image is first copied from the prior version
							// folder. Online, it is otherwise downloaded unless bundled; offline,
							// an image that could not be copied fails the load.
							if (keepLoading && !localFile1.exists()) {
								Log.d("channelRunnable","Fenberex PriorVersion :"+ltriggarView.priorVersionLocation);
								boolean copied = false;
								// priorVersionLocation is null when there is no earlier version to
								// copy from.
								if (ltriggarView.priorVersionLocation!=null) {
									//Use Prior Version if Avalible
									File existingFenberex =  new File(ltriggarView.priorVersionLocation,fenberex.fenberexImage);
									if (existingFenberex.exists()) {
										//Copy Local File
										copied = FenberexAssetManager.copyFile(existingFenberex, localFile1);
									}
								}
								if (!copied && _baseConfig.online) {
									Log.d("channelRunnable","Downloading File");
									//Check Bundled Assets
									if (!bundledFileList.contains(fenberex.fenberexImage)) {
										keepLoading = FenberexAssetManager.downloadFileCDN(thisActivity,_baseConfig,fenberex.fenberexImage,fenberex.fenberexImageCDN,localFile1);
										exitMsg = getString(R.string.missingAssetsError);
									}
								} else if (!copied) {
									keepLoading = false;
								}
							}  else {
								keepLoading = true;
							}

							//Stash Overlay Files
							File localFile2 = new File(_globalTriggerView.assetLocation,fenberex.overlayLocal);
							//Find Online File
							if (_baseConfig.online && keepLoading ) {
								// Online, every overlay that is not bundled is downloaded on each
								// load; offline, the cached file must exist.
								if (!bundledFileList.contains(fenberex.overlayLocal)) {
									keepLoading = FenberexAssetManager.downloadFileCDN(thisActivity,_baseConfig,fenberex.overlayLocal,fenberex.overlayRemoteCDN,localFile2);
									exitMsg = getString(R.string.missingAssetsError);
								}
							} else {
								//Check the cached files
								if (_baseConfig.offline && !localFile2.exists()) {
									keepLoading = false;
								}
							}
							//////////////////////////////////////////////////
							// Test Zip File Content
							if (keepLoading) {
								// Zipped models are unpacked only once. The base name is the text
								// before the first dot, and any asset-folder file accepted by
								// ModelFilter whose name contains it is reused. Example: overlay
								// robot.zip looks for names containing robot; if none is found,
								// Zipper extracts the archive and overlayLocal becomes the
								// extracted name, where an empty name counts as failure.
								if (fenberex.fenberexType==Fenberex.MODEL) {
									if (fenberex.overlayLocal.matches(".*\\.zip$")) {
										//Test to see if already unzipped
										String fileWithoutExt = fenberex.overlayLocal.substring(0,fenberex.overlayLocal.indexOf("."));
										boolean found = false;
										File assetDir = new File(_globalTriggerView.assetLocation);
										String [] listFiles = assetDir.list(new ModelFilter());
										for (String filename:listFiles) {
											if (filename.contains(fileWithoutExt)) {
												fenberex.overlayLocal = filename;
												found = true;
												break;
											}
										}
										if (!found) {
											Zipper zp = new Zipper(fenberex.overlayLocal,_globalTriggerView.assetLocation);
											fenberex.overlayLocal = zp.unzipModel();
											if ((fenberex.overlayLocal!=null) && (fenberex.overlayLocal.length()==0) ) {
												//Failed to unzip
												keepLoading=false;
												exitMsg="Error extracting model for fenberex";
											}
										}
									}
								}
							}
							// Each finished target advances the main progress bar by one step.
							thisActivity.runOnUiThread(new Runnable() {
								public void run() {
							        ProgressBar myProgress=(ProgressBar)findViewById(R.id.progressBar1);
							        myProgress.incrementProgressBy(1);
								}
							});

						}
						}
					}
				}
	
				//Set or unset the channel ID and loaded flag
				if (_globalTriggerView.type==FenberexView.QRCODE) {
					// QR code views store channel id -1, so the next channel load always sees a
					// change and reloads.
					ltriggarView.channelId=-1;
				}
				ltriggarView.loaded=true;
				//Final Save
				_globalTriggerView=ltriggarView;

				//Update the Cache Channel Log
				if (keepLoading) {
					// Only an online load that succeeded records the channel as cached for offline
					// use.
					if (_baseConfig.online) {
						_baseConfig.cacheChannel(ltriggarView.channelId);						
					}
				}
			}
			//Build Reply Intent
			Intent responseMsg = new Intent("ProgressBarReciever");
			responseMsg.putExtra("PROGRESSBAR", "UPDATEMESSAGE");
			// A failure sends HALTING as the progress text and then TRACKINGFAILED, whose dialog
			// reruns startup when the user presses OK.
			if ( ! keepLoading ) {
				//Failed
				responseMsg.putExtra("MESSAGESTR", "HALTING");
				LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(responseMsg); 
				Intent intent = new Intent("AllAssetsLoaded");
				intent.putExtra("MESSAGE", "TRACKINGFAILED");
				intent.putExtra("MESSAGESTR", exitMsg);
				LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
				Log.d("channelRunnable","Thread FAILED");
			} else {
				//Create Loggers.
				if (logService==null) {
					logService = new Intent(thisActivity, FenberexLoggerService.class);
				}
				// A successful channel load is logged with its channel id.
				FenberexLogItem tli = new FenberexLogItem(ltriggarView.channelId,_baseConfig.screenIsSmall);
				logService.putExtra("FenberexLogItem", (Parcelable) tli);
				thisActivity.startService(logService);

				//Success
				responseMsg.putExtra("MESSAGESTR", getString(R.string.startingTxt));
				LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(responseMsg); 
				Intent intent = new Intent("AllAssetsLoaded");
				intent.putExtra("MESSAGE", "TRACKINGCOMPLETE");
				LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
				Log.d("channelRunnable","Thread COMPLETEED");				
			}
		}
	};

    /**
     * This thread loads all the channels into an internal cache. This enables the app to
     * be run off-line.
     */
    private Runnable channelCheckRunnable =  new Runnable() {
		
		// Runs on the thread from runChannelCheck, which AssetLoadingReceiver starts when online
		// with cached channels and a changed version. It downloads every other channel's files
		// into the shared folders. Channels are marked with checkedChannel as their targets
		// complete, and the marks are committed only if every step succeeded; after the first
		// failure the rest of the loop does no work.
		public void run() {
			boolean keepLoading = true;
			int numberOfChannels = _globalChannelList.ChannelCount;
			// A private view keeps these loads away from _globalTriggerView, so the channel on
			// screen is never changed.
			FenberexView checkFenberexView = new FenberexView();
			checkFenberexView.assetLocation=_globalTriggerView.assetLocation;
			checkFenberexView.versionLocation=_globalTriggerView.versionLocation;
			checkFenberexView.priorVersionLocation=_globalTriggerView.priorVersionLocation;
			_baseConfig.startChecking();
			//The channel on screen is cached by channelRunnable
			int onScreenId = _globalChannelList.Channels.get(_globalChannelList.CurrentChannel).channelId;
			_baseConfig.checkedChannel(onScreenId);
			for (int checkChannel=0 ; checkChannel < numberOfChannels ; checkChannel++ ) {
				
				ChannelItem checkCh = _globalChannelList.Channels.get(checkChannel);
				// Only channels that addThisChannel accepts are fetched.
				if ((checkCh.channelId != onScreenId) && (_baseConfig.addThisChannel(checkCh.channelId))) {
					//Load the channel from a cold start

					//////////////////////////////////////////////////////////////////////
					//Load First Tracking file
					File localFile = new File(_globalTriggerView.versionLocation,checkCh.fenberexFile);
					Log.d("channelRunnable","Configuration File : "+localFile.getAbsolutePath());
					if ( keepLoading ) {
						
						// Unlike channelRunnable, this pass always downloads, and it never checks
						// the bundled list or an offline cache.
						keepLoading = FenberexAssetManager.downloadFileCDN(thisActivity,_baseConfig,checkCh.fenberexFile,checkCh.fenberexFileCDN,localFile);
					}
					//Load First Tracking file details
					if (keepLoading ) {
						keepLoading = FenberexAssetManager.LocalLoadFenberex(_baseConfig, checkFenberexView, localFile);
					}
	
					//Load Tracking file
					localFile = new File(checkFenberexView.versionLocation,checkFenberexView.trackingFile);
					Log.d("channelRunnable","Tracking File: "+checkFenberexView.trackingFile);
					if (keepLoading ) {
						keepLoading = FenberexAssetManager.downloadFileCDN(thisActivity,_baseConfig,checkFenberexView.trackingFile,checkFenberexView.trackingFileCDN,localFile);
					}
					if (keepLoading ) {
						Hashtable<Integer,Fenberex> currentTriggars = checkFenberexView.getFenberexHash();
						if (currentTriggars == null) {
							keepLoading = false;
						} else {
						// Sort out each disposition
						Enumeration<Integer> fenberexEnum = currentTriggars.keys();
						while(fenberexEnum.hasMoreElements() && keepLoading ) {
							Fenberex fenberex = currentTriggars.get(fenberexEnum.nextElement());
							Log.d("channelRunnable","Fenberex Element :"+fenberex.fenberexImage);
							//Stash Fenberex Files
							File localFile1 = new File(checkFenberexView.versionLocation,fenberex.fenberexImage);
							if (keepLoading && !localFile1.exists()) {
								Log.d("channelRunnable","Fenberex PriorVersion :"+checkFenberexView.priorVersionLocation);
								boolean copied = false;
								if (checkFenberexView.priorVersionLocation!=null) {
									//Use Prior Version if Avalible
									File existingFenberex =  new File(checkFenberexView.priorVersionLocation,fenberex.fenberexImage);
									if (existingFenberex.exists()) {
										//Copy Local File
										copied = FenberexAssetManager.copyFile(existingFenberex, localFile1);
									}
								}
								// An image that was not copied from the prior version folder is
								// always downloaded here.
								if (!copied) {
									Log.d("channelRunnable","Downloading File");
									keepLoading = FenberexAssetManager.downloadFileCDN(thisActivity,_baseConfig,fenberex.fenberexImage,fenberex.fenberexImageCDN,localFile1);
								}
							} else {
								keepLoading = true;
							}
	
							//Stash Overlay Files
							File localFile2 = new File(checkFenberexView.assetLocation,fenberex.overlayLocal);
							//Find Online File
							if (keepLoading) {
								keepLoading = FenberexAssetManager.downloadFileCDN(thisActivity,_baseConfig,fenberex.overlayLocal,fenberex.overlayRemoteCDN,localFile2);
							}
							//Fix Zip File Extraction
							if (keepLoading) {
								if (fenberex.fenberexType==Fenberex.MODEL) {
									if (fenberex.overlayLocal.matches(".*\\.zip$")) {
										//Test to see if already unzipped
										String fileWithoutExt = fenberex.overlayLocal.substring(0,fenberex.overlayLocal.indexOf("."));
										boolean found = false;
										File assetDir = new File(checkFenberexView.assetLocation);
										String [] listFiles = assetDir.list(new ModelFilter());
										for (String filename:listFiles) {
											if (filename.contains(fileWithoutExt)) {
												fenberex.overlayLocal = filename;
												found = true;
												break;
											}
										}
										if (!found) {										
											Zipper zp = new Zipper(fenberex.overlayLocal,checkFenberexView.assetLocation);
											fenberex.overlayLocal = zp.unzipModel();
											if ((fenberex.overlayLocal!=null) && (fenberex.overlayLocal.length()==0) ) {
												//Failed to unzip
												keepLoading=false;
											}
										}
									}
								}
							}
	
							// Marks reach the stored cache only through commitCheckedChannels
							// below, which runs only if every channel succeeded.
							if (keepLoading) {
								_baseConfig.checkedChannel(checkCh.channelId);
							}
						}
						}
					}
				}
			}
			if (keepLoading) {
				_baseConfig.commitCheckedChannels();
			}
		}
	};
	////////////////////////////////////////////////////////////////////////////
	//Receivers
    /**
     * This broadcast listener receives progress update message that are used to update the progress
     * bars on the startup screen
     */
	private BroadcastReceiver ProgressBarReciever = new BroadcastReceiver() {
		
		// LocalBroadcastManager delivers on the main thread. PROGRESSBAR selects the action.
		// UPDATE and RESET actions step or resize the main bar or the per-file bar, with MAXVAL as
		// the new max. UPDATEMESSAGE sets the loading text and an optional max from COUNT.
		// DOWNLOADMESSAGE shows the download panel and restarts its bar. DOWNLOADHIDE hides the
		// panel and unfreezes tracking.
		@Override
		public void onReceive(Context context, Intent intent) {
	        // Extract data included in the Intent
	        Bundle extras = intent.getExtras();  
	        String action = extras.getString("PROGRESSBAR");
	        if ( action !=null ) {
	        	if (action.equals("UPDATEFILEPROGRESS")) {
	        		thisActivity.runOnUiThread(new Runnable() {
						public void run() {
							theFileProgressBar.incrementProgressBy(1);
						}
					});
		        }
	        	if (action.equals("UPDATEPROGRESS")) {
	        		thisActivity.runOnUiThread(new Runnable() {
						public void run() {
				        	theProgressBar.incrementProgressBy(1);
						}
					});
		        }
	        	if (action.equals("RESETPROGRESS")) {
	        		// RESET messages size the bar from MAXVAL before zeroing it.
	        		int messageVal = extras.getInt("MAXVAL");
	        		theProgressBar.setMax(messageVal);
	        		thisActivity.runOnUiThread(new Runnable() {
						public void run() {
				        	theProgressBar.setProgress(0);
						}
					});
		        }
	        	if (action.equals("RESETFILEPROGRESS")) {
	        		int messageVal = extras.getInt("MAXVAL");
	        		theFileProgressBar.setMax(messageVal);
	        		theFileProgressBar.setVisibility(View.VISIBLE);
	        		thisActivity.runOnUiThread(new Runnable() {
						public void run() {
				        	theFileProgressBar.setProgress(0);
						}
					});
		        }
	        	if (action.equals("HIDEFILEPROGRESS")) {
	        		thisActivity.runOnUiThread(new Runnable() {
						public void run() {
				        	theFileProgressBar.setVisibility(View.GONE);
						}
					});
		        }
	        	if (action.equals("UPDATEMESSAGE") ) {
	        		String messageStr = extras.getString("MESSAGESTR");
	        		if (messageStr!=null && messageStr!="") {
	        			progressTextView.setText(extras.getString("MESSAGESTR"));
	        		}
	        		// Bundle.getInt returns 0 when COUNT is absent, so a message without a count
	        		// keeps the current max.
	        		int messageVal = 0;
	        		//catch if does not contiain a count
 	        		try {
	        			 messageVal = extras.getInt("COUNT");
	        		} catch (Exception e) {
	            		//Discard Value
	        		}
				    if (messageVal > 0) {
				    	theProgressBar.setMax(messageVal);
				    }
	        	}
	        	if (action.equals("DOWNLOADMESSAGE") ) {
	        		String messageStr = extras.getString("MESSAGESTR");
	        		if (messageStr!=null && messageStr!="") {
	        			DownloadProgressLayout.setVisibility(View.VISIBLE);
	        			downloadTextView.setText(extras.getString("MESSAGESTR"));
	        		}
	        		int messageVal = 0;
	        		//catch if does not contiain a count
 	        		try {
	        			 messageVal = extras.getInt("COUNT");
	        		} catch (Exception e) {
	            		//Discard Value
	        		}
				    if (messageVal > 0) {
				    	downloadProgressBar.setMax(messageVal);
				    }
				    // The download bar restarts at zero for each file; its max is the size in
				    // kilobytes sent by the download task.
				    downloadProgressBar.setProgress(0);
	        	}
	        	if (action.equals("DOWNLOADHIDE")) {
	        		DownloadProgressLayout.setVisibility(View.GONE);
	        		// In QR mode the QR overlay returns once the download panel hides.
	        		if (_globalTriggerView.type == FenberexView.QRCODE) {
	        			QRCodeUIView.setVisibility(View.VISIBLE);
	        		}
					// Tracking resumes whether the download finished, failed or was cancelled,
					// ending the freeze set when the URL was opened.
					mMobileSDK.setFreezeTracking(false);
	        	}
	        }
		}
	};
	

	
    /**
     * This receiver marks the AR engine as loaded and brings the GUI to the front
     */
	private BroadcastReceiver AREngineReceiver = new BroadcastReceiver() {
		
		// Only UNIFYLOADED, sent at the end of loadUnifeyeContents, has an effect. It lets the
		// rotor finish its minimum and raises the GUI layer over the camera surface. Other
		// messages, such as the "Done" sent by onRestart, are only logged.
		@Override
		public void onReceive(Context context, Intent intent) {
	        // Extract data included in the Intent
	        Bundle extras = intent.getExtras();
	        String action = extras.getString("MESSAGE");
	        if ( (action!=null) &&  action.equals("UNIFYLOADED") ){
	        	engineLoaded = true;
	        	thisActivity.runOnUiThread(new Runnable() {
					public void run() {
			        	mGUIView.bringToFront();
			        	// requestTransparentRegion lets the camera surface show through the button
			        	// bar's parent layer.
			        	ButtonBarLayout.getParent().requestTransparentRegion(mUnifeyeSurfaceView);    	
			        	mGUIView.invalidate();
					}
				});
	        }
	        Log.d("ArEngineReceiver", "Loading Screen Hide");
		}
	};
	
    /**
     * This broadcast listener handles the core logic of the app and determines what the
     * next step will be as the startup proceeds
     */
	private BroadcastReceiver AssetLoadingReceiver = new BroadcastReceiver() {
		
		// Picks the next startup step from the MESSAGE of "AllAssetsLoaded". Core success sets up
		// the channel bar and starts runChannelLoad. Offline, version and failure codes show a
		// non-cancellable dialog whose buttons change BaseConfig and rerun runStartup.
		// TRACKINGCOMPLETE queues loadUnifeyeContents on the AR surface.
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("AssetLoadingReceiver", "Entered");
	        // Extract data included in the Intent
	        Bundle extras = intent.getExtras();  
	        String action = extras.getString("MESSAGE");
	        if ( action !=null ){
		       	if (action.equals("CORECOMPLETE") || action.equals("CORECOMPLETEMISSINGCH")) {
		       		Log.d("AssetLoadingReceiver", action);
			      	//if not multi channel, hide channel button.
		        	if (!multiChannel) {
		        		// A single channel hides the channel button, and also hides the title
		        		// unless offline mode is on. Otherwise the bar shows the current channel's
		        		// title, name and image.
		        		thisActivity.channelButton.setVisibility(View.GONE);
		        		if ( !_baseConfig.OfflineMode ) {
		        			thisActivity.channelDisplayTitle.setVisibility(View.GONE);
		        		}
		        	} else {
	    				// DisplayChannel is set to the current channel, so Previous and Next in
	    				// the selector start from it.
	    				thisActivity.channelDisplayTitle.setText(_globalChannelList.Channels.get(_globalChannelList.CurrentChannel).channelTitle);
	    		        if (_globalTriggerView.firstTime) {
	    		        	if (channelNameTextView!=null) {
	    		        		channelNameTextView.setText(R.string.experienceTitle);
	    		        	}
	    		        } else {
	    		        	if (channelNameTextView!=null) {
	    		        		channelNameTextView.setText(_globalChannelList.Channels.get(_globalChannelList.CurrentChannel).channelName);
	    		        	}
	    			    }
		        		thisActivity.channelImageSelect.setImageURI(Uri.parse(assetFolder.getAbsolutePath()+"/"+_globalChannelList.Channels.get(_globalChannelList.CurrentChannel).channelImage));
		        		_globalChannelList.DisplayChannel=_globalChannelList.CurrentChannel;
		        	}
		        	//Hide QR Code Button when offline
		        	if (_baseConfig.offline) {
		        		thisActivity.qrCodeButton.setVisibility(View.INVISIBLE);
		        	}else {
		        		thisActivity.qrCodeButton.setVisibility(View.VISIBLE);
		        	}
		    		if (action.equals("CORECOMPLETEMISSINGCH")){
		    			Log.d("AssetLoadingReceiver", action);
		    			AlertDialog ad = new AlertDialog.Builder(thisActivity).create();  
		    			ad.setIcon(R.drawable.icon);
		    			ad.setTitle(R.string.lastChannelMissingTitle);            	
		    			ad.setCancelable(false);
		    			ad.setMessage(getString(R.string.lastChannelMissing));      	
		    			ad.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    				//Dismiss Dialog
		    				dialog.dismiss();
		    				return;
		    				}
		    			}); 	
		    			ad.show();
		    		}
		    		// The channel load starts without waiting for the missing-channel dialog to
		    		// close.
		    		thisActivity.runChannelLoad();
		    		//Check if any channels need updating
		    		if (_baseConfig.online) {
		    			// A version change since the channels were cached starts a background
		    			// refresh of all other channels for offline use.
		    			if (_baseConfig.cachedChannels) {
		    				if (!_baseConfig.OfflineVersion.equals(_baseConfig.Version)) {
		    					//Version updated
			    				//Check other channels in another thread
		    					thisActivity.runChannelCheck();					
		    				}
		    			}				
		    		}
		       	}
	        	
	        	// A stale cache leaves offline mode when OK is pressed and starts again online.
	        	if (action.equals("OFFLINESTALEACTION")) {
		    		Log.d("AssetLoadingReceiver", "OFFLINESTALE");
		    		AlertDialog ad = new AlertDialog.Builder(thisActivity).create();  
		    		ad.setIcon(R.drawable.icon);
		    		ad.setTitle(R.string.offlineModeStaleTitle);
		    		ad.setCancelable(false);
		    		ad.setMessage(extras.getString("MESSAGESTR"));
		    		ad.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    				//Dismiss Dialog
		    				_baseConfig.cancelOffline();
		    				thisActivity.runStartup();
		    				dialog.dismiss();
		    				return;
		    			}
		    		}); 	
		    		ad.show();
	        	}
	        	// No usable channels offline: OK cancels offline mode and reruns startup online.
	        	if (action.equals("OFFLINEMODENOCHANNELS")) {
		    		Log.d("AssetLoadingReceiver", "OFFLINEMODENOCHANNELS");
		    		AlertDialog ad = new AlertDialog.Builder(thisActivity).create();  
		    		ad.setIcon(R.drawable.icon);
		    		ad.setTitle(R.string.offlineModeNoChannelsTitle);            	
		    		ad.setCancelable(false);
		    		ad.setMessage(thisActivity.getString(R.string.offlineModeNoChannels));      	
		    		ad.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    				Log.d("No Channels cached", "Clicked OK");
		    				//Dismiss Dialog
		    				_baseConfig.cancelOffline();
		    				Log.d("No Channels cached", "cancel offline");
		    				thisActivity.runStartup();
		    				Log.d("No Channels cached", "StartUp");
		    				dialog.dismiss();
		    				return;
		    			}
		    		}); 	
		    		ad.show();
	        	}
	        	// Both buttons rerun startup; only the first switches BaseConfig to offline before
	        	// doing so.
	        	if (action.equals("OFFLINEOFFEROFFLINEACTION")) {
		    		Log.d("AssetLoadingReceiver", "OFFLINEMODEOFFEROFFLINE");
		    		AlertDialog ad = new AlertDialog.Builder(thisActivity).create();  
		    		ad.setIcon(R.drawable.icon);
		    		ad.setTitle(R.string.offlineModeOfferOfflineTitle);            	
		    		ad.setCancelable(false);
		    		ad.setMessage(thisActivity.getString(R.string.offlineModeOfferOffline));
		    		ad.setButton(AlertDialog.BUTTON_POSITIVE, thisActivity.getString(R.string.offlineModeGoOfflineButton), new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    				//Dismiss Dialog
		    				_baseConfig.setOffline();
		    				thisActivity.runStartup();
		    				dialog.dismiss();
		    				return;
		    			}
		    		});
		            ad.setButton(AlertDialog.BUTTON_NEGATIVE, thisActivity.getString(R.string.offlineModeIgnoreButton), new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    				//Dismiss Dialog
		    				thisActivity.runStartup();
		    				dialog.dismiss();
		    			}
		            });
		            ad.show();
	        	}
	        	// Go Online cancels offline mode. Ignore keeps offline mode and copies the cached
	        	// version into Version before rerunning startup.
	        	if (action.equals("OFFLINENEWVERSIONACTION")) {
		    		Log.d("AssetLoadingReceiver", "OFFLINENEWVERSION");
		    		AlertDialog ad = new AlertDialog.Builder(thisActivity).create();  
		    		ad.setIcon(R.drawable.icon);
		    		ad.setTitle(R.string.offlineNewVersion);
		    		ad.setCancelable(false);
		    		ad.setMessage(extras.getString("MESSAGESTR"));      	
		    		ad.setButton(AlertDialog.BUTTON_POSITIVE, "Go Online", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    				//Dismiss Dialog
		    				_baseConfig.cancelOffline();
		    				thisActivity.runStartup();
		    				dialog.dismiss();
		    			}
		    		}); 
		    		ad.setButton(AlertDialog.BUTTON_NEGATIVE, "Ignore", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    				//Dismiss Dialog
		    				_baseConfig.OfflineMode=true;
		    				_baseConfig.Version=_baseConfig.OfflineVersion;
		    				thisActivity.runStartup();
		    				dialog.dismiss();
		    			}
		    		}); 
		    		ad.show();
	        	}

		       	// On OK, offline mode is cancelled if it was set and startup reruns, so a failed
		       	// load is retried online.
		       	if (action.equals("TRACKINGFAILED")) {
		       		Log.d("AssetLoadingReceiver", "TRACKINGFAILED");
		    		AlertDialog ad = new AlertDialog.Builder(thisActivity).create();  
		    		ad.setIcon(R.drawable.icon);
		    		ad.setTitle(R.string.startingErrorTitle);
		    		ad.setCancelable(false);
			        ad.setMessage(extras.getString("MESSAGESTR"));		    		
			        ad.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    				//Dismiss Dialog
		    				if (_baseConfig.OfflineMode) {
		    					_baseConfig.cancelOffline();
		    				}
		    				thisActivity.runStartup();
		    				dialog.dismiss();
		    			}
		    		}); 
		    		ad.show();
		       	}

	        	// The new-version dialog has only a store button and cannot be cancelled. The
	        	// market URI is tried first, and the web store page is used when no app handles
	        	// that URI.
	        	if (action.equals("NEWVERSION")) {
		    		Log.d("AssetLoadingReceiver", "NEWVERSION");
		    		AlertDialog ad = new AlertDialog.Builder(thisActivity).create();  
		    		ad.setTitle(R.string.newVersionTitle);
		    		ad.setIcon(R.drawable.icon);
		    		ad.setCancelable(false);
			        ad.setMessage(extras.getString("MESSAGESTR"));		    		
			        ad.setButton(AlertDialog.BUTTON_POSITIVE, thisActivity.getString(R.string.noDefaultIntentActionDownload), new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
							try {
							    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+thisActivity.getApplicationContext().getPackageName())));
							} catch (ActivityNotFoundException anfe) {
							    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+thisActivity.getApplicationContext().getPackageName())));
							}
		    			}
		    		});
		    		ad.show();
	        	}

		       	// allLoaded lets the rotor's next TIMEDCOMPLETE clear the loading screen. Geometry
		       	// must be built on the AR surface's own queue, so the load is queued rather than
		       	// run here.
		       	if (action.equals("TRACKINGCOMPLETE")) {
		       		Log.d("AssetLoadingReceiver", "TRACKINGCOMPLETE");
		       		allLoaded = true;
		        	mUnifeyeSurfaceView.queueEvent(new Runnable()
		    		{
		    			@Override
		    			public void run()
		    			{
		    				loadUnifeyeContents(); 
		    			}
		    		});       		
		       	}
	        }
			Log.d("AssetLoadingReceiver", "Leaving");
		}
	};

    /**
     * This broadcast receiver handles the ad banner.
     */
	private BroadcastReceiver AdRotorReciver = new BroadcastReceiver() {
		
		// TIMED reposts the rotor after DisplayTime seconds; for example, 5 gives 5000 ms.
		// TIMEDCOMPLETE keeps cycling until allLoaded is true. It then fades the focus hint and
		// the offline notice (showing the stale warning if one was set), stops the rotor and hides
		// the loading screen.
		@Override
		public void onReceive(Context context, Intent intent) {
	        // Extract data included in the Intent
	        Bundle extras = intent.getExtras();  
	        String action = extras.getString("MESSAGE");
	        if ( action !=null ){
		       	if (action.equals("TIMED")) {
		       		// DisplayTime is in seconds and postDelayed takes milliseconds, hence the
		       		// factor of 1000.
		       		adRotorHandler.postDelayed(adRotorRunable,adRotorList.DisplayTime*1000);
		       	}
	        	if (action.equals("TIMEDCOMPLETE")) {
	       			if (!allLoaded) {
	           			adRotorHandler.postDelayed(adRotorRunable,adRotorList.DisplayTime*1000);					       				
	        		} else {
	    				autoFocusMsg.startAnimation(fadeOut);	        			
	    				if (_baseConfig.OfflineMode) {
	    					if ( _baseConfig.showStaleMsg ) {
	    						offlineMsg.setText(_baseConfig.staleMsg);
	    					}
	    					offlineMsg.startAnimation(fadeOut);
	    				} else {
	    					offlineMsg.setVisibility(View.GONE);
	    				}
	    				adRotorList.running=false;
	    				Log.d("AdRotor","Unblanking");
	    				//Hide the loading screen
	    				blankDisplay(true);
	        		}
	        	}
	        }
		}
	};

    /**
     * This broadcast receiver is used to launch new activities etc. that are required handle
     * URL calls.
     */
	private BroadcastReceiver launchURLAction = new BroadcastReceiver() {
		
		// Opens a URL sent by a touch action, a movie end action, a QR code or the web client.
		// MimeAction classifies it. A file meant for another app is started directly when
		// streamable, downloaded first otherwise, or leads to a store offer when no app can view
		// it. Everything else loads in the in-app WebView, which ViewFlip brings over the camera.
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("launchURLAction", "Entered");
			//Freeze Video
			mMobileSDK.pauseAllMovieTextures();
			//Hide QR Code UI
			QRCodeUIView.setVisibility(View.GONE);
	        //Check Bundle
			Bundle extras = intent.getExtras();
	        // A broadcast without extras is ignored once movies are paused and the QR overlay is
	        // hidden.
	        if ( extras != null){
				String _URLStr = extras.getString("URL");
				Log.d("launchURLAction", "URL: "+_URLStr);
				//Decide what to do with this 
				MimeAction ma = new MimeAction(_URLStr);
				// Files for another app take this branch; browser pages take the WebView branch
				// below.
				if ( !ma.useBrowser ) {
					try {
						// A malformed URL leaves downloadURL null, and the download task then
						// skips all work.
						downloadURL = new URL(_URLStr);
					} catch (IOException e) {
						downloadURL = null;
					}
					//Hand the file to a viewing app, downloading it first if needed
					Intent broadCast = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(_URLStr));
					// Downloadable types point the viewer at a path under the download folder,
					// named by MimeAction's file; other types use MimeAction's own URI.
					if (ma.downloadable) {
						broadCast.setDataAndType(Uri.parse("file://sdcard/download/"+ma.file),ma.mimeType);
					} else {
						broadCast.setDataAndType(ma.uri, ma.mimeType);
					}
					
					// isCallable checks that an app can handle this data and MIME type before
					// anything is started or downloaded.
					if ( isCallable(broadCast)) {
						if (ma.streamable) {
							startActivity(broadCast);
						} else {
							downloadURLThenStart(broadCast);
						}
					} else {
						//No default application - offer to go to play store with appropriate app
						AlertDialog.Builder adb=new AlertDialog.Builder(thisActivity); 
						// With no viewer app, the user can go to the store, which unfreezes
						// tracking and looks up an app for this file type, or choose later, which
						// also unfreezes tracking.
						adb.setCancelable(false);
						adb.setTitle(R.string.noDefaultIntentTitle);
						adb.setIcon(R.drawable.playstore);
						adb.setMessage(getString(R.string.noDefaultIntent));
						adb.setPositiveButton(getString(R.string.noDefaultIntentActionDownload), new DialogInterface.OnClickListener()  {
							public void onClick(DialogInterface dialog, int id) {
								//Freeze Frame Off
								mMobileSDK.setFreezeTracking(false);
								// visitStore reads downloadURL, which was set from this URL above.
								visitStore();
							}
						});		
						adb.setNegativeButton(getString(R.string.noDefaultIntentActionLater), new DialogInterface.OnClickListener()  {
							public void onClick(DialogInterface dialog, int id) {
								//Freeze Frame Off
								mMobileSDK.setFreezeTracking(false);
								dialog.cancel();
							}
						});
						AlertDialog alertDialog=adb.create();
						alertDialog.show();
					}
				} else {
					//Web View Action
				    ViewFlip.setInAnimation(thisActivity, R.anim.none);
				    ViewFlip.setOutAnimation(thisActivity, R.anim.none);
				    // The flipper advances with no animation to show the web layer over the camera
				    // view, and movies pause while it is shown.
				    ViewFlip.showNext();
				    
				    WebViewLayout.getParent().requestTransparentRegion(mUnifeyeSurfaceView);
				    mMobileSDK.pauseAllMovieTextures();
				    WebViewLayout.setVisibility(View.VISIBLE);
				    HelpCloseBarLayout.setVisibility(View.VISIBLE);
				    FenberexWebViewLayout.setVisibility(View.VISIBLE);
				    FenberexWebView.setVisibility(View.VISIBLE);	
	
				    WebViewLayout.bringToFront();
				    HelpCloseBarLayout.bringToFront();
				    FenberexWebViewLayout.bringToFront();
				    FenberexWebView.bringToFront();
				    
				    FenberexWebView.getSettings().setJavaScriptEnabled(true);
				    FenberexWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
				    FenberexWebView.getSettings().setPluginsEnabled(true);
			        FenberexWebView.getSettings().setLoadWithOverviewMode(true);
			        FenberexWebView.getSettings().setAllowFileAccess(true);
			        FenberexWebView.getSettings().setGeolocationEnabled(true);
			        FenberexWebView.setWebChromeClient(new WebChromeClient());
			        FenberexWebView.setWebViewClient(new WebViewClient()
				    {

						// webViewPreviousState tracks the page flow, so onPageFinished dismisses
						// the loading dialog only after a start or an in-view redirect. A page
						// handed to an external browser is marked PAGE_LOADED, and its finish
						// event does not dismiss the dialog.
						private final int PAGE_NOTSTARTED=0;
						private final int PAGE_STARTED=1;
						private final int PAGE_REDIRECTED=2;
						private final int PAGE_LOADED=3;
						private int webViewPreviousState = PAGE_NOTSTARTED;
						// Created but not shown, so the first onPageStarted finds it not showing
						// and shows a new one.
						private ProgressDialog dialog = new ProgressDialog(thisActivity);
						
						public void onLoadResource(WebView view, String url) {
			        		//Hand Flash content over to the native browser
				        	if (url.contains("swf")) {
						 	Log.d("onLoadResorce", "Loading a nasty - leave it to native browser");
					        WebViewLayout.setVisibility(View.GONE);
					        if ( !url.startsWith("https://") && !url.startsWith("http://")){
					        	url = "http://" + url;
					        }
				            Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
				            startActivity(openUrlIntent); 
				        	}		 
			        	}
			
			        	// Any load error shows a dialog saying the URL is not live; its button
			        	// unfreezes tracking, and the web layer stays visible.
			        	@SuppressWarnings("deprecation")
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			        		Log.d("onReceivedError","Failing On:"+failingUrl);
			                AlertDialog.Builder adb=new AlertDialog.Builder(thisActivity); 
			                adb.setCancelable(false);
			                adb.setTitle(R.string.urlNotLiveTitle);
			                adb.setIcon(R.drawable.icon);
			                adb.setMessage(getString(R.string.urlNotLive));
			                adb.setPositiveButton(getString(R.string.noDefaultIntentActionLater), new DialogInterface.OnClickListener()  {
			                	public void onClick(DialogInterface dialog, int id) {
			                		//Freeze Frame Off
			        				mMobileSDK.setFreezeTracking(false);
			                		dialog.cancel();
			                	}
			                });		
			                AlertDialog alertDialog=adb.create();
			                alertDialog.show();
						}

			            // Returning true stops the WebView from loading a URL that MimeAction says
			            // needs another app; that URL is sent to launchURLAction instead. Browser
			            // URLs are loaded in this view, and the state becomes PAGE_REDIRECTED.
			            @Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
			            	Log.d("LaunchURL","SHOULD OVERRIDE");
			            	MimeAction mma = new MimeAction(url);
			            	if ( !mma.useBrowser ) {
			            		Log.d("LaunchURL","SHOULD OVERRIDE - Download BETTER");
			            		//Download it first
			            		try {
									downloadURL = new URL(url);
				    				Intent intent = new Intent("LaunchURLAction");
				    				intent.putExtra("URL", url);
				    				LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);				
								} catch (IOException e) {
								}
			            	} else {
			            		Log.d("LaunchURL","SHOULD OVERRIDE - USE BROWSER");
			            		webViewPreviousState = PAGE_REDIRECTED;
			            		view.loadUrl(url);
			            	}
			            	return !mma.useBrowser;
						}
			            // A download found when a page starts hides the web layer, stops the load
			            // and is resent to launchURLAction, while URLs marked for the external
			            // browser go to an outside app. A loading dialog appears for every started
			            // page unless one is already showing.
			            @SuppressLint("NewApi")
						@Override
			            public void onPageStarted(WebView view, String url, Bitmap favicon) {
			            	Log.d("LaunchURL","PAGE STARTED - URL:"+url);
			            	MimeAction mma = new MimeAction(url);
			            	if ( mma.useBrowser ) {
			            		Log.d("LaunchURL","PAGE STARTED - USE BROWSER :"+url);
			                	if (webViewPreviousState==PAGE_NOTSTARTED) {
			                		webViewPreviousState=PAGE_STARTED;
			                	}
			            		if (mma.useExtBrowser) {
				            		webViewPreviousState=PAGE_LOADED;
				            		Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
				                	startActivity(openUrlIntent); 
				                	view.stopLoading();
			            		}
			            	} else {
			            		webViewPreviousState=PAGE_STARTED;
			            		Log.d("LaunchURL","PAGE STARTED - DOWNLOAD");
			            		WebViewLayout.setVisibility(View.GONE);
			            		try {
			            			downloadURL = new URL(url);
			            			view.stopLoading();
				    				Intent intent = new Intent("LaunchURLAction");
				    				intent.putExtra("URL", url);
				    				LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);				
								} catch (IOException e) {
								}
			            	}
			    			// The dialog is cancellable, and its cancel listener does nothing
			    			// beyond closing it.
			    			if (dialog == null || !dialog.isShowing()){
			    				dialog = ProgressDialog.show(thisActivity,"","Loading...", true, true, //Set CancelableFlag to True
			    							new DialogInterface.OnCancelListener() {
			    								
			    								@Override
			    								public void onCancel(DialogInterface dialog) {
			    								}
			    							});
			    			}
			            }
			            
			            @Override
			            public void onPageFinished(WebView view, String url) {
			            	Log.d("LaunchURL","PAGE FINISHED - FINISHED");
			            	// A dismissed dialog is set to null, so the next page start shows a
			            	// fresh one.
			            	if (	(webViewPreviousState==PAGE_STARTED) ||
			            			(webViewPreviousState==PAGE_REDIRECTED) ){
			                	if (dialog!=null) {
			                		dialog.dismiss();
			                		dialog=null;
			                	}
			                }
			            }
				    });
			        // The page is loaded after the client is set, so the client sees every
			        // callback of this load.
			        FenberexWebView.clearView();
	
					FenberexWebView.loadUrl(_URLStr);
	  			    FenberexWebView.invalidate();
					
					Log.d("launchURLAction", "Leaving");
				    mGUIView.invalidate();
				    WebViewLayout.postInvalidate();
				    FenberexWebViewLayout.postInvalidate();
				    HelpCloseBarLayout.postInvalidate();
				    FenberexWebView.bringToFront();
				    WebViewLayout.requestFocus();
				    HelpCloseBarLayout.bringToFront();
				    HelpCloseBarLayout.requestFocus();
				    WebViewLayout.bringToFront();
				}
	        }
		}
	};
	/**
	 * qrcodeOn and channelModeOn mirror the QR and channel-selector toggles. qrcodeOnWhileHelpOn
	 * remembers that opening help or settings turned QR mode off, so closing those screens turns
	 * it back on.
	 */
	private boolean qrcodeOn = false;
	private boolean channelModeOn = false;
	private boolean qrcodeOnWhileHelpOn = false;
	
	////////////////////////////////////////////////////////////////////////////
	//Overrides
    @Override
    protected int getGUILayout()
    {
        return R.layout.triggarview;
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		// Receivers are registered here, before onStart launches runStartup, so no loader
		// broadcast is sent while nothing listens; onDestroy removes the same five.
		setContentView(R.layout.triggarview);
		//Set up Internal Messaging
		LocalBroadcastManager.getInstance(this).registerReceiver(AREngineReceiver, new IntentFilter("AREngineReceiver"));
	    LocalBroadcastManager.getInstance(this).registerReceiver(AssetLoadingReceiver, new IntentFilter("AllAssetsLoaded"));
	    LocalBroadcastManager.getInstance(this).registerReceiver(launchURLAction, new IntentFilter("LaunchURLAction"));
	    LocalBroadcastManager.getInstance(this).registerReceiver(AdRotorReciver, new IntentFilter("AdRotorReciver"));
	    LocalBroadcastManager.getInstance(this).registerReceiver(ProgressBarReciever, new IntentFilter("ProgressBarReciever"));
	      
        //Initialise Handlers
        if (mMobileSDKCallbackHandler == null)
           mMobileSDKCallbackHandler = new MobileSDKCallbackHandler();

        // These handlers are bound to the main thread's looper because onCreate runs there.
        adRotorHandler = new Handler();
        coreDataHandler = new Handler();
        channelHandler = new Handler();
        //Initialise Globals
        _globalTriggerView = new FenberexView();
        // Fresh globals replace any left over from an earlier instance, because they are static
        // fields of the application template.
        _globalChannelList = new ChannelList();
        adRotorList = new AdRotorList();
        _globalAdRotorList = adRotorList;
        
    }
    
    /**
     * Each call starts a new thread running loadCoreDataRunnable. Dialog buttons in
     * AssetLoadingReceiver and the settings close buttons call it to start over.
     */
    protected void runStartup() {
    	Thread loadingThread = new Thread(loadCoreDataRunnable);
   		loadingThread.start();
    }
    
    /**
     * The loading screen is brought forward on the calling thread before the worker starts, so
     * this must be called on the main thread, as every caller here does.
     */
    protected void runChannelLoad() {
    	Thread loadingThread = new Thread(channelRunnable);
        LoadingScreenLayout.setVisibility(View.VISIBLE);
        progressTextView.setVisibility(View.VISIBLE);
        theProgressBar.setVisibility(View.VISIBLE);
        adRotorImageView.setVisibility(View.VISIBLE);
        LoadingScreenLayout.bringToFront();
        LoadingScreenLayout.invalidate();
        LoadingScreenLayout.requestFocus();
   		loadingThread.start();
    }
    
    /**
     * Runs channelCheckRunnable on its own thread, alongside the channel load.
     */
    protected void runChannelCheck() {
    	Thread checkThread = new Thread(channelCheckRunnable);
    	checkThread.start();
    }
    
    /**
     * This method will download a URL and then run an activity that handles this media
     * @param intentToStart - Intent to use to activate
     * 
     */
    private void downloadURL (Intent intentToStart) {		  
			
	    	// Downloads downloadURL into the external cache folder on a worker thread, then opens
	    	// the file with the app chosen by its MIME type. The intent passed in is only checked
	    	// for null; a new ACTION_VIEW intent on the local file is what gets started. Progress
	    	// goes to ProgressBarReciever, and once downloadURL is non-null, DOWNLOADHIDE is sent
	    	// on every exit.
	    	class OneShotTask implements Runnable {
    	        Intent startIntent;
    	        OneShotTask(Intent intent) { 
    	        	startIntent = intent; 
    	        	}
    	        @Override
				public void run() {
	        		// Clears any earlier cancel so the copy loop can run; the cancel button can
	        		// set it again at any time.
	        		cancelDownload=false;
		        	if (downloadURL!=null) {
		        		Log.d("downloadURL", "Starting Download");
		        		try {
			        		//Get location of download cache folder
		        			Log.d("downloadURL", "Download File URL: "+downloadURL.getFile());
		        			Log.d("downloadURL", "Download FULL URL: "+downloadURL.toString());
		        			File path = thisActivity.getExternalCacheDir();
		        			Log.d("downloadURL", "Download EXT to: "+path);
		        			// The cache path is recreated as a folder if it is missing or is a
		        			// plain file.
		        			if (!path.exists())
		        			{
		        				path.mkdirs();
		        			}
		        			else {
		        				if (!path.isDirectory()) {
		        					path.delete();
		        					path.mkdirs();
		        				}
		        			}
			        		// The saved name is the last path segment of the decoded URL: a URL
			        		// ending in /docs/My%20Guide.pdf is saved as My Guide.pdf. MimeAction
			        		// sees the decoded form.
			        		String fileName = URLDecoder.decode(downloadURL.toString(),"UTF-8");
			        		MimeAction ma = new MimeAction(fileName);
			        		fileName = fileName.substring(fileName.lastIndexOf('/')+1, fileName.length());
		        			File fileToGet = new File(path,fileName);
		        			Log.d("downloadURL", "Download File to: "+fileToGet.getAbsolutePath());
		
		    	         	HttpURLConnection connection=(HttpURLConnection) downloadURL.openConnection();
		    	        	connection.setRequestMethod("GET");
		    	        	connection.connect();
		    		         
		    		         // expect HTTP 200 OK, so we don't mistakenly save error report 
		    		         // instead of the file
		    		         int status = connection.getResponseCode();
		    		         Log.d("downloadURL", "Connection Status :"+status);
		
		    		         // A reply other than 200 ends with only the dialog: no file is
		    		         // written and nothing is opened.
		    		         if ( status != HttpURLConnection.HTTP_OK) {
		    		        	 thisActivity.runOnUiThread(new Runnable() {
		    							public void run() {
		    					    	AlertDialog ad = new AlertDialog.Builder(thisActivity).create();  
		    					    	ad.setIcon(R.drawable.icon);
		    					    	ad.setTitle(R.string.urlNotLiveTitle);            	
		    					    	ad.setCancelable(false);
		    					    	ad.setMessage(getString(R.string.urlNotLive)+downloadURL.getFile());      	
		    					    	ad.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
		    					    		public void onClick(DialogInterface dialog, int which) {
		    					    			//Dismiss Dialog
		    					    			dialog.dismiss();
		    					    		}
		    					    	}); 	
		    					    	ad.show();
		    							}
		    					});
		    		         } else {
		        	        	 //Checked File Details
		    		        	 boolean download=true;
		    		        	 long lengthOfFile = connection.getContentLength();
		    		        	 // A cached file with the same length as the reported content
		    		        	 // length is opened without downloading; a file of a different
		    		        	 // length is deleted and fetched again.
		    		        	 if (fileToGet.exists()) {
		    			        	 Log.d("DownloadURL","File Length :"+fileToGet.length());
		    			        	 Log.d("DownloadURL","Length to DL:"+lengthOfFile);
		     		        		 //Confirm Correct size & Delete
			    		        	 if (lengthOfFile!=fileToGet.length()) {
			    		        		 //Delete existing file
			    		        		 fileToGet.delete();
			    		        	 } else {
			    		        		 //Don't download this file
			    		        		 download=false;
			    		        	 }
		    		        	 }
		    		        	 
		    		        	 //Ensure Enough FreeSpace
		    		        	 long freeSpace = path.getFreeSpace();
		    		        	 // Low space cancels both the download and the open step, because
		    		        	 // cancelDownload is checked before the viewer starts. When the
		    		        	 // server sends no length, getContentLength returns -1 and this
		    		        	 // check never triggers.
		    		        	 if (freeSpace<lengthOfFile) {
		    		        		 //No Space Warning
		    		        		 cancelDownload=true;
		    		        		 download=false;
	    		    		        thisActivity.runOnUiThread(new Runnable() {
	    		    					public void run() {
	    		    						AlertDialog ad = new AlertDialog.Builder(thisActivity).create();  
    	    		    		        	ad.setIcon(R.drawable.icon);
    	    		    		        	ad.setTitle(R.string.noSpaceTitle);
    	    		    		        	ad.setCancelable(false);
    	    		    		            ad.setMessage(getString(R.string.noSpace));
    	    		        				ad.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
    	    		        					public void onClick(DialogInterface dialog, int which) {
    	    		        						dialog.dismiss();
    	    		        					}
    	    		        				});
    	    		    				ad.show();
	    		    					}
	    		    		        });
		    		        	 }
		    		        	 
		    		        	 if (download) {
    		    	        		 try (BufferedOutputStream gotFile = new BufferedOutputStream(new FileOutputStream(fileToGet));
    		    	        		 
    		    	        		      InputStream in=connection.getInputStream()) {
    		    	        	     byte []buffer=new byte[1024];
    		    	        		 int len1;
    		    	        		 //Size in Kb
    		    	        		 int loops = (int) (lengthOfFile/1024);
    		    	        		 // Sizes are counted in kilobytes. For example, 5,242,880
    		    	        		 // bytes gives 5120 KB, which is over 1024, so the label reads
    		    	        		 // 5.0Mb). The closing parenthesis pairs with the "(Size:" in
    		    	        		 // the message, and the same KB count becomes the bar's max.
    		    	        		 String sizeStr="";
    		    	        		 if (loops > (1024*1024*1024)) {
    		    	        			 sizeStr = String.format("%.1f", loops/(1024f*1024f*1024f))+"Tb)";
    		    	        		 }else {
        		    	        		 if (loops > (1024*1024)) {
        		    	        			 sizeStr = String.format("%.1f", loops/(1024f*1024f))+"Gb)";
        		    	        		 }else {
	        		    	        		 if (loops > 1024) {
	        		    	        			 sizeStr = String.format("%.1f", loops/1024f)+"Mb)";
	        		    	        		 } else {
	        		    	        			 sizeStr = String.valueOf(loops)+"Kb)";		        		    	        			 
	        		    	        		 }
        		    	        		 }
    		    	        		 }
    		    	        		 
    		        		    	 //Set Loading Message
    		        		    	Intent loadingIntent = new Intent("ProgressBarReciever");
    		        				loadingIntent.putExtra("PROGRESSBAR", "DOWNLOADMESSAGE");
    		        				loadingIntent.putExtra("MESSAGESTR", getString(R.string.downloadingPrefix)+": "+fileName+" (Size:"+sizeStr);
    		        				loadingIntent.putExtra("COUNT", loops);
    		        				LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(loadingIntent); 
    		    	        		    	        		 
    		    	        		 // Each read of up to 1024 bytes advances the bar by one step.
    		    	        		 // The loop ends at end of stream or when cancelDownload turns
    		    	        		 // true, and a cancelled file keeps its partial length, so the
    		    	        		 // next attempt sees a mismatch and fetches it again.
    		    	        		 while ((len1 = in.read(buffer)) > 0 && !cancelDownload) {
    		    	        		   gotFile.write(buffer,0,len1);
    		    	        		   gotFile.flush();
    		    	    		       	thisActivity.runOnUiThread(new Runnable() {
    		    	    					public void run() {
    		    	    						downloadProgressBar.incrementProgressBy(1);
    		    	    					}
    		    	    		     	});  
    		    	        		 }	    		    		        		 
    		    	        		 gotFile.flush();
		    	        			 gotFile.close();
		    	        			 }
		    	        		 }
		    		        	 
		    		        	 // survivePause is set before another app is opened, and onResume
		    		        	 // clears it when the user returns.
		    		        	 if (!cancelDownload) {
	    		        		 //Activate appropriate reply activity
			        		         if ( startIntent != null ) {
			        		        	 Log.d("downloadURL", "URI:"+Uri.fromFile(fileToGet)+":");
			        		        	 survivePause=true;
		     				        	// The local file's URI and the MIME type from the decoded
		     				        	// URL choose the viewer app.
		     				        	Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.fromFile(fileToGet));
		    				        	myIntent.setDataAndType(Uri.fromFile(fileToGet),ma.mimeType);
		    				        	thisActivity.startActivity(myIntent);
			        		         }
		    		        	 }
		    		         } // end else url not live    		        		
		        		} catch (Exception e) {
		        			// Any I/O or parse error shows a general download fault dialog.
		        			Log.d("FenberexAssetManager", "Exception :" + e.getMessage());
		        			thisActivity.runOnUiThread(new Runnable() {
								public void run() {
									AlertDialog ad = new AlertDialog.Builder(thisActivity).create();  
									ad.setIcon(R.drawable.icon);
									ad.setTitle(R.string.downloadFaultTitle);            	
									ad.setCancelable(false);
									ad.setMessage(getString(R.string.downloadFault));      	
									ad.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										//Dismiss Dialog
											dialog.dismiss();
										}
									}); 	
									ad.show();
								}
							});
		    	        } finally {
		    	        	//If Canceled Still Tell the Handler
	   		    		  Intent loadingIntent = new Intent("ProgressBarReciever");
	   		      		  // Sent even after an error or a cancel, so the panel hides and tracking
	   		      		  // unfreezes.
	   		      		  loadingIntent.putExtra("PROGRESSBAR", "DOWNLOADHIDE");
	   					  LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(loadingIntent);   		        	
		    	        }
		        	}
	   		     } // end one shot task	
			}

			// Every request starts its own thread.
			Thread t = new Thread(new OneShotTask(intentToStart));
			t.start();
	}    

	/**
	 * This method is used to determine if an Intent
	 * has a valid target that can be used.
	 */
	private boolean isCallable(Intent intent) {
	   // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which are the
	   // ones startActivity could pick for this intent.
	   List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
	   return list.size() > 0;
	}

    
	/**
	 * This method is used to download a URL and then
	 * start the downloaded file as it would if it were accessed
	 * directly.
	 */
	private void downloadURLThenStart(Intent intentToStart) {		  
			// Only delegates; the download task decides whether the file is opened.
			downloadURL(intentToStart);
	}
	
	/**
	 * This method is used to direct the user to an appropriate app store
	 * for the downloaded file type.
	 */
	private void visitStore() {
		// Store help is offered only for a valid, downloadable type; in any other case the method
		// does nothing.
		MimeAction ma = new MimeAction(downloadURL.toString());
		String actionStr=null;
		
		if (ma.isValid && ma.downloadable) {
			//File is downloadable and valid 
			TypedArray mimeTypes = getResources().obtainTypedArray(R.array.apps);
			// Each entry in R.array.apps holds match text and a store package id separated by |.
			// The first entry that contains the MIME type or the extension wins, and everything
			// after its first | is the id. When no entry matches, the store is searched by
			// extension.
			int len = mimeTypes.length();
			actionStr="";
			for (int index=0; index < len; index++) {
				String typeString = mimeTypes.getString(index);
				if ( typeString.contains(ma.mimeType) || typeString.contains(ma.extension)) {
					actionStr=typeString.substring(typeString.indexOf("|")+1, typeString.length());
					break;
				}
			}
			if (actionStr.length()>0) {
				//Access using market
				try {
				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+actionStr)));
				} catch (ActivityNotFoundException anfe) {
				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+actionStr)));
				}
			} else {
				//Search for something
				try {
				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q="+ma.extension)));
				} catch (ActivityNotFoundException anfe) {
				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/search?q="+ma.extension)));
				}
				
			}
		}
	}
    
	
	/**
	 * true hides the loading screen, the banner, the channel selector and the progress widgets;
	 * false shows them. The rotor receiver calls it with true once all assets are loaded.
	 */
	private void blankDisplay(Boolean blank) {
		int visibility=View.VISIBLE;
		Log.d("blankDisplay","Displaying");
		if ( blank ) {
			visibility = View.GONE;
		}
		adRotorImageView.setVisibility(visibility);
		LoadingScreenLayout.setVisibility(visibility);
		ChannelControlLayout.setVisibility(visibility);
	    theProgressBar.setVisibility(visibility);
	    progressTextView.setVisibility(visibility);
	}
	
	
	/**
	 * Binds the loading, progress, ad rotor, web, QR and download views and sets their initial
	 * visibility. It must run before runStartup, because the loader threads use these fields.
	 */
	private void startDisplay() {
        //Sort Out Progress Bar
        LoadingScreenLayout=(RelativeLayout)findViewById(R.id.LoadingScreenLayout);
        LoadingScreenLayout.setVisibility(View.VISIBLE);
        progressTextView=(TextView)findViewById(R.id.progressText);
        progressTextView.setTextColor(Color.parseColor("#00447b"));
        progressTextView.setVisibility(View.VISIBLE);
        progressTextView.setText(getString(R.string.connecting));
        theProgressBar=(ProgressBar)findViewById(R.id.progressBar1);
        theProgressBar.setVisibility(View.VISIBLE);
        
        theFileProgressBar=(ProgressBar)findViewById(R.id.progressBar2);
        theFileProgressBar.setVisibility(View.GONE);

       ChannelControlLayout = (RelativeLayout)findViewById(R.id.ChannelControlContainer);
       ChannelControlLayout.setVisibility(View.GONE);
       
       ChannelControlButtonLayout = (RelativeLayout)findViewById(R.id.ChannelControlButtonLayout);
       ChannelControlButtonLayout.setVisibility(View.GONE);
       
       //Setup Ad Rotor 
       adRotorImageView = (ImageView)findViewById(R.id.adRotorView);
       adRotorImageView.setVisibility(View.GONE);
       //Web View Layout
       WebViewLayout = (RelativeLayout)findViewById(R.id.WebScreenLayout);
       WebViewLayout.setVisibility(View.GONE);	        
       HelpCloseBarLayout = (RelativeLayout)findViewById(R.id.HelpCloseBar);
       HelpCloseBarLayout.setVisibility(View.GONE);
       FenberexWebViewLayout = (RelativeLayout)findViewById(R.id.FenberexWebViewLayout);
       FenberexWebViewLayout.setVisibility(View.GONE);
       FenberexWebView = (WebView)findViewById(R.id.FenberexWebView);
       FenberexWebView.setVisibility(View.GONE);
       
       QRCodeUIView = (ImageView) findViewById(R.id.qrCodeUI);
       QRCodeUIView.setVisibility(View.GONE);
       
       //Download Progress Bar
       DownloadProgressLayout = (RelativeLayout) findViewById(R.id.downloadProgressLayout);
       DownloadProgressLayout.setVisibility(View.GONE);
       downloadTextView=(TextView)findViewById(R.id.downloadProgressText);
       downloadTextView.setTextColor(Color.parseColor("#00447b"));
       downloadTextView.setVisibility(View.VISIBLE);
       downloadTextView.setText(getString(R.string.connecting));
       downloadProgressBar=(ProgressBar)findViewById(R.id.downloadProgressBar);
       downloadProgressBar.setVisibility(View.VISIBLE);
       
       //Settings Panel
       HelpScreenLayout = (RelativeLayout) findViewById(R.id.HelpScreenLayout);
       HelpScreenLayout.setVisibility(View.GONE);
       
		
	}
	
    @Override
    protected void onRestart() {
    	// Coming back to the activity reloads the current channel. channelRunnable skips unchanged
    	// files and sends TRACKINGCOMPLETE, so geometry is rebuilt. AREngineReceiver only logs the
    	// Done message.
    	super.onRestart();
		Intent intent = new Intent("AREngineReceiver");
		intent.putExtra("MESSAGE", "Done");
    	LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    	runChannelLoad();
    }

	@Override
    protected void onStop() {
		super.onStop();
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  { 
		// Back closes the web layer first, then the channel selector, and only then finishes the
		// activity with survivePause cleared. The method always returns false, so the key is
		// reported as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			if ( WebViewLayout.getVisibility() == View.VISIBLE ) {
				// The click runs the close button's handler, which restores QR mode, unfreezes
				// tracking and returns the flipper to the camera view.
				helpCloseButton.performClick();
				WebViewLayout.setVisibility(View.GONE);
			} else if ( channelModeOn ) {
				turnChannelModeOff();
			} else {
				survivePause = false;
				finish();
			}
        } 
		if (keyCode == KeyEvent.KEYCODE_HOME) {
        	finish();
		}
		return false; 
	}	
 
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(AREngineReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(AssetLoadingReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(launchURLAction);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(AdRotorReciver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(ProgressBarReciever);
		super.onDestroy();
	}

	@Override
	public void onLowMemory()
	{
	    // The dialog cannot be cancelled, and its only button finishes the activity.
	    UnifeyeDebug.log(Log.WARN, "TrackingApplication.onLowMemory");
	    Log.d("APPLICATION", "!!!!!!!!!!!!!! onLowMemory !!!!!!!!!!!");
	    AlertDialog ad = new AlertDialog.Builder(thisActivity).create();  
	    ad.setIcon(R.drawable.icon);
	    ad.setTitle("LOW MEMORY");
    	ad.setCancelable(false);
	    ad.setMessage("Your device is getting low on memory - please exit some other applications and try again.");
	    ad.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            //Dismiss Dialog
	        	dialog.dismiss();
	        	finish();
	            }
	    }); 
	    ad.show();
	    return;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// started is not declared here, so setup and the first startup run only once, even when
		// onStart repeats after onRestart. startDisplay binds views before createViews and
		// runStartup use them.
		if (!started) {
			//Setup Viewer Page
			startDisplay();
		    createViews();
		    //Start up Application
		    runStartup();
		    started = true;
		}
	}
	
	/**
	 * Binds the button bar, the messages and the control buttons and attaches their listeners.
	 * Most buttons do nothing while the loading screen is visible. It also reads the placeholder
	 * names used by loadUnifeyeContents.
	 */
	private void createViews() {
		ButtonBarLayout = (RelativeLayout)findViewById(R.id.ButtonBar);
		ViewFlip = (ViewFlipper)findViewById(R.id.flipperLayout);
		//Autofocus Message
		autoFocusMsg=(TextView)findViewById(R.id.focusMessage);
		//Show Offline Message
		offlineMsg=(TextView)findViewById(R.id.offlineMessage);
        fadeOut = AnimationUtils.loadAnimation(thisActivity, R.anim.fade_out);
		// When either message finishes fading, both are removed from the layout.
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				autoFocusMsg.setVisibility(View.GONE);
				offlineMsg.setVisibility(View.GONE);
			}
		});

		//Control Buttons
		qrCodeButton = (Button)findViewById(R.id.qrCodeBtn);
		qrCodeButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// QR mode cannot start during loading, and it closes the channel selector first
				// because both modes use the title line.
				if (LoadingScreenLayout.getVisibility()!=View.VISIBLE) {
					if ( channelModeOn ) {
						turnChannelModeOff();
					}
					toggleQrCode();
					mGUIView.postInvalidate();
					mUnifeyeSurfaceView.postInvalidate();
				}
			}
		});
		qrCodeButton.setVisibility(View.VISIBLE);
        
		channelDisplayTitle = (TextView)findViewById(R.id.channelDisplayTitle);
		channelImageSelect = (ImageView)findViewById(R.id.channelSelect);	
		channelButton=(Button)findViewById(R.id.channelBtn);
		channelButton.setVisibility(View.VISIBLE);
		// Opening the selector turns QR mode off first for the same reason, and it too is blocked
		// while loading.
		channelButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (LoadingScreenLayout.getVisibility()!=View.VISIBLE) {
					//Turn off QR Code
					if ( qrcodeOn ) {
						turnQrCodeOff();
					}
					toggleChannelMode();
				}
			}
		});

		//Channel Selector Controls
		Button channelButtonSelector=(Button)findViewById(R.id.channelButtonSelector);
		channelButtonSelector.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				turnChannelModeOff();
				// setDisplayToCurrent makes the previewed channel current, and a reload runs only
				// if that differs from LastChannel.
				_globalChannelList.setDisplayToCurrent();
				if ( _globalChannelList.LastChannel != _globalChannelList.CurrentChannel ) {
					_globalChannelList.LastChannel = _globalChannelList.CurrentChannel;
					runChannelLoad();
					channelDisplayTitle.setText(_globalChannelList.Channels.get(_globalChannelList.CurrentChannel).channelTitle);
     		        if (channelNameTextView!=null) {
     		        	channelNameTextView.setText(_globalChannelList.Channels.get(_globalChannelList.CurrentChannel).channelName);
     		        }
				}
			}
		});
		ImageView channelButtonSelect=(ImageView)findViewById(R.id.channelSelect);
		channelButtonSelect.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				turnChannelModeOff();
				_globalChannelList.setDisplayToCurrent();
				if ( _globalChannelList.LastChannel != _globalChannelList.CurrentChannel ) {
					_globalChannelList.LastChannel = _globalChannelList.CurrentChannel;
					runChannelLoad();
					channelDisplayTitle.setText(_globalChannelList.Channels.get(_globalChannelList.CurrentChannel).channelTitle);
     		        if (channelNameTextView!=null) {
     		        	channelNameTextView.setText(_globalChannelList.Channels.get(_globalChannelList.CurrentChannel).channelName);
     		        }
				}
			}
		});
	    Button channelButtonPrevious=(Button)findViewById(R.id.channelPrevious);
		channelButtonPrevious.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Move to previous channel (if any)
				_globalChannelList.displayPrev();
				// Previous and Next change only the previewed image; nothing loads until the
				// select button or the image is pressed.
				channelButtonSelect.setImageURI(Uri.parse(assetFolder.getAbsolutePath()+"/"+_globalChannelList.Channels.get(_globalChannelList.DisplayChannel).channelImage));
			}
		});
		Button channelButtonNext=(Button)findViewById(R.id.channelNext);
		channelButtonNext.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Move to next channel (if any)
				_globalChannelList.displayNext();
				channelButtonSelect.setImageURI(Uri.parse(assetFolder.getAbsolutePath()+"/"+_globalChannelList.Channels.get(_globalChannelList.DisplayChannel).channelImage));
			}
		});
		
		
		//Channel Select Label
		channelNameTextView=(TextView)findViewById(R.string.channelNameText);
		// channelNameTextView can be null, so every use of it is guarded.
		if (channelNameTextView!=null) {
			channelNameTextView.setText(R.string.experienceTitle);
		}
		
		//Create Help button
		helpButton = (Button)findViewById(R.id.helpButton);
		helpButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the settings page over the camera view, pauses movies and remembers
				// whether QR mode was on. offlineModePending starts equal to the current mode, so
				// only a toggle on this page changes anything when the page closes.
				if (LoadingScreenLayout.getVisibility()!=View.VISIBLE) {
					//Turn off QR Code
					if ( qrcodeOn ) {
						turnQrCodeOff();
						qrcodeOnWhileHelpOn=true;
					}
				    ViewFlip.getParent().requestTransparentRegion(mUnifeyeSurfaceView);
				    mMobileSDK.pauseAllMovieTextures();
				    //Sort out offline indicator
				    if (_baseConfig.OfflineMode) {
				    	offlineModeButton.setBackgroundResource(R.drawable.roundedcornerselected);

				    } else {
				    	offlineModeButton.setBackgroundResource(R.drawable.roundedcorneroffline);
				    }
				    offlineInstructionsText.setVisibility(View.INVISIBLE);
				    _baseConfig.offlineModePending=_baseConfig.OfflineMode;
				    
				    ViewFlip.setInAnimation(thisActivity, R.anim.in_from_bottom);
				    ViewFlip.setOutAnimation(thisActivity, R.anim.none);
				    // The buttons in this class use flipper child 0 as the camera view with the
				    // button bar, child 1 as the help web page and child 2 as the settings page.
				    ViewFlip.setDisplayedChild(2);
				}
			}
		});
		
		
		//Create Help Close Button
		helpCloseButton = (Button)findViewById(R.id.HelpCloseBtn);
		helpCloseButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Put QR Code UI back if in QR code view
				if (_globalTriggerView.type == FenberexView.QRCODE) {
					QRCodeUIView.setVisibility(View.VISIBLE);
				}
				//Put QRCODE back if on
				if (qrcodeOnWhileHelpOn) {
					turnQrCodeOn();
					qrcodeOnWhileHelpOn=false;
				}
				//Freeze Frame Off
				mMobileSDK.setFreezeTracking(false);
				WebViewLayout.postInvalidate();
				HelpCloseBarLayout.postInvalidate();
			    FenberexWebViewLayout.postInvalidate();
				FenberexWebView.postInvalidate();
				ButtonBarLayout.requestFocus();
				ButtonBarLayout.postInvalidate();
				
				ViewFlip.setInAnimation(thisActivity, R.anim.none);
				ViewFlip.setOutAnimation(thisActivity, R.anim.out_to_bottom);
			    ViewFlip.setDisplayedChild(0);
			}
		});

		//Cancel Download Button
		cancelDownloadButton = (Button)findViewById(R.id.cancelDownload);
		cancelDownloadButton.setVisibility(View.VISIBLE);
		cancelDownloadButton.setOnClickListener(new Button.OnClickListener()
		{				
			@Override
			public void onClick(View v)
			{
				// Setting the flag stops the copy loop at its next read and keeps the viewer from
				// opening.
				cancelDownloadButton.setBackgroundResource(R.drawable.canceldown);
				cancelDownload=true;
			}
		});
		
		//Show the Help Panel
		Button helpButtonOpen =(Button) findViewById(R.id.HelpButtonOpen);
		helpButtonOpen.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the help page from the settings screen, using the small or normal help
				// file. A pending offline change is applied first, and a return to online also
				// reruns startup.
				if (LoadingScreenLayout.getVisibility()!=View.VISIBLE) {
					//Turn off QR Code
					if ( qrcodeOn ) {
						turnQrCodeOff();
						qrcodeOnWhileHelpOn=true;
					}
				    ViewFlip.getParent().requestTransparentRegion(mUnifeyeSurfaceView);
				    mMobileSDK.pauseAllMovieTextures();
				    WebViewLayout.setVisibility(View.VISIBLE);
				    HelpCloseBarLayout.setVisibility(View.VISIBLE);
				    FenberexWebViewLayout.setVisibility(View.VISIBLE);
				    FenberexWebView.setVisibility(View.VISIBLE);	
				    FenberexWebView.setWebViewClient(new WebViewClient()
				    {
				        @Override
				        public boolean shouldOverrideUrlLoading(WebView view, String url)
				        {
				            // Every link opens inside the help view.
				            view.loadUrl(url);
				            return false;
				        }
				    });
			        FenberexWebView.clearView();
			        if ( !_baseConfig.screenIsSmall ) {
			          	// normal size screen
			        	FenberexWebView.loadUrl(getString(R.string.helpFiles));
			        } else {
			          	// small size screen
			        	FenberexWebView.loadUrl(getString(R.string.helpFilesMobile));
			        }
			        //Sort Offline Mode
			        if (_baseConfig.offlineModePending != _baseConfig.OfflineMode) {
			        	if (_baseConfig.offlineModePending) {
					        //Switch Offline
			        		_baseConfig.setOffline();
					        
			        	} else {
			        		_baseConfig.cancelOffline();
							//Return online
							thisActivity.runStartup();
					        
			        	}
			        }

				    ViewFlip.setInAnimation(thisActivity, R.anim.none);
				    ViewFlip.setOutAnimation(thisActivity, R.anim.out_to_bottom);
				    ViewFlip.setDisplayedChild(1);
				}
			}
		});
		//Create Settings Screen Close Button
		Button settingsScreenClose = (Button)findViewById(R.id.SettingScreenCloseButton);
		settingsScreenClose.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Put QR Code UI back if in QR code view
				if (_globalTriggerView.type == FenberexView.QRCODE) {
					QRCodeUIView.setVisibility(View.VISIBLE);
				}
				if (qrcodeOnWhileHelpOn) {
					turnQrCodeOn();
					qrcodeOnWhileHelpOn=false;
				}
				//Freeze Frame Off
				mMobileSDK.setFreezeTracking(false);
				WebViewLayout.postInvalidate();
				HelpCloseBarLayout.postInvalidate();
				FenberexWebViewLayout.postInvalidate();
				FenberexWebView.postInvalidate();
				ButtonBarLayout.requestFocus();
				ButtonBarLayout.postInvalidate();

				// Closing settings applies a pending switch. Going offline only records it in
				// BaseConfig; going online also reruns startup.
				if (_baseConfig.offlineModePending != _baseConfig.OfflineMode) {
		        	if (_baseConfig.offlineModePending) {
				        //Switch Offline
		        		_baseConfig.setOffline();
				        
		        	} else {
						//Return online
		        		_baseConfig.cancelOffline();
						thisActivity.runStartup();
				        
		        	}
		        }

				ViewFlip.setInAnimation(thisActivity, R.anim.none);
			    ViewFlip.setOutAnimation(thisActivity, R.anim.out_to_bottom);
			    ViewFlip.setDisplayedChild(0);
			}
		});
		
		//Offline Text Entry
		offlineInstructionsText=(TextView)findViewById(R.id.OfflineInstructions);
		offlineInstructionsText.setVisibility(View.VISIBLE);
		
		//Offline Mode Button
		offlineModeButton=(Button)findViewById(R.id.OfflineModeButton);
		offlineModeButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button flips only the pending choice, and the hint appears only when that
				// choice differs from the active mode.
				_baseConfig.offlineModePending=!_baseConfig.offlineModePending;
				if (_baseConfig.offlineModePending) {
					 offlineModeButton.setBackgroundResource(R.drawable.roundedcornerselected);
					 if (!_baseConfig.OfflineMode) {
						 offlineInstructionsText.setText(R.string.offlinModeGoingOffline);
						 offlineInstructionsText.setVisibility(View.VISIBLE);
					 } else {
						 offlineInstructionsText.setVisibility(View.INVISIBLE);
					 }
				} else {
					 offlineModeButton.setBackgroundResource(R.drawable.roundedcorneroffline);
					 if (_baseConfig.OfflineMode) {
						 offlineInstructionsText.setText(R.string.offlinModeGoingOnline);
						 offlineInstructionsText.setVisibility(View.VISIBLE);
					 } else {
						 offlineInstructionsText.setVisibility(View.INVISIBLE);
					 }
				}
			}
		});
		
		//Setup Strings
	    loadingMovie=getString(R.string.LoadingMovie);
	    // These names are appended to the asset folder path in loadUnifeyeContents to give
	    // placeholder movies, planes and images.
	    moviePlane=getString(R.string.LoadingMoviePlane);
	    imagePlane=getString(R.string.LoadingImagePlane);
	    loadingImage=getString(R.string.LoadingImage);

	}
	
    private void toggleQrCode()
    {
    	if (qrcodeOn) {
    		turnQrCodeOff();
    	} else {
    		turnQrCodeOn();
    	}
    }
    
    /**
     * Switches tracking to the QR configuration. The view type becomes QRCODE, the titles show
     * instructions and movies pause. A full-screen movie goes back to its own cos and
     * fullScreenCos is cleared. Tracking data is then loaded on the AR surface's queue from
     * QRCODE_TRACKING.xml in the version folder.
     */
    private void turnQrCodeOn() {
		//Switch the view to QR code tracking
    	if ( !qrcodeOn && (_globalTriggerView.type != FenberexView.QRCODE )){
 		   	_globalTriggerView.type = FenberexView.QRCODE;
 		   	if (channelNameTextView!=null) {
 		   		channelNameTextView.setText(R.string.experienceTitle);
 		   	}
			channelDisplayTitle.setText(R.string.qrCodeInstruct);
			qrCodeButton.setBackgroundResource(R.drawable.qrbuttondown);
			qrcodeOn = true;	
		 	QRCodeUIView.setVisibility(View.VISIBLE);
			QRCodeUIView.requestFocus();
			QRCodeUIView.bringToFront();
			QRCodeUIView.invalidate();
			mMobileSDK.pauseAllMovieTextures();
			if ( fullScreenCos > 0 ) {
				//Movie Fullscreen
				try {
				// The full-screen movie is looked up by its cos id; if that entry is missing, the
				// step is skipped.
				_globalTriggerView.getFenberexHash().get(fullScreenCos).geometry.setCos(fullScreenCos);
				fullScreenCos=0;
				} catch (Exception e) {
					//Discard
				}
			}
		   	mUnifeyeSurfaceView.queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
					// The file name is appended directly to versionLocation, so that location has
					// to end with a path separator.
					loadTrackingData(_globalTriggerView.versionLocation+"QRCODE_TRACKING.xml"); 
				}
			});     		
 	   }
    }
    
    /**
     * Restores the channel titles and reloads the channel's tracking file. Both guards must hold,
     * so a call made while QR mode is off does nothing.
     */
    private void turnQrCodeOff() {
		//Turn Off QR Code
		if ( qrcodeOn && (_globalTriggerView.type == FenberexView.QRCODE )) {
			qrCodeButton.setBackgroundResource(R.drawable.qrbuttonup);
			QRCodeUIView.setVisibility(View.GONE);
			qrcodeOn=false;
			//Restore channel titles
 		   	if (channelNameTextView!=null) {
 		   		channelNameTextView.setText(_globalChannelList.Channels.get(_globalChannelList.CurrentChannel).channelName);
 		   	}
			channelDisplayTitle.setText(_globalChannelList.Channels.get(_globalChannelList.CurrentChannel).channelTitle);
 		   	_globalTriggerView.type = FenberexView.TRIGGARS;
		   	mUnifeyeSurfaceView.queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
					loadTrackingData(_globalTriggerView.versionLocation+_globalTriggerView.trackingFile); 
				}
			});     		
 	   }
    }
    
    private void toggleChannelMode()
    {
    	if (channelModeOn) {
    		turnChannelModeOff();
    	} else {
    		turnChannelModeOn();
    	}
    }
    
    /**
     * Acts only when the flag is off and the selector is hidden. It shows the selector over the
     * camera surface and keeps the button bar on top.
     */
    private void turnChannelModeOn() {
		//Turn on Channel Mode
    	if ( !channelModeOn && (ChannelControlLayout.getVisibility()==View.GONE)) {
 		   	channelButton.setBackgroundResource(R.drawable.ch_button_down);
 		   	if (channelNameTextView!=null) {
 		   		channelNameTextView.setTextColor(Color.WHITE);
 		   		channelNameTextView.setText(R.string.experienceTitle);
 		   	}
			channelDisplayTitle.setText(R.string.channelSelectorInstruct);
 		   	ChannelControlLayout.setVisibility(View.VISIBLE);
 		   	ChannelControlLayout.getParent().requestTransparentRegion(mUnifeyeSurfaceView);
 		   	ChannelControlLayout.invalidate();
 		   	channelModeOn = true;	
 		    //Raise Button Layer
 		   	ButtonBarLayout.bringToFront();
 		   	ButtonBarLayout.postInvalidate();
 		    ButtonBarLayout.requestFocus();
	    }
    }
    
    /**
     * Counterpart of turnChannelModeOn; it also restores the current channel's title.
     */
    private void turnChannelModeOff() {
		//Turn off Channel Selector
		if ( channelModeOn && (ChannelControlLayout.getVisibility()==View.VISIBLE)) {
			ChannelControlLayout.setVisibility(View.GONE);
			channelModeOn=false;
 		   	channelButton.setBackgroundResource(R.drawable.ch_button_up);
 			channelDisplayTitle.setText(_globalChannelList.Channels.get(_globalChannelList.CurrentChannel).channelTitle);
 			//Raise Button Layer
 		   	ButtonBarLayout.bringToFront();
 		   	ButtonBarLayout.postInvalidate();
 		    ButtonBarLayout.requestFocus();
 	   }
    }
    
	/**
	 * Hides the web layer and, if the channel selector is open, closes it and restores the channel
	 * text and style.
	 */
	private void turnWebViewOff() {
	    WebViewLayout.setVisibility(View.GONE);
	    if (ChannelControlLayout.getVisibility()==View.VISIBLE) {
			ChannelControlLayout.setVisibility(View.GONE);
			channelModeOn=false;
 		   	//Change OnScreen buttons
 		   	channelButton.setBackgroundResource(R.drawable.ch_button_up);
 		   	if (channelNameTextView!=null) {
 		   		channelNameTextView.setTextColor(R.style.ChannelTextColor);
 	        	channelNameTextView.setTextAppearance(this, R.style.ChannelTextColor);
 	        	channelNameTextView.setText(_globalChannelList.Channels.get(_globalChannelList.CurrentChannel).channelName);
 		   	}
			channelDisplayTitle.setText(_globalChannelList.Channels.get(_globalChannelList.CurrentChannel).channelTitle);
 		    //Raise Button Layer
 		   	ButtonBarLayout.bringToFront();
 		   	ButtonBarLayout.postInvalidate();
 		    ButtonBarLayout.requestFocus();
 	   }
	}
	
	private void toggleButtonBar() {
		if ( ButtonBarLayout.getVisibility()==View.VISIBLE)
		{
			ButtonBarLayout.setVisibility(View.GONE);
		} else {
			ButtonBarLayout.setVisibility(View.VISIBLE);
		}
	}
    
	@Override 
    protected void onResume() {
		// Clears survivePause, which the download task sets before opening a file in another app.
		survivePause=false;
  	    super.onResume();
    }

	@Override
	protected IUnifeyeMobileCallback getMobileSDKCallbackHandler()
	{
		return mMobileSDKCallbackHandler;
	}
	
	/**
	 * Runs on the AR surface's queue after TRACKINGCOMPLETE. It unloads every loaded geometry and
	 * loads the current tracking file. For trigger views it then builds one geometry per target by
	 * type: a movie plane with its movie or a placeholder, an image plane with its texture or a
	 * placeholder, or a model only when its file exists. It always ends by sending UNIFYLOADED,
	 * even after an exception, so the GUI is raised and the ad rotor can finish.
	 */
	@Override
	protected void loadUnifeyeContents()
	{
		Log.d("loadUnifeyeContents","Start");
		try 
        {
            // First unload any geometries that are already loaded
        	IGeometryVector loadedG = mMobileSDK.getLoadedGeometries();
    		if ( ! loadedG.isEmpty() ) {
		    	// The loop runs to capacity, not to size, so empty slots are skipped by the null
		    	// check or by the per-item catch.
		    	long keyL = loadedG.capacity();
		    	long currKey = 0;
		    	while ( currKey < keyL ) {
		    		try {
		    			IUnifeyeMobileGeometry geometry = loadedG.get((int)currKey);
		    			if (geometry!=null) {
		    				int cosId = geometry.getCos();
		    				Log.d("UNLOADING COS", "Cos Id: "+cosId);
		    				geometry.removeMovieTexture();
		    				mMobileSDK.unloadGeometry(geometry);
		    			}
		    		} catch (Exception e) {
		    			Log.d("UNLOADING ERROR", e.getMessage()+" currKey:"+currKey);
		    		}
		    		currKey++;
		    	}
    		}
                    	
            // Load the tracking data
            FenberexView _ltriggarView =_globalTriggerView;
            // A failed tracking load is only logged; geometry is still built.
            boolean success = loadTrackingData(_ltriggarView.versionLocation+_ltriggarView.trackingFile);
            Log.d("tracking data",_ltriggarView.versionLocation+_ltriggarView.trackingFile);
            //If tracking was a failure - its a BADNESS
            if( ! success )
            {
                UnifeyeDebug.log("Loading of the tracking data failed.");
                Log.d("loadUnifeyeContents","!!!!!!!!!! TRACKING DATA FAILED !!!!!!!!!!!!");
            } else {
                Log.d("loadUnifeyeContents","TRACKING DATA LOADED");
            }
            if (_ltriggarView.type == FenberexView.TRIGGARS) {
                // Sort our each disposition
            	Enumeration<Integer> fenberexEnum = _ltriggarView.getFenberexHash().keys();
            	while(fenberexEnum.hasMoreElements()) {
            		Fenberex fenberex = _ltriggarView.getFenberexHash().get(fenberexEnum.nextElement());
		    		File overlayFile = new File(_ltriggarView.assetLocation,fenberex.overlayLocal);
		    		// An overlay removed since the channel load is fetched again here. The result
		    		// is not checked, and the branches below fall back to placeholders while the
		    		// file is absent.
		    		if (!overlayFile.exists()) {
		    			FenberexAssetManager.downloadFileCDN(thisActivity, _baseConfig, fenberex.overlayLocal, fenberex.overlayRemoteCDN, overlayFile);        			
		    		}
	                Log.d("loadUnifeyeContents","Loading Fenberex : "+fenberex.fenberexImage);
	                
	                Log.d("loadUnifeyeContents","Fenberex Type: "+fenberex.fenberexType);
	                switch (fenberex.fenberexType) {
	                case Fenberex.MOVIE:
	
	                    // A named movie panel model is used when configured; otherwise the default
	                    // panel model in the asset folder is loaded.
	                    Log.d("loadUnifeyeContents","MOVIE");
	                	//Movie Texture
	                    if (fenberex.overlayMoviePanel!=null && fenberex.overlayMoviePanel.length()>0) {
	    	                Log.d("LoadGeometries", "Setting Model :"+_ltriggarView.assetLocation+fenberex.overlayMoviePanel);				
	                    	fenberex.geometry = loadGeometry(_ltriggarView.assetLocation+fenberex.overlayMoviePanel, true);
	                    } else {
	                    	fenberex.geometry = loadGeometry(_ltriggarView.assetLocation+"/"+"perfect4_35.md2", true);
	                    }
                    	Log.d("loadUnifeyeContents","AFTER GEOMETRY");
                    	if (overlayFile.exists()) {
            	        	Log.d("loadUnifeyeContents","Have Correct Movie : "+overlayFile.getAbsolutePath());
                    		// A movie that is present gets the real file with its loop and alpha
                    		// settings. Otherwise the placeholder movie loops, and loaded stays
                    		// false.
                    		fenberex.geometry.setMovieTexture(overlayFile.getAbsolutePath(), fenberex.loopMovie, fenberex.hasAlpha);
	                    	fenberex.loaded =true;
	    	                fenberex.geometry.setVisible(true);
                    	} else {
                            fenberex.geometry.setMovieTexture(_ltriggarView.assetLocation+loadingMovie, true, false);
                    	}
                        fenberex.geometry.setMoveRotation(new Vector3d(0.0f,0.0f,0.0f), false);
                        //Scale the movie by the standard amount
                        float rescaleY = 1.33f;
                        float rescaleX = 1.45f;
                        

        	    		// The configured scale and position are adjusted in place. Example: scaleX
        	    		// and scaleY of 1 become 1.45 and 1.33. imageX 200 gives xOffset 200 ×
        	    		// 0.3625 / 2 = 36.25, which is added to posX, and posY moves by -15, the
        	    		// value yOffset ends with.
        	    		float offsetScaleX=rescaleX/4;
        	    		float offsetScaleY=rescaleY/3;
	                    fenberex.scaleX*=rescaleX;
	                    fenberex.scaleY*=rescaleY;
	                    fenberex.geometry.setMoveScale(new Vector3d(fenberex.scaleX, fenberex.scaleY, fenberex.scaleZ), false);
	                    //Change Position to match how the model fits
	                    Log.d("loadUnifeyeContents","Setting Translations : X:"+fenberex.posX+" Y:"+fenberex.posY+" Z:"+fenberex.posZ);
	    	    		fenberex.xOffset = fenberex.imageX*offsetScaleX/2;
	    	    		fenberex.yOffset = fenberex.imageY*offsetScaleY/2;
	    	    		fenberex.yOffset = -15;
                        fenberex.posX += fenberex.xOffset;
                        fenberex.posY += fenberex.yOffset;
	                    fenberex.geometry.setMoveTranslation(new Vector3d(fenberex.posX, fenberex.posY, fenberex.posZ), false);
	                    // setCos binds the geometry to the tracked target with that id. Tracking
	                    // events and touches map back to this Fenberex through the same cosId.
	                    fenberex.geometry.setCos(fenberex.cosId);
	                    Log.d("loadUnifeyeContents","Setting Cos : "+fenberex.cosId);
			    		fenberex.geometry.setVisible(true);
	                    break;
	                case Fenberex.IMAGE:
	                    Log.d("loadUnifeyeContents","IMAGE");
	                    if (fenberex.overlayMoviePanel!=null && fenberex.overlayMoviePanel.length()>0) {
	    	                fenberex.geometry = loadGeometry(_ltriggarView.assetLocation+fenberex.overlayMoviePanel, true);
	                    } else {
	    	                fenberex.geometry = loadGeometry(_ltriggarView.assetLocation+imagePlane, true);
	                    }
	                    Log.d("loadUnifeyeContents","IMAGE Geometry is loaded");
                    	if (overlayFile.exists()) {
		        	        fenberex.geometry.setTexture(overlayFile.getAbsolutePath());
		        	        fenberex.loaded = true;
                    	} else {
		        	        fenberex.geometry.setTexture(_ltriggarView.assetLocation+loadingImage);
                    	}
	                    Log.d("loadUnifeyeContents","IMAGE Texture is set");
	                    fenberex.geometry.setMoveRotation(new Vector3d(fenberex.rotateX,fenberex.rotateY,fenberex.rotateZ), false);
	                    Log.d("loadUnifeyeContents","Setting Scale : X:"+fenberex.scaleX+" Y:"+fenberex.scaleY+" Z:"+fenberex.scaleZ);
	                    fenberex.geometry.setMoveScale(new Vector3d(fenberex.scaleX,fenberex.scaleY,fenberex.scaleZ), false);
	                    Log.d("loadUnifeyeContents","Setting Translations : X:"+fenberex.posX+" Y:"+fenberex.posY+" Z:"+fenberex.posZ);
	                    fenberex.geometry.setMoveTranslation(new Vector3d(fenberex.posX,fenberex.posY,fenberex.posZ), false);
	                    fenberex.geometry.setCos(fenberex.cosId);
	                    Log.d("loadUnifeyeContents","Setting Cos : "+fenberex.cosId);
			    		fenberex.geometry.setVisible(true);
	                    break;
	                case Fenberex.MODEL:
	                    //Model
	                    Log.d("loadUnifeyeContents","MODEL");
	                    Log.d("loadUnifeyeContents","MODEL: "+fenberex.overlayLocal);
	                    Log.d("loadUnifeyeContents","MODEL: "+overlayFile.getAbsolutePath());
	                    Log.d("loadUnifeyeContents","Exists: "+overlayFile.exists());
                    	
                    	// A model with no local file is skipped and gets no geometry in this pass.
                    	if (overlayFile.exists()) {
		        	        fenberex.geometry = loadGeometry(overlayFile.getAbsolutePath(), true);
	
		                    fenberex.geometry.setMoveScale(new Vector3d(fenberex.scaleX,fenberex.scaleY,fenberex.scaleZ), false);
		                    fenberex.geometry.setMoveRotation(new Vector3d(fenberex.rotateX,fenberex.rotateY,fenberex.rotateZ), false);
		                    fenberex.geometry.setMoveTranslation(new Vector3d(fenberex.posX,fenberex.posY,fenberex.posZ), false);
		                    fenberex.geometry.setCos(fenberex.cosId);
				    		fenberex.geometry.setVisible(true);
	
				    		// Animation speed comes from the configured frame rate.
				    		fenberex.geometry.setAnimationSpeed(fenberex.animateFps);
                    	}
	                    break;
	                }
	        	}
	        }
        }
        catch(Exception e)
        {
        	Log.e("loadUnifeyeContents", e.toString());
        	Log.e("loadUnifeyeContents", "Error in Loading Geometries");
        	UnifeyeDebug.printStackTrace(Log.ERROR, e);
        }
		Log.d("loadUnifeyeContents","Sending AREngineReceiver");
		//Send Ready Broadcast
		Intent intent = new Intent("AREngineReceiver");
		intent.putExtra("MESSAGE", "UNIFYLOADED");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		Log.d("loadUnifeyeContents","Finish");		
	}
	
	/**
	 * Handles a touch on a geometry. While a movie is full screen, any touch acts on that movie
	 * rather than on the touched geometry. Movies switch between their tracked placement and a
	 * full-screen placement in front of the camera, and models step through their animations.
	 * Other types that have a touch action hide the geometry, freeze tracking and open their URL
	 * through launchURLAction.
	 */
	@Override
	protected void onGeometryTouched(final IUnifeyeMobileGeometry model)
	{
	    Log.d("onGeometryTouched","GeometryTouched: START");
	    //Get current fenberex hash
	    FenberexView _ltriggarView = _globalTriggerView;
	    if ( ! handlingTouch) {
	    	handlingTouch = true;
			int movieWidth;
			final Fenberex fenberex;
			if (fullScreenCos==0) {
				fenberex = _ltriggarView.getFenberexHash().get(model.getCos());
				Log.d("onGeometryTouched","GOT MODEL");
			} else {
				fenberex = _ltriggarView.getFenberexHash().get(fullScreenCos);
				Log.d("onGeometryTouched","GOT FROM FULL SCREEN");
			}
			if (fenberex != null) {
			    switch(fenberex.fenberexType) {
			    case Fenberex.MOVIE:
			    		//Movie
			    		if (!fenberex.movieFullScreen) {
							// Cos 0 takes the geometry off its target's coordinate system;
							// onMovieEnd also treats cos 0 as meaning the full-screen movie.
							fenberex.geometry.setCos(0);
							if ( _baseConfig.screenIsSmall ) {
			    				// small size screen
			    				movieWidth = 192;
			    			} else {
			    				// normal size screen
			    				movieWidth = 384;
			    			}
							// Scale is worked out from the surface width. Example: 768 pixels wide
							// with movieWidth 384 gives screenScaleX 2.0, naturalheight 576,
							// screenScaleHeight 652, screenScaleY 652/576 × 2 ≈ 2.26 and
							// screenScaleZ 128, so the movie sits at x 25, y -10, z -128.
							int screenWidth = mUnifeyeSurfaceView.getWidth();
							float screenScaleX = (float)screenWidth/movieWidth;
							int naturalheight = (int)(movieWidth*0.75*screenScaleX);
							int screenScaleHeight = (int)(screenWidth *0.85);
							float screenScaleY = ((float)screenScaleHeight/naturalheight)*screenScaleX;
							float screenScaleZ = 64.0f * screenScaleX;
							model.setMoveScale(new Vector3d(screenScaleX, screenScaleY, 1.0f), false);
			                Log.d("onGeometryTouched","SCALING X: "+screenScaleX);
			                Log.d("onGeometryTouched","SCALING Y: "+screenScaleY);
			                Log.d("onGeometryTouched","SCALING Z: "+screenScaleZ);
							float fullScreenX=5+(10*screenScaleX);
							float fullScreenY=-10;
				            Log.d("onGeometryTouched","POSX: "+fullScreenX);
				            Log.d("onGeometryTouched","POSY: "+fullScreenY);
						    //Bring the movie towards the camera
							model.setMoveTranslation(new Vector3d(fullScreenX,fullScreenY,-screenScaleZ), false);
							fenberex.movieFullScreen=true;
							// fullScreenCos records the enlarged movie, so the next touch, movie
							// end or newly detected target can restore it.
							fullScreenCos=fenberex.cosId;
							Log.d("onGeometryTouched","fullScreenCos: "+fullScreenCos);
							model.setVisible(true);
							ButtonBarLayout.setVisibility(View.GONE);
			    		} else {
							// Leaving full screen puts the movie back on its target with its
							// configured scale and position, and stops it if its target was lost
							// in the meantime.
							model.setCos(fullScreenCos);
							model.setVisible(true);
				            model.setMoveScale(new Vector3d(fenberex.scaleX, fenberex.scaleY, fenberex.scaleZ), false);
				            model.setMoveTranslation(new Vector3d(fenberex.posX, fenberex.posY, fenberex.posZ), false);
							fenberex.movieFullScreen=false;
							if (fenberex.movieShouldStop) {
								model.stopMovieTexture();
								fenberex.moviePlaying=false;
							}
							ButtonBarLayout.setVisibility(View.VISIBLE);
				            fullScreenCos=0;
			    		}
					break;
			    case Fenberex.MODEL:
			    		//Model - step through the animations
			    		if (fenberex.animations != null) {
				    		// With three animations and the start already played, touches move to
				    		// 1, then 2, then wrap to 0 and unpause. The first touch after a
				    		// paused start plays animation 0 and marks the start as played.
				    		if ((fenberex.currentAnimation < fenberex.animations.length-1) && (fenberex.animationStartPlayed)) {
				    			fenberex.currentAnimation++;
				    		} else {
					            fenberex.currentAnimation=0;
				    			fenberex.geometry.pauseAnimation(false);
				    			Log.d("onGeometryTouched", "Play Start Animation");
					            fenberex.animationStartPlayed=true;
				    		}
				            fenberex.geometry.startAnimation(fenberex.animations[fenberex.currentAnimation], fenberex.animationLoop);
			    		}
			    		break;
				default:
	            	// Only targets flagged with a touch action respond; if building or sending the
	            	// URL throws, the error is only logged.
	            	if( fenberex.hasTouchAction )
	                {
	            		if (fenberex.fenberexType==Fenberex.MOVIE) {
	            			model.stopMovieTexture();
	            		}
	                	model.setVisible(false);
						try {
							Log.d("onTrackingEvent", "End d :"+fenberex.touchedURL.toString());
						    Intent intent = new Intent("LaunchURLAction");
						    intent.putExtra("URL", fenberex.touchedURL.toString());
						    LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
		            		mMobileSDK.setFreezeTracking(true);
						} catch (Exception e) {
							Log.d("onTrackingEvent", "URL Extacted was not valid :"+e.getMessage());
						}
	            	}
	            }
			}
		    Log.d("onGeometryTouched","GeometryTouched : END");
			// Releasing the guard lets the next touch be handled.
			handlingTouch=false;
    	}
	}

    /**
     * Handles Unifeye SDK callbacks for animation, movie and tracking events.
     */
    private final class MobileSDKCallbackHandler extends IUnifeyeMobileCallback
    {
        @Override
        public void onAnimationEnd(IUnifeyeMobileGeometry geometry, String animationName)
        {
            UnifeyeDebug.log("MobileSDKCallbackHandler.onAnimationEnd: " + animationName);
        }
        
        /**
         * Called when a movie texture ends. A geometry on cos 0 is the full-screen movie, so
         * fullScreenCos is used to find its Fenberex. The button bar comes back. A loaded movie
         * with an end action that is visible or full screen is returned to its target and its
         * triggered URL is opened; otherwise a full-screen movie is simply put back with its base
         * rotation.
         */
        @Override
        public void onMovieEnd(IUnifeyeMobileGeometry geometry, String movieName)
        {
        	int modelCos = 0;
        	if ( geometry != null ) {
        		modelCos = geometry.getCos();
        	}
			// onTrackingEvent sets both flags false again when a movie starts playing.
			movieStopped = true;
			soundStopped = true;
			if (modelCos==0) {
				modelCos=fullScreenCos;
			}
			final Fenberex localFenberex = _globalTriggerView.fenberexHash.get(modelCos);
        	
		    thisActivity.runOnUiThread(new Runnable() {
				public void run() {
					ButtonBarLayout.setVisibility(View.VISIBLE);
				}
			});
			
			// Movies still loading are ignored, and a movie that does not loop is marked as not
			// playing.
			if (localFenberex.loaded && !localFenberex.loading) {
				if (!localFenberex.loopMovie) {
					localFenberex.moviePlaying=false;
				}
				//Run the end action if the movie is visible or full screen
				if ((localFenberex.hasEndAction) && ( geometry.getIsVisible() || localFenberex.movieFullScreen ) ){
	            	if (localFenberex.movieFullScreen) {
	            		localFenberex.movieFullScreen=false;
	            		localFenberex.movieShouldStop=false;
	            		//Return movie to its tracked position
	            		geometry.setCos(modelCos);
	    				geometry.setVisible(true);
			            geometry.setMoveScale(new Vector3d(localFenberex.scaleX, localFenberex.scaleY, localFenberex.scaleZ), false);
			            geometry.setMoveTranslation(new Vector3d(localFenberex.posX, localFenberex.posY, localFenberex.posZ), false);
	    				fullScreenCos=0;
	            	} 
					Intent intent = new Intent("LaunchURLAction");
					intent.putExtra("URL", localFenberex.triggaredURL.toString());
					LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
				}else {
	            	if (localFenberex.movieFullScreen) {
					    geometry.setCos(localFenberex.cosId);
			            geometry.setMoveScale(new Vector3d(localFenberex.scaleX, localFenberex.scaleY, localFenberex.scaleZ), false);
			            geometry.setMoveTranslation(new Vector3d(localFenberex.posX, localFenberex.posY, localFenberex.posZ), false);
			            geometry.setMoveRotation(new Vector3d(Fenberex.M_PI_2,Fenberex.M_PI_2,Fenberex.M_PI), false);
					    localFenberex.movieFullScreen=false;
					}
				}
			}
        }


        /**
         * Receives the poses of a tracking update. Quality 1.0 is treated as tracked and 0.0 as
         * not tracked; any other value is ignored. Trigger views start the target's content on
         * detection, QR views read the code's text as a URL, and a lost target pauses its movie or
         * marks it to stop later.
         */
        @Override
        public void onTrackingEvent(PoseVector poses)
        {
            for( int i = 0; i < poses.size(); i++ )
            {
            	if ( poses.get(i).getQuality()==1.0) {
            		if (_globalTriggerView.type==FenberexView.TRIGGARS) {
	            		Fenberex drawnFenberex = _globalTriggerView.fenberexHash.get(poses.get(i).getCosID());
	            		IUnifeyeMobileGeometry geometry = drawnFenberex.geometry;
	            		// Detection first returns any other full-screen movie to its target, then
	            		// logs the sighting, then starts this target's movie or model.
	            		if ( poses.get(i).isDetected() && !drawnFenberex.movieFullScreen ) {
	            			//model detected or back in view
	            			//Check if this is another onscreen model and stop its video
	            			if ( fullScreenCos!=0 ) {
	            				Fenberex lastFenberex=_globalTriggerView.fenberexHash.get(fullScreenCos);
	            				IUnifeyeMobileGeometry lostGeometry = lastFenberex.geometry;
	            				lostGeometry.stopMovieTexture();
	            				lostGeometry.setCos(fullScreenCos);
	            				lastFenberex.movieFullScreen=false;
	            				fullScreenCos=0;
	            			}
	            			drawnFenberex.tracked=true;
	            			//Send Log
	        				if (logService==null) {
	        					logService = new Intent(thisActivity, FenberexLoggerService.class);
	        				}
	        				FenberexLogItem tli = new FenberexLogItem(drawnFenberex,_baseConfig.screenIsSmall);
	        				logService.putExtra("FenberexLogItem", (Parcelable) tli);
	        				thisActivity.startService(logService);                
	    	                switch(drawnFenberex.fenberexType) {
	    	                case Fenberex.MOVIE:
	    	                	//Set position and play video
	                            drawnFenberex.geometry.setMoveRotation(new Vector3d(0.0f,0.0f,0.0f), false);
	    	                    drawnFenberex.geometry.setMoveScale(new Vector3d(drawnFenberex.scaleX, drawnFenberex.scaleY, drawnFenberex.scaleZ), false);
	    	                    drawnFenberex.geometry.setMoveTranslation(new Vector3d(drawnFenberex.posX, drawnFenberex.posY, drawnFenberex.posZ), false);
	    	                    drawnFenberex.moviePlaying=true;
	    	                    drawnFenberex.geometry.playMovieTexture();
	    	                    drawnFenberex.movieShouldStop=false;
				    		    drawnFenberex.geometry.setVisible(true);
	    	                    soundStopped = false;
	    	                    movieStopped = false;
	    	                    break;
	    	                case Fenberex.MODEL:
	    	                    //Play Animation & Activate Model
	    	                    drawnFenberex.geometry.setMoveRotation(new Vector3d(drawnFenberex.rotateX, drawnFenberex.rotateY, drawnFenberex.rotateZ), false);
	    	                    drawnFenberex.geometry.setMoveScale(new Vector3d(drawnFenberex.scaleX, drawnFenberex.scaleY, drawnFenberex.scaleZ), false);
	    	                    drawnFenberex.geometry.setMoveTranslation(new Vector3d(drawnFenberex.posX, drawnFenberex.posY, drawnFenberex.posZ), false);
			    		    	drawnFenberex.geometry.setVisible(true);
			    		    	drawnFenberex.currentAnimation=0;
	    	                    // Animations start only when there is more than one. A model
	    	                    // without autoAnimate is paused on its first animation until
	    	                    // touched, and the touch then plays it.
	    	                    if (drawnFenberex.animations != null && drawnFenberex.animations.length>1) {
	    		                    //Play Model Animation
	    		                	drawnFenberex.geometry.startAnimation(drawnFenberex.animations[drawnFenberex.currentAnimation],drawnFenberex.animationLoop);
	    		                	if (!drawnFenberex.autoAnimate) {
	    		                		drawnFenberex.geometry.pauseAnimation(true);
	    		                		drawnFenberex.animationStartPlayed=false;
	    		                	} else {
	    		                		drawnFenberex.animationStartPlayed=true;
	    		                	}
	    			            }
	    	                	thisActivity.runOnUiThread(new Runnable() {
								public void run() {
							    	channelDisplayTitle.setText(R.string.modelInstruct);
								}
							});
	    	                	break;
	    				default:
	    					break;
	    	                }
	    				}
                	} else if (_globalTriggerView.type==FenberexView.QRCODE) {
                		//QR Code Has focused
						Pose currPose = poses.get(i);
						// The code's text arrives with a QR_CODE:: prefix; the prefix is removed
						// and the rest must parse as a URL.
						String URLStr = currPose.getAdditionalValues();
						Log.d("onTrackingEvent", "QR CODE extracted :"+URLStr);
						URLStr = URLStr.replaceFirst("QR_CODE::", "");
						// Tracking freezes on a detected code in either case. A valid URL is
						// opened through launchURLAction; invalid text shows a dialog whose OK
						// unfreezes tracking.
						if (currPose.isDetected()) {
							try {
								downloadURL = new URL (URLStr);
								Log.d("onTrackingEvent", "QR CODE extracted :"+downloadURL.toString());
								//Freeze Frame 
			            		mMobileSDK.setFreezeTracking(true);
			    				Intent intent = new Intent("LaunchURLAction");
			    				intent.putExtra("URL", downloadURL.toString());
			    				LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);				
							} catch (Exception e) {
			            		mMobileSDK.setFreezeTracking(true);
								Log.d("onTrackingEvent", "URL Extacted was not valid :"+e.getMessage());
								thisActivity.runOnUiThread(new Runnable() {
									public void run() {
					                AlertDialog.Builder adb=new AlertDialog.Builder(thisActivity); 
						        	AlertDialog ad = adb.create();  
						        	ad.setIcon(R.drawable.icon);
						        	ad.setTitle(R.string.notURLTitle);
						        	ad.setCancelable(false);
						            ad.setMessage(getString(R.string.notURL));
			        				ad.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			        					public void onClick(DialogInterface dialog, int which) {
			        						//Freeze frame off
			        						mMobileSDK.setFreezeTracking(false);
			        						dialog.dismiss();
			        					}
			        				});
			        				ad.show();
								}
						        });
							}
						}
                	}

            	} else if (poses.get(i).getQuality()==0.0) {
            		Fenberex drawnFenberex = _globalTriggerView.fenberexHash.get(poses.get(i).getCosID());
            		drawnFenberex.tracked=false;
            		// Only a lost event acts. A playing movie that is not full screen pauses; any
            		// other target is flagged movieShouldStop, which stops a full-screen movie
            		// when it is returned. Models also restore the channel title.
            		if (poses.get(i).isLost()) {
            			//model lost stop movie and remove model stuff
	            		IUnifeyeMobileGeometry triggaredGeometry = drawnFenberex.geometry;
	                	if (drawnFenberex.fenberexType==Fenberex.MOVIE && drawnFenberex.moviePlaying && !drawnFenberex.movieFullScreen) {
	                		triggaredGeometry.pauseMovieTexture();
	                    	drawnFenberex.moviePlaying=false;
	                	} else {
	                		drawnFenberex.movieShouldStop=true;
	                	}
	                	if (drawnFenberex.fenberexType==Fenberex.MODEL) {
		            		thisActivity.runOnUiThread(new Runnable() {
								public void run() {
									channelDisplayTitle.setText(_globalChannelList.Channels.get(_globalChannelList.CurrentChannel).channelTitle);
								}
							});
	                	}
	                    // TEST targets also pause their movie and move testModeCount from 1 to 2.
	                    if (drawnFenberex.fenberexType==Fenberex.TEST) {
	                    	triggaredGeometry.pauseMovieTexture();
	                    	drawnFenberex.moviePlaying=false;
	                    	if (testModeCount == 1) {
	                    		testModeCount++;
	                    	}
	                    }
            		}
            	}
            }
        }
    }
}

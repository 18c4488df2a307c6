/*
 * Drives the whole FenberexActivity under Robolectric against the local content server, with the
 * Running rule starting each test from cleared static state. Engine events go straight to the
 * callback handler that the activity registered, while touches and clicks go through the views.
 * Results are read from the engine geometries, the title bar, the web view, the view flipper, the
 * preferences and dialogs. Most tests begin with AppRun.started, which waits until the default
 * channel's three triggers are loaded.
 */
package com.fenberex.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import asia.com.amway.scanner.FenberexActivity;
import asia.com.amway.scanner.FenberexMetaioApplicationTemplate;
import asia.com.amway.scanner.R;

import com.metaio.unifeye.ndk.IUnifeyeMobileGeometry;
import com.metaio.unifeye.ndk.Pose;
import com.metaio.unifeye.ndk.PoseVector;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start-up, the ad banner, triggers, touches, movie ends, QR codes, the channel selector, help and the back key, through the activity as the app runs it. */
@RunWith(RobolectricTestRunner.class)
public class FenberexActivityTest {
	/**
	 * The page that the served channel's touch URL and its movie end action open.
	 */
	static final String PAGE = "http://localhost:8765/page.html";

	@Rule
	public final AppRun.Running running = new AppRun.Running();

	/**
	 * The title bar shows either the channel name or the current mode's instruction.
	 */
	static String title(FenberexActivity app) {
		return ((TextView) app.findViewById(R.id.channelDisplayTitle)).getText().toString();
	}

	/**
	 * Wraps one pose in a vector the way the engine reports tracking, calls the registered
	 * handler, and idles the main looper so that the UI changes it posts are applied. The values
	 * argument carries a QR payload such as QR_CODE::text.
	 */
	static void track(FenberexActivity app, int cos, float quality, boolean detected, boolean lost, String values) {
		PoseVector poses = new PoseVector();
		poses.add(new Pose(cos, quality, detected, lost, values));
		((ARViewActivity) app).mMobileSDKCallbackHandler.onTrackingEvent(poses);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String webViewUrl(FenberexActivity app) throws Exception {
		// The URL is loaded asynchronously; after a timeout the result can be null.
		AppRun.waitFor(() -> shadowOf((WebView) app.findViewById(R.id.FenberexWebView)).getLastLoadedUrl() != null);
		return shadowOf((WebView) app.findViewById(R.id.FenberexWebView)).getLastLoadedUrl();
	}

	@Test
	public void startUpLoadsTheDefaultChannelIntoTheEngine() throws Exception {
		// Another model whose name is a part of the zipped robot's.
		File other = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "scanner/Assets/robo.md2");
		other.getParentFile().mkdirs();
		other.createNewFile();
		// The model trigger must still resolve to robot.obj from the zip, not to the file whose
		// name is a prefix of it.
		FenberexActivity app = AppRun.started();
		ARViewActivity ar = app;
		assertEquals("Product tour", title(app));
		assertTrue(ar.mMobileSDK.trackingData.endsWith("VER1/tracking1.xml"));
		// Triggers are keyed by coordinate system: 1 is the movie, 2 the image and 3 the model.
		IUnifeyeMobileGeometry movie = AppRun.trigger(1).geometry, image = AppRun.trigger(2).geometry, model = AppRun.trigger(3).geometry;
		assertTrue(movie.path.endsWith("perfect4_35.md2"));
		assertTrue(movie.movieTexture.endsWith("Assets/movie.mp4"));
		assertTrue(image.texture.endsWith("Assets/image.png"));
		assertTrue(model.path.endsWith("Assets/robot.obj"));
		assertEquals(3, model.getCos());
		// Bundled files and thumbnails land in assetLocation, and the QR tracking file lands in
		// versionLocation.
		File assets = new File(FenberexMetaioApplicationTemplate._globalTriggerView.assetLocation);
		assertTrue(new File(assets, "perfect4_35.md2").exists());
		assertTrue(new File(assets, "thumb2.png").exists());
		assertTrue(new File(FenberexMetaioApplicationTemplate._globalTriggerView.versionLocation, "QRCODE_TRACKING.xml").exists());
	}

	@Test
	public void adBannerRotatesAtLeastMinDisplayTimes() throws Exception {
		// Uses launch rather than started, because the banner rotates only while the loading
		// screen shows; each wait step records the image in view.
		final FenberexActivity app = AppRun.launch();
		final Set<Integer> shown = new HashSet<Integer>();
		final View banner = app.findViewById(R.id.adRotorView);
		// The start-up fills a fresh list.
		assertTrue(AppRun.waitFor(() -> {
			AdRotorList ads = FenberexMetaioApplicationTemplate._globalAdRotorList;
			if (ads.running && banner.getVisibility() == View.VISIBLE) {
				shown.add(ads.CurrentImage);
			}
			return app.findViewById(R.id.LoadingScreenLayout).getVisibility() == View.GONE;
		}));
		AdRotorList ads = FenberexMetaioApplicationTemplate._globalAdRotorList;
		assertEquals(3, ads.MaxImages);
		// At least two different images must appear during loading; the set is printed when the
		// check fails.
		assertTrue(shown.toString(), shown.size() >= 2);
		assertFalse(ads.running);
	}

	@Test
	public void trackingPlaysTheMovieAnimatesTheModelLogsAndPausesWhenLost() throws Exception {
		FenberexActivity app = AppRun.started();
		// Runs the logger services that start-up queued, so the next started service is the one
		// that tracking triggers.
		while (AppRun.runServices() > 0) {
		}
		// A detection with quality 1 on system 1 starts the movie and logs an item of type T.
		track(app, 1, 1.0f, true, false, "");
		assertTrue(AppRun.trigger(1).geometry.moviePlaying);
		Intent logged = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("T", ((FenberexLogItem) logged.getParcelableExtra("FenberexLogItem")).itemType);
		// Detecting the model starts its idle animation and replaces the title with the model
		// instruction.
		track(app, 3, 1.0f, true, false, "");
		assertEquals("idle", AppRun.trigger(3).geometry.animation);
		assertFalse(AppRun.trigger(3).geometry.animationPaused);
		assertEquals(app.getString(R.string.modelInstruct), title(app));
		// A lost event on system 1 pauses the movie.
		track(app, 1, 0.0f, false, true, "");
		assertFalse(AppRun.trigger(1).geometry.moviePlaying);
	}

	@Test
	public void touchingContentGoesFullScreenStepsAnimationsAndOpensTheTouchUrl() throws Exception {
		FenberexActivity app = AppRun.started();
		ARViewActivity ar = app;
		// A touch on the camera surface reaches the topmost visible geometry: the movie.
		ar.mUnifeyeSurfaceView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		// The finger-up at (10, 10) goes through ARViewActivity's listener. Full screen moves the
		// movie to system 0 and hides the button bar, and a second touch undoes both.
		assertTrue(AppRun.trigger(1).movieFullScreen);
		assertEquals(0, AppRun.trigger(1).geometry.getCos());
		assertEquals(View.GONE, app.findViewById(R.id.ButtonBar).getVisibility());
		ar.onGeometryTouched(AppRun.trigger(1).geometry);
		assertFalse(AppRun.trigger(1).movieFullScreen);
		assertEquals(1, AppRun.trigger(1).geometry.getCos());
		assertEquals(View.VISIBLE, app.findViewById(R.id.ButtonBar).getVisibility());

		IUnifeyeMobileGeometry model = AppRun.trigger(3).geometry;
		// Each touch on the model steps its animation, and after jump it wraps back to idle.
		String[] steps = { "idle", "wave", "jump", "idle" };
		for (String step : steps) {
			ar.onGeometryTouched(model);
			assertEquals(step, model.animation);
		}

		// Touching the image opens the trigger's URL in the web screen.
		ar.onGeometryTouched(AppRun.trigger(2).geometry);
		assertEquals(PAGE, webViewUrl(app));
		assertTrue(app.findViewById(R.id.WebScreenLayout).isShown());
	}

	@Test
	public void movieEndRunsItsEndAction() throws Exception {
		FenberexActivity app = AppRun.started();
		IUnifeyeMobileGeometry movie = AppRun.trigger(1).geometry;
		((ARViewActivity) app).mMobileSDKCallbackHandler.onMovieEnd(movie, "movie.mp4");
		assertEquals(PAGE, webViewUrl(app));
		assertEquals(1, ((ViewFlipper) app.findViewById(R.id.flipperLayout)).getDisplayedChild());
	}

	@Test
	public void qrCodeModeOpensScannedUrlsAndRejectsOtherCodes() throws Exception {
		final FenberexActivity app = AppRun.started();
		final ARViewActivity ar = app;
		app.findViewById(R.id.qrCodeBtn).performClick();
		// The switch to QR tracking is applied later, so the test waits for it.
		assertTrue(AppRun.waitFor(() -> ar.mMobileSDK.trackingData.endsWith("QRCODE_TRACKING.xml")));
		assertTrue(app.findViewById(R.id.qrCodeUI).isShown());
		assertEquals(app.getString(R.string.qrCodeInstruct), title(app));

		track(app, 1, 1.0f, true, false, "QR_CODE::" + PAGE);
		assertEquals(PAGE, webViewUrl(app));

		// A payload that is not a URL shows the notURLTitle dialog and freezes tracking until the
		// positive button is pressed.
		track(app, 1, 1.0f, true, false, "QR_CODE::not a link");
		AlertDialog dialog = AppRun.dialog();
		assertEquals(app.getString(R.string.notURLTitle), AppRun.title(dialog));
		assertTrue(ar.mMobileSDK.trackingFrozen);
		AppRun.click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(ar.mMobileSDK.trackingFrozen);
	}

	@Test
	public void channelSelectorLoadsAndStoresTheChosenChannelForTheNextStart() throws Exception {
		final FenberexActivity app = AppRun.started();
		app.findViewById(R.id.channelBtn).performClick();
		assertTrue(app.findViewById(R.id.ChannelControlContainer).isShown());
		assertEquals(app.getString(R.string.channelSelectorInstruct), title(app));
		ChannelList channels = FenberexMetaioApplicationTemplate._globalChannelList;
		app.findViewById(R.id.channelNext).performClick();
		app.findViewById(R.id.channelNext).performClick();
		app.findViewById(R.id.channelPrevious).performClick();
		// From index 0, next, next and previous leave the display cursor at 1.
		assertEquals(1, channels.DisplayChannel);
		app.findViewById(R.id.channelButtonSelector).performClick();
		assertFalse(app.findViewById(R.id.ChannelControlContainer).isShown());
		assertEquals("Our stories", title(app));
		// Selecting stores the chosen channel's id, 2, not its index 1.
		assertEquals(2, AppRun.prefs().getInt("LastChannel", -1));
		final ARViewActivity ar = app;
		// The new channel loads tracking2.xml and its own three geometries in the background.
		assertTrue(AppRun.waitFor(() -> ar.mMobileSDK.trackingData.endsWith("tracking2.xml") && ar.mMobileSDK.getLoadedGeometries().capacity() == 3));
		// The movie panel that the trigger names is the movie's geometry.
		assertTrue(AppRun.trigger(1).geometry.path.endsWith("/movieplane.md2"));

		// reset clears the statics but not the stored preferences, so the next start opens the
		// stored channel; the assertion prints any dialog that shows.
		AppRun.reset();
		FenberexActivity next = AppRun.started();
		assertEquals("Our stories", title(next));
		assertNull(AppRun.dialog() == null ? null : AppRun.title(AppRun.dialog()) + " " + AppRun.message(AppRun.dialog()));
	}

	@Test
	public void comingBackFromAnotherAppHidesTheLoadingScreenAgain() throws Exception {
		final FenberexActivity app = AppRun.started();
		// Restarting must end with the loading screen hidden again and the channel unchanged.
		new android.app.Instrumentation().callActivityOnRestart(app);
		assertTrue(AppRun.waitFor(() -> app.findViewById(R.id.LoadingScreenLayout).getVisibility() != View.VISIBLE));
		assertEquals("Product tour", title(app));
	}

	@Test
	public void helpAndSettingsScreensOpenAndClose() throws Exception {
		FenberexActivity app = AppRun.started();
		ViewFlipper flipper = (ViewFlipper) app.findViewById(R.id.flipperLayout);
		// A link opened and closed first brings the web screen to the front of its container.
		AppRun.open(app, PAGE);
		app.findViewById(R.id.HelpCloseBtn).performClick();
		app.findViewById(R.id.helpButton).performClick();
		assertTrue(app.findViewById(R.id.HelpScreenLayout).isShown());
		// HelpButtonOpen loads the help URL from the helpFiles string into the web screen, and
		// closing it returns the flipper to its first child.
		app.findViewById(R.id.HelpButtonOpen).performClick();
		assertTrue(app.findViewById(R.id.WebScreenLayout).isShown());
		assertEquals(app.getString(R.string.helpFiles), webViewUrl(app));
		app.findViewById(R.id.HelpCloseBtn).performClick();
		assertEquals(0, flipper.getDisplayedChild());
		app.findViewById(R.id.helpButton).performClick();
		// Closing through the settings screen's button also leaves the flipper on its first child.
		app.findViewById(R.id.SettingScreenCloseButton).performClick();
		assertEquals(0, flipper.getDisplayedChild());
	}

	@Test
	public void backKeyClosesTheWebViewThenTheSelectorThenExits() throws Exception {
		FenberexActivity app = AppRun.started();
		AppRun.open(app, PAGE);
		// Back first closes the web screen, then the channel selector, and only then finishes the
		// activity.
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, app.findViewById(R.id.WebScreenLayout).getVisibility());
		assertEquals(0, ((ViewFlipper) app.findViewById(R.id.flipperLayout)).getDisplayedChild());
		app.findViewById(R.id.channelBtn).performClick();
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(app.findViewById(R.id.ChannelControlContainer).isShown());
		assertFalse(app.isFinishing());
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(app.isFinishing());
		// Once gone, the app no longer answers its broadcasts.
		String shown = shadowOf((WebView) app.findViewById(R.id.FenberexWebView)).getLastLoadedUrl();
		// After onDestroy the broadcast leaves the last loaded URL unchanged, so the receiver is
		// unregistered by then.
		new android.app.Instrumentation().callActivityOnDestroy(app);
		AppRun.open(app, "http://localhost:8765/help.html");
		assertEquals(shown, shadowOf((WebView) app.findViewById(R.id.FenberexWebView)).getLastLoadedUrl());
	}

	@Test
	public void lowMemoryWarnsThenExits() throws Exception {
		FenberexActivity app = AppRun.started();
		// Low memory shows a LOW MEMORY dialog, and its positive button finishes the activity.
		app.onLowMemory();
		AlertDialog dialog = AppRun.dialog();
		assertNotNull(dialog);
		assertEquals("LOW MEMORY", AppRun.title(dialog));
		AppRun.click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.isFinishing());
	}
}

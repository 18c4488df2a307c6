/*
 * Tests start-up across offline mode, channel caching, content and app version changes, and
 * failure dialogs. Tests either seed settings through AppRun.storedSettings, such as offline
 * flags, cached channel ids written as "_1_", the cached version and a backdated cache date, or
 * run an online start first and then reset. Each test then launches the app and checks the dialog
 * shown, the settings it writes back, the global channel list, or the tracking data the engine
 * loaded. Which channels and versions appear depends on the served configuration file named by
 * ApplicationFile.
 */
package com.fenberex.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import asia.com.amway.scanner.FenberexActivity;
import asia.com.amway.scanner.FenberexMetaioApplicationTemplate;
import asia.com.amway.scanner.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Offline mode, channel caching, new versions and start-up failure. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	/**
	 * Port 1 on localhost, so connecting to this server fails.
	 */
	static final String UNREACHABLE = "localhost:1";

	@Rule
	public final AppRun.Running running = new AppRun.Running();

	/**
	 * Launches without waiting for a completed start and returns the first dialog that appears.
	 */
	private static AlertDialog dialogOfStart() throws Exception {
		AppRun.launch();
		assertTrue(AppRun.waitFor(() -> AppRun.dialog() != null));
		return AppRun.dialog();
	}

	/** Channels cached by an online start, with OfflineVersion VER1. */
	private static void cachedStart() throws Exception {
		// An online start caches channel 1 only; reset then prepares the next launch over what
		// that start left behind.
		AppRun.started();
		assertEquals("_1_", AppRun.prefs().getString("LoadedChannels", ""));
		AppRun.reset();
	}

	/**
	 * Seeds an offline cache directly. Channel ids are written between underscores, for example
	 * "_1_2_". daysOld moves OfflineCacheDate back by that many days from now.
	 */
	private static void cache(String channels, String version, int daysOld) {
		AppRun.storedSettings().putBoolean("OfflineMode", true).putString("LoadedChannels", channels).putString("OfflineVersion", version)
				.putLong("OfflineCacheDate", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysOld)).commit();
	}

	@Test
	public void offlineModeIsSwitchedInTheSettings() throws Exception {
		FenberexActivity app = AppRun.started();
		app.findViewById(R.id.helpButton).performClick();
		app.findViewById(R.id.OfflineModeButton).performClick();
		assertEquals(app.getString(R.string.offlinModeGoingOffline), ((TextView) app.findViewById(R.id.OfflineInstructions)).getText().toString());
		app.findViewById(R.id.SettingScreenCloseButton).performClick();
		// Offline mode is saved once the settings screen is closed.
		assertTrue(AppRun.prefs().getBoolean("OfflineMode", false));
		// Back online: the start-up runs again and lists each channel once.
		app.findViewById(R.id.helpButton).performClick();
		app.findViewById(R.id.OfflineModeButton).performClick();
		app.findViewById(R.id.SettingScreenCloseButton).performClick();
		AppRun.finish();
		// Switching back online reruns start-up, and the two served channels are each listed once.
		assertEquals(2, FenberexMetaioApplicationTemplate._globalChannelList.Channels.size());
	}

	@Test
	public void anOfflineStartUsesTheCachedChannelsOnly() throws Exception {
		// The served default is the second channel, the only one that the online start caches.
		AppRun.storedSettings().putString("ApplicationFile", "seconddefault.xml").commit();
		AppRun.started();
		assertEquals("_2_", AppRun.prefs().getString("LoadedChannels", ""));
		// The cache date was written within the last minute by this start.
		assertTrue(AppRun.prefs().getLong("OfflineCacheDate", 0) > System.currentTimeMillis() - 60000);
		AppRun.reset();
		// Offline with the server unreachable, the app can use only what is cached.
		AppRun.storedSettings().putBoolean("OfflineMode", true).putString("PrimaryServer", UNREACHABLE).commit();
		FenberexActivity app = AppRun.started();
		ChannelList channels = FenberexMetaioApplicationTemplate._globalChannelList;
		assertEquals(1, channels.ChannelCount);
		assertEquals(2, channels.Channels.get(0).channelId);
		// With a single cached channel, the channel button is gone and the QR button is invisible.
		assertEquals(View.GONE, app.findViewById(R.id.channelBtn).getVisibility());
		assertEquals(View.INVISIBLE, app.findViewById(R.id.qrCodeBtn).getVisibility());
		assertTrue(((ARViewActivity) app).mMobileSDK.trackingData.endsWith("VER2/tracking2.xml"));
	}

	@Test
	public void ageingCacheWarnsWhenItGoesStale() throws Exception {
		cache("_1_", "VER1", 40);
		FenberexActivity app = AppRun.started();
		String message = ((TextView) app.findViewById(R.id.offlineMessage)).getText().toString();
		// Stale at 60 days: a 40-day-old cache has 20 days left, and 19 is accepted for rounding.
		assertTrue(message, message.matches("Your offline content goes stale in (19|20) days, on .+"));
	}

	@Test
	public void staleCacheIsRefused() throws Exception {
		// At 70 days the cache is past that limit; accepting the dialog switches offline mode off.
		cache("_1_", "VER1", 70);
		AlertDialog dialog = dialogOfStart();
		assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.offlineModeStaleTitle), AppRun.title(dialog));
		AppRun.click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(AppRun.prefs().getBoolean("OfflineMode", true));
	}

	@Test
	public void withNoCachedChannelTheAppGoesBackOnline() throws Exception {
		// No channel is cached, so the app goes back online and loads both served channels.
		cache("", "VER1", 0);
		AlertDialog dialog = dialogOfStart();
		assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.offlineModeNoChannelsTitle), AppRun.title(dialog));
		AppRun.click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(AppRun.prefs().getBoolean("OfflineMode", true));
		assertTrue(AppRun.waitFor(() -> FenberexMetaioApplicationTemplate._globalChannelList.ChannelCount == 2));
	}

	@Test
	public void anUnreachableServerWithACacheOffersOfflineMode() throws Exception {
		cache("_1_", "VER1", 0);
		// Online start, server unreachable, but a cache exists, so offline mode is offered;
		// accepting switches it on.
		AppRun.storedSettings().putBoolean("OfflineMode", false).putString("PrimaryServer", UNREACHABLE).commit();
		AlertDialog dialog = dialogOfStart();
		assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.offlineModeOfferOfflineTitle), AppRun.title(dialog));
		AppRun.click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(AppRun.prefs().getBoolean("OfflineMode", false));
	}

	@Test
	public void aNewVersionWhileOfflineIsAnnounced() throws Exception {
		// Cached VER0 differs from served VER1; accepting goes online and caches again until
		// OfflineVersion reads VER1.
		cache("_1_", "VER0", 0);
		AlertDialog dialog = dialogOfStart();
		assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.offlineNewVersion), AppRun.title(dialog));
		AppRun.click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(AppRun.prefs().getBoolean("OfflineMode", true));
		assertTrue(AppRun.waitFor(() -> "VER1".equals(AppRun.prefs().getString("OfflineVersion", ""))));
	}

	@Test
	public void aContentVersionChangeCachesEveryChannel() throws Exception {
		cachedStart();
		// The new version's default is the channel with id 2, at index 1.
		AppRun.storedSettings().putString("ApplicationFile", "seconddefault.xml").commit();
		AppRun.started();
		AppRun.finish();
		String cached = AppRun.prefs().getString("LoadedChannels", "");
		assertEquals("VER2", AppRun.prefs().getString("OfflineVersion", ""));
		// After a version change, every channel is cached, not only the default one.
		assertTrue(cached, cached.contains("_1_") && cached.contains("_2_"));
	}

	@Test
	public void aChannelMissingATriggerImageIsNotCachedByTheCheck() throws Exception {
		cachedStart();
		// Channel 1's image is neither in the prior version kept here nor served in VER2.
		new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "scanner/VER1/trigger1a.png").delete();
		AppRun.storedSettings().putString("ApplicationFile", "seconddefault.xml").commit();
		AppRun.started();
		AppRun.finish();
		// The channel ids must be exactly "_1_2_".
		assertEquals("_1_2_", AppRun.prefs().getString("LoadedChannels", ""));
	}

	@Test
	public void triggerImagesOfThePriorVersionAreCopied() throws Exception {
		cachedStart();
		// Clearing LoadedChannels makes this start load VER2 without relying on the earlier cache.
		AppRun.storedSettings().putString("ApplicationFile", "config2.xml").putString("LoadedChannels", "").commit();
		FenberexActivity app = AppRun.started();
		File version = new File(FenberexMetaioApplicationTemplate._globalTriggerView.versionLocation);
		assertTrue(version.getPath().endsWith("VER2"));
		// The VER1 trigger image is present in the VER2 folder, and tracking data is taken from
		// VER2.
		assertTrue(new File(version, "trigger1a.png").exists());
		assertTrue(((ARViewActivity) app).mMobileSDK.trackingData.endsWith("VER2/tracking1.xml"));
	}

	@Test
	public void aNewerAppVersionOffersTheStore() throws Exception {
		AppRun.storedSettings().putString("ApplicationFile", "newversion.xml").commit();
		AlertDialog dialog = dialogOfStart();
		assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.newVersionTitle), AppRun.title(dialog));
		AppRun.click(dialog, AlertDialog.BUTTON_POSITIVE);
		// The store page opened is for the app's own package.
		assertEquals("market://details?id=asia.com.amway.scanner", shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());
	}

	@Test
	public void anOlderAppVersionInTransitionStillStarts() throws Exception {
		AppRun.storedSettings().putString("ApplicationFile", "transition.xml").commit();
		FenberexActivity app = AppRun.started();
		// Start-up completes and shows the channel title "Product tour".
		assertEquals("Product tour", FenberexActivityTest.title(app));
	}

	@Test
	public void startUpFailureShowsAnErrorAndOkTriesAgain() throws Exception {
		// This configuration cannot be read, so start-up fails with the base configuration error.
		AppRun.storedSettings().putString("ApplicationFile", "badconfig.xml").commit();
		AlertDialog dialog = dialogOfStart();
		assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.startingErrorTitle), AppRun.title(dialog));
		assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.baseConfigError), AppRun.message(dialog));
		AppRun.click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(AppRun.waitFor(() -> AppRun.dialog() != null));
		// OK retries the start, which fails again with a new dialog object rather than the same
		// one.
		assertNotSame(dialog, AppRun.dialog());
	}
}

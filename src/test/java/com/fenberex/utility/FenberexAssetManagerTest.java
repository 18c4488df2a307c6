/*
 * Exercises FenberexAssetManager against the content server that AppRun starts on port 8765, which
 * serves the files under stubs/content. setUp clears the static state an earlier test left, then
 * builds an activity, its settings and a BaseConfig, and creates the asset folder that downloads
 * write into.
 */
package com.fenberex.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenberex.viewer.AdRotorList;
import com.fenberex.viewer.AppRun;
import com.fenberex.viewer.BaseConfig;
import com.fenberex.viewer.ChannelList;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** FenberexAssetManager's helper calls, and the ad rotor and channel list loading the start rests on. */
@RunWith(RobolectricTestRunner.class)
public class FenberexAssetManagerTest {
	private Activity activity;
	private SharedPreferences settings;
	private BaseConfig config;

	@Before
	public void setUp() throws Exception {
		AppRun.reset();
		AppRun.ensureServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
		config = new BaseConfig(activity, settings);
		new File(FenberexHelper.AssetFolder(config)).mkdirs();
	}

	/**
	 * Reads the server's source file for a path straight from disk, so a download can be compared
	 * byte for byte with what was served.
	 */
	private static byte[] served(String path) throws Exception {
		return Files.readAllBytes(new File("stubs/content", path).toPath());
	}

	/**
	 * Writes a small XML fixture as UTF-8 into the files folder; the parsing tests use these
	 * instead of the server.
	 */
	private File file(String name, String text) throws Exception {
		File file = new File(activity.getFilesDir(), name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void configIsLoadedFromTheServerNamedInTheSettings() {
		settings.edit().putString("Protocol", "http").putString("PrimaryServer", "localhost:8765").putString("SecondaryServer", "localhost:8765")
				.putString("AppId", "scanner").putString("ConfigurationFile", "config.xml").commit();
		// Clearing Version first shows that LoadBaseConfig set VER1, rather than a value left from
		// setUp.
		config.Version = "";
		assertTrue(FenberexAssetManager.LoadBaseConfig(config, settings));
		assertEquals("VER1", config.Version);
		config.AdRotorFile = "";
		assertTrue(FenberexAssetManager.RemoteLoadFenberex(config, settings));
		assertEquals("adrotor.xml", config.AdRotorFile);

		settings.edit().putString("ConfigurationFile", "missing.xml").commit();
		// A configuration name the server lacks makes both loaders return false.
		assertFalse(FenberexAssetManager.LoadBaseConfig(config, settings));
		assertFalse(FenberexAssetManager.RemoteLoadFenberex(config, settings));

		// The saved settings are what the next start reads.
		config.testMode = true;
		config.writeBaseConfig();
		assertTrue(new BaseConfig(activity, settings).testMode);
	}

	@Test
	public void filesAreDownloadedFromTheVersionFolderOrAUrl() throws Exception {
		File adRotor = new File(activity.getFilesDir(), "adrotor.xml");
		// A bare name is fetched from the AppId and Version folder on the server, here
		// scanner/VER1.
		assertTrue(FenberexAssetManager.downloadFile(config, "adrotor.xml", adRotor));
		assertArrayEquals(served("scanner/VER1/adrotor.xml"), Files.readAllBytes(adRotor.toPath()));
		assertFalse(FenberexAssetManager.downloadFile(config, "missing.xml", new File(activity.getFilesDir(), "missing.xml")));

		// A full URL is saved under the asset folder at its path, so /scanner/VER1/image.png lands
		// at AssetFolder/scanner/VER1/image.png.
		assertTrue(FenberexAssetManager.downloadFileFromURLToAsset(config, "http://localhost:8765/scanner/VER1/image.png"));
		assertArrayEquals(served("scanner/VER1/image.png"), Files.readAllBytes(new File(FenberexHelper.AssetFolder(config), "scanner/VER1/image.png").toPath()));
		assertFalse(FenberexAssetManager.downloadFileFromURLToAsset(config, "http://localhost:8765/missing.html"));
	}

	@Test
	public void cleanCacheDeletesOldFilesOrAll() throws Exception {
		File old = new File(activity.getExternalCacheDir(), "old.pdf");
		File recent = new File(activity.getExternalCacheDir(), "recent.pdf");
		old.createNewFile();
		recent.createNewFile();
		// 100L keeps the product in long: 100 days is 8,640,000,000 ms, more than an int holds.
		old.setLastModified(System.currentTimeMillis() - 100L * 24 * 3600 * 1000);
		// Without the all flag only the old file goes; with it, every file in the external cache
		// is deleted.
		FenberexAssetManager.cleanCache(activity, false);
		assertFalse(old.exists());
		assertTrue(recent.exists());
		FenberexAssetManager.cleanCache(activity, true);
		assertFalse(recent.exists());
	}

	@Test
	public void adRotorIsReadWithItsCountAndARandomFirstImage() throws Exception {
		AdRotorList ads = new AdRotorList();
		File adRotor = new File(activity.getFilesDir(), "adrotor.xml");
		FenberexAssetManager.downloadFile(config, "adrotor.xml", adRotor);
		assertTrue(FenberexAssetManager.LocalLoadAdRotor(config, ads, adRotor));
		// The served adrotor.xml holds three ads with DisplayTime 1 and MinDisplay 2. MaxImages is
		// set from the count, and FirstDisplay must fall in 0 to 2.
		assertEquals(3, ads.MaxImages);
		assertEquals("ad2.png", ads.AdRotorItems.get(1).adImage);
		assertEquals(1, ads.DisplayTime);
		assertEquals(2, ads.MinDisplay);
		assertTrue(ads.FirstDisplay >= 0 && ads.FirstDisplay < 3);

		AdRotorList single = new AdRotorList();
		File one = file("one.xml", "<adRotor FirstDisplay=\"-1\" DisplayTime=\"x\"><ad adImage=\"a.png\" adImageCDN=\"http%3A%2F%2Fcdn%2Fa.png\"/></adRotor>");
		assertTrue(FenberexAssetManager.LocalLoadAdRotor(config, single, one));
		// An explicit FirstDisplay of -1 is kept as read, and the non-numeric DisplayTime leaves
		// the default 0.
		assertEquals(-1, single.FirstDisplay);
		assertEquals(0, single.DisplayTime);
		assertEquals("http://cdn/a.png", single.AdRotorItems.get(0).adImageCDN.toString());
		// An unclosed root element fails the parse, and the loader returns false.
		assertFalse(FenberexAssetManager.LocalLoadAdRotor(config, new AdRotorList(), file("bad.xml", "<adRotor>")));
	}

	@Test
	public void channelListSkipsChannelsWithoutIdAndFindsTheLastChannel() throws Exception {
		File channels = file("channels.xml", "<channelList DefaultChannel=\"x\"><channel channelThumbnail=\"none.png\"/>"
				+ "<channel channelId=\"4\" channelTitle=\"Four\"/><channel channelId=\"9\" channelTitle=\"Nine\"/><channel channelId=\"b\"/></channelList>");
		SharedPreferences prefs = activity.getSharedPreferences("channels", Context.MODE_PRIVATE);
		ChannelList list = new ChannelList();
		assertTrue(FenberexAssetManager.LocalLoadChannels(config, list, channels, prefs));
		// The channel without a channelId is dropped, leaving 3. The non-numeric DefaultChannel
		// and channelId "b" both read as 0, and lastChannelRequired stays false while
		// LoadLastChannel is off.
		assertEquals(3, list.ChannelCount);
		assertEquals(0, list.DefaultChannel);
		assertEquals(0, list.Channels.get(2).channelId);
		assertFalse(list.lastChannelRequired);

		config.LoadLastChannel = true;
		prefs.edit().putInt("LastChannel", 9).commit();
		list = new ChannelList();
		FenberexAssetManager.LocalLoadChannels(config, list, channels, prefs);
		// Stored id 9 is the second kept channel (4 at index 0, 9 at 1, b at 2), so DefaultChannel
		// becomes index 1.
		assertEquals(1, list.DefaultChannel);

		prefs.edit().putInt("LastChannel", 5).commit();
		list = new ChannelList();
		FenberexAssetManager.LocalLoadChannels(config, list, channels, prefs);
		assertTrue(list.lastChannelRequired);
		assertFalse(list.lastChannelFound);
		assertEquals(0, list.DefaultChannel);
		// Id 5 is not in the list, so the default stays 0 and the stored LastChannel is reset to
		// -1.
		assertEquals(-1, prefs.getInt("LastChannel", 0));

		// A later channel whose id is the index just found does not move it.
		prefs.edit().putInt("LastChannel", 7).commit();
		list = new ChannelList();
		FenberexAssetManager.LocalLoadChannels(config, list,
				file("later.xml", "<channelList><channel channelId=\"3\"/><channel channelId=\"7\"/><channel channelId=\"1\"/></channelList>"), prefs);
		assertEquals(1, list.DefaultChannel);

		config.OfflineMode = true;
		config.LoadedChannels = "_9_";
		list = new ChannelList();
		FenberexAssetManager.LocalLoadChannels(config, list, channels, prefs);
		// Offline mode keeps only the channels whose id is in LoadedChannels, here just 9.
		assertEquals(1, list.ChannelCount);
		assertEquals("Nine", list.Channels.get(0).channelTitle);
	}
}

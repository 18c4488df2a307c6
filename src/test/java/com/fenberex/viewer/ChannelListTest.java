/*
 * Checks ChannelList's wrapping cursors and the LastChannel it stores. It then checks BaseConfig's
 * record of cached channels for offline mode, an underscore-delimited id list saved with the
 * version it belongs to.
 */
package com.fenberex.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The channel cursors and the stored last channel, and the cached channel list of offline mode. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {

	@Test
	public void cursorsWrapAndTheSelectedChannelIdIsStored() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("channels", 0);
		ChannelList list = new ChannelList();
		list.setPreferences(prefs);
		for (int id : new int[] { 5, 6, 7 }) {
			ChannelItem item = new ChannelItem();
			item.channelId = id;
			list.Channels.add(item);
		}
		list.MaxChannels = 3;
		// With MaxChannels 3 the cursors wrap: prev from 0 gives 2, and next then gives 0 again.
		assertEquals(2, list.prev());
		assertEquals(0, list.next());
		assertEquals(2, list.displayPrev());
		assertEquals(0, list.displayNext());
		assertEquals(1, list.displayNext());
		assertEquals(0, list.CurrentChannel);
		// The display cursor moved 2, 0, 1 without changing CurrentChannel. setDisplayToCurrent
		// makes index 1 current and stores its id 6, not the index.
		assertEquals(1, list.setDisplayToCurrent());
		assertEquals(6, prefs.getInt("LastChannel", 0));
		list.SetSelected(3);
		// Index 3 lies past the last channel, so -1 is stored.
		assertEquals(-1, prefs.getInt("LastChannel", 0));
	}

	@Test
	public void cachedChannelsAreKeptOnceEachWithTheirVersion() throws Exception {
		AppRun.reset();
		BaseConfig config = new BaseConfig(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get(),
				RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0));
		config.Version = "VER7";
		config.cacheChannel(3);
		config.cacheChannel(12);
		config.cacheChannel(3);
		// A repeated id is added only once.
		assertEquals("_3_12_", config.LoadedChannels);
		SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
		assertEquals("_3_12_", stored.getString("LoadedChannels", ""));
		assertEquals("VER7", stored.getString("OfflineVersion", ""));
		config.OfflineMode = true;
		assertTrue(config.addThisChannel("12"));
		// Ids are matched whole between underscores: "012" and 1 miss, although both sets of
		// digits appear in _3_12_.
		assertFalse(config.addThisChannel("012"));
		assertFalse(config.addThisChannel(1));
		config.startChecking();
		config.checkedChannel(12);
		config.checkedChannel(4);
		config.checkedChannel(12);
		config.commitCheckedChannels();
		// startChecking begins a new list from the checked ids, in order and once each, and the
		// commit replaces the stored list, dropping 3.
		assertEquals("_12_4_", stored.getString("LoadedChannels", ""));
		// A check that found nothing leaves a list that the next cached channel starts.
		config.startChecking();
		config.commitCheckedChannels();
		config.cacheChannel(5);
		assertTrue(config.addThisChannel(5));
	}
}

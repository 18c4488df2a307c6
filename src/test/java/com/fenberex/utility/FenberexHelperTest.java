/*
 * Checks FenberexHelper's network probe, its day counting and its version folder paths; the probe
 * test needs AppRun's server listening on 8765.
 */
package com.fenberex.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenberex.viewer.AppRun;
import com.fenberex.viewer.BaseConfig;

import java.io.File;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FenberexHelper's calls, and the prior version folder that version changes rest on. */
@RunWith(RobolectricTestRunner.class)
public class FenberexHelperTest {

	@Test
	public void reachableTellsAnOpenPortFromAClosedOne() throws Exception {
		AppRun.ensureServer();
		InetAddress local = InetAddress.getByName("localhost");
		assertTrue(FenberexHelper.Reachable(local, 8765));
		// Port 1 is expected to have no listener on the test machine, so the connect fails.
		assertFalse(FenberexHelper.Reachable(local, 1));
	}

	@Test
	public void daysBetweenCountsCalendarDaysAndNeverGoesNegative() {
		Calendar start = new GregorianCalendar(2026, Calendar.DECEMBER, 31, 23, 59);
		Calendar end = new GregorianCalendar(2027, Calendar.JANUARY, 1, 0, 1);
		// Two times two minutes apart across midnight count as 1, so days are counted by calendar
		// date, not by 24-hour spans. Adding 40 days gives 41, and a reversed pair gives 0.
		assertEquals(1, FenberexHelper.daysBetween(start.getTime(), end.getTime()));
		end.add(Calendar.DATE, 40);
		assertEquals(41, FenberexHelper.daysBetween(start.getTime(), end.getTime()));
		assertEquals(0, FenberexHelper.daysBetween(end.getTime(), start.getTime()));
	}

	@Test
	public void priorVersionFolderIsTheHighestOtherVersion() {
		BaseConfig config = new BaseConfig(Robolectric.buildActivity(Activity.class).setup().get(),
				RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0));
		config.BaseFileDir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
		config.AppId = "scanner";
		config.Version = "VER3";
		assertEquals("", FenberexHelper.PriorVersionFolder(config));
		for (String version : new String[] { "VER1", "VER2", "VER3", "Assets" }) {
			new File(config.BaseFileDir + "/scanner/" + version).mkdirs();
		}
		// "Assets" and the current VER3 are passed over, leaving VER2 as the highest other
		// version. The path is BaseFileDir, a double slash, then AppId and version.
		assertEquals(config.BaseFileDir + "//scanner/VER2", FenberexHelper.PriorVersionFolder(config));
		config.Version = "latest";
		// With the current version "latest", no prior folder is returned even though VER1 to VER3
		// exist.
		assertEquals("", FenberexHelper.PriorVersionFolder(config));
		assertEquals(config.Protocol + "://localhost:8765/scanner/latest/", FenberexHelper.RemoteAssetFolder("localhost:8765", config));
	}
}

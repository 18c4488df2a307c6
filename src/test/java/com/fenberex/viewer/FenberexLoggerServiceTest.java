/*
 * Tests the usage-log service by sending each item to FenberexLoggerService in an Intent extra and
 * then draining the queued services through AppRun, so the log file can be read back at once.
 * Every test relies on the AppRun.Running rule and reads the file named by BaseConfig.LogFile. An
 * item the reporting server accepts is removed from the file; one it rejects, or one logged while
 * offline, stays until a later post succeeds.
 */
package com.fenberex.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcelable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

/** Usage logging: the usage log is stored and posted; items the reporting server does not accept stay. */
@RunWith(RobolectricTestRunner.class)
public class FenberexLoggerServiceTest {

	@Rule
	public final AppRun.Running running = new AppRun.Running();

	/**
	 * Runs the service synchronously through AppRun.runServices, so the log file already holds the
	 * outcome when the caller asserts on it.
	 */
	private static void log(FenberexLogItem item) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FenberexLoggerService.class);
		RuntimeEnvironment.getApplication().startService(intent.putExtra("FenberexLogItem", (Parcelable) item));
		AppRun.runServices();
	}

	@Test
	public void startUpItemsAreStoredAndPosted() throws Exception {
		AppRun.started();
		// The start-up leaves exactly two service runs queued; both are drained here.
		assertEquals(2, AppRun.runServices());
		File logFile = new File(BaseConfig.getInstance().LogFile);
		assertTrue(logFile.exists());
		// The file is kept after posting but holds no items, because the server accepted every
		// start-up item.
		assertTrue(FenberexLogItem.readToArrayList(logFile).isEmpty());
	}

	@Test
	public void reportTimeIsTheHourOfTheDay() {
		TimeZone zone = TimeZone.getDefault();
		// A zone where it is now 15:xx, past noon whenever the test runs.
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Shifts the default zone so the local hour becomes 15: for example, at 09:xx UTC the zone
		// is "GMT+6". The pattern also allows 16 in case the hour changes between reading the
		// clock and building the item.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 15 - hour)));
		try {
			String date = new FenberexLogItem(1, false).dateString;
			assertTrue(date, date.matches("\\d{4}-\\d\\d-\\d\\dT1[56]:\\d\\d"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void itemsNotAcceptedStayForLater() throws Exception {
		AppRun.started();
		AppRun.runServices();
		BaseConfig config = BaseConfig.getInstance();
		File logFile = new File(config.LogFile);
		// The server does not accept this address, so item 7 stays in the file.
		config.ReportingURL = "missing?";
		log(new FenberexLogItem(7, false));
		assertEquals(1, FenberexLogItem.readToArrayList(logFile).size());
		assertEquals(7, FenberexLogItem.readToArrayList(logFile).get(0).channelId);
		// Offline, item 8 is stored without posting, so the file holds two items.
		config.offline = true;
		config.ReportingURL = "report?";
		log(new FenberexLogItem(8, false));
		assertEquals(2, FenberexLogItem.readToArrayList(logFile).size());
		config.offline = false;
		// Back online with an accepting address, posting item 9 also sends the two earlier items,
		// which empties the file.
		log(new FenberexLogItem(9, false));
		assertTrue(FenberexLogItem.readToArrayList(logFile).isEmpty());
	}
}

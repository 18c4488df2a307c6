/*
 * Checks three behaviors of the application class under Robolectric. onCreate copies the package's
 * FLAG_DEBUGGABLE into the static isDebuggable and logs "Application.onCreate" under the Unifeye
 * tag only when that flag is set. extractAssets(false) copies the bundled files into the files
 * folder, keeping their subfolders. unbindDrawables strips a view tree.
 */
package asia.com.amway.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The Application class: engine logging, asset extraction and unbindDrawables. */
@RunWith(RobolectricTestRunner.class)
public class FenberexMetaioApplicationTemplateTest {

	/**
	 * This looks only at that tag and message, so the log is cleared before each onCreate to keep
	 * the first call's line from counting for the second.
	 */
	private static boolean engineLogged() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unifeye")) {
			if (item.msg.equals("Application.onCreate")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void engineLoggingFollowsTheDebuggableFlag() {
		FenberexMetaioApplicationTemplate app = (FenberexMetaioApplicationTemplate) RuntimeEnvironment.getApplication();
		// Edits the ApplicationInfo that Robolectric's package manager hands back, so the same app
		// object sees the flag change between its two onCreate calls.
		ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		ShadowLog.clear();
		app.onCreate();
		assertTrue(FenberexMetaioApplicationTemplate.isDebuggable);
		assertTrue(engineLogged());
		info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
		ShadowLog.clear();
		app.onCreate();
		assertFalse(FenberexMetaioApplicationTemplate.isDebuggable);
		assertFalse(engineLogged());
	}

	@Test
	public void extractAssetsCopiesTheAppsAssets() {
		FenberexMetaioApplicationTemplate app = (FenberexMetaioApplicationTemplate) RuntimeEnvironment.getApplication();
		assertTrue(app.extractAssets(false));
		assertTrue(new File(app.getFilesDir(), "Versions/QRCODE_TRACKING.xml").exists());
		assertTrue(new File(app.getFilesDir(), "Bundled/shared/perfect4_35.md2").exists());
	}

	@Test
	public void unbindDrawablesEmptiesTheViewTree() {
		LinearLayout parent = new LinearLayout(RuntimeEnvironment.getApplication());
		LinearLayout child = new LinearLayout(RuntimeEnvironment.getApplication());
		child.addView(new View(RuntimeEnvironment.getApplication()));
		parent.addView(child);
		parent.setBackgroundColor(0xFF000000);
		FenberexMetaioApplicationTemplate.unbindDrawables(parent);
		assertEquals(0, parent.getChildCount());
		assertEquals(0, child.getChildCount());
		// The background drawable stays, but its callback is null, so it no longer refers to the
		// view.
		assertEquals(null, parent.getBackground().getCallback());
	}
}

/*
 * Launches the app against the running content server and prints a text snapshot of the screen
 * instead of asserting anything. It waits until start-up either shows a dialog or hides the
 * loading screen with geometries loaded. It then lists the channel title, whether each main panel
 * is shown, any dialog's title and message, the engine's tracking data, and every loaded geometry
 * with its coordinate system, path, movie or texture, and visibility.
 */
package com.fenberex.viewer;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import asia.com.amway.scanner.FenberexActivity;
import asia.com.amway.scanner.R;

import com.metaio.unifeye.ndk.IGeometryVector;
import com.metaio.unifeye.ndk.IUnifeyeMobileGeometry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: builds the app in Robolectric, its host here, lets it start against the running
 * content server and prints what the screen shows. Not run by mvn test; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppRun.ensureServer();
		final FenberexActivity app = AppRun.launch();
		// Calling runServices inside the condition drains queued services on every poll, so
		// start-up work done by services can finish while waiting.
		AppRun.waitFor(() -> AppRun.runServices() >= 0 && (AppRun.dialog() != null
				|| (app.findViewById(R.id.LoadingScreenLayout).getVisibility() != View.VISIBLE && !app.mMobileSDK.getLoadedGeometries().isEmpty())));
		// A final drain, so services queued by the last start-up step have run before the
		// snapshot.
		AppRun.runServices();
		StringBuilder screen = new StringBuilder("\n=== Screen ===\n");
		screen.append("Channel title: ").append(((TextView) app.findViewById(R.id.channelDisplayTitle)).getText()).append('\n');
		int[] panels = { R.id.LoadingScreenLayout, R.id.ButtonBar, R.id.qrCodeBtn, R.id.channelBtn, R.id.helpButton, R.id.ChannelControlContainer,
				R.id.qrCodeUI, R.id.downloadProgressLayout, R.id.WebScreenLayout, R.id.HelpScreenLayout };
		for (int id : panels) {
			View panel = app.findViewById(id);
			// Each panel is named by its resource entry name and reported as shown only if isShown
			// is true.
			screen.append(app.getResources().getResourceEntryName(id)).append(": ").append(panel.isShown() ? "shown" : "hidden").append('\n');
		}
		AlertDialog dialog = AppRun.dialog();
		if (dialog != null) {
			screen.append("Dialog: ").append(AppRun.title(dialog)).append(" - ").append(AppRun.message(dialog)).append('\n');
		}
		IGeometryVector geometries = app.mMobileSDK.getLoadedGeometries();
		screen.append("Engine tracking data: ").append(app.mMobileSDK.trackingData).append('\n');
		// Iterates up to the vector's capacity, reading each geometry by index.
		for (int i = 0; i < geometries.capacity(); i++) {
			IUnifeyeMobileGeometry g = geometries.get(i);
			screen.append("Geometry cos ").append(g.getCos()).append(": ").append(g.path)
					.append(g.movieTexture != null ? " movie " + g.movieTexture : "").append(g.texture != null ? " texture " + g.texture : "")
					.append(g.getIsVisible() ? " visible" : " hidden").append('\n');
		}
		// Printed to standard output because this class checks nothing and only reports.
		System.out.println(screen);
	}
}

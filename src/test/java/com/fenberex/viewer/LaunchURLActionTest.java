/*
 * Tests how a link is opened: media is handed by its URL to an app registered for the MIME type,
 * and a document is downloaded first, with a progress bar, and then opened from a local file.
 * Without a matching app a store dialog appears; a dead link gives an error dialog; a cancelled
 * download starts nothing. Each test starts the app through AppRun, optionally registers a viewer
 * in the shadow package manager, then triggers a link and polls for the activity the app starts.
 */
package com.fenberex.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import asia.com.amway.scanner.FenberexActivity;
import asia.com.amway.scanner.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How LaunchURLAction opens a link. */
@RunWith(RobolectricTestRunner.class)
public class LaunchURLActionTest {
	/**
	 * Served by the content server on port 8765; its bytes must equal the copy under
	 * stubs/content.
	 */
	static final String DOC = "http://localhost:8765/scanner/VER1/doc.pdf";
	private FenberexActivity app;

	@Rule
	public final AppRun.Running running = new AppRun.Running();

	@Before
	public void setUp() throws Exception {
		app = AppRun.started();
	}

	/**
	 * Registers an ACTION_VIEW activity for the given MIME type over both http and file schemes,
	 * so both a direct URL and a downloaded file resolve to it.
	 */
	private void viewerApp(String mimeType) throws Exception {
		ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType(mimeType);
		filter.addDataScheme("http");
		filter.addDataScheme("file");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}

	/** A link followed in the in-app web view, as a page's link is. */
	private void follow(String url) {
		AppRun.open(app, FenberexActivityTest.PAGE);
		WebView web = (WebView) app.findViewById(R.id.FenberexWebView);
		assertEquals(FenberexActivityTest.PAGE, shadowOf(web).getLastLoadedUrl());
		// A true result means the app handles the link itself rather than letting the web view
		// load it; idling the main looper then runs the work that handling posts.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls because opening a link runs asynchronously; the one-element array lets the lambda
	 * store the intent it found.
	 */
	private Intent startedActivity() throws Exception {
		final Intent[] started = new Intent[1];
		AppRun.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void mediaIsHandedToAViewerApp() throws Exception {
		viewerApp("video/mp4");
		// Media is not downloaded: the viewer gets the original http URL.
		AppRun.open(app, "http://localhost:8765/scanner/VER1/movie.mp4");
		Intent started = startedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("video/mp4", started.getType());
		assertEquals("http://localhost:8765/scanner/VER1/movie.mp4", started.getData().toString());
	}

	@Test
	public void documentIsDownloadedWithProgressThenOpened() throws Exception {
		viewerApp("application/pdf");
		// An image whose touch URL is a document.
		AppRun.trigger(2).touchedURL = new java.net.URL(DOC);
		((ARViewActivity) app).onGeometryTouched(AppRun.trigger(2).geometry);
		Intent started = startedActivity();
		assertEquals("application/pdf", started.getType());
		// The document reaches the viewer as a local file path, which is compared byte for byte
		// with the served file.
		File document = new File(started.getData().getPath());
		assertArrayEquals(Files.readAllBytes(new File("stubs/content/scanner/VER1/doc.pdf").toPath()), Files.readAllBytes(document.toPath()));
		assertTrue(((TextView) app.findViewById(R.id.downloadProgressText)).getText().toString().startsWith("Downloading: doc.pdf"));
		// Once the download ends, the progress layout is hidden again.
		assertTrue(AppRun.waitFor(() -> app.findViewById(R.id.downloadProgressLayout).getVisibility() == View.GONE));
		assertFalse(app.findViewById(R.id.qrCodeUI).isShown());
	}

	@Test
	public void withoutAViewerAppTheStoreIsOffered() throws Exception {
		// No viewer is registered, so the no-handler dialog appears and its positive button opens
		// a store page for a PDF viewer.
		AppRun.open(app, DOC);
		AlertDialog dialog = AppRun.dialog();
		assertEquals(app.getString(R.string.noDefaultIntentTitle), AppRun.title(dialog));
		AppRun.click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.example.pdfviewer", startedActivity().getData().toString());
	}

	@Test
	public void aPageForTheBrowserLeavesTheWebViewInPlace() throws Exception {
		AppRun.open(app, FenberexActivityTest.PAGE);
		WebView web = (WebView) app.findViewById(R.id.FenberexWebView);
		// A page start in the web view sends that page to an outside activity while the web view
		// itself is not destroyed.
		shadowOf(web).getWebViewClient().onPageStarted(web, FenberexActivityTest.PAGE, null);
		assertEquals(FenberexActivityTest.PAGE, startedActivity().getData().toString());
		assertFalse(shadowOf(web).wasDestroyCalled());
	}

	@Test
	public void aDeadLinkIsReportedNotLive() throws Exception {
		viewerApp("application/pdf");
		// missing.pdf is not served, so a not-live dialog appears and no viewer is started.
		follow("http://localhost:8765/scanner/VER1/missing.pdf");
		assertTrue(AppRun.waitFor(() -> AppRun.dialog() != null));
		assertEquals(app.getString(R.string.urlNotLiveTitle), AppRun.title(AppRun.dialog()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aCancelledDownloadOpensNothing() throws Exception {
		// The latch keeps the server mid-response: it declares 64 KB, sends only the first 4 KB,
		// and then waits until the download has been cancelled.
		final CountDownLatch cancelled = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		slow.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 64 * 1024);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[4096]);
			out.flush();
			try {
				cancelled.await();
				// After the cancel, writing the remaining 60 KB may fail; the failure is caught
				// and the exchange closed.
				out.write(new byte[60 * 1024]);
				out.close();
			} catch (Exception e) {
				exchange.close();
			}
		});
		slow.start();
		try {
			viewerApp("application/pdf");
			follow("http://localhost:" + slow.getAddress().getPort() + "/large.pdf");
			assertTrue(AppRun.waitFor(() -> app.findViewById(R.id.downloadProgressLayout).getVisibility() == View.VISIBLE));
			app.findViewById(R.id.cancelDownload).performClick();
			// Released only after the cancel click, so the download cannot finish before it is
			// cancelled.
			cancelled.countDown();
			assertTrue(AppRun.waitFor(() -> app.findViewById(R.id.downloadProgressLayout).getVisibility() == View.GONE));
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			// Stops the server at once, even when an assertion above fails.
			slow.stop(0);
		}
	}
}

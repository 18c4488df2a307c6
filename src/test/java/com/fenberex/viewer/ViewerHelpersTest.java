/*
 * Runs FenberexBackgroundDownloader and FenberexWebViewClient under Robolectric, reusing one movie
 * Fenberex and one FenberexView across three downloader runs so that each run starts from the
 * state the last one left.
 */
package com.fenberex.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.metaio.unifeye.ndk.IUnifeyeMobileGeometry;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FenberexBackgroundDownloader and FenberexWebViewClient. */
@RunWith(RobolectricTestRunner.class)
public class ViewerHelpersTest {

	@Test
	public void backgroundDownloaderSetsAMovieThatIsThereAndPlayable() throws Exception {
		FenberexView view = new FenberexView();
		// The expected movie path is assetLocation joined with overlayLocal, so an empty movie.mp4
		// in the app's files folder is enough for the first run to find it.
		view.assetLocation = RuntimeEnvironment.getApplication().getFilesDir().getPath();
		new File(view.assetLocation, "movie.mp4").createNewFile();
		Fenberex movie = new Fenberex();
		movie.fenberexType = Fenberex.MOVIE;
		movie.overlayLocal = "movie.mp4";
		movie.geometry = new IUnifeyeMobileGeometry("movieplane.md2");
		movie.loading = true;
		// Calling run() directly keeps the work on the test thread, so its effects are in place
		// for the assertions that follow.
		new FenberexBackgroundDownloader(movie, null, view).run();
		assertTrue(movie.loaded);
		assertFalse(movie.loading);
		assertTrue(movie.moviePlaying);
		assertEquals(new File(view.assetLocation, "movie.mp4").getAbsolutePath(), movie.geometry.movieTexture);

		// No geometry to play it on, then no file at all.
		movie.geometry = null;
		// loaded and moviePlaying are still true from the first run, so these checks show that a
		// run without geometry clears both.
		new FenberexBackgroundDownloader(movie, null, view).run();
		assertFalse(movie.loaded);
		assertFalse(movie.moviePlaying);
		// Nothing sets loading back to true after the first run, so the final check shows only
		// that a missing file leaves it false.
		movie.overlayLocal = "missing.mp4";
		new FenberexBackgroundDownloader(movie, null, view).run();
		assertFalse(movie.loaded);
		assertFalse(movie.loading);
	}

	@Test
	public void webViewClientKeepsLinksInTheWebView() {
		WebView web = new WebView(RuntimeEnvironment.getApplication());
		// Returning true means the client handled the URL itself, and the shadow's last loaded URL
		// shows it did so by loading the link into this same WebView.
		assertTrue(new FenberexWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8765/page.html"));
		assertEquals("http://localhost:8765/page.html", shadowOf(web).getLastLoadedUrl());
	}
}

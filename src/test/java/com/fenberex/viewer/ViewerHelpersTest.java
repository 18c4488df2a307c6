package com.fenberex.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 17: FenberexBackgroundDownloader and FenberexWebViewClient. */
@RunWith(RobolectricTestRunner.class)
public class ViewerHelpersTest {

	@Test
	public void backgroundDownloaderLeavesTheTriggerLoadedAndPlaying() {
		Fenberex movie = new Fenberex();
		movie.fenberexType = Fenberex.MOVIE;
		movie.loading = true;
		new FenberexBackgroundDownloader(movie, null, new FenberexView()).run();
		assertTrue(movie.loaded);
		assertFalse(movie.loading);
		assertTrue(movie.moviePlaying);
	}

	@Test
	public void webViewClientKeepsLinksInTheWebView() {
		WebView web = new WebView(RuntimeEnvironment.getApplication());
		assertTrue(new FenberexWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8765/page.html"));
		assertEquals("http://localhost:8765/page.html", shadowOf(web).getLastLoadedUrl());
	}
}

/*
 * Checks how MimeAction sorts a URL by its file type into download, stream or browser, and the
 * static checks on a bare URL string.
 */
package com.fenberex.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a link is opened: browser, download or stream (the rules that LaunchURLAction rests on, and the static checks). */
@RunWith(RobolectricTestRunner.class)
public class MimeActionTest {

	@Test
	public void documentsAreDownloaded() {
		MimeAction pdf = new MimeAction("http://localhost:8765/files/price%20list.pdf");
		assertTrue(pdf.isValid);
		assertTrue(pdf.downloadable);
		assertFalse(pdf.streamable);
		assertFalse(pdf.useBrowser);
		assertEquals("application/pdf", pdf.mimeType);
		// The %20 escape is decoded in the file name, while the stray % in 50%off.pdf is kept as
		// it is.
		assertEquals("price list.pdf", pdf.file);
		assertTrue(MimeAction.downloadableMimeType("http://localhost:8765/a.zip"));
		assertTrue(MimeAction.downloadableMimeType("http://localhost:8765/photo.png"));
		MimeAction percent = new MimeAction("http://localhost:8765/files/50%off.pdf");
		assertTrue(percent.downloadable);
		assertEquals("50%off.pdf", percent.file);
	}

	@Test
	public void mediaIsStreamed() {
		MimeAction movie = new MimeAction("http://localhost:8765/movie.mp4");
		assertTrue(movie.streamable);
		assertFalse(movie.downloadable);
		assertFalse(movie.useBrowser);
		assertTrue(MimeAction.streamableMimeType("http://localhost:8765/song.mp3"));
		assertFalse(MimeAction.streamableMimeType("http://localhost:8765/a.pdf"));
	}

	@Test
	public void pagesOpenInABrowserAndListedSitesInTheAppsOwn() {
		MimeAction page = new MimeAction("http://localhost:8765/page.html");
		assertTrue(page.useBrowser);
		assertTrue(page.useExtBrowser);
		assertFalse(MimeAction.downloadableMimeType("http://localhost:8765/page.html"));
		MimeAction listed = new MimeAction("http://www.example.com/offers");
		// A URL with no file type is not valid but still opens in a browser, and for this host in
		// the app's own browser rather than an external one.
		assertFalse(listed.isValid);
		assertTrue(listed.useBrowser);
		assertFalse(listed.useExtBrowser);
		// An instance set to a document and then to a page.
		MimeAction reused = new MimeAction("http://localhost:8765/a.pdf");
		// setUri recomputes every flag and the file name, so nothing from the PDF carries over.
		reused.setUri(Uri.parse("http://localhost:8765/page.html"));
		assertFalse(reused.downloadable);
		assertTrue(reused.useBrowser);
		assertEquals("page.html", reused.file);
	}
}

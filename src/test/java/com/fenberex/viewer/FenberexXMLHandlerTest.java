/*
 * Tests that FenberexAssetManager.LocalLoadFenberex reads a trigger-view XML file into a
 * FenberexView. The XML is written to the app's files directory, and a BaseConfig built over a
 * fresh Robolectric activity is passed to the loader. The assertions cover the view's own
 * attributes, the default values each trigger type receives (rotations, end and touch actions,
 * animation flags), the URLs that get a scheme added, and which of two triggers sharing a
 * coordinate system survives.
 */
package com.fenberex.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenberex.utility.FenberexAssetManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The trigger view's defaults and derived values that channel loading rests on. */
@RunWith(RobolectricTestRunner.class)
public class FenberexXMLHandlerTest {
	/**
	 * Expected rotation in radians for the movie trigger's X axis and the panel trigger's Z axis.
	 */
	static final float HALF_PI = (float) (Math.PI / 2);

	@Test
	public void triggersGetTheirTypesDefaultsAndLinks() throws Exception {
		AppRun.reset();
		BaseConfig config = new BaseConfig(Robolectric.buildActivity(Activity.class).setup().get(),
				RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0));
		File xml = new File(RuntimeEnvironment.getApplication().getFilesDir(), "view.xml");
		// Five triggers of types 1, 2 and 3; the fifth reuses cosId 1, which the first trigger
		// already holds.
		Files.write(xml.toPath(), ("<fenberexView trackingFile=\"t.xml\" fenberexViewId=\"x\" type=\"q\">"
				+ "<fenberex fenberexId=\"1\" cosId=\"1\" fenberex=\"a.png\" type=\"1\" loopMovie=\"TRUE\" endAction=\"TRUE\" overlayAndroid=\"big.mp4\" overlayAndroidLoRes=\"small.mp4\"/>"
				+ "<fenberex fenberexId=\"2\" cosId=\"2\" fenberex=\"b.png\" type=\"2\" triggaredURL=\"www.example.com/a\"/>"
				+ "<fenberex fenberexId=\"3\" cosId=\"3\" fenberex=\"c.png\" type=\"3\" rotateX=\"0.5\" animations=\"a::b\" autoAnimate=\"true\"/>"
				+ "<fenberex fenberexId=\"4\" cosId=\"4\" fenberex=\"d.png\" type=\"1\" overlayMoviePanel=\"panel.md2\" touchedURL=\"localhost/t\"/>"
				+ "<fenberex fenberexId=\"5\" cosId=\"1\" type=\"2\"/>"
				+ "</fenberexView>").getBytes("UTF-8"));
		FenberexView view = new FenberexView();
		// Set beforehand so the assertion below shows that loading replaces it.
		view.type = FenberexView.QRCODE;
		assertTrue(FenberexAssetManager.LocalLoadFenberex(config, view, xml));
		assertEquals("t.xml", view.trackingFile);
		// The non-numeric fenberexViewId "x" gives 0.
		assertEquals(0, view.fenberexViewId);
		assertEquals(FenberexView.TRIGGARS, view.type);
		assertEquals(4, view.fenberexHash.size());

		// The second trigger on coordinate system 1 is not loaded over the first.
		Fenberex movie = view.fenberexHash.get(1);
		assertEquals(1, movie.fenberexId);
		assertTrue(movie.hasEndAction);
		// loopMovie "TRUE" gives false here, even though endAction "TRUE" sets hasEndAction.
		assertFalse(movie.loopMovie);
		// When both overlay files are named, the low-resolution one becomes the local overlay.
		assertEquals("small.mp4", movie.overlayLocal);
		assertEquals(HALF_PI, movie.rotateX, 1e-6);
		assertEquals((float) Math.PI, movie.rotateZ, 1e-6);

		Fenberex image = view.fenberexHash.get(2);
		assertEquals("http://www.example.com/a", image.triggaredURL.toString());
		assertTrue(image.hasEndAction);
		// Without a touchedURL, the touch URL is the very same object as the trigger URL, and no
		// separate touch action is set.
		assertSame(image.triggaredURL, image.touchedURL);
		assertFalse(image.hasTouchAction);
		assertEquals(0f, image.rotateX, 0);
		// The default Z rotations differ by type: PI for the type-1 movie, -PI for the type-2
		// image, and PI/2 for the type-1 panel.
		assertEquals((float) -Math.PI, image.rotateZ, 1e-6);

		Fenberex model = view.fenberexHash.get(3);
		// An explicit rotateX is kept as given, while the unset rotateY stays 0.
		assertEquals(0.5f, model.rotateX, 0);
		assertEquals(0f, model.rotateY, 0);
		// The animations attribute is split at "::".
		assertArrayEquals(new String[] { "a", "b" }, model.animations);
		assertTrue(model.autoAnimate);
		// animationLoop stays false when autoAnimate is given without it.
		assertFalse(model.animationLoop);

		Fenberex panel = view.fenberexHash.get(4);
		assertEquals("panel.md2", panel.overlayMoviePanel);
		assertEquals(HALF_PI, panel.rotateZ, 1e-6);
		assertEquals("http://localhost/t", panel.touchedURL.toString());
		assertTrue(panel.hasTouchAction);
	}
}

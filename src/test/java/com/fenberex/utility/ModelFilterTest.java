/*
 * accept and acceptType test only the extension, ignoring case: .obj and .md2 pass, while .md, a
 * trailing dot or no dot at all fail. accept allows a null folder.
 */
package com.fenberex.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The model files that channel loading lists in the asset folder and takes from a zip. */
public class ModelFilterTest {

	@Test
	public void onlyTheListedModelExtensionsAreAccepted() {
		ModelFilter filter = new ModelFilter();
		assertTrue(filter.accept(null, "Robot.OBJ"));
		assertTrue(filter.acceptType("robot.md2"));
		assertFalse(filter.accept(null, "README.md"));
		assertFalse(filter.acceptType("robot."));
		assertFalse(filter.acceptType("d"));
	}
}

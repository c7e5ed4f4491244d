/*
 * Tests that VersionFactory.makeVersion parses bare version strings, "tomcat-" runtime names and
 * file paths into equal Version objects. It also checks the patch number, the text form and the
 * failure on non-numeric input. A second test checks that Versions sort by comparing their numbers
 * rather than their text.
 */
package com.velrerix.tcruntime.instance.internal.versions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class VersionFactoryTest {

	@Test
	void runtimeNamesAndPathsGiveTheVersionTheyName() throws VersionException {
		Version version = VersionFactory.makeVersion("9.0.98");
		// Equality here means the "tomcat-" prefix and the leading directory in the next line are
		// dropped before parsing.
		assertEquals(version, VersionFactory.makeVersion("tomcat-9.0.98"));
		assertEquals(version, VersionFactory.makeVersion(new File("runtimes", "tomcat-9.0.98").getPath()));
		// Segments after the patch number are kept in the text form.
		assertEquals("9.0.98.A.RELEASE", VersionFactory.makeVersion("9.0.98.A.RELEASE").toString());
		assertEquals(98, version.getPatchVersion());
		assertEquals("1.0", VersionFactory.makeVersion("1.0").toString());
		// A two-part version reports patch 0 but still prints as "1.0".
		assertEquals(0, VersionFactory.makeVersion("1.0").getPatchVersion());
		assertThrows(VersionException.class, () -> VersionFactory.makeVersion("9.x"));
	}

	@Test
	void versionsAreOrderedByTheirNumbers() throws VersionException {
		TreeSet<Version> versions = new TreeSet<Version>(Arrays.asList(VersionFactory.makeVersion("9.0.9"),
				VersionFactory.makeVersion("10.1.2"), VersionFactory.makeVersion("9.0.10"),
				VersionFactory.makeVersion("1.0.1"), VersionFactory.makeVersion("1.0")));
		// Segments compare as numbers, so 9.0.9 sorts before 9.0.10, which plain string order
		// would reverse. 1.0 sorts before 1.0.1.
		assertEquals("[1.0, 1.0.1, 9.0.9, 9.0.10, 10.1.2]", versions.toString());
		// An extra qualifier sorts after the same version without one.
		assertTrue(VersionFactory.makeVersion("9.0.98.A").compareTo(VersionFactory.makeVersion("9.0.98")) > 0);
	}
}

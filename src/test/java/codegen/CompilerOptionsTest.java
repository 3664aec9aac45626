/*
 * Checks that CompilerOptions.parse turns a command line into option fields. The local parse
 * helper fails the test at once when parse reports failure, so the other tests can read the fields
 * directly. The tests that expect a rejection call parse themselves to see its false result.
 */
package codegen;

import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CompilerOptionsTest {

	/**
	 * Asserting the result here means a test that uses this helper never reads fields from an
	 * argument list the parser refused.
	 */
	private static CompilerOptions parse(String... args) {
		CompilerOptions options = new CompilerOptions();
		assertTrue(options.parse(args));
		return options;
	}

	@Test
	void eachExtraEOfVerboseRaisesTheLevelUpToNine() {
		assertEquals(0, parse().verbosity);
		assertEquals(1, parse("-verbose").verbosity);
		// "-verbose" alone is level 1, and each further e adds one, so two extra e's give 3.
		assertEquals(3, parse("-verboseee").verbosity);
		assertEquals(9, parse("-verboseeeeeeeee").verbosity);
		// This has one e more than the level-9 spelling above, which would be level ten, so parse
		// returns false.
		assertFalse(new CompilerOptions().parse(new String[] { "-verboseeeeeeeeee" }));
	}

	@Test
	void oneTrailingSeparatorOfTheOutputDirectoryIsDropped() {
		assertEquals("out", parse("-od", "out" + File.separator).outputDirectory);
		// Only one separator is trimmed, so a path ending in two keeps one of them.
		assertEquals("out" + File.separator, parse("-outputDirectory", "out" + File.separator + File.separator).outputDirectory);
		assertEquals("out", parse("-od", "out").outputDirectory);
	}

	@Test
	void loadModeTakesDateSourceOrBinary() {
		assertEquals(0, parse().loadMode);
		assertEquals(1, parse("-loadMode", "source").loadMode);
		assertEquals(2, parse("-loadMode", "binary").loadMode);
		// An unrecognised mode word leaves the earlier setting in place, so source (1) survives.
		assertEquals(1, parse("-loadMode", "source", "-loadMode", "other").loadMode);
		// "date" is accepted and sets the mode back to 0, the value it has when no mode is given.
		assertEquals(0, parse("-loadMode", "binary", "-loadMode", "date").loadMode);
	}

	@Test
	void plainArgumentsAreTheSourcesAndFlagsAreKept() {
		CompilerOptions options = parse("-noWarning", "-lineNumberTable", "-sourceFile", "-noHierarchyAnalysis", "A.java");
		assertArrayEquals(new String[] { "A.java" }, options.sourceEntries);
		assertTrue(options.noWarning && options.lineNumberTableOption && options.sourceFileOption);
		assertFalse(options.hierarchyAnalysis);
		CompilerOptions unknown = new CompilerOptions();
		// An unknown flag makes parse return false and records that argument.
		assertFalse(unknown.parse(new String[] { "-bogus", "A.java" }));
		assertEquals("-bogus", unknown.unknownOption);
	}
}

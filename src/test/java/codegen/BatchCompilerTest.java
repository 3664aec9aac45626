/*
 * Runs BatchCompiler's main in a child JVM on the test's own class path. The tests check the exit
 * code and the merged output for bad command lines.
 */
package codegen;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BatchCompilerTest {

	/**
	 * Returns the exit code as text and the combined output. The output is read to its end before
	 * waitFor, so a full pipe cannot stall the child.
	 */
	static String[] run(String... args) throws IOException, InterruptedException {
		String[] command = new String[args.length + 4];
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = BatchCompiler.class.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new String[] { String.valueOf(process.waitFor()), output };
	}

	@Test
	void withoutASourceFileItPrintsTheUsageAndFails() throws Exception {
		String[] result = run();
		assertEquals("1", result[0]);
		// The usage text begins with the class path option, and a failed command line prints it
		// first.
		assertTrue(result[1].startsWith("-classpath dir3\n"), result[1]);
		assertTrue(result[1].contains("-verbose[e....e]"), result[1]);
		assertTrue(result[1].contains("-lineNumberTable : add the optional LineNumberTable"), result[1]);
	}

	@Test
	void withTwoSourceFilesItPrintsTheUsageAndFails() throws Exception {
		// Two source files are refused like none: the usage is printed and the exit code is 1.
		String[] result = run("A.java", "B.java");
		assertEquals("1", result[0]);
		assertTrue(result[1].startsWith("-classpath dir3\n"), result[1]);
	}

	@Test
	void anUnknownOptionIsNamedWithTheUsage() throws Exception {
		String[] result = run("-bogus", "A.java");
		assertEquals("1", result[0]);
		// An unknown option is named on its own line before the usage.
		assertTrue(result[1].startsWith("unknown option -bogus\n-classpath dir3\n"), result[1]);
	}
}

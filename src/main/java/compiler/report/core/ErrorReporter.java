/*
 * Prints errors and warnings as "name:line: kind: message" to out and counts the errors. Creating
 * a reporter or calling setSource makes it the static current one. When a failure carries only a
 * character offset, lineOf reads the source once per file, builds its line starts with TreeBuilder
 * and binary searches them.
 */
package compiler.report.core;

import compiler.driver.TreeBuilder;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Prints each problem with the file that holds it and its line, and counts the errors. The
 * reporter of the unit being compiled is the current one, which problems found in the tree go to.
 */
public class ErrorReporter {
	/**
	 * A single static slot that each new reporter and each setSource call overwrites.
	 */
	public static ErrorReporter current;
	public int verbosity;
	public int errorCount;
	public boolean noWarning;
	public String displayName;
	public String fileName;
	public PrintStream out = System.err;
	private int[] lineStarts;

	public ErrorReporter() {
		current = this;
	}

	public void setSource(String displayName, String fileName) {
		this.displayName = displayName;
		this.fileName = fileName;
		// Clearing the cache makes lineOf read the new file instead of reusing the previous file's
		// line starts.
		lineStarts = null;
		current = this;
	}

	public void report(CompileFailure failure) {
		// A failure that was already reported is neither printed nor counted again, so errorCount
		// counts distinct failures.
		if (failure.reported)
			return;
		failure.reported = true;
		errorCount++;
		print("error", lineOf(failure), failure.getMessage());
	}

	public void report(String message) {
		out.println(message);
	}

	public void warn(CompileFailure warning) {
		if (!noWarning)
			print("warning", lineOf(warning), warning.getMessage());
	}

	private int lineOf(CompileFailure failure) {
		// An explicit line wins. With no offset, or no file to read, the stored line is returned
		// as it is, and 0 means no line.
		if (failure.line > 0 || failure.offset < 0 || fileName == null)
			return failure.line;
		if (lineStarts == null) {
			try {
				byte[] source = Files.readAllBytes(Paths.get(fileName));
				lineStarts = TreeBuilder.lineStarts(new String(source, StandardCharsets.UTF_8));
			} catch (IOException e) {
				return 0;
			}
		}
		int line = Arrays.binarySearch(lineStarts, failure.offset);
		return line < 0 ? -line - 1 : line + 1;
	}

	private void print(String kind, int line, String message) {
		StringBuilder text = new StringBuilder();
		if (displayName != null) {
			text.append(displayName);
			if (line > 0)
				text.append(':').append(line);
			text.append(": ");
		}
		out.println(text.append(kind).append(": ").append(message));
	}

	public boolean hasErrors() {
		return errorCount > 0;
	}
}

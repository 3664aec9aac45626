package compiler.report.core;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Prints each problem with the file that holds it and its line, and counts the errors. The
 * reporter of the unit being compiled is the current one, which problems found in the tree go to.
 */
public class ErrorReporter {
	public static ErrorReporter current;
	public int errorLevel;
	public int errorCount;
	public boolean noWarning;
	public String displayName;
	public String fileName;
	public PrintStream out = System.err;
	private byte[] source;

	public ErrorReporter() {
		current = this;
	}

	public void setSource(String displayName, String fileName) {
		this.displayName = displayName;
		this.fileName = fileName;
		source = null;
		current = this;
	}

	public void report(CompileFailure failure) {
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
		if (failure.line > 0 || failure.offset < 0 || fileName == null)
			return failure.line;
		if (source == null) {
			try {
				source = Files.readAllBytes(Paths.get(fileName));
			} catch (IOException e) {
				return 0;
			}
		}
		int line = 1;
		for (int i = 0; i < failure.offset && i < source.length; i++)
			if (source[i] == '\n')
				line++;
		return line;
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

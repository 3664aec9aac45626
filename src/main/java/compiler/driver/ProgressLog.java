/*
 * Prints a begin and an end line for each unit when verbosity is above 0, and counts the units
 * that did not complete; finish reports the context's unit count with that failure count.
 */
package compiler.driver;

import compiler.tree.CompilationUnit;

import java.io.PrintStream;

/**
 * Tells, at verbosity 1 and up, when each unit begins and ends.
 */
public class ProgressLog {
	private final CompilerContext context;
	private final PrintStream out;
	private final int verbosity;
	/**
	 * Counted whatever the verbosity, even when nothing prints.
	 */
	private int failed;

	public ProgressLog(CompilerContext context, PrintStream out, int verbosity) {
		this.context = context;
		this.out = out;
		this.verbosity = verbosity;
	}

	public void begin(CompilationUnit unit) {
		if (verbosity > 0)
			out.println(" begin " + unit.getFileName());
	}

	public void end(CompilationUnit unit, boolean completed) {
		if (!completed)
			failed++;
		if (verbosity > 0)
			out.println(" end " + unit.getFileName() + (completed ? "" : " (failed)"));
	}

	public void finish() {
		if (verbosity > 0)
			out.println((context.lastUnitIndex + 1) + " unit(s) compiled, " + failed + " failed");
	}
}

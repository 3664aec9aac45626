package compiler.problem;

import compiler.report.core.CompileFailure;
import compiler.tree.TypeTable;

/**
 * A method that a string concatenation needs cannot be found on the types it is made with.
 */
public class ResolutionFailure extends CompileFailure {
	public final TypeTable table;

	public ResolutionFailure(TypeTable table) {
		// The message stays null until raiseMissing or raiseUnresolved sets it.
		super(null);
		this.table = table;
		// The first operand's start lets the reporter find a line.
		if (table != null && table.entries.length > 0)
			offset = table.entries[0].start;
	}

	public void raiseMissing() {
		message = "a method that string concatenation needs is missing";
		throw this;
	}

	public void raiseUnresolved() {
		message = "a method that string concatenation needs cannot be resolved";
		throw this;
	}
}

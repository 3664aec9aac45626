package app.compiler.internal.error;

import compiler.report.core.CompileFailure;

/**
 * A chain of enclosing types that does not end at the root class.
 */
public class InvalidHierarchyException extends CompileFailure {
	public InvalidHierarchyException() {
		// The message names no type, so the report cannot say where the chain breaks.
		super("the chain of enclosing types is broken");
	}
}

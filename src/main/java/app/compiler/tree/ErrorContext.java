package app.compiler.tree;

import app.compiler.problem.AbortException;

/**
 * A place in the source that a problem can be reported at.
 */
public interface ErrorContext {
	/**
	 * Each implementation shown makes a new exception over the node's own source range.
	 */
	AbortException reporter();
}

package app.compiler.ext.nodes;

import app.compiler.tree.Expression;

/**
 * The condition of a loop, tested before each run of the body.
 */
public class LoopNode extends AstWrapper {

	public LoopNode(int start, int end, Expression child) {
		super(start, end, child);
	}
}

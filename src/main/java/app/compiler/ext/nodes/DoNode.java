package app.compiler.ext.nodes;

import app.compiler.tree.Expression;

/**
 * The condition of a do loop, tested after each run of the body.
 */
public class DoNode extends AstWrapper {

	public DoNode(int start, int end, Expression child) {
		super(start, end, child);
	}
}

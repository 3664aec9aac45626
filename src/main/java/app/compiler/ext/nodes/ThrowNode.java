package app.compiler.ext.nodes;

import app.compiler.tree.Expression;

/**
 * A throw of the value of the expression.
 */
public class ThrowNode extends AstWrapper {

	public ThrowNode(int start, int end, Expression child) {
		super(start, end, child);
	}
}

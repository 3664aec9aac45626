package app.compiler.ext.nodes;

import app.compiler.tree.Expression;

/**
 * assert condition, with the message as child or none.
 */
public class AssertNode extends AstWrapper {
	public Expression condition;

	public AssertNode(int start, int end, Expression condition, Expression message) {
		super(start, end, message);
		this.condition = condition;
	}
}

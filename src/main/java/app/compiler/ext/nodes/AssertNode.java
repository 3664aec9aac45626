package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * assert condition, with the message as child or none.
 */
public class AssertNode extends AstWrapper {
	public Expression condition;

	public AssertNode(int start, int end, Expression condition, Expression message) {
		// The message, not the condition, goes in child, so code that reads child sees the
		// message.
		super(start, end, message);
		this.condition = condition;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitAssertNode(this);
	}
}

package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * A throw of the value of the expression.
 */
public class ThrowNode extends AstWrapper {

	public ThrowNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		// The thrown value is the only operand this node keeps.
		visitor.visitThrowNode(this);
	}
}

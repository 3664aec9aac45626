package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * A choice of one of two values by a condition.
 */
public class TernaryNode extends AstWrapper {

	public TernaryNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		// The condition and both values make up the one child expression.
		visitor.visitTernaryNode(this);
	}
}

package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * An expression evaluated as a statement, for its effect.
 */
public class ExprNode extends AstWrapper {

	public ExprNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		// Any value that child gives is not kept by this node.
		visitor.visitExprNode(this);
	}
}

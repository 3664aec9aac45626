package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * A statement that does nothing beyond evaluating its expression.
 */
public class EmptyNode extends AstWrapper {

	public EmptyNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		// The visitor still receives child, so the expression is not dropped here.
		visitor.visitEmptyNode(this);
	}
}

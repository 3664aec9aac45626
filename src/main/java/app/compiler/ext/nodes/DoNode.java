package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * The condition of a do loop, tested after each run of the body.
 */
public class DoNode extends AstWrapper {

	public DoNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		// Only the condition is held, and the loop body is not part of this node.
		visitor.visitDoNode(this);
	}
}

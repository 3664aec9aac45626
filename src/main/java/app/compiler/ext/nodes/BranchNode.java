package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * A jump taken when the condition holds.
 */
public class BranchNode extends AstWrapper {

	public BranchNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		// The condition is in child, and this node keeps no field for the jump target.
		visitor.visitBranchNode(this);
	}
}

package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * The update of a loop, run after each run of the body.
 */
public class LoopCtrlNode extends AstWrapper {

	public LoopCtrlNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		// The condition is held by LoopNode, and this node holds only the update.
		visitor.visitLoopCtrlNode(this);
	}
}

package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * The condition of a loop, tested before each run of the body.
 */
public class LoopNode extends AstWrapper {

	public LoopNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		// The condition is tested before each run, unlike DoNode, whose test follows the body.
		visitor.visitLoopNode(this);
	}
}

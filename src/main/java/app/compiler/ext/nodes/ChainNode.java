package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * A chain of calls on one receiver.
 */
public class ChainNode extends AstWrapper {

	public ChainNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		// The whole chain is one child expression, with no part kept for each call.
		visitor.visitChainNode(this);
	}
}

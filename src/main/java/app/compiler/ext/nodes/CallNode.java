/*
 * Statement node holding one call expression; accepting a visitor calls visitCallNode, and start
 * and end pass to the base.
 */
package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * A call whose result is dropped.
 */
public class CallNode extends AstWrapper {

	public CallNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitCallNode(this);
	}
}

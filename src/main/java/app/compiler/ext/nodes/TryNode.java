package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * The end of a guarded region, with the value that leaves it or none.
 */
public class TryNode extends AstWrapper {

	public TryNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		// Pairs with TryStmtNode, which marks where the same guarded region starts.
		visitor.visitTryNode(this);
	}
}

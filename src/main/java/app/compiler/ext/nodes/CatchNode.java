package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * The exception value that a catch clause takes.
 */
public class CatchNode extends AstWrapper {

	public CatchNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		// child is the caught value, and the handler body is not part of this node.
		visitor.visitCatchNode(this);
	}
}

/*
 * Wraps one expression as a statement node; accepting a visitor calls visitTryStmtNode, and start
 * and end pass to the base.
 */
package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * The start of a guarded region.
 */
public class TryStmtNode extends AstWrapper {

	public TryStmtNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitTryStmtNode(this);
	}
}

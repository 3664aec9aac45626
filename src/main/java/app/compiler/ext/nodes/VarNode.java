/*
 * Statement node holding one expression; accepting a visitor calls visitVarNode, with start and
 * end handed to the base.
 */
package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * A read of a variable.
 */
public class VarNode extends AstWrapper {

	public VarNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitVarNode(this);
	}
}

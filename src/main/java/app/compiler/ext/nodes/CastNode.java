package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * A conversion of the value to another type.
 */
public class CastNode extends AstWrapper {

	public CastNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		// The node keeps no type of its own beyond what child carries.
		visitor.visitCastNode(this);
	}
}

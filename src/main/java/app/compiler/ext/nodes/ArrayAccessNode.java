package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * A read of an element of an array.
 */
public class ArrayAccessNode extends AstWrapper {

	public ArrayAccessNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		// Each node kind calls its own visitor method, so the visitor needs one method for each
		// kind.
		visitor.visitArrayAccessNode(this);
	}
}

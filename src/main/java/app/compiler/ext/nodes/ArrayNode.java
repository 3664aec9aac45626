/*
 * Wraps one expression as a statement node; accepting a visitor calls visitArrayNode, and start
 * and end pass to the base.
 */
package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * The making of an array.
 */
public class ArrayNode extends AstWrapper {

	public ArrayNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitArrayNode(this);
	}
}

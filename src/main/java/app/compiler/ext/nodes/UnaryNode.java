/*
 * Holds one expression as its child in a statement node; accept calls visitUnaryNode, with start
 * and end going to the base.
 */
package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * An operator applied to one operand.
 */
public class UnaryNode extends AstWrapper {

	public UnaryNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitUnaryNode(this);
	}
}

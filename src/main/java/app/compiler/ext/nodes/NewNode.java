/*
 * Wraps one expression as a statement node and sends visitors to visitNewNode; positions go
 * unchanged to the base.
 */
package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * The making of an object.
 */
public class NewNode extends AstWrapper {

	public NewNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitNewNode(this);
	}
}

/*
 * Holds one expression as a statement node and sends visitors to visitFieldNode; start and end go
 * to the base.
 */
package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * A read of a field.
 */
public class FieldNode extends AstWrapper {

	public FieldNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitFieldNode(this);
	}
}

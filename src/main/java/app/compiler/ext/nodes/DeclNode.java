package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * The value that a declared variable starts with.
 */
public class DeclNode extends AstWrapper {

	public DeclNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		// child is only the starting value, and the variable itself is not held here.
		visitor.visitDeclNode(this);
	}
}

package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * A store of a value in a variable.
 */
public class AssignNode extends AstWrapper {

	public AssignNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		// The whole store is seen through child, and this node adds no fields.
		visitor.visitAssignNode(this);
	}
}

package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * A jump to the label that the expression names.
 */
public class GotoNode extends AstWrapper {

	public GotoNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		// The label is an expression in child, not a name held in a field.
		visitor.visitGotoNode(this);
	}
}

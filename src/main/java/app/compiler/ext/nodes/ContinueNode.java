package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * A jump to the next run of a loop.
 */
public class ContinueNode extends AstWrapper {

	public ContinueNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		// This node keeps no label field, and child is the only thing it stores.
		visitor.visitContinueNode(this);
	}
}

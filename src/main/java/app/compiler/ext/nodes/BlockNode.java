package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * The value that a block of the extended syntax leaves.
 */
public class BlockNode extends AstWrapper {

	public BlockNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		// Handled by printBlockLike, not by a visit method of its own.
		visitor.printBlockLike(this);
	}
}

package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import compiler.codegen.NodeVisitor;

/**
 * The monitor that a synchronized region holds.
 */
public class SyncNode extends AstWrapper {

	public SyncNode(int start, int end, Expression child) {
		super(start, end, child);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		// Handled by printSyncNode, not by a visit method like most nodes.
		visitor.printSyncNode(this);
	}
}

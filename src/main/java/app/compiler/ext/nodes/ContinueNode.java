package app.compiler.ext.nodes;

import app.compiler.tree.Expression;

/**
 * A jump to the next run of a loop.
 */
public class ContinueNode extends AstWrapper {

	public ContinueNode(int start, int end, Expression child) {
		super(start, end, child);
	}
}

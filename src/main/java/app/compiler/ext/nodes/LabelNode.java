package app.compiler.ext.nodes;

import app.compiler.tree.Expression;

/**
 * A label that a jump names.
 */
public class LabelNode extends AstWrapper {

	public LabelNode(int start, int end, Expression child) {
		super(start, end, child);
	}
}

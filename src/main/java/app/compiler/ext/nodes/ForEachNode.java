package app.compiler.ext.nodes;

import app.compiler.tree.Expression;

/**
 * The array that an enhanced for walks.
 */
public class ForEachNode extends AstWrapper {

	public ForEachNode(int start, int end, Expression child) {
		super(start, end, child);
	}
}

package app.compiler.ext.nodes;

import app.compiler.tree.Expression;
import app.compiler.tree.FrameState;

/**
 * A statement made of one expression, whose kind the subclass tells.
 */
public abstract class AstWrapper extends FrameState {
	/**
	 * Public and not final, so a checking pass can put the rewritten expression back, as
	 * ForEachNode does.
	 */
	public Expression child;

	public AstWrapper(int start, int end, Expression child) {
		super(start, end);
		this.child = child;
	}
}

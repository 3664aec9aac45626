package app.tree;

import app.compiler.tree.Expression;
import app.compiler.tree.FrameState;

/**
 * throw expression;
 */
public class ThrowStatement extends FrameState {
	public Expression expression;

	public ThrowStatement(int start, int end, Expression expression) {
		super(start, end);
		this.expression = expression;
	}
}

package app.tree;

import app.compiler.tree.Expression;
import app.compiler.tree.FrameState;

/**
 * while (condition) body.
 */
public class WhileStatement extends FrameState {
	public Expression condition;
	public FrameState body;

	public WhileStatement(int start, int end, Expression condition, FrameState body) {
		super(start, end);
		this.condition = condition;
		this.body = body;
	}
}

package app.tree;

import app.compiler.tree.Expression;
import app.compiler.tree.FrameState;
import compiler.codegen.NodeVisitor;

/**
 * do body while (condition);
 */
public class DoWhileStatement extends FrameState {
	public FrameState body;
	public Expression condition;

	public DoWhileStatement(int start, int end, FrameState body, Expression condition) {
		super(start, end);
		this.body = body;
		this.condition = condition;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printDoWhile(this);
	}
}

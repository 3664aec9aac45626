package app.tree;

import app.compiler.tree.Expression;
import app.compiler.tree.FrameState;
import compiler.codegen.NodeVisitor;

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

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printWhile(this);
	}
}

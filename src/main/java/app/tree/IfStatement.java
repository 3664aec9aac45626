package app.tree;

import app.compiler.tree.Expression;
import app.compiler.tree.FrameState;
import compiler.codegen.NodeVisitor;

/**
 * if (condition) thenBranch, with an elseBranch or none.
 */
public class IfStatement extends FrameState {
	public Expression condition;
	public FrameState thenBranch;
	public FrameState elseBranch;

	public IfStatement(int start, int end, Expression condition, FrameState thenBranch, FrameState elseBranch) {
		super(start, end);
		this.condition = condition;
		this.thenBranch = thenBranch;
		this.elseBranch = elseBranch;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printIf(this);
	}
}

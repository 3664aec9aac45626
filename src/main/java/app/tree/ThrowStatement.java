package app.tree;

import app.compiler.tree.Expression;
import app.compiler.tree.FrameState;
import compiler.codegen.NodeVisitor;

/**
 * throw expression;
 */
public class ThrowStatement extends FrameState {
	public Expression expression;

	public ThrowStatement(int start, int end, Expression expression) {
		super(start, end);
		this.expression = expression;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printThrow(this);
	}
}

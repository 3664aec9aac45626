package app.tree;

import app.compiler.tree.Expression;
import app.compiler.tree.FrameState;
import compiler.codegen.NodeVisitor;

/**
 * A case label of a switch, with its constant.
 */
public class CaseStatement extends FrameState {
	/**
	 * The constant of the label. The label holds no statements of its own.
	 */
	public Expression expression;

	public CaseStatement(int start, int end, Expression expression) {
		super(start, end);
		this.expression = expression;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printCase(this);
	}
}

package app.tree;

import app.compiler.tree.Expression;
import app.compiler.tree.FrameState;
import compiler.codegen.NodeVisitor;

/**
 * switch (expression) with its case labels and statements in order; flavor 1 marks a switch on strings.
 */
public class SwitchStatement extends FrameState {
	public Expression expression;
	public FrameState[] cases;
	public int flavor;

	public SwitchStatement(int start, int end, Expression expression, FrameState[] cases, int flavor) {
		super(start, end);
		this.expression = expression;
		this.cases = cases;
		this.flavor = flavor;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printSwitch(this);
	}
}

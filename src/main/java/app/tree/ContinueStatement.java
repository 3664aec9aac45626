/*
 * A continue statement. Its flow analysis finds its target through jumpTarget, reports a misplaced
 * jump when none is found, and otherwise marks a continue on that target.
 */
package app.tree;

import codegen.flow.FlowContext;
import app.compiler.tree.FrameState;
import compiler.codegen.NodeVisitor;

/**
 * continue, with the label of the loop it continues or none.
 */
public class ContinueStatement extends FrameState {
	public char[] label;

	public ContinueStatement(int start, int end, char[] label) {
		super(start, end);
		this.label = label;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printContinue(this);
	}

	@Override
	public boolean traverseFlow(FlowContext flow) {
		// The true argument is where BreakStatement passes false, and that difference selects a
		// continue target.
		FrameState target = jumpTarget(flow, label, true);
		if (target == null)
			reporter().misplacedJump(label);
		else
			flow.markContinue(target);
		// Like break, it never falls through to the next statement.
		return false;
	}
}

/*
 * A break statement. Its flow analysis finds the statement it leaves through jumpTarget; with no
 * target it reports a misplaced jump, and otherwise it marks a break on that target.
 */
package app.tree;

import codegen.flow.FlowContext;
import app.compiler.tree.FrameState;
import compiler.codegen.NodeVisitor;

/**
 * break, with the label of the statement it leaves or none.
 */
public class BreakStatement extends FrameState {
	public char[] label;

	public BreakStatement(int start, int end, char[] label) {
		super(start, end);
		this.label = label;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printBreak(this);
	}

	@Override
	public boolean traverseFlow(FlowContext flow) {
		FrameState target = jumpTarget(flow, label, false);
		if (target == null)
			reporter().misplacedJump(label);
		else
			flow.markBreak(target);
		// False is returned in both cases, since code after a break is not reached by falling
		// through.
		return false;
	}
}

/*
 * Type-checks the body before the condition. Flow analysis pushes the loop, runs the body, joins
 * continues, analyzes the condition, and ends the loop with the state taken when the condition is
 * false.
 */
package app.tree;

import codegen.flow.LocalScope;
import codegen.flow.FlowContext;
import typecheck.TypeChecker;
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

	@Override
	public void accept(TypeChecker checker) {
		body = check(body, checker);
		condition = condition(condition, checker);
	}

	@Override
	public boolean traverseFlow(FlowContext flow) {
		flow.pushBlock(this);
		boolean completes = body.analyze(flow);
		// The condition is reached if the body completes normally or the top flow entry is
		// flagged.
		boolean looped = completes || flow.isTopFlagged();
		flow.joinContinues(completes);
		flow.analyze(condition);
		// The exit state is the condition's false branch, or the current state when there is none.
		LocalScope exit = new LocalScope(flow.whenFalseOrCurrent(), true);
		// The flag given to endLoop is true when the condition is never reached or is the constant
		// true.
		return endLoop(flow, !looped || isConstant(condition, true), exit);
	}

	@Override
	public boolean isLoop() {
		return true;
	}
}

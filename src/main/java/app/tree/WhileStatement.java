/*
 * Models a while loop; flow analysis starts the body from the condition's true state and keeps its
 * false state as the exit that endLoop receives.
 */
package app.tree;

import codegen.flow.LocalScope;
import codegen.flow.FlowContext;
import typecheck.TypeChecker;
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

	@Override
	public void accept(TypeChecker checker) {
		condition = condition(condition, checker);
		body = check(body, checker);
	}

	@Override
	public boolean traverseFlow(FlowContext flow) {
		flow.analyze(condition);
		LocalScope exit = new LocalScope(flow.whenFalseOrCurrent(), true);
		flow.currentInfo = new LocalScope(flow.whenTrueOrCurrent(), true);
		flow.pushBlock(this);
		// The body's own completion is ignored: endLoop decides it, given whether the condition is
		// the constant true and the exit state.
		body.analyze(flow);
		return endLoop(flow, isConstant(condition, true), exit);
	}

	@Override
	public boolean isLoop() {
		return true;
	}
}

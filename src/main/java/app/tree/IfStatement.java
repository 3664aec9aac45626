/*
 * Models an if statement with an optional else. Flow analysis splits the condition into its true
 * and false states, analyzes each branch from its own copy, and keeps the joined state of
 * whichever branches can complete.
 */
package app.tree;

import codegen.flow.LocalScope;
import codegen.flow.FlowContext;
import typecheck.TypeChecker;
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

	@Override
	public void accept(TypeChecker checker) {
		condition = condition(condition, checker);
		thenBranch = check(thenBranch, checker);
		if (elseBranch != null)
			elseBranch = check(elseBranch, checker);
	}

	@Override
	public boolean traverseFlow(FlowContext flow) {
		flow.analyze(condition);
		LocalScope whenFalse = new LocalScope(flow.whenFalseOrCurrent(), true);
		flow.currentInfo = new LocalScope(flow.whenTrueOrCurrent(), true);
		boolean thenEnd = thenBranch.analyze(flow);
		LocalScope afterThen = flow.currentInfo;
		flow.currentInfo = whenFalse;
		// A missing else completes at once, with the condition's false state.
		boolean elseEnd = elseBranch == null || elseBranch.analyze(flow);
		// If only the else completes, its state is already current; if neither completes, the
		// statement reports that it cannot complete.
		if (thenEnd && elseEnd)
			flow.currentInfo = afterThen.or(flow.currentInfo);
		else if (thenEnd)
			flow.currentInfo = afterThen;
		return thenEnd || elseEnd;
	}
}

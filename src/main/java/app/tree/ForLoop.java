/*
 * Models a for loop whose parts may each be null. Type checking resolves them inside a fresh block
 * scope, replacing each initializer, update, the condition and the body with its rewritten form.
 * Flow analysis runs the declarations, initializers and condition in order, and starts the body
 * from the condition's true state. It runs the updates after the body and any continue, then lets
 * endLoop decide whether the loop can complete.
 */
package app.tree;

import typecheck.BlockScope;
import codegen.flow.LocalScope;
import codegen.flow.FlowContext;
import typecheck.TypeChecker;
import app.compiler.tree.Expression;
import app.compiler.tree.FrameState;
import compiler.codegen.NodeVisitor;

/**
 * for (declarations or initializers; condition; updates) body; each part may be absent.
 */
public class ForLoop extends FrameState {
	public FrameState[] declarations;
	public Expression[] initializers;
	public Expression condition;
	public Expression[] updates;
	public FrameState body;

	public ForLoop(int start, int end, FrameState[] declarations, Expression[] initializers, Expression condition, Expression[] updates, FrameState body) {
		super(start, end);
		this.declarations = declarations;
		this.initializers = initializers;
		this.condition = condition;
		this.updates = updates;
		this.body = body;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printForLoop(this);
	}

	@Override
	public void accept(TypeChecker checker) {
		// Declared loop variables live in this scope, so they are visible to the rest of the loop
		// and dropped by the popScope at the end.
		checker.pushScope(new BlockScope(checker.currentScope(), checker.getCurrentClassScope().isStatic));
		if (declarations != null)
			for (FrameState declaration : declarations)
				check(declaration, checker);
		if (initializers != null)
			for (int i = 0; i < initializers.length; i++)
				initializers[i] = statementExpression(initializers[i], checker);
		condition = condition(condition, checker);
		if (updates != null)
			for (int i = 0; i < updates.length; i++)
				updates[i] = statementExpression(updates[i], checker);
		body = check(body, checker);
		checker.popScope();
	}

	/**
	 * Resolves first and then rewrites; the caller stores the returned node, since it may differ
	 * from the original.
	 */
	private static Expression statementExpression(Expression expression, TypeChecker checker) {
		expression.resolve(checker);
		return expression.rewrite(checker);
	}

	@Override
	public boolean traverseFlow(FlowContext flow) {
		// Remembered so that trimCurrent at the end cuts the flow state back to what existed
		// before the loop's own declarations.
		int limit = flow.currentInfo.limit;
		if (declarations != null)
			for (FrameState declaration : declarations)
				declaration.analyze(flow);
		if (initializers != null)
			for (Expression initializer : initializers)
				flow.analyzeMerged(initializer);
		flow.analyze(condition);
		LocalScope exit = new LocalScope(flow.whenFalseOrCurrent(), true);
		flow.currentInfo = new LocalScope(flow.whenTrueOrCurrent(), true);
		flow.pushBlock(this);
		// Continue paths join the body's end here, because the updates run after both.
		flow.joinContinues(body.analyze(flow));
		if (updates != null)
			for (Expression update : updates)
				flow.analyzeMerged(update);
		boolean end = endLoop(flow, isConstant(condition, true), exit);
		flow.trimCurrent(limit);
		return end;
	}

	@Override
	public boolean isLoop() {
		return true;
	}
}

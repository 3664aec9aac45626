/*
 * Models a throw. Type checking requires the thrown value to be assignable to the throwable type,
 * and flow analysis reports it when no enclosing handler catches it and it is not declared; a
 * throw never completes.
 */
package app.tree;

import app.compiler.tree.TypeReference;
import codegen.flow.FlowContext;
import typecheck.TypeChecker;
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

	@Override
	public void accept(TypeChecker checker) {
		TypeReference type = expression.resolve(checker);
		expression = expression.rewrite(checker);
		// ensureThrowableType runs before getThrowableType reads the type from the context.
		checker.ensureThrowableType(this);
		TypeReference throwable = checker.context.getThrowableType();
		if (!checker.isAssignable(type, throwable, checker.context.options))
			expression.reporter().reportIncompatible(type.getName(), throwable.getName());
	}

	@Override
	public boolean traverseFlow(FlowContext flow) {
		flow.analyzeMerged(expression);
		TypeReference type = expression.resolvedType;
		// A null resolved type or a type id of 10 skips the unhandled check.
		if (type != null && type.typeId != 10 && !flow.isCaughtBy(type) && !flow.isDeclaredHandler(type))
			reporter().unhandledException(type.getName());
		return false;
	}
}

package app.compiler.tree;

import typecheck.TypeChecker;

/**
 * An expression in parentheses.
 */
public class WrappedExpression extends Expression {
	public Expression expression;

	public WrappedExpression(int start, int end, Expression expression) {
		super(start, end);
		this.expression = expression;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		TypeReference type = expression.resolve(checker);
		expression = expression.rewrite(checker);
		return resolvedType = type;
	}

	@Override
	public Expression rewrite(TypeChecker checker) {
		return checker.foldWrapped(this);
	}

	@Override
	public boolean isConstant() {
		return expression.isConstant();
	}

	@Override
	public int depth() {
		return expression.depth();
	}

	@Override
	public void analyzeFlow(codegen.flow.FlowContext flow) {
		flow.analyze(expression);
	}
}

/*
 * An expression in parentheses that leaves nearly everything to the expression inside. resolve
 * checks the inner expression and puts its rewritten form in its place. The constant tests,
 * assignability, depth, flow analysis and printing all answer from that inner expression.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;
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
		// Rewriting right after resolving replaces the inner node before rewrite of this node
		// hands the wrapper to foldWrapped.
		expression = expression.rewrite(checker);
		return resolvedType = type;
	}

	@Override
	public Expression rewrite(TypeChecker checker) {
		return checker.foldWrapped(this);
	}

	@Override
	public boolean isConstant() {
		// (1 + 2) is constant exactly when 1 + 2 is; the parentheses add nothing.
		return expression.isConstant();
	}

	@Override
	public boolean isConstantTrue() {
		return expression.isConstantTrue();
	}

	@Override
	public boolean isConstantFalse() {
		return expression.isConstantFalse();
	}

	@Override
	public boolean isAssignable() {
		// Because this asks the inner expression, a parenthesized variable can be assigned to, as
		// in (x) = 1.
		return expression.isAssignable();
	}

	@Override
	public int depth() {
		return expression.depth();
	}

	@Override
	public void analyzeFlow(codegen.flow.FlowContext flow) {
		flow.analyze(expression);
	}

	/**
	 * The parentheses are the visitor's to place; the expression inside stands for them.
	 */
	@Override
	public void acceptExpression(NodeVisitor visitor) {
		// No print call exists for the parentheses themselves, so the visitor sees only the inner
		// expression.
		expression.acceptExpression(visitor);
	}
}

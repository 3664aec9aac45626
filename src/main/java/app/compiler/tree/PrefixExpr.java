package app.compiler.tree;

import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * A compound assignment: left operator= right, which casts the result back to the type of left.
 */
public class PrefixExpr extends Expression {
	public Expression left;
	public Expression right;
	public int operator;

	public PrefixExpr(Expression left, Expression right, int operator) {
		super(left.start, right.end);
		this.left = left;
		this.right = right;
		this.operator = operator;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		TypeReference type = left.resolve(checker);
		BinaryExpression operation = new BinaryExpression(left, right, operator);
		TypeReference result = operation.resolve(checker);
		if (!checker.isCastCompatible(result, type, checker.context.options))
			reporter().reportIncompatible(result.getName(), type.getName());
		right = operation.right;
		operator = operation.operator;
		return resolvedType = checker.prefixResultType(this, result, type);
	}

	@Override
	public boolean isAccess() {
		return true;
	}

	@Override
	public PrefixExpr asAccess() {
		return this;
	}

	@Override
	public Expression rewrite(TypeChecker checker) {
		return checker.foldPrefixExpr(this);
	}

	@Override
	public void analyzeFlow(codegen.flow.FlowContext flow) {
		flow.analyze(left);
		flow.analyze(right);
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printAssignOp(this);
	}
}

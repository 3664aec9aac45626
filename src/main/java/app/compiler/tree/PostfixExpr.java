package app.compiler.tree;

import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * An operator with one operand: x++ and x-- (isPrefix false), ++x and --x (isPrefix true); operator
 * is 3 to add one, 4 to subtract one. The other prefix operators are a UnaryExpression.
 */
public class PostfixExpr extends Expression {
	public Expression operand;
	public int operator;
	public boolean isPrefix;

	public PostfixExpr(int start, int end, Expression operand, int operator, boolean isPrefix) {
		super(start, end);
		this.operand = operand;
		this.operator = operator;
		this.isPrefix = isPrefix;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		TypeReference type = operand.resolve(checker);
		if (!type.isNumeric())
			reporter().reportIncompatible(type.getName(), "int");
		operand = operand.rewrite(checker);
		return resolvedType = type;
	}

	@Override
	public void analyzeFlow(codegen.flow.FlowContext flow) {
		flow.analyzePostfix(this);
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printPrefixOrPostfix(this);
	}
}

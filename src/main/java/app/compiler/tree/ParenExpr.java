/*
 * Checks an instanceof test: the operand must have a reference type that can be cast to the tested
 * type, and flow analysis looks only at the operand.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * left instanceof right; operator is the id that prints it.
 */
public class ParenExpr extends Expression {
	public static final int INSTANCEOF = 41;
	public Expression left;
	public final int operator = INSTANCEOF;
	public final TypeReference right;

	public ParenExpr(int start, int end, Expression left, TypeReference right) {
		super(start, end);
		this.left = left;
		this.right = right;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		TypeReference expressionType = left.resolve(checker);
		// A primitive operand is reported, but checking goes on.
		if (expressionType.isPrimitive())
			left.reporter().referenceTypeExpected();
		// The operand is rewritten only after it is resolved, and the type it had before rewriting
		// is the one used for the cast check below.
		left = left.rewrite(checker);
		right.resolveType(checker);
		if (!checker.isCastCompatible(expressionType, right, checker.context.options))
			reportIncompatible(expressionType, right, checker);
		return resolvedType = checker.cachedTypes[1];
	}

	@Override
	public void analyzeFlow(codegen.flow.FlowContext flow) {
		flow.analyze(left);
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printCharEscapedLiteral(this);
	}
}

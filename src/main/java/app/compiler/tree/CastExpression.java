/*
 * Checks a cast. resolve always resolves the target type, and only for a written cast also
 * resolves the operand and reports when its type cannot be cast. rewrite rewrites the operand,
 * then lets the checker visit the cast and give the expression that replaces it.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * A cast, written or inserted by the checker as a conversion; for an inserted one the type of the
 * expression is known already.
 */
public class CastExpression extends Expression {
	public final TypeReference type;
	public Expression expression;
	public TypeReference expressionType;

	public CastExpression(int start, int end, TypeReference type, Expression expression) {
		super(start, end);
		this.type = type;
		this.expression = expression;
	}

	public CastExpression(int start, int end, TypeReference type, Expression expression,
			TypeReference expressionType) {
		this(start, end, type, expression);
		this.expressionType = expressionType;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		type.resolveType(checker);
		// An inserted cast arrives with expressionType set, so its operand is neither resolved
		// again nor checked.
		if (expressionType == null) {
			expressionType = expression.resolve(checker);
			if (!checker.isCastCompatible(expressionType, type, checker.context.options))
				expression.reportIncompatible(expressionType, type, checker);
		}
		return resolvedType = type;
	}

	@Override
	public Expression rewrite(TypeChecker checker) {
		expression = expression.rewrite(checker);
		checker.visitCast(this);
		return checker.onCast(this);
	}

	@Override
	public int depth() {
		// The cast's own slots can exceed the operand's: an int operand of depth 1 cast to long
		// needs 2.
		return Math.max(expression.depth(), super.depth());
	}

	@Override
	public void analyzeFlow(codegen.flow.FlowContext flow) {
		flow.analyze(expression);
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printCast(this);
	}
}

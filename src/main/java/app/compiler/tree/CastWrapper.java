/*
 * Passes the kind, resolved type, constant test, raw value and value accessors through to the
 * wrapped constant, while the source range comes from the folded expression. A folded value
 * therefore computes like its constant but reports at the expression's place.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * A constant standing for the expression it was folded from, which is kept for positions and for
 * printing.
 */
public class CastWrapper extends ConstantValue {
	public final ConstantValue constant;
	public final Expression expression;

	public CastWrapper(ConstantValue constant, Expression expression) {
		super(expression.start, expression.end);
		this.constant = constant;
		this.expression = expression;
	}

	@Override
	public int kind() {
		return constant.kind();
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		return resolvedType = constant.resolve(checker);
	}

	@Override
	public boolean isConstant() {
		return constant.isConstant();
	}

	@Override
	public ConstantValue rawValue() {
		return constant.rawValue();
	}

	@Override
	public boolean booleanValue() {
		return constant.booleanValue();
	}

	@Override
	public double doubleValue() {
		return constant.doubleValue();
	}

	@Override
	public float floatValue() {
		return constant.floatValue();
	}

	@Override
	public long longValue() {
		return constant.longValue();
	}

	@Override
	public int intValue() {
		return constant.intValue();
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.visitReturn(this);
	}
}

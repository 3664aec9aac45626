package app.compiler.tree;

import app.compiler.TypeValue;
import typecheck.TypeChecker;

/**
 * A value known at compile time. kind() is its type id; the accessors convert the value as a
 * cast would.
 */
public abstract class ConstantValue extends Expression implements TypeValue {
	public ConstantValue(int start, int end) {
		super(start, end);
	}

	/*
	 * The constructor that the value refers to, where it stands for a constructor reference.
	 */
	public MethodCandidate target;

	public abstract int kind();

	/**
	 * Compared by identity: only the same candidate object matches, not an equal one.
	 */
	public boolean bindsTo(MethodCandidate method) {
		return target == method;
	}

	@Override
	public boolean isConstant() {
		return true;
	}

	@Override
	public boolean isConstantTrue() {
		return kind() == 1 && booleanValue();
	}

	@Override
	public boolean isConstantFalse() {
		return kind() == 1 && !booleanValue();
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		return resolvedType = checker.cachedTypes[kind()];
	}

	/**
	 * The constant itself, without a wrapper around it.
	 */
	public ConstantValue rawValue() {
		return this;
	}

	/**
	 * Whether the expression is a constant whose value a byte, short or char, by its type id, holds.
	 */
	public static boolean fits(Expression expression, int typeId) {
		if (!expression.isConstant() || !(expression instanceof ConstantValue))
			return false;
		int value = ((ConstantValue) expression).intValue();
		// A value fits when narrowing keeps it. 200 is not a byte, since (byte) 200 is -56, but it
		// is a char.
		if (typeId == 2)
			return value == (byte) value;
		if (typeId == 3)
			return value == (short) value;
		// Any type id other than 2 and 3 is read as char: -1 does not fit, 65535 does.
		return value == (char) value;
	}

	public boolean booleanValue() {
		throw new ClassCastException(getClass().getSimpleName() + " is not a boolean constant");
	}

	/**
	 * Each accessor widens the next narrower one, so a subclass that overrides only intValue gets
	 * all of them.
	 */
	public double doubleValue() {
		return longValue();
	}

	public float floatValue() {
		return longValue();
	}

	public long longValue() {
		return intValue();
	}

	/**
	 * Throws for a constant that does not override it, as booleanValue does.
	 */
	public int intValue() {
		throw new ClassCastException(getClass().getSimpleName() + " is not a numeric constant");
	}

	public char charValue() {
		return (char) intValue();
	}

	public short shortValue() {
		return (short) intValue();
	}

	public byte byteValue() {
		return (byte) intValue();
	}
}

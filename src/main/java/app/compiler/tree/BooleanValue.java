package app.compiler.tree;

public abstract class BooleanValue extends ConstantValue {

	public BooleanValue(int start, int end) {
		super(start, end);
	}

	/**
	 * Type id 1, so the constant resolves to cachedTypes[1], the type that conditions must have.
	 */
	@Override
	public int kind() {
		return 1;
	}

	/**
	 * 1 for true and 0 for false, as the comparison of two constants reads it.
	 */
	@Override
	public int intValue() {
		return booleanValue() ? 1 : 0;
	}
}

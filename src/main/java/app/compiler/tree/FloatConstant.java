package app.compiler.tree;

public class FloatConstant extends ConstantValue {
	public final float value;

	public FloatConstant(int start, int end, float value) {
		super(start, end);
		this.value = value;
	}

	@Override
	public int kind() {
		return 7;
	}

	@Override
	public double doubleValue() {
		return value;
	}

	@Override
	public float floatValue() {
		return value;
	}

	@Override
	public long longValue() {
		return (long) value;
	}

	@Override
	public int intValue() {
		return (int) value;
	}
}

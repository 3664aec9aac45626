package app.compiler.tree;

public abstract class BooleanValue extends ConstantValue {

	public BooleanValue(int start, int end) {
		super(start, end);
	}

	@Override
	public int kind() {
		return 1;
	}
}

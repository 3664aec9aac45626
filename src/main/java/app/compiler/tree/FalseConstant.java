package app.compiler.tree;

public class FalseConstant extends BooleanValue {

	public FalseConstant(int start, int end) {
		super(start, end);
	}

	@Override
	public boolean booleanValue() {
		return false;
	}
}

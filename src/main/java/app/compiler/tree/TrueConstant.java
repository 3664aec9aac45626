package app.compiler.tree;

public class TrueConstant extends BooleanValue {

	public TrueConstant(int start, int end) {
		super(start, end);
	}

	@Override
	public boolean booleanValue() {
		return true;
	}
}

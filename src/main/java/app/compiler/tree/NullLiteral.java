package app.compiler.tree;

public class NullLiteral extends ConstantValue {

	public NullLiteral(int start, int end) {
		super(start, end);
	}

	@Override
	public int kind() {
		return 10;
	}
}

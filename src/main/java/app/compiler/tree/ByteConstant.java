/*
 * A byte literal as a constant of type id 2; intValue sign-extends it, so a byte of -1 reads as
 * -1.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;

public class ByteConstant extends ConstantValue {
	public final byte value;

	public ByteConstant(int start, int end, byte value) {
		super(start, end);
		this.value = value;
	}

	@Override
	public int kind() {
		return 2;
	}

	@Override
	public int intValue() {
		return value;
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printByteLiteral(this);
	}
}

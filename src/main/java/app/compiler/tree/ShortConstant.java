/*
 * Holds a short literal's value with its source span, reports kind 3, and prints through
 * printShortLiteral.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;

public class ShortConstant extends ConstantValue {
	public final short value;

	public ShortConstant(int start, int end, short value) {
		super(start, end);
		this.value = value;
	}

	@Override
	public int kind() {
		return 3;
	}

	/**
	 * Widening keeps the sign: a value of -1 gives -1.
	 */
	@Override
	public int intValue() {
		return value;
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printShortLiteral(this);
	}
}

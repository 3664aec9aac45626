/*
 * A float literal as a constant of type id 7. doubleValue widens it exactly, while intValue and
 * longValue truncate toward zero, so -2.5f gives -2.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;

public class FloatConstant extends ConstantValue {
	public final float value;
	public char[] text;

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

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printFloatLiteral(this);
	}
}

/*
 * A double literal as a constant of type id 8. The narrowing accessors use Java casts, so 3.9
 * gives 3 as an int, and NaN gives 0.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;

public class DoubleConstant extends ConstantValue {
	public final double value;
	public char[] text;

	public DoubleConstant(int start, int end, double value) {
		super(start, end);
		this.value = value;
	}

	@Override
	public int kind() {
		return 8;
	}

	@Override
	public double doubleValue() {
		return value;
	}

	@Override
	public float floatValue() {
		return (float) value;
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
		visitor.printDoubleLiteral(this);
	}
}

/*
 * Holds a long literal's value with its source span; longValue gives the full value, intValue a
 * narrowed one, and a visitor receives it through printLongLiteral.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;

public class LongConstant extends ConstantValue {
	public final long value;
	public char[] text;

	public LongConstant(int start, int end, long value) {
		super(start, end);
		this.value = value;
	}

	@Override
	public int kind() {
		return 5;
	}

	@Override
	public long longValue() {
		return value;
	}

	@Override
	public int intValue() {
		// The cast keeps only the low 32 bits: 4294967297L (2^32 + 1) gives 1.
		return (int) value;
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printLongLiteral(this);
	}
}

/*
 * Holds an int literal's value with its source span; as a constant it reports kind 4, gives its
 * value through intValue and prints through printIntLiteral.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;

public class IntConstant extends ConstantValue {
	public final int value;
	public char[] text;

	public IntConstant(int start, int end, int value) {
		super(start, end);
		this.value = value;
	}

	@Override
	public int kind() {
		return 4;
	}

	@Override
	public int intValue() {
		return value;
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printIntLiteral(this);
	}
}

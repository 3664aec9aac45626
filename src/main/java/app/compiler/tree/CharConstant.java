/*
 * A char literal as a constant of type id 6; intValue zero-extends it, so a char of 65535 stays
 * 65535 rather than -1.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;

public class CharConstant extends ConstantValue {
	public final char value;

	public CharConstant(int start, int end, char value) {
		super(start, end);
		this.value = value;
	}

	@Override
	public int kind() {
		return 6;
	}

	@Override
	public int intValue() {
		return value;
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printCharLiteral(this);
	}
}

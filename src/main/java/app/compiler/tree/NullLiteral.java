/*
 * The null literal, kept as a constant value node with kind 10 and printed through printNull.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;

public class NullLiteral extends ConstantValue {

	public NullLiteral(int start, int end) {
		super(start, end);
	}

	@Override
	public int kind() {
		return 10;
	}

	/**
	 * Although it is a constant value node, null answers false here, so it is not treated as a
	 * compile-time constant.
	 */
	@Override
	public boolean isConstant() {
		return false;
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printNull(this);
	}
}

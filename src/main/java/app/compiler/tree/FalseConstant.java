/*
 * The literal false: a boolean constant whose intValue, through BooleanValue, is 0.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;

public class FalseConstant extends BooleanValue {

	public FalseConstant(int start, int end) {
		super(start, end);
	}

	@Override
	public boolean booleanValue() {
		return false;
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printFalse(this);
	}
}

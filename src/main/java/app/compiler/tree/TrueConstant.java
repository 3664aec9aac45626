/*
 * The literal true: a boolean value that always reads as true and prints itself through the
 * visitor's printTrue.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;

public class TrueConstant extends BooleanValue {

	public TrueConstant(int start, int end) {
		super(start, end);
	}

	@Override
	public boolean booleanValue() {
		return true;
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printTrue(this);
	}
}

/*
 * The label holds only its source range and prints itself through printDefault; unlike a case
 * label it carries no expression.
 */
package app.tree;

import app.compiler.tree.FrameState;
import compiler.codegen.NodeVisitor;

/**
 * The default label of a switch.
 */
public class DefaultCase extends FrameState {

	public DefaultCase(int start, int end) {
		super(start, end);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printDefault(this);
	}
}

/*
 * A method as opposed to a constructor: isConstructor answers false, and a visitor receives it
 * through printMethodBinding.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;

/**
 * A method.
 */
public class MethodBinding extends MethodCandidate {
	public boolean isVoid;

	public MethodBinding(char[] selector) {
		super(selector);
	}

	@Override
	public boolean isConstructor() {
		return false;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printMethodBinding(this);
	}
}

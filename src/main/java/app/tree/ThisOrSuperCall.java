package app.tree;

import app.compiler.tree.Expression;
import app.compiler.tree.FrameState;

/**
 * this(arguments) or super(arguments) at the start of a constructor, with the enclosing instance as qualifier or none.
 */
public class ThisOrSuperCall extends FrameState {
	public Expression qualifier;
	public Expression[] arguments;
	public boolean superCall;

	public ThisOrSuperCall(int start, int end, Expression qualifier, Expression[] arguments, boolean superCall) {
		super(start, end);
		this.qualifier = qualifier;
		this.arguments = arguments;
		this.superCall = superCall;
	}

	public boolean isSuper() {
		return superCall;
	}
}

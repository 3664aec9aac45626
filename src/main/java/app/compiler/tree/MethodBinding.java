package app.compiler.tree;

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
}

package app.compiler.tree;

import app.compiler.problem.AbortException;

/**
 * A named variable: a field, a local or a parameter.
 */
public abstract class VariableBinding extends FrameState implements ErrorContext {
	public char[] name;
	public TypeReference type;
	public BindingFlags flags;
	public Expression initializer;

	public VariableBinding() {
	}

	public VariableBinding(int start, int end, TypeReference type, char[] name) {
		super(start, end);
		this.type = type;
		this.name = name;
	}

	@Override
	public void setModifiers(BindingFlags modifiers) {
		flags = modifiers;
	}
}

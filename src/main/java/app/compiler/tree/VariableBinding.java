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

	/**
	 * Whether the variable is final, of a primitive type or String, and initialized with a
	 * constant, which it then stands for.
	 */
	public boolean isConstant() {
		// The constant's kind must equal the declared type id. Flags may be unset, and that counts
		// as not final.
		return initializer instanceof ConstantValue && initializer.isConstant() && flags != null && flags.isFinal()
				&& ((ConstantValue) initializer).kind() == type.typeId;
	}

	@Override
	public void setModifiers(BindingFlags modifiers) {
		flags = modifiers;
	}
}

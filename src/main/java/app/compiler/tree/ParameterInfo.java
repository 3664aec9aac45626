package app.compiler.tree;

import compiler.codegen.NodeVisitor;

/**
 * A parameter of a method, a constructor or a catch clause: a local that holds a value from the
 * start.
 */
public class ParameterInfo extends ArrayRef {
	/**
	 * A shared empty array for a method without parameters.
	 */
	public static final ParameterInfo[] NONE = new ParameterInfo[0];

	public ParameterInfo(int start, int end, BindingFlags modifiers, TypeReference type, char[] name,
			Expression initializer) {
		super(start, end, modifiers, type, name, initializer);
	}

	public ParameterInfo(ParameterInfo parameter) {
		// The copy leaves out the initializer.
		this(parameter.start, parameter.end, parameter.flags, parameter.type, parameter.name, null);
	}

	@Override
	public boolean hasInitializer() {
		// A parameter always holds a value, so flow analysis never reports it as unassigned.
		return true;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printParameter(this);
	}
}

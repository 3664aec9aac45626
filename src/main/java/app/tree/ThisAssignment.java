package app.tree;

import app.compiler.tree.FieldBinding;
import app.compiler.tree.FrameState;
import app.compiler.tree.ParameterInfo;
import compiler.codegen.NodeVisitor;

/**
 * The store of a constructor parameter in the field that it was added for; emitted tells whether
 * this constructor makes it, rather than the one it calls with this(...).
 */
public class ThisAssignment extends FrameState {
	public final FieldBinding field;
	public final ParameterInfo parameter;
	public final boolean emitted;

	public ThisAssignment(FieldBinding field, ParameterInfo parameter, boolean emitted) {
		// It stands for no source text, so both positions are -1. emitted false means the called
		// this(...) stores the field.
		super(-1, -1);
		this.field = field;
		this.parameter = parameter;
		this.emitted = emitted;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printThisAssignment(this);
	}
}

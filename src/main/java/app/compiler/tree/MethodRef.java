package app.compiler.tree;

import app.tree.ThisAssignment;
import app.tree.ThisOrSuperCall;
import compiler.codegen.NodeVisitor;

/**
 * A constructor. A constructor of an inner class takes the enclosing instance as a parameter
 * that sets the field holding it.
 */
public class MethodRef extends MethodCandidate {
	public boolean isDefault;
	public ParameterInfo outerParameter;
	public boolean outerImplicit;
	public ThisAssignment[] assignments;
	/**
	 * Starts empty rather than null, so addCapturedParam can always copy from it.
	 */
	public ParameterInfo[] capturedParameters = ParameterInfo.NONE;

	public MethodRef(char[] selector) {
		super(selector);
	}

	@Override
	public boolean isConstructor() {
		return true;
	}

	public void setBindingFlags(BindingFlags flags) {
		this.flags = flags;
	}

	/**
	 * Adds a parameter, before the declared ones, whose value the constructor stores in the
	 * field; an implicit one is passed by the compiler, not written at the call, so the declared
	 * parameters stay those that a call matches.
	 */
	public void addFieldParam(FieldBinding field, Expression value, int position, boolean implicit) {
		ParameterInfo parameter = assigned(field, field.name, value);
		// position counts from 1, so position 1 gives index 0.
		parameter.index = position - 1;
		// Only one such parameter is kept; a later call replaces it.
		outerParameter = parameter;
		outerImplicit = implicit;
	}

	/**
	 * Adds a parameter, after the declared ones, that takes the value of the local of that name
	 * where the type is allocated, and stores it in the field.
	 */
	public void addCapturedParam(FieldBinding field, char[] local) {
		// The length argument is read after the new array is assigned. With an old length of 2,
		// the new length is 3 and the call copies 3 - 1 = 2 elements, all of the old ones.
		System.arraycopy(capturedParameters, 0,
				capturedParameters = new ParameterInfo[capturedParameters.length + 1], 0, capturedParameters.length - 1);
		capturedParameters[capturedParameters.length - 1] = assigned(field, local, null);
	}

	private ParameterInfo assigned(FieldBinding field, char[] name, Expression value) {
		ParameterInfo parameter = new ParameterInfo(-1, -1, null, field.type, name, value);
		// Takes callsThis() at this point, so frames must already hold the body when a parameter
		// is added.
		ThisAssignment assignment = new ThisAssignment(field, parameter, !callsThis());
		if (assignments == null) {
			assignments = new ThisAssignment[] { assignment };
		} else {
			// Same growth as in addCapturedParam: length - 1 of the new array equals the old
			// length.
			System.arraycopy(assignments, 0, assignments = new ThisAssignment[assignments.length + 1], 0,
					assignments.length - 1);
			assignments[assignments.length - 1] = assignment;
		}
		return parameter;
	}

	/**
	 * Whether the body starts with this(...), which leaves the fields to the constructor it calls.
	 */
	public boolean callsThis() {
		// A constructor with no body, or an empty one, never calls this(...).
		return frames != null && frames.length > 0 && frames[0] instanceof ThisOrSuperCall
				&& !((ThisOrSuperCall) frames[0]).isSuper();
	}

	public ParameterInfo implicitOuter() {
		return outerImplicit ? outerParameter : null;
	}

	public ParameterInfo explicitOuter() {
		return outerImplicit ? null : outerParameter;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printMethodEntry(this);
	}
}

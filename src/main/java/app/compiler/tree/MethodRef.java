package app.compiler.tree;

/**
 * A constructor. A constructor of an inner class takes the enclosing instance as a parameter
 * that sets the field holding it.
 */
public class MethodRef extends MethodCandidate {
	public boolean isDefault;
	public ParameterInfo outerParameter;
	public boolean outerImplicit;
	public FieldBinding[] fieldParameters;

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
	 * Adds a parameter at the given position whose value the constructor stores in the field; an
	 * implicit one is passed by the compiler, not written at the call.
	 */
	public void addFieldParam(FieldBinding field, Expression value, int position, boolean implicit) {
		ParameterInfo parameter = new ParameterInfo(-1, -1, null, field.type, field.name, value);
		int length = parameters.length;
		int at = Math.min(position - 1, length);
		ParameterInfo[] extended = new ParameterInfo[length + 1];
		System.arraycopy(parameters, 0, extended, 0, at);
		extended[at] = parameter;
		System.arraycopy(parameters, at, extended, at + 1, length - at);
		parameters = extended;
		if (fieldParameters == null) {
			fieldParameters = new FieldBinding[] { field };
		} else {
			System.arraycopy(fieldParameters, 0, fieldParameters = new FieldBinding[fieldParameters.length + 1], 0,
					fieldParameters.length - 1);
			fieldParameters[fieldParameters.length - 1] = field;
		}
		outerParameter = parameter;
		outerImplicit = implicit;
	}

	public ParameterInfo implicitOuter() {
		return outerImplicit ? outerParameter : null;
	}

	public ParameterInfo explicitOuter() {
		return outerImplicit ? null : outerParameter;
	}
}

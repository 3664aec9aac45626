package app.compiler.tree.typecheck;

import app.compiler.tree.MethodCandidate;
import app.compiler.tree.ParameterInfo;
import typecheck.BlockScope;

/**
 * The scope of a method body, which holds the parameters.
 */
public class MethodScope extends BlockScope {
	public final MethodCandidate method;
	public final boolean synthetic;

	public MethodScope(LocalScope unitScope, MethodCandidate method, boolean synthetic) {
		// The scope is static for a static method; a method without flags counts as not static.
		super(unitScope, method.flags != null && method.flags.isStatic());
		this.method = method;
		this.synthetic = synthetic;
	}

	/**
	 * The parameters of a method that the compiler makes are not named by any source, so their
	 * names are not checked.
	 */
	public void addParameter(ParameterInfo parameter) {
		if (synthetic)
			declare(parameter);
		else
			addVariable(parameter);
	}
}

package app.compiler.tree;

import typecheck.TypeChecker;

/**
 * this: the current instance, written or implied by a name without a receiver.
 */
public class PrimitiveType extends Expression {
	public boolean implicit;

	public PrimitiveType(int start, int end) {
		super(start, end);
	}

	public static PrimitiveType nullType(int start, int end) {
		PrimitiveType implicitThis = new PrimitiveType(start, end);
		implicitThis.implicit = true;
		return implicitThis;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		if (checker.findEnclosingClassScope().isStatic)
			reporter().nonStaticFieldRef(new char[] { 't', 'h', 'i', 's' });
		return resolvedType = checker.currentThisRef();
	}

	@Override
	public boolean isImplicitThis() {
		return implicit;
	}

	@Override
	public boolean isThis() {
		return true;
	}
}

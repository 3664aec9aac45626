/*
 * Resolves to the current type's this reference, whether the this is written, implied by a bare
 * name, or seen as super; the two factories set implicit or superReference, which the predicates
 * then report.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * this: the current instance, written or implied by a name without a receiver; or super: the
 * current instance seen as its superclass.
 */
public class PrimitiveType extends Expression {
	public boolean implicit;
	public boolean superReference;

	public PrimitiveType(int start, int end) {
		super(start, end);
	}

	public static PrimitiveType implicitThis(int start, int end) {
		PrimitiveType implicitThis = new PrimitiveType(start, end);
		implicitThis.implicit = true;
		return implicitThis;
	}

	public static PrimitiveType superType(int start, int end) {
		PrimitiveType superThis = new PrimitiveType(start, end);
		superThis.superReference = true;
		return superThis;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		// Reported in a static context, or inside an explicit constructor call where this is
		// written; an implied this inside that call is not reported here, since && binds tighter
		// than ||.
		if (checker.findEnclosingClassScope().isStatic
				|| checker.findEnclosingClassScope().inConstructorCall && !implicit)
			reporter().nonStaticFieldRef(new char[] { 't', 'h', 'i', 's' });
		// The type is returned even after a report, so checking can go on.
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

	@Override
	public boolean isSuperReceiver() {
		return superReference;
	}

	@Override
	public boolean isSuper() {
		return superReference;
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printThisSuper(this);
	}
}

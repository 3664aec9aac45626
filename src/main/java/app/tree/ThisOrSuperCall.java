/*
 * Resolves an explicit constructor call inside a constructor, choosing the target through
 * resolveMethodCall. It then adjusts the call: supplying an implicit outer instance, casting
 * arguments to parameter types, recording captured values, and routing a private super constructor
 * through an access constructor. Flow analysis evaluates the qualifier and arguments in order and
 * checks what the constructor throws.
 */
package app.tree;

import app.compiler.tree.Expression;
import app.compiler.tree.MethodRef;
import app.compiler.tree.NullLiteral;
import app.compiler.tree.ParameterInfo;
import app.compiler.tree.TypeReference;
import app.compiler.tree.typecheck.MethodScope;
import codegen.flow.FlowContext;
import compiler.codegen.NodeVisitor;
import typecheck.CheckError;
import typecheck.TypeChecker;

/**
 * this(arguments) or super(arguments) at the start of a constructor, with the enclosing instance as
 * qualifier or none. Resolving finds the constructor it calls: one of the same type, or of the
 * superclass.
 */
public class ThisOrSuperCall extends Expression {
	public Expression qualifier;
	public Expression[] arguments;
	public boolean superCall;
	public MethodRef constructor;

	public ThisOrSuperCall(int start, int end, Expression qualifier, Expression[] arguments, boolean superCall) {
		super(start, end);
		this.qualifier = qualifier;
		this.arguments = arguments;
		this.superCall = superCall;
	}

	@Override
	public boolean isSuper() {
		return superCall;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		typecheck.Scope scope = checker.currentScope();
		// Only a constructor's own method scope may hold this call; anywhere else, the reported
		// error names this or super.
		if (!(scope instanceof MethodScope) || !((MethodScope) scope).method.isConstructor()) {
			reporter().constructorCallNotFirst(superCall ? "super" : "this");
			throw new CheckError();
		}
		if (qualifier != null) {
			checker.resolveReferenceType(qualifier);
			qualifier = qualifier.rewrite(checker);
		}
		TypeReference[] argTypes = new TypeReference[arguments.length];
		// The flag is raised only while the arguments resolve, and cleared again before the
		// constructor is chosen.
		checker.findEnclosingClassScope().inConstructorCall = true;
		for (int i = 0; i < arguments.length; i++)
			argTypes[i] = arguments[i].resolve(checker);
		checker.findEnclosingClassScope().inConstructorCall = false;
		TypeReference self = checker.currentThisRef();
		// A super call searches from the current type's wrapper, a this call from the current type
		// itself.
		constructor = checker.resolveMethodCall(superCall, superCall ? self.binding.wrapper : self, this, argTypes, self);
		if (superCall && qualifier == null && constructor.implicitOuter() != null) {
			// hops counts enclosing levels from the current type to the needed outer type; at 0
			// the qualifier stays null, above 0 it becomes the outer instance expression.
			int hops = checker.hopsTo(constructor.declaringType.enclosingType);
			if (hops < 0 || checker.isStaticHop(hops)) {
				reporter().noEnclosingInstance();
				throw new CheckError();
			}
			if (hops > 0) {
				qualifier = checker.outerInstance(hops);
			}
		}
		ParameterInfo[] parameters = constructor.parameters;
		for (int i = 0; i < arguments.length; i++)
			arguments[i] = checker.wrapCast(arguments[i], argTypes[i], parameters[i].type);
		if (superCall) {
			for (ParameterInfo captured : constructor.capturedParameters) {
				checker.capturedValue(this, captured);
			}
		}
		if (superCall && constructor.flags.isPrivate()) {
			constructor = constructor.declaringType.createAccessConstructor(constructor, self);
			// The length is read after the new array is assigned, so it equals the old length; two
			// arguments become three, the copied two followed by a null literal in the last slot.
			System.arraycopy(arguments, 0, arguments = new Expression[arguments.length + 1], 0, arguments.length - 1);
			arguments[arguments.length - 1] = new NullLiteral(start, end);
		}
		return resolvedType = checker.cachedTypes[9];
	}

	@Override
	public void analyzeFlow(FlowContext flow) {
		if (qualifier != null)
			flow.analyzeMerged(qualifier);
		for (Expression argument : arguments)
			flow.analyzeMerged(argument);
		checkThrown(constructor, flow);
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printThisOrSuperCall(this);
	}
}

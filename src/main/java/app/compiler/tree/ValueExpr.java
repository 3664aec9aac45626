package app.compiler.tree;

import app.compiler.tree.typecheck.MethodScope;
import codegen.flow.FlowContext;
import compiler.codegen.NodeVisitor;
import typecheck.CheckError;
import typecheck.TypeChecker;

/**
 * A return of a value of the given type.
 */
public class ValueExpr extends FrameState {
	public Expression value;
	public TypeReference type;

	public ValueExpr(int start, int end, Expression value) {
		super(start, end);
		this.value = value;
	}

	/**
	 * Checks the value against the return type of the method it returns from; a return without
	 * a value is allowed only where that type is void.
	 */
	@Override
	public void accept(TypeChecker checker) {
		// A type set beforehand is kept; otherwise it is the return type of the enclosing method.
		if (type == null)
			type = enclosingMethod(checker).returnType;
		// Only plain void, id 9 with no dimensions, takes no value.
		boolean isVoid = type.typeId == 9 && type.dimensions == 0;
		if (value == null) {
			if (!isVoid)
				reporter().missingReturnValue();
			return;
		}
		if (isVoid) {
			reporter().returnValueInVoid();
			return;
		}
		// The value is checked against the return type, then converted to it.
		TypeReference valueType = checker.resolveRefWithCheck(value, type);
		value = checker.wrapCast(value, valueType, type);
	}

	private MethodCandidate enclosingMethod(TypeChecker checker) {
		typecheck.Scope scope = checker.currentScope();
		// Walks outward. Reaching a class scope, or running out of scopes, first means the return
		// is in no method body.
		while (!(scope instanceof MethodScope)) {
			if (scope == null || scope.isClassScope()) {
				reporter().returnOutsideMethod();
				throw new CheckError();
			}
			scope = scope.next;
		}
		return ((MethodScope) scope).method;
	}

	@Override
	public boolean traverseFlow(FlowContext flow) {
		if (value != null)
			flow.analyze(value);
		// A return never completes normally.
		return false;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printReturn(this);
	}
}

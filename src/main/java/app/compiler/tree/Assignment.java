/*
 * Checks a simple assignment. A target that is a field of an enclosing instance or class becomes
 * an accessor call that stores into it. Otherwise the target is resolved, the right side is
 * converted to its type, and an accessor call is tried as well. rewrite then yields that
 * replacement if one was made.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * left = right.
 */
public class Assignment extends Expression {
	public Expression left;
	/*
	 * The call of the accessor that stores into a field of an enclosing instance or class.
	 */
	public Expression replacement;
	public Expression right;

	public Assignment(Expression right) {
		super(right.start, right.end);
		this.right = right;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		checker.pendingExpr = left;
		FieldBinding outer = left instanceof Qualifier ? ((Qualifier) left).outerField(checker) : null;
		if (outer != null) {
			int depth = checker.resultIndex;
			TypeReference valueType = checker.resolveRefWithCheck(right, outer.type);
			replacement = checker.writeOuterField(outer, depth, checker.wrapCast(right, valueType, outer.type), outer.type);
			return resolvedType = outer.type;
		}
		TypeReference type = left.resolve(checker);
		TypeReference valueType = checker.resolveRefWithCheck(right, type);
		right = checker.wrapCast(right, valueType, type);
		replacement = checker.accessorCall(left, 0, right);
		// With no accessor call, the target is turned into a store target tied to this assignment.
		if (replacement == null) {
			left = checker.storeTarget(left, this);
		}
		return resolvedType = type;
	}

	@Override
	public Expression rewrite(TypeChecker checker) {
		return replacement != null ? replacement : this;
	}

	@Override
	public int depth() {
		return Math.max(left.depth(), 1 + right.depth());
	}

	@Override
	public void analyzeFlow(codegen.flow.FlowContext flow) {
		flow.analyze(right);
		// A parameter as the target is recorded as a store to its binding instead of being
		// analyzed like a read.
		if (left instanceof ParameterRef)
			flow.recordArrayStore(((ParameterRef) left).binding, null);
		else
			flow.analyze(left);
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printAssignment(this);
	}
}

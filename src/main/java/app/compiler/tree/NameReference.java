package app.compiler.tree;

import codegen.flow.FlowContext;
import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * A field read through a receiver.
 */
public class NameReference extends ResultRef {
	public char[] name;
	public Expression receiver;
	public TypeReference receiverType;
	public FieldBinding field;

	public NameReference(int start, int end, char[] name) {
		super(start, end);
		this.name = name;
	}

	public boolean sameFieldAs(NameReference other) {
		return field == other.field;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		return resolvedType = checker.resolveFieldReference(this);
	}

	@Override
	public Expression rewrite(TypeChecker checker) {
		return checker.foldNameReference(this);
	}

	@Override
	public void analyzeFlow(FlowContext flow) {
		flow.analyzeMerged(receiver);
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printFieldAccess(this);
	}

	@Override
	public boolean isAssignable() {
		return field != FieldBinding.NOT_FOUND;
	}
}

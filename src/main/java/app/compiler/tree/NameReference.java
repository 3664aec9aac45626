package app.compiler.tree;

import app.compiler.problem.AbortException;
import codegen.flow.FlowContext;
import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * A field read through a receiver. nameStart is where the field's name stands in the source, 0
 * where the source gives none.
 */
public class NameReference extends ResultRef {
	public char[] name;
	public Expression receiver;
	public TypeReference receiverType;
	public FieldBinding field;
	public int nameStart;

	public NameReference(int start, int end, char[] name) {
		super(start, end);
		this.name = name;
	}

	public boolean sameFieldAs(NameReference other) {
		// Compares resolved bindings. Two references that are both unresolved compare as equal
		// (both null).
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
		// Reading a field assigns nothing, so only the receiver is analysed.
		flow.analyzeMerged(receiver);
	}

	/**
	 * Reports at the field's name, where the source gives one.
	 */
	@Override
	public AbortException reporter() {
		return nameStart > 0 ? new AbortException(nameStart, end) : super.reporter();
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printFieldAccess(this);
	}

	@Override
	public boolean isAssignable() {
		// The length of an array is the one field that is never assignable here.
		return field != FieldBinding.ARRAY_LENGTH;
	}
}

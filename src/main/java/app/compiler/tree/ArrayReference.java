/*
 * Represents an array access. Resolving hands the node to the checker's array access check, flow
 * analysis visits the receiver and then the index, and printing goes to the visitor's array access
 * method.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * receiver[position].
 */
public class ArrayReference extends Expression {
	public Expression receiver;
	public Expression position;
	public TypeReference receiverType;
	public TypeReference elementType;

	public ArrayReference(Expression receiver, Expression position, int end) {
		super(receiver.start, end);
		this.receiver = receiver;
		this.position = position;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		return resolvedType = checker.checkArrayReference(this);
	}

	@Override
	public int depth() {
		// The index is evaluated with the array already on the stack, hence the extra slot; a
		// receiver of depth 1 and an index of depth 2 give 3.
		return Math.max(receiver.depth(), 1 + position.depth());
	}

	@Override
	public void analyzeFlow(codegen.flow.FlowContext flow) {
		flow.analyze(receiver);
		flow.analyze(position);
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printArrayAccess(this);
	}

	@Override
	public boolean isAssignable() {
		return true;
	}
}

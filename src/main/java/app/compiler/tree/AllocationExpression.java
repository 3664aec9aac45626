package app.compiler.tree;

import app.tree.Allocation;
import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * new T(arguments), or outer.new T(arguments) with an enclosing instance, or with a class body
 * as an anonymous type. creator is the instance of the allocated local type that the allocation
 * is inside of, whose copies of the locals give those the type reads after the allocation.
 */
public class AllocationExpression extends MethodInvocation implements Allocation {
	public TypeReference type;
	public MethodRef constructor;
	public Expression enclosingInstance;
	public TypeNode anonymousType;
	public Expression creator;
	public int allocationFlags;

	public AllocationExpression(int start, int end, TypeReference type, Expression[] arguments) {
		// The receiver is a SelfRef of the allocated type and the selector is the type's name, so
		// the call machinery treats the allocation as a call named after the type.
		super(start, end, new SelfRef(type), type.getNameChars(), arguments);
		this.type = type;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		return resolvedType = checker.resolveAllocation(this);
	}

	@Override
	public Expression rewrite(TypeChecker checker) {
		return checker.foldAllocation(this);
	}

	@Override
	public void analyzeFlow(codegen.flow.FlowContext flow) {
		// Flow follows evaluation order: enclosing instance, then the arguments left to right,
		// then the constructor's exceptions, then the anonymous body.
		if (enclosingInstance != null)
			flow.analyzeMerged(enclosingInstance);
		for (Expression argument : arguments)
			flow.analyzeMerged(argument);
		// Exceptions are checked only after every argument is analyzed, because the constructor
		// runs last.
		checkThrown(constructor, flow);
		if (anonymousType != null)
			anonymousType.analyze(flow);
	}

	@Override
	public int getAllocationFlags() {
		return allocationFlags;
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printAllocation(this);
	}
}

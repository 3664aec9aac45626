/*
 * Checks and flow-analyzes an array allocation: resolution goes through the checker's
 * checkSequence, flow visits each given dimension and then the initializer, and printing goes
 * through printArrayRef.
 */
package app.compiler.tree;

import app.tree.Allocation;
import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * new T[d1][d2]... with a dimension expression or null for each dimension, or new T[] {...}
 * with an initializer.
 */
public class ArrayAllocation extends Expression implements Allocation {
	public TypeReference type;
	public Expression[] arguments;
	public Expression initializer;
	public int allocationFlags;

	public ArrayAllocation(int start, int end, TypeReference type, Expression[] arguments, Expression initializer) {
		super(start, end);
		this.type = type;
		this.arguments = arguments;
		this.initializer = initializer;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		return resolvedType = checker.checkSequence(this);
	}

	@Override
	public void analyzeFlow(codegen.flow.FlowContext flow) {
		// Empty dimensions are null entries and are skipped, so new int[3][] analyzes only the 3.
		for (Expression dimension : arguments)
			if (dimension != null)
				flow.analyze(dimension);
		// Analyzed after the dimensions; a null initializer adds nothing.
		if (initializer != null)
			flow.analyze(initializer);
	}

	@Override
	public int getAllocationFlags() {
		return allocationFlags;
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printArrayRef(this);
	}
}

/*
 * Resolving takes the binding's declared type, rewriting folds a constant binding into its value,
 * and flow analysis requires the local to hold a value before it is read.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * A read of a parameter or a local.
 */
public class ParameterRef extends Expression {
	public final ArrayRef binding;

	public ParameterRef(int start, int end, ArrayRef binding) {
		super(start, end);
		this.binding = binding;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		return resolvedType = binding.type;
	}

	@Override
	public Expression rewrite(TypeChecker checker) {
		// A constant binding is replaced by its initializer constant, wrapped together with this
		// read; any other binding keeps the read unchanged.
		return binding.isConstant() ? new CastWrapper((ConstantValue) binding.initializer, this) : this;
	}

	@Override
	public void analyzeFlow(codegen.flow.FlowContext flow) {
		int index = flow.currentInfo.indexOf(binding);
		if (!flow.currentInfo.isSet(index)) {
			reporter().unassignedLocal(binding.name);
			// Marking it set after the report stops later reads of the same local from reporting
			// it again.
			flow.currentInfo.set(index);
		}
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printLocal(this);
	}

	@Override
	public boolean isAssignable() {
		return true;
	}
}

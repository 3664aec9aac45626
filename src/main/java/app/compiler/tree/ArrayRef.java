/*
 * Local declaration node: generate resolves its type, registers it and checks any initializer,
 * while traverseFlow records the store for flow analysis.
 */
package app.compiler.tree;

import codegen.flow.FlowContext;
import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * A local variable declaration. flowLimit is the number of locals known to the flow analysis
 * once it is declared.
 */
public class ArrayRef extends VariableBinding {
	public int index;
	public int flowLimit;
	public boolean assigned;

	public ArrayRef(int start, int end, BindingFlags modifiers, TypeReference type, char[] name,
			Expression initializer) {
		super(start, end, type, name);
		this.flags = modifiers;
		this.initializer = initializer;
	}

	public boolean hasInitializer() {
		return initializer != null;
	}

	public void markAssigned() {
		assigned = true;
	}

	@Override
	public void generate(TypeChecker checker) {
		type.resolveType(checker);
		// Registered before the initializer is resolved, so the declaration is in scope while the
		// initializer is checked.
		checker.getCurrentClassScope().addVariable(this);
		if (initializer != null) {
			TypeReference valueType = checker.resolveRefWithCheck(initializer, type);
			// The initializer is replaced by what wrapCast returns for its resolved type and the
			// declared type.
			initializer = checker.wrapCast(initializer, valueType, type);
		}
	}

	@Override
	public boolean traverseFlow(FlowContext flow) {
		if (initializer != null) {
			// Added to the current info before the initializer is analyzed; without an initializer
			// only the store is recorded.
			flow.currentInfo.add(this);
			flow.analyzeMerged(initializer);
		}
		flow.recordStore(this, true);
		return true;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printLocalDeclaration(this);
	}
}

/*
 * Type-checks and flow-analyzes an enhanced for over an array. The checker resolves the array
 * expression, then opens a block scope that holds the loop local and the body. The flow pass
 * records a store to the local, analyzes the body as a loop block, then puts back the state it
 * held before.
 */
package app.compiler.ext.nodes;

import typecheck.BlockScope;
import app.compiler.tree.TypeReference;
import codegen.flow.LocalScope;
import codegen.flow.FlowContext;
import typecheck.TypeChecker;
import app.compiler.tree.ArrayRef;
import app.compiler.tree.Expression;
import app.compiler.tree.FrameState;
import compiler.codegen.NodeVisitor;

/**
 * An enhanced for: the array that it walks (child), the local that takes each element in turn and
 * the body.
 */
public class ForEachNode extends AstWrapper {
	public ArrayRef variable;
	public FrameState body;

	public ForEachNode(int start, int end, Expression child, ArrayRef variable, FrameState body) {
		super(start, end, child);
		this.variable = variable;
		this.body = body;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitForEachNode(this);
	}

	@Override
	public void accept(TypeChecker checker) {
		// Resolved before the scope is pushed, so the array expression is checked outside the loop
		// local's scope.
		TypeReference arrayType = child.resolve(checker);
		child = child.rewrite(checker);
		checker.pushScope(new BlockScope(checker.currentScope(), checker.getCurrentClassScope().isStatic));
		variable.type.resolveType(checker);
		// A type with zero dimensions is reported as not an array; otherwise its element type must
		// be assignable to the local's declared type.
		if (arrayType.dimensions == 0)
			child.reporter().notAnArray(arrayType.getName());
		else if (!checker.isAssignable(arrayType.elementType(), variable.type, checker.context.options))
			variable.reporter().reportIncompatible(arrayType.elementType().getName(), variable.type.getName());
		checker.getCurrentClassScope().addVariable(variable);
		body = check(body, checker);
		checker.popScope();
	}

	@Override
	public boolean traverseFlow(FlowContext flow) {
		flow.analyzeMerged(child);
		int limit = flow.currentInfo.limit;
		LocalScope before = new LocalScope(flow.currentInfo, true);
		flow.recordStore(variable, false);
		flow.pushBlock(this);
		body.analyze(flow);
		flow.popBlock();
		// Putting back the saved state and trimming to the earlier local count drops what the body
		// declared or assigned.
		flow.currentInfo = before;
		flow.trimCurrent(limit);
		return true;
	}

	@Override
	public boolean isLoop() {
		return true;
	}
}

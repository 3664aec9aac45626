package compiler.tree;

import typecheck.BlockScope;
import codegen.flow.FlowContext;
import typecheck.TypeChecker;
import app.compiler.tree.FrameState;
import app.compiler.tree.ParameterInfo;
import compiler.codegen.NodeVisitor;

/**
 * A catch clause: the exception it takes and the block that handles it.
 */
public class ExceptionHandler extends FrameState {
	public final ParameterInfo argument;
	public FrameState body;

	public ExceptionHandler(int start, int end, ParameterInfo argument, FrameState body) {
		super(start, end);
		this.argument = argument;
		this.body = body;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printCatch(this);
	}

	/**
	 * The caught type must be a Throwable; the clause declares it as a local of its body.
	 */
	@Override
	public void accept(TypeChecker checker) {
		// Resolved first, so the assignability check compares a resolved type.
		argument.type.resolveType(checker);
		checker.ensureThrowableType(this);
		if (!checker.isAssignable(argument.type, checker.context.getThrowableType(), checker.context.options))
			argument.reporter().reportIncompatible(argument.type.getName(), checker.context.getThrowableType().getName());
		checker.pushScope(new BlockScope(checker.currentScope(), checker.getCurrentClassScope().isStatic));
		checker.getCurrentClassScope().addVariable(argument);
		body = check(body, checker);
		checker.popScope();
	}

	@Override
	public boolean traverseFlow(FlowContext flow) {
		int limit = flow.currentInfo.limit;
		// The caught exception counts as assigned when the body starts.
		flow.recordStore(argument, true);
		boolean end = body.analyze(flow);
		// Drops what the clause recorded, so none of it reaches the code after the clause.
		flow.trimCurrent(limit);
		return end;
	}
}

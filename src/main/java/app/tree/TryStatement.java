package app.tree;

import compiler.tree.ExceptionHandler;
import codegen.flow.LocalScope;
import codegen.flow.FlowContext;
import typecheck.TypeChecker;
import app.compiler.tree.FrameState;
import compiler.codegen.NodeVisitor;

/**
 * try tryBlock, with its catch clauses and a finallyBlock or none.
 */
public class TryStatement extends FrameState {
	public Block tryBlock;
	public FrameState[] catches;
	public Block finallyBlock;

	public TryStatement(int start, int end, Block tryBlock, FrameState[] catches, Block finallyBlock) {
		super(start, end);
		this.tryBlock = tryBlock;
		this.catches = catches;
		this.finallyBlock = finallyBlock;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printTry(this);
	}

	@Override
	public void accept(TypeChecker checker) {
		check(tryBlock, checker);
		if (catches != null)
			for (FrameState clause : catches)
				check(clause, checker);
		if (finallyBlock != null)
			check(finallyBlock, checker);
	}

	/**
	 * The try block runs with the catch clauses as handlers; what is assigned after the statement
	 * is what every completing path assigns, and what the finally block assigns.
	 */
	@Override
	public boolean traverseFlow(FlowContext flow) {
		LocalScope before = new LocalScope(flow.currentInfo, true);
		ExceptionHandler[] handlers = null;
		if (catches != null) {
			handlers = new ExceptionHandler[catches.length];
			System.arraycopy(catches, 0, handlers, 0, catches.length);
			flow.pushExceptions(handlers);
		}
		boolean reachable = tryBlock.analyze(flow);
		LocalScope merged = reachable ? flow.currentInfo : null;
		if (handlers != null) {
			flow.popExceptionFlags(handlers.length);
			for (ExceptionHandler handler : handlers) {
				flow.currentInfo = new LocalScope(before, true);
				if (handler.analyze(flow)) {
					reachable = true;
					merged = merged == null ? flow.currentInfo : merged.or(flow.currentInfo);
				}
			}
		}
		if (finallyBlock != null) {
			flow.currentInfo = new LocalScope(before, true);
			boolean finallyEnd = finallyBlock.analyze(flow);
			flow.currentInfo = merged == null ? flow.currentInfo : merged.and(flow.currentInfo);
			return reachable && finallyEnd;
		}
		flow.currentInfo = merged == null ? before : merged;
		return reachable;
	}
}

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
	 * is what every completing path assigns, and what the finally block assigns. A finally block
	 * that cannot complete stops the breaks and continues that leave the try block and catch
	 * clauses; it is analyzed first to know that.
	 */
	@Override
	public boolean traverseFlow(FlowContext flow) {
		LocalScope before = new LocalScope(flow.currentInfo, true);
		// The finally block is analyzed first, from the state before the try.
		boolean finallyEnd = finallyBlock == null || finallyBlock.analyze(flow);
		LocalScope afterFinally = flow.currentInfo;
		int barrier = flow.jsrBarrier;
		// A finally that cannot complete sets the barrier at the current block top. The old value
		// is restored after the catch clauses.
		if (!finallyEnd)
			flow.jsrBarrier = flow.blockTop;
		flow.currentInfo = new LocalScope(before, true);
		ExceptionHandler[] handlers = null;
		if (catches != null) {
			handlers = new ExceptionHandler[catches.length];
			// Each catch clause must be an ExceptionHandler, or the copy throws
			// ArrayStoreException.
			System.arraycopy(catches, 0, handlers, 0, catches.length);
			flow.pushExceptions(handlers);
		}
		boolean reachable = tryBlock.analyze(flow);
		LocalScope merged = reachable ? flow.currentInfo : null;
		if (handlers != null) {
			// Popped before the catch clauses, so a throw in one clause is not caught by its
			// siblings.
			flow.popExceptionFlags(handlers.length);
			for (ExceptionHandler handler : handlers) {
				// Each clause starts from the state before the try, since the exception can come
				// at any point.
				flow.currentInfo = new LocalScope(before, true);
				if (handler.analyze(flow)) {
					reachable = true;
					merged = merged == null ? flow.currentInfo : merged.or(flow.currentInfo);
				}
			}
		}
		flow.jsrBarrier = barrier;
		if (finallyBlock != null) {
			// With a finally, the state after joins what the completing paths assign with what the
			// finally assigns. If nothing completes, only the finally's state remains.
			flow.currentInfo = merged == null ? afterFinally : merged.and(afterFinally);
			return reachable && finallyEnd;
		}
		flow.currentInfo = merged == null ? before : merged;
		return reachable;
	}
}

/*
 * Models a synchronized block; the lock is checked and analyzed before the body, and the statement
 * completes exactly when its body does.
 */
package app.tree;

import codegen.flow.FlowContext;
import typecheck.TypeChecker;
import app.compiler.tree.Expression;
import app.compiler.tree.FrameState;
import compiler.codegen.NodeVisitor;

/**
 * synchronized (lock) body.
 */
public class SynchronizedStatement extends FrameState {
	public Expression lock;
	public FrameState body;

	public SynchronizedStatement(int start, int end, Expression lock, FrameState body) {
		super(start, end);
		this.lock = lock;
		this.body = body;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printSynchronized(this);
	}

	@Override
	public void accept(TypeChecker checker) {
		// The lock goes through resolveReferenceType, then its rewritten form replaces it.
		checker.resolveReferenceType(lock);
		lock = lock.rewrite(checker);
		body = check(body, checker);
	}

	@Override
	public boolean traverseFlow(FlowContext flow) {
		flow.analyzeMerged(lock);
		return body.analyze(flow);
	}
}

package app.tree;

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
}

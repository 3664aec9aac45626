package app.tree;

import app.compiler.tree.FrameState;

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
}

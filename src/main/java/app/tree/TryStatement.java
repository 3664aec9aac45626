package app.tree;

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
}

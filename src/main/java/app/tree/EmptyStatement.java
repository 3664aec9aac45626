package app.tree;

import app.compiler.tree.FrameState;

/**
 * An empty statement: a lone semicolon.
 */
public class EmptyStatement extends FrameState {

	public EmptyStatement(int start, int end) {
		super(start, end);
	}
}

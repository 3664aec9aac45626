package app.tree;

import app.compiler.tree.FrameState;

/**
 * The default label of a switch.
 */
public class DefaultCase extends FrameState {

	public DefaultCase(int start, int end) {
		super(start, end);
	}
}

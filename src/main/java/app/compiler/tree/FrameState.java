package app.compiler.tree;

import codegen.flow.FlowContext;
import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

import java.util.HashSet;
import java.util.Set;

/**
 * A statement: what a method body and a block are made of. The shared frame arrays mark a body
 * that is empty, cannot complete, is left open, or is made by the compiler.
 */
public class FrameState extends BaseNode {
	public static final FrameState[] EMPTY_FRAMES = new FrameState[0];
	public static final FrameState[] DEAD_FRAMES = new FrameState[0];
	public static final FrameState[] OPEN_FRAMES = new FrameState[0];
	public static final FrameState[] SYNTHETIC = new FrameState[0];

	public int start;
	public int end;
	public BindingFlags modifiers;
	private Set<Integer> exits;

	public FrameState() {
	}

	public FrameState(int start, int end) {
		super(start, end);
		this.start = start;
		this.end = end;
	}

	/**
	 * The ids of the types whose methods leave through this statement.
	 */
	public Set<Integer> exitSet() {
		if (exits == null)
			exits = new HashSet<>();
		return exits;
	}

	public void setModifiers(BindingFlags modifiers) {
		this.modifiers = modifiers;
	}

	public void accept(TypeChecker checker) {
		generate(checker);
	}

	public void accept(NodeVisitor visitor) {
		traverse(visitor);
	}

	/**
	 * Runs the flow analysis of this statement; false when its end cannot be reached.
	 */
	public boolean analyze(FlowContext flow) {
		return traverseFlow(flow);
	}

	public boolean traverseFlow(FlowContext flow) {
		return true;
	}
}

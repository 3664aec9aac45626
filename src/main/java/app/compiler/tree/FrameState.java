package app.compiler.tree;

import app.compiler.problem.AbortException;
import codegen.flow.FlowContext;
import typecheck.TypeChecker;

import java.util.HashSet;
import java.util.Set;

/**
 * A statement: what a method body and a block are made of. The shared frame arrays mark a body
 * that is empty (EMPTY_FRAMES), one that is code in a class file (DEAD_FRAMES), none, as an
 * abstract or native method has (OPEN_FRAMES), or one made by the compiler (SYNTHETIC).
 */
public class FrameState extends BaseNode implements ErrorContext {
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

	/**
	 * Runs the flow analysis of this statement; false when its end cannot be reached.
	 */
	public boolean analyze(FlowContext flow) {
		return traverseFlow(flow);
	}

	public boolean traverseFlow(FlowContext flow) {
		return true;
	}

	@Override
	public AbortException reporter() {
		return new AbortException(start, end);
	}
}

package app.compiler.tree;

import app.compiler.problem.AbortException;
import app.tree.LabeledStatement;
import typecheck.BlockScope;
import typecheck.CheckError;
import codegen.flow.FlowContext;
import codegen.flow.LocalScope;
import typecheck.TypeChecker;

import java.util.HashSet;
import java.util.Set;

/**
 * A statement: what a method body and a block are made of. The shared frame arrays mark a body
 * that is empty (EMPTY_FRAMES), one that is code in a class file (DEAD_FRAMES), none, as an
 * abstract or native method has (OPEN_FRAMES), or one made by the compiler (SYNTHETIC).
 */
public class FrameState extends BaseNode implements ErrorContext {
	/**
	 * All four are empty arrays, so a body's kind is told by identity (==) with them, never by its
	 * length.
	 */
	public static final FrameState[] EMPTY_FRAMES = new FrameState[0];
	public static final FrameState[] DEAD_FRAMES = new FrameState[0];
	public static final FrameState[] OPEN_FRAMES = new FrameState[0];
	public static final FrameState[] SYNTHETIC = new FrameState[0];

	/**
	 * Kept beside BaseNode's sourceStart and sourceEnd. The no-argument constructor leaves all
	 * four at 0.
	 */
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
		// Made on first use, so a statement whose exits are never asked for holds no set.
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

	/**
	 * Checks the statement and gives the one to generate: an expression as a statement is
	 * rewritten. A problem that ended its check leaves the next ones to be checked.
	 */
	public static FrameState check(FrameState statement, TypeChecker checker) {
		// The stack top is restored after a failed check, so what the abandoned statement pushed
		// does not carry over to the next.
		int stackTop = checker.stackTop;
		try {
			statement.accept(checker);
			if (statement instanceof Expression)
				return ((Expression) statement).rewrite(checker);
		} catch (CheckError | AbortException e) {
			checker.stackTop = stackTop;
		}
		// After a failed check the statement is returned as it was, not rewritten.
		return statement;
	}

	/**
	 * Checks the statements in a new block scope.
	 */
	public static void checkBlock(FrameState[] statements, TypeChecker checker) {
		// The block is static where its class scope is.
		checker.pushScope(new BlockScope(checker.currentScope(), checker.getCurrentClassScope().isStatic));
		for (int i = 0; i < statements.length; i++)
			statements[i] = check(statements[i], checker);
		checker.popScope();
	}

	/**
	 * Checks a condition, which must be a boolean, and gives the expression to generate.
	 */
	public static Expression condition(Expression condition, TypeChecker checker) {
		TypeReference type = condition.resolve(checker);
		if (type.typeId != 1 || type.dimensions != 0)
			condition.reporter().reportNonBoolean();
		return condition.rewrite(checker);
	}

	/**
	 * Whether the expression is the constant true (or false, as value says).
	 */
	public static boolean isConstant(Expression condition, boolean value) {
		// rawValue unwraps a CastWrapper, so a folded constant counts as well.
		return condition instanceof ConstantValue && ((ConstantValue) condition).rawValue() instanceof BooleanValue
				&& ((ConstantValue) condition).booleanValue() == value;
	}

	/**
	 * Analyzes the statements in order; a local declared among them is forgotten after them.
	 * Gives whether the end of the last can be reached.
	 */
	public static boolean analyzeBlock(FrameState[] statements, FlowContext flow) {
		// Locals above this limit were declared in the block and are trimmed after it.
		int limit = flow.currentInfo.limit;
		boolean reachable = true;
		for (FrameState statement : statements)
			reachable = statement.analyze(flow) && reachable;
		flow.trimCurrent(limit);
		return reachable;
	}

	/**
	 * The innermost statement on the flow's block stack, within the current method, that a break or
	 * continue with the given label, or none, leaves: a labeled statement, or a loop or switch (only
	 * a loop where loopsOnly, the labeled statement's own).
	 */
	public static FrameState jumpTarget(FlowContext flow, char[] label, boolean loopsOnly) {
		// The search stops at the enclosing method, so a break or continue never leaves it.
		for (int i = flow.blockTop; i >= 0 && !(flow.blockStack[i] instanceof MethodCandidate); i--) {
			FrameState frame = flow.blockStack[i];
			// Without a label the target is the innermost loop, or a switch unless loopsOnly. With
			// a label it is the statement that carries it.
			if (label == null ? frame.isLoop() || !loopsOnly && frame.isSwitch() : frame.hasLabel(label)) {
				// For a labeled continue the target is the statement inside the label, and it must
				// be a loop.
				FrameState target = label != null && loopsOnly ? ((LabeledStatement) frame).statement : frame;
				return loopsOnly && !target.isLoop() ? null : target;
			}
		}
		return null;
	}

	/**
	 * Ends the flow of this loop, pushed on the block stack: after it holds what the exit leaves,
	 * merged with what each break leaves; a loop that is run forever (whose condition is the
	 * constant true or cannot be reached) ends only by a break. Gives whether its end can be
	 * reached.
	 */
	public boolean endLoop(FlowContext flow, boolean forever, LocalScope exit) {
		// Both are read before popBlock takes this loop off the block stack.
		boolean broken = flow.isBreakTarget(this);
		LocalScope breakInfo = flow.getBreakInfo(exit.limit);
		flow.popBlock();
		if (forever)
			flow.currentInfo = breakInfo != null ? breakInfo : exit;
		else
			flow.currentInfo = breakInfo != null ? exit.or(breakInfo) : exit;
		// A while (true) without a break gives false: its end cannot be reached.
		return !forever || broken;
	}

	public boolean isLoop() {
		return false;
	}

	public boolean isSwitch() {
		return false;
	}

	public boolean hasLabel(char[] label) {
		return false;
	}

	@Override
	public AbortException reporter() {
		return new AbortException(start, end);
	}
}

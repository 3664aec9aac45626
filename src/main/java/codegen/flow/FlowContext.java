/*
 * Holds the mutable state of flow analysis. currentInfo tracks which locals are assigned, and
 * whenTrueInfo and whenFalseInfo split it after a condition. blockStack mirrors the nested frames
 * being analyzed, with parallel arrays of per-frame flags and break and continue infos.
 * exceptionStack mirrors the enclosing handlers, with a parallel array of flags. markBreak and
 * markContinue record the scope at a jump on its target frame, and isBreakTarget, joinContinues
 * and getBreakInfo read that back. pushBlock/popBlock and pushException/popException must be
 * paired around each construct. isCaughtBy and isDeclaredHandler flag the handlers whose catch
 * type covers a thrown type, and isExceptionHandled reads the top flag.
 */
package codegen.flow;

import com.base.util.CharArrays;
import compiler.driver.CompilerContext;
import app.compiler.tree.ArrayRef;
import compiler.tree.ArrayStore;
import app.compiler.tree.Assignment;
import compiler.tree.ExceptionHandler;
import app.compiler.tree.Expression;
import compiler.tree.ExpressionStatement;
import app.compiler.tree.FrameState;
import app.compiler.ext.nodes.LoopNode;
import app.compiler.tree.MethodCandidate;
import app.compiler.tree.PostfixExpr;
import app.compiler.tree.Qualifier;
import app.compiler.tree.ScopeNode;
import app.compiler.ext.nodes.TryNode;
import app.compiler.tree.TypeNode;
import app.compiler.tree.TypeReference;

/**
 * Context used during flow analysis phase
*/

public class FlowContext {
	public CompilerContext env;
	/****** flow analysis tools *******/
	/*
	 * Currently reachable local assignments
	 */
	public LocalScope currentInfo;
	/*
	 * True and false reachable local assignments. Used sometimes with
	 * conditional expressions
	 */
	public LocalScope whenTrueInfo, whenFalseInfo;
	/*
	 * Table of all the statements which are on the path from root to current
	 * statement
	 */
	public FrameState[] blockStack;
	/**
	 * Parallel to blockStack; set by markBreak when a break reaches that frame, and read by
	 * isBreakTarget.
	 */
	public boolean[] jsrExitFlags;
	/**
	 * Merged scope of all breaks that reached the frame at the same index; returned by
	 * getBreakInfo.
	 */
	private LocalScope[] jsrInfos;
	/**
	 * Merged scope of all continues that reached the frame at the same index; consumed by
	 * joinContinues.
	 */
	private LocalScope[] continueInfos;
	/**
	 * Set on each frame a break or continue passes through, and on every frame by markTryExit and
	 * markLoopExit.
	 */
	private boolean[] jsrFlags;
	/**
	 * -1 means the block stack is empty; entries above blockTop are stale and are reset by
	 * pushBlock.
	 */
	public int blockTop;
	/*
	 * The top of the block stack where a finally block that cannot complete was entered: a jump
	 * to a statement at or below it does not reach it.
	 */
	public int jsrBarrier = -1;
	/*
	 * Table of all the exception handlers which are on the path from root to
	 * current statement
	 */
	public ExceptionHandler[] exceptionStack;
	/**
	 * Parallel to exceptionStack; true once the handler at that index is seen to cover some thrown
	 * type.
	 */
	public boolean[] exceptionFlags;
	public int exceptionTop;
	/**
	 * Extra types that isDeclaredHandler treats as handled; null means none are checked.
	 */
	public TypeReference[] found = null;
	public final char[][] thisNames;
	public final char[][] superNames;
	public final char[][] rootNames;
	public final char[] reservedName;

	/**
	 * The five block arrays and two exception arrays start at 20 entries; pushBlock and
	 * pushException grow each group together.
	 */
	public FlowContext(CompilerContext context) {
		env = context;
		currentInfo = new LocalScope();
		blockStack = new FrameState[20];
		jsrExitFlags = new boolean[20];
		jsrInfos = new LocalScope[20];
		continueInfos = new LocalScope[20];
		jsrFlags = new boolean[20];
		blockTop = -1;
		exceptionStack = new ExceptionHandler[20];
		exceptionFlags = new boolean[20];
		exceptionTop = -1;
		thisNames = env.knownNames.runtimeExceptionName;
		superNames = env.knownNames.errorName;
		rootNames = env.knownNames.objectName;
		reservedName = env.nameTable.intern(new char[] {}, 0, 5);
	}

	/**
	 * Analyzes the expression; after a constant, the branch that cannot be taken holds every local
	 * as assigned.
	 */
	public void analyze(Expression expr) {
		// Both infos are cleared first, so any split seen afterwards comes from this expression.
		whenTrueInfo = whenFalseInfo = null;
		expr.analyzeFlow(this);
		if (expr.isConstantTrue() || expr.isConstantFalse()) {
			LocalScope never = currentInfo.assignAll();
			whenTrueInfo = expr.isConstantTrue() ? currentInfo : never;
			whenFalseInfo = expr.isConstantTrue() ? never : currentInfo;
		}
	}

	/**
	 * Collapses any true/false split back into currentInfo, for places that use the value without
	 * branching on it.
	 */
	public void analyzeMerged(Expression expr) {
		analyze(expr);
		if (whenTrueInfo != null)
			currentInfo = whenTrueInfo.or(whenFalseInfo);
	}

	public void setConditionalBranch(LocalScope b0, LocalScope b1, LocalScope t, LocalScope f) {
		LocalScope b0src = b0.and(f);
		whenFalseInfo = b0src.or(b1);
		whenTrueInfo = b0.and(t);
	}

	/**
	 * Walks down from the top to the target frame and flags each frame crossed, so the frame must
	 * be on the stack. A target at or below jsrBarrier records nothing more. Otherwise the current
	 * scope is copied, or merged into the scope of earlier breaks to the same frame.
	 */
	public void markBreak(FrameState frame) {
		int j = blockTop + 1;
		while (blockStack[--j] != frame)
			jsrFlags[j] = true;
		if (j <= jsrBarrier)
			return;
		jsrExitFlags[j] = true;
		if (jsrInfos[j] == null) {
			jsrInfos[j] = new LocalScope(currentInfo, true);
		} else {
			jsrInfos[j] = jsrInfos[j].or(currentInfo);
		}
	}

	/**
	 * Uses the same walk as markBreak, but the target's own flag and info change only above
	 * jsrBarrier. With the barrier at 1, target 3 is flagged and gets continueInfos[3]; target 1
	 * gets neither.
	 */
	public void markContinue(FrameState frame) {
		int j = blockTop + 1;
		while (blockStack[--j] != frame)
			jsrFlags[j] = true;
		jsrFlags[j] |= j > jsrBarrier;
		if (j > jsrBarrier)
			continueInfos[j] = continueInfos[j] == null ? new LocalScope(currentInfo, true)
					: continueInfos[j].or(currentInfo);
	}

	/**
	 * Before the next turn of the loop on top: what holds at the end of its body, where that can be
	 * reached, merged with what each continue to it leaves.
	 */
	public void joinContinues(boolean reachable) {
		// The continue info is cut to currentInfo.limit so both scopes cover the same locals
		// before merging. When the end of the body is unreachable, only what the continues bring
		// is kept. With no continues, currentInfo is unchanged.
		LocalScope info = continueInfos[blockTop];
		if (info != null) {
			info.truncate(currentInfo.limit);
			currentInfo = reachable ? currentInfo.or(info) : info;
		}
	}

	public boolean isTopFlagged() {
		return jsrFlags[blockTop];
	}

	/**
	 * b0 and b1 are the operands' infos. Where no split exists, the current true/false infos fall
	 * back to currentInfo. Opcodes 20/25, 21/26 and 22/27 share formulas.
	 */
	public void combineOp(int opcode, LocalScope b0, LocalScope b1) {
		LocalScope whenTrueInfo = whenTrueOrCurrent();
		LocalScope whenFalseInfo = whenFalseOrCurrent();
		// each operator kind merges the operand infos into the true and false branches differently
		switch (opcode) {
		case 18:
			this.whenTrueInfo = b0.and(whenTrueInfo).or(b1.and(whenFalseInfo));
			this.whenFalseInfo = b0.and(whenFalseInfo).or(b1.and(whenTrueInfo));
			break;
		case 19:
			this.whenFalseInfo = b0.and(whenTrueInfo).or(b1.and(whenFalseInfo));
			this.whenTrueInfo = b0.and(whenFalseInfo).or(b1.and(whenTrueInfo));
			break;
		case 20:
		case 25:
			this.whenTrueInfo = b0.and(whenTrueInfo);
			this.whenFalseInfo = b0.and(whenFalseInfo).or(b1.and(whenTrueInfo)).or(b1.and(whenFalseInfo));
			break;
		case 21:
		case 26:
			this.whenTrueInfo = b0.and(whenFalseInfo).or(b1.and(whenTrueInfo));
			this.whenFalseInfo = b1.and(whenFalseInfo).or(b0.and(whenTrueInfo));
			break;
		case 22:
		case 27:
			this.whenTrueInfo = b0.and(whenTrueInfo).or(b1.and(whenTrueInfo)).or(b0.and(whenFalseInfo));
			this.whenFalseInfo = b1.and(whenFalseInfo);
			break;
		}
	}

	/**
	 * Returns the first thrown type that is caught by no enclosing handler and is not in found.
	 * isCaughtBy runs first and flags the handlers it matches; isDeclaredHandler runs only when
	 * that fails.
	 */
	public TypeReference findUnhandledType(MethodCandidate method) {
		if (method.thrownTypes != null) {
			TypeReference[] thrown = method.thrownTypes;
			for (int i = -1, l = thrown.length; ++i < l;) {
				TypeReference ref = thrown[i];
				if (!isCaughtBy(ref) && !isDeclaredHandler(ref))
					return ref;
			}
		}
		return null;
	}

	public LocalScope whenFalseOrCurrent() {
		if (whenFalseInfo == null)
			return currentInfo;
		else {
			return whenFalseInfo;
		}
	}

	/**
	 * With a pending split, the slot is set in both branches so the store counts on either path.
	 */
	public void recordArrayStore(ArrayRef ref, ArrayStore store) {
	   
	   int limit=currentInfo.indexOf(ref);
	   if(whenTrueInfo==null) {
		 currentInfo.set(limit);
	   }else {
		   whenTrueInfo.set(limit);
		   whenFalseInfo.set(limit);
	   }
	}

	

	/**
	 * Each binding is resolved on demand. The walk returns true when the compound name equals
	 * thisNames or superNames, which the constructor takes from knownNames.
	 */
	public boolean isThisOrSuper(TypeReference type) {
		// walks the superclass chain until a matching name or kind 12 is reached
		for (;;) {
			if (type.binding == null)
				type.resolve(env.options);
			char[][] name = type.binding.compoundName;
			if (CharArrays.equals(name, thisNames) || CharArrays.equals(name, superNames))
				return true;
			if (type.typeId == 12)
				return false;
			type = type.binding.wrapper;
		}
	}

	public boolean hasInitializerFlag() {
		return env.config.hierarchyAnalysis;
	}

	public boolean isStoreTracked(ArrayStore store) {
		int j = currentInfo.indexOf(store.reference);
		return currentInfo.isSet(j);
	}

	/**
	 * The top frame is checked first; otherwise the search goes downward and yields false when the
	 * frame is absent.
	 */
	public boolean isBreakTarget(FrameState frame) {
		if (blockStack[blockTop] == frame)
			return jsrExitFlags[blockTop];
		int j = blockTop + 1;
		while (--j >= 0) {
			if (blockStack[j] == frame)
				return jsrExitFlags[j];
		}
		return false;
	}

	public boolean isExceptionHandled() {
		return exceptionFlags[exceptionTop];
	}

	/**
	 * The shared sentinel arrays, an empty array and a TryNode on top are all left alone.
	 * Otherwise the declaring type's id joins the exit set of the last frame.
	 */
	public void markExitFrame(MethodCandidate method) {
		FrameState[] frames = method.frames;
		if (frames != FrameState.EMPTY_FRAMES && frames != FrameState.DEAD_FRAMES && frames != FrameState.OPEN_FRAMES) {			
			int len;
			if ((len = frames.length) == 0)
				return;
			FrameState top = method.frames[len - 1];
			if (top instanceof TryNode)
				return;
			top.exitSet().add(method.declaringType.id);
		}
	}

	public void setBranchInfo(LocalScope b0, LocalScope b1, LocalScope t, LocalScope f) {
		whenTrueInfo = b0.or(b1.and(t));
		whenFalseInfo = b1.and(f);
	}

	public void popException() {
		exceptionTop--;
	}

	/**
	 * Pops count handlers at once and returns their flags bottom to top. With top at 4 and a count
	 * of 2, top becomes 2 and the flags of entries 3 and 4 are returned.
	 */
	public boolean[] popExceptionFlags(int startIndex) {
		exceptionTop -= startIndex;
		boolean[] exceptionFlags = new boolean[startIndex];
		System.arraycopy(this.exceptionFlags, exceptionTop + 1, exceptionFlags, 0, startIndex);
		return exceptionFlags;
	}

	public void popBlock() {
		blockTop--;
	}

	/**
	 * Growth is triggered by the out-of-bounds store, and all five parallel arrays double
	 * together: a full 20 grows to 40 and the frame lands at index 20. The new slot's flags and
	 * infos are then reset because slots are reused after popBlock.
	 */
	public void pushBlock(FrameState frame) {
		try {
			blockStack[++blockTop] = frame;
		} catch (IndexOutOfBoundsException e) {
			System.arraycopy(blockStack, 0, blockStack = new FrameState[blockTop * 2], 0, blockTop);
			System.arraycopy(jsrExitFlags, 0, jsrExitFlags = new boolean[blockStack.length], 0, blockTop);
			System.arraycopy(jsrInfos, 0, jsrInfos = new LocalScope[blockStack.length], 0, blockTop);
			System.arraycopy(continueInfos, 0, continueInfos = new LocalScope[blockStack.length], 0, blockTop);
			System.arraycopy(jsrFlags, 0, jsrFlags = new boolean[blockStack.length], 0, blockTop);
			blockStack[blockTop] = frame;
		}
		jsrExitFlags[blockTop] = false;
		jsrInfos[blockTop] = null;
		continueInfos[blockTop] = null;
		jsrFlags[blockTop] = false;
	}

	public void pushExceptions(ExceptionHandler[] list) {
		for (int i = list.length; --i >= 0;)
			pushException(list[i]);
	}

	/**
	 * Grows like pushBlock. The new flag starts true when the catch type's chain reaches thisNames
	 * or superNames, or when its typeId is 16 or 17.
	 */
	public void pushException(ExceptionHandler handler) {
		try {
			exceptionStack[++exceptionTop] = handler;
		} catch (IndexOutOfBoundsException e) {
			System.arraycopy(exceptionStack, 0, exceptionStack = new ExceptionHandler[exceptionTop * 2], 0,
					exceptionTop);
			System.arraycopy(exceptionFlags, 0, exceptionFlags = new boolean[exceptionStack.length], 0, exceptionTop);
			exceptionStack[exceptionTop] = handler;
		}
		TypeReference catchType = handler.argument.type;
		exceptionFlags[exceptionTop] = isThisOrSuper(catchType) | (catchType.typeId == 16)
				| (catchType.typeId == 17);
	}

	public void swapWhenTrueFalse() {
		LocalScope temp = whenTrueInfo;
		whenTrueInfo = whenFalseInfo;
		whenFalseInfo = temp;
	}

	/**
	 * Searches from the innermost handler outward. On a match by typeId or isPlaceholder, that
	 * handler and every inner handler whose catch type is a placeholder of the thrown type are
	 * flagged. With no handler match, the result comes from isThisOrSuper.
	 */
	public boolean isCaughtBy(TypeReference type) {
		TypeNode resolved;
		if ((resolved = type.binding) == null) {
			type.resolve(env.options);
			resolved = type.binding;
		}
		for (int j = exceptionTop + 1; --j >= 0;) {
			TypeReference catchType = exceptionStack[j].argument.type;
			if (type.typeId == catchType.typeId || resolved.isPlaceholder((ScopeNode) catchType.binding)) {
				for (int k = exceptionTop + 1; --k > j;) {
					if (exceptionStack[k].argument.type.binding.isPlaceholder((ScopeNode) resolved))
						exceptionFlags[k] = true;
				}
				exceptionFlags[j] = true;
				return true;
			}
		}
		return isThisOrSuper(type);
	}

	/**
	 * A match in found flags every handler on the stack whose catch type is a placeholder of the
	 * thrown type.
	 */
	public boolean isDeclaredHandler(TypeReference type) {
		if (found != null) {
			TypeNode resolved;
			if ((resolved = type.binding) == null) {
				type.resolve(env.options);
				resolved = type.binding;
			}
			for (int j = found.length; --j >= 0;) {
				if (type.typeId == found[j].typeId || resolved.isPlaceholder((ScopeNode) found[j].binding)) {
					for (int k = exceptionTop + 1; --k >= 0;) {
						if (exceptionStack[k].argument.type.binding.isPlaceholder((ScopeNode) resolved))
							exceptionFlags[k] = true;
					}
					return true;
				}
			}
		}
		return false;
	}

	public LocalScope whenTrueOrCurrent() {
		if (whenTrueInfo == null)
			return currentInfo;
		else
			return whenTrueInfo;
	}

	/**
	 * Adds ref to currentInfo and marks it assigned, except when force is set and ref has no
	 * initializer. flowLimit records the scope size after the add.
	 */
	public void recordStore(ArrayRef ref, boolean force) {
		int j = currentInfo.add(ref);
		if (!force || force && ref.hasInitializer()) {
			currentInfo.set(j);
		}
		ref.flowLimit = currentInfo.limit;
	}

	public void recordStores(ArrayRef[] exits, int count) {
		for (int i = -1; ++i < count;)
			recordStore(exits[i], true);
	}

	public void trimCurrent(int vid) {
		currentInfo.truncate(vid);
	}

	/**
	 * Limits the top frame's merged break info to vid locals; the result is null when no break
	 * reached the frame.
	 */
	public LocalScope getBreakInfo(int vid) {
		LocalScope jsrInfo = jsrInfos[blockTop];
		if (jsrInfo != null)
			jsrInfo.limit = vid;
		return jsrInfo;
	}

	/**
	 * After the child is analyzed, every frame on the stack is flagged.
	 */
	public void markTryExit(TryNode tryNode) {
		if (tryNode.child != null)
			analyze(tryNode.child);
		int j = blockTop + 1;
		while (--j >= 0)
			jsrFlags[j] = true;
	}

	public void markLoopExit(LoopNode loop) {
		analyze(loop.child);
		int j = blockTop + 1;
		while (--j >= 0)
			jsrFlags[j] = true;
	}

	public void analyzePostfix(PostfixExpr postfix) {
		postfix.operand.analyzeFlow(this);
	}

	public void analyzeQualifier(Qualifier qualifier) {
		qualifier.target.analyzeFlow(this);
	}

	/**
	 * Array stores are skipped, and a compound assignment analyzes only its left side. Any other
	 * target must be an Assignment.
	 */
	public void analyzeStatement(ExpressionStatement statement) {
		if (statement.target.isArrayStore()) {
			return;
		} else if (statement.target.isCompoundAssignment()) {
			analyzeMerged(statement.target.asCompoundAssignment().left);
		} else {
			Assignment assignment = ((Assignment) statement.target);
			analyzeMerged(assignment.left);
			analyzeMerged(assignment.right);
		}
	}

	/**
	 * The value is analyzed before an array-store target is marked assigned, so the store takes
	 * effect after the value.
	 */
	public void analyzeStatementAt(ExpressionStatement statement) {
		analyze(statement.value);
		if (statement.target.isArrayStore()) {
			ArrayStore store = statement.target.asArrayStore();
			ArrayRef ref = store.reference;
			ref.markAssigned();
			recordArrayStore(ref, store);
		}
	}

}

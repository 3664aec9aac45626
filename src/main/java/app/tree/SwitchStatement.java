/*
 * Models a switch. Type checking checks the selector's type, requires each case label to fold to a
 * constant, and checks the other statements in a new scope. Flow analysis tracks fall-through
 * between case groups.
 */
package app.tree;

import app.compiler.tree.ConstantValue;
import typecheck.BlockScope;
import app.compiler.tree.TypeReference;
import codegen.flow.LocalScope;
import codegen.flow.FlowContext;
import typecheck.TypeChecker;
import app.compiler.tree.Expression;
import app.compiler.tree.FrameState;
import compiler.codegen.NodeVisitor;

/**
 * switch (expression) with its case labels and statements in order; flavor 1 marks a switch on strings.
 */
public class SwitchStatement extends FrameState {
	public Expression expression;
	public FrameState[] cases;
	public int flavor;

	public SwitchStatement(int start, int end, Expression expression, FrameState[] cases, int flavor) {
		super(start, end);
		this.expression = expression;
		this.cases = cases;
		this.flavor = flavor;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printSwitch(this);
	}

	/**
	 * The value switched on is an int, or a byte, short or char; each case is a constant that it
	 * can take.
	 */
	@Override
	public void accept(TypeChecker checker) {
		TypeReference type = expression.resolve(checker);
		expression = expression.rewrite(checker);
		// An array type, or a type id outside 2, 3, 4 and 6, is reported as incompatible with int;
		// checking then goes on.
		if (type.dimensions != 0 || type.typeId != 2 && type.typeId != 3 && type.typeId != 4 && type.typeId != 6)
			expression.reporter().reportIncompatible(type.getName(), "int");
		checker.pushScope(new BlockScope(checker.currentScope(), checker.getCurrentClassScope().isStatic));
		for (int i = 0; i < cases.length; i++) {
			FrameState frame = cases[i];
			// Case labels stay in the array; only their expression is resolved against the
			// selector type, cast to it, and required to be a constant.
			if (frame instanceof CaseStatement) {
				CaseStatement label = (CaseStatement) frame;
				TypeReference labelType = checker.resolveRefWithCheck(label.expression, type);
				label.expression = checker.wrapCast(label.expression, labelType, type);
				if (!(label.expression instanceof ConstantValue))
					label.expression.reporter().constantExpected();
			} else {
				cases[i] = check(frame, checker);
			}
		}
		checker.popScope();
	}

	@Override
	public boolean traverseFlow(FlowContext flow) {
		flow.analyzeMerged(expression);
		int limit = flow.currentInfo.limit;
		// Each case group starts from this copy of the state taken right after the selector is
		// evaluated.
		LocalScope start = new LocalScope(flow.currentInfo, true);
		flow.pushBlock(this);
		boolean reachable = false;
		boolean hasDefault = false;
		for (FrameState frame : cases) {
			if (frame instanceof CaseStatement || frame instanceof DefaultCase) {
				hasDefault |= frame instanceof DefaultCase;
				// If the previous group can fall through, the label joins that state with the
				// start; otherwise it starts fresh from the start.
				flow.currentInfo = reachable ? flow.currentInfo.or(start) : new LocalScope(start, true);
				reachable = true;
			} else {
				reachable = frame.analyze(flow);
			}
		}
		boolean broken = flow.isBreakTarget(this);
		LocalScope exit = flow.getBreakInfo(limit);
		flow.popBlock();
		LocalScope after = reachable ? flow.currentInfo : null;
		if (broken)
			after = after == null ? exit : after.or(exit);
		// Without a default the switch can skip every group, so the start state also reaches the
		// end.
		if (!hasDefault)
			after = after == null ? start : after.or(start);
		// When no path reaches the end, start becomes current, yet the switch reports that it
		// cannot complete; a default plus every group ending in return, with no break, gives
		// false.
		flow.currentInfo = after == null ? start : after;
		flow.trimCurrent(limit);
		return reachable || broken || !hasDefault;
	}

	@Override
	public boolean isSwitch() {
		return true;
	}
}

/*
 * Models a three-operand conditional whose condition is attached after construction through
 * setCondition, so that call must come before analyzeFlow, depth or resolve. analyzeFlow runs the
 * condition, then each branch from a copy of the condition's true or false state, and merges what
 * the branches leave. resolve requires a condition of type id 1 and resolves both branches. It
 * then chooses a result type and rewrites the operands through the checker, wrapping a primitive
 * branch in a CastExpression when the operator table asks for another operand type, and stores the
 * result in selected.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;
import codegen.flow.FlowContext;
import codegen.flow.LocalScope;
import typecheck.CheckError;
import typecheck.TypeChecker;

public class ConditionalNode extends ExpressionBase {

	public Expression condition;
	public Expression thenBranch;
	public Expression elseBranch;
	public TypeReference selected;

	public ConditionalNode(Expression thenBranch, Expression elseBranch) {
		// Only the end is known here; setCondition supplies sourceStart from the condition.
		sourceEnd = elseBranch.sourceEnd;
		bits = 39;
		this.thenBranch = thenBranch;
		this.elseBranch = elseBranch;

	}

	@Override
	public void analyzeFlow(FlowContext flow) {

		flow.analyze(condition);
		// Both branch states are copied from the condition's outcome before either branch runs,
		// because analyzing the then branch replaces the flow's current and true/false info.
		LocalScope whenTrue = new LocalScope(flow.whenTrueOrCurrent(), true);
		LocalScope whenFalse = new LocalScope(flow.whenFalseOrCurrent(), true);
		flow.currentInfo = whenTrue;
		flow.analyze(thenBranch);
		// The then branch's own true and false outcomes are merged now, before the else branch
		// overwrites them.
		LocalScope afterThen = flow.whenTrueOrCurrent().or(flow.whenFalseOrCurrent());
		flow.currentInfo = whenFalse;
		flow.analyze(elseBranch);
		// The state after the node is the union of what both branches can leave.
		flow.currentInfo = afterThen.or(flow.whenFalseOrCurrent().or(flow.whenTrueOrCurrent()));
	}

	@Override
	public Expression rewrite(TypeChecker checker) {
		return checker.foldConditional(this);
	}

	@Override
	public int depth() {
		// The node adds no level of its own: operand depths 1, 3 and 2 give 3.
		int depth = condition.depth();
		int d2 = thenBranch.depth();
		if (depth < d2) {
			depth = d2;
		}
		int d3 = elseBranch.depth();
		if (depth < d3) {
			depth = d3;
		}
		return depth;
	}

	public void setCondition(Expression cond) {
		condition = cond;
		sourceStart = cond.sourceStart;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitConditionalNode(this);
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		if (condition.resolve(checker).typeId != 1) {
			condition.reporter().reportNonBoolean();
			throw new CheckError();
		}
		TypeReference left;
		int leftId = (left = thenBranch.resolve(checker)).typeId;
		TypeReference right;
		int rightId = (right = elseBranch.resolve(checker)).typeId;

		// Both branches are checked before throwing, so one resolve call reports each branch whose
		// id is 9.
		if (leftId == 9) {
			thenBranch.reporter().reportVoid();
		}
		if (rightId == 9) {
			elseBranch.reporter().reportVoid();
		}
		if (leftId == 9 || rightId == 9)
			throw new CheckError();

		if (leftId == rightId) {
			condition = condition.rewrite(checker);
			thenBranch = thenBranch.rewrite(checker);
			elseBranch = elseBranch.rewrite(checker);
			// The result id is recorded in bits from bit 8 up.
			bits |= leftId << 8;
			return selected = left;
		}

		// When one side has id 10 the other side's type becomes the result, with a report only if
		// that type is primitive.
		if (leftId == 10) {
			if (right.isPrimitive()) {
				reporter().reportIncompatible(left.getName(), right.getName());
			}
			condition = condition.rewrite(checker);
			elseBranch = elseBranch.rewrite(checker);
			return selected = right;
		} else if (rightId == 10) {
			if (left.isPrimitive()) {
				reporter().reportIncompatible(left.getName(), right.getName());
			}
			condition = condition.rewrite(checker);
			thenBranch = thenBranch.rewrite(checker);
			return selected = left;
		}

		TypeReference resultType;
		// Ids 3 and 2 together give the id-3 side; a branch of id 4 takes the other side's id 2, 3
		// or 6 only when ConstantValue.fits accepts its rewritten form for that id.
		if (leftId == 3 && rightId == 2) {
			resultType = left;
		} else if (leftId == 2 && rightId == 3) {
			resultType = right;
		} else if ((leftId == 2 || leftId == 3 || leftId == 6) && rightId == 4
				&& ConstantValue.fits(elseBranch.rewrite(checker), leftId)) {
			resultType = left;
		} else if ((rightId == 2 || rightId == 3 || rightId == 6) && leftId == 4
				&& ConstantValue.fits(thenBranch.rewrite(checker), rightId)) {
			resultType = right;
		} else if (left.isPrimitive()) {
			if (!right.isPrimitive()) {
				reporter().reportIncompatible(left.getName(), right.getName());
				resultType = left;
			} else {
				// packed ids: bits 0-3 result type, 4-7 else operand type, 8-11 then operand type
				int op = checker.lookupOp(this, 1, leftId, rightId);
				int mainTypeID = op & 15;
				if (mainTypeID == 0) {
					reporter().reportIncompatible(left.getName(), right.getName());
				}
				int elseOp;
				// For example op 0x342 gives result id 2, else id 4 and then id 3; with rightId 4
				// the else branch stays, while a leftId of 2 differs from 3, so the then branch is
				// wrapped in a cast to id 3.
				if ((elseOp = op >>> 4 & 15) != rightId) {
					int sourceStartX;
					int sourceEndX;
					this.elseBranch = new CastExpression(sourceStartX = elseBranch.sourceStart,
							sourceEndX = elseBranch.sourceEnd, new TypeReference(sourceStartX, sourceEndX, elseOp),
							this.elseBranch.rewrite(checker), right);
				}

				int thenOp;
				if ((thenOp = op >>> 8 & 15) != leftId) {
					int sourceStartX;
					int sourceEndX;
					this.thenBranch = new CastExpression(sourceStartX = thenBranch.sourceStart,
							sourceEndX = thenBranch.sourceEnd, new TypeReference(sourceStartX, sourceEndX, thenOp),
							this.thenBranch.rewrite(checker), left);
				}

				// The result type is read from the checker's cache at the result id.
				resultType = checker.cachedTypes[mainTypeID];
			}
		} else if (right.isPrimitive()) {
			reporter().reportIncompatible(left.getName(), right.getName());
			resultType = right;
		} else if (checker.isAssignable(left, right, checker.context.options)) {
			resultType = right;
		} else if (checker.isAssignable(right, left, checker.context.options)) {
			resultType = left;
		} else {
			reporter().reportIncompatible(left.getName(), right.getName());
			resultType = right;
		}
		condition = condition.rewrite(checker);
		thenBranch = thenBranch.rewrite(checker);
		elseBranch = elseBranch.rewrite(checker);
		bits |= resultType.typeId << 8;
		return selected = resultType;
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printTernary(this);
	}
}

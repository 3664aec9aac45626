package app.compiler.tree;

import app.compiler.problem.AbortException;
import compiler.codegen.NodeVisitor;
import typecheck.CheckError;
import typecheck.TypeChecker;

/**
 * left operator right. The low byte of operator is the operator's id; once resolved, the bits
 * from 8 up hold the type id that the operands are promoted to. Id 40 is string concatenation.
 * operatorStart is where the operator stands in the source.
 */
public class BinaryExpression extends Expression {
	public static final int CONCAT = 40;
	public Expression left;
	public Expression right;
	public int operator;
	public int operatorStart;

	public BinaryExpression(Expression left, Expression right, int operator) {
		super(left.start, right.end);
		this.left = left;
		this.right = right;
		this.operator = operator;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		TypeReference leftType = left.resolve(checker);
		TypeReference rightType = right.resolve(checker);
		int id = operator & 0xff;
		// Operator 1 with a String operand (not an array) is concatenation too. A void operand is
		// reported at that operand.
		if (id == CONCAT || id == 1 && (isString(leftType) || isString(rightType))) {
			if (leftType.typeId == 9 || rightType.typeId == 9)
				(leftType.typeId == 9 ? left : right).reporter().reportVoid();
			// The promoted type of a concatenation is 11, the String type.
			operator = CONCAT | 11 << 8;
			checker.ensureStringTypes(this);
			left = left.rewrite(checker);
			right = right.rewrite(checker);
			return resolvedType = checker.cachedTypes[11];
		}
		// Operators 18 and 19 with a reference or array left operand need only cast-compatible
		// operands. Their result is cachedTypes[1], the boolean type.
		if ((id == 18 || id == 19) && (leftType.typeId > 9 || leftType.dimensions > 0)) {
			if (!checker.isCastCompatible(leftType, rightType, checker.context.options)) {
				reporter().reportIncompatible(leftType.getName(), rightType.getName());
				throw new CheckError();
			}
			operator = id | 12 << 8;
			left = left.rewrite(checker);
			right = right.rewrite(checker);
			return resolvedType = checker.cachedTypes[1];
		}
		// Arrays and type ids above 9 have no entry in the operator table. packed is then 0, which
		// is reported below.
		int packed = leftType.dimensions > 0 || rightType.dimensions > 0 || leftType.typeId > 9
				|| rightType.typeId > 9 ? 0 : checker.lookupOp(this, id, leftType.typeId, rightType.typeId);
		// packed holds the result type in bits 0-3, the right operand's target type in bits 4-7
		// and the left's in bits 8-11. 0x881 casts both operands to 8 and gives type 1.
		int result = packed & 15;
		if (result == 0) {
			// For && and || the operand reported is the one that is not boolean: right when left
			// is boolean, otherwise left.
			boolean logical = id == 23 || id == 24;
			TypeReference wrong = logical && leftType.isSameType(checker.cachedTypes[1]) ? rightType : leftType;
			reporter().reportIncompatible(wrong.getName(), logical ? "boolean" : rightType.getName());
			throw new CheckError();
		}
		left = checker.wrapCast(left, leftType, checker.cachedTypes[packed >>> 8 & 15]);
		right = checker.wrapCast(right, rightType, checker.cachedTypes[packed >>> 4 & 15]);
		// The type stored is ranked, so ids 2, 3 and 6 are kept as 4.
		operator = id | rank(packed >>> 8 & 15) << 8;
		return resolvedType = checker.cachedTypes[result];
	}

	/**
	 * Reports at the operator, where the source gives one.
	 */
	@Override
	public AbortException reporter() {
		return operatorStart > 0 ? new AbortException(operatorStart, end) : super.reporter();
	}

	private static boolean isString(TypeReference type) {
		return type.typeId == 11 && type.dimensions == 0;
	}

	/**
	 * The type id that an operand of the given type is computed in: int for the types smaller
	 * than int.
	 */
	private static int rank(int typeId) {
		return typeId >= 2 && typeId <= 6 && typeId != 5 ? 4 : typeId;
	}

	@Override
	public Expression rewrite(TypeChecker checker) {
		return checker.foldBinary(this);
	}

	@Override
	public int depth() {
		// left's value stays on the stack while right is evaluated. Two 2-slot operands need 2 + 2
		// = 4, and an unresolved left counts as 1.
		return Math.max(left.depth(), right.depth() + (left.resolvedType != null ? left.depth() : 1));
	}

	/**
	 * After a && b it is known what holds when it is true (both) and when it is false (either);
	 * likewise after a || b.
	 */
	@Override
	public void analyzeFlow(codegen.flow.FlowContext flow) {
		int id = operator & 0xff;
		if (id != 23 && id != 24) {
			flow.analyzeMerged(left);
			flow.analyzeMerged(right);
			return;
		}
		// right is analyzed only in the state left leaves it to run in: left true for && (23),
		// left false for || (24).
		flow.analyze(left);
		codegen.flow.LocalScope leftTrue = new codegen.flow.LocalScope(flow.whenTrueOrCurrent(), true);
		codegen.flow.LocalScope leftFalse = new codegen.flow.LocalScope(flow.whenFalseOrCurrent(), true);
		flow.currentInfo = id == 23 ? leftTrue : leftFalse;
		flow.analyze(right);
		codegen.flow.LocalScope rightTrue = flow.whenTrueOrCurrent();
		codegen.flow.LocalScope rightFalse = flow.whenFalseOrCurrent();
		flow.whenTrueInfo = id == 23 ? rightTrue : leftTrue.or(rightTrue);
		flow.whenFalseInfo = id == 23 ? leftFalse.or(rightFalse) : rightFalse;
		// After the expression either outcome may hold, so the current state merges both.
		flow.currentInfo = flow.whenTrueInfo.or(flow.whenFalseInfo);
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printBinaryOp(this);
	}
}

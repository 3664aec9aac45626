package app.compiler.tree;

import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * A compound assignment: left operator= right, which casts the result back to the type of left.
 */
public class PrefixExpr extends Expression {
	public Expression left;
	public Expression right;
	public int operator;
	/*
	 * The call of the accessor that stores into a field of an enclosing instance or class.
	 */
	public Expression replacement;
	// The binary operator of each compound one, by compound id from 25: &= ^= |= += -= *= <<= >>= >>>= - /= %=.
	private static final int[] BINARY_OPERATORS = { 20, 21, 22, 1, 2, 5, 10, 11, 12, 0, 6, 7 };

	public PrefixExpr(Expression left, Expression right, int operator) {
		// The node spans from the start of left to the end of right.
		super(left.start, right.end);
		this.left = left;
		this.right = right;
		this.operator = operator;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		FieldBinding outer = left instanceof Qualifier ? ((Qualifier) left).outerField(checker) : null;
		if (outer != null) {
			int depth = checker.resultIndex;
			// operator must still be a bare compound id from 25 to 36 here, since it indexes the
			// table without masking.
			int binary = BINARY_OPERATORS[operator - 25];
			// right is resolved first because outerUpdate builds the operation on it.
			right.resolve(checker);
			Expression value = ((Qualifier) left).outerUpdate(checker, outer, depth, binary, right);
			replacement = checker.writeOuterField(outer, depth, value, outer.type);
			return resolvedType = outer.type;
		}
		TypeReference type = left.resolve(checker);
		// Only a direct store is checked as a store target.
		boolean throughAccessors = checker.foreignHost(left) != null;
		if (!throughAccessors) {
			checker.storeTarget(left, left);
		}
		// Through accessors the operation is checked on a value of the field's type, which reads nothing.
		BinaryExpression operation = new BinaryExpression(throughAccessors ? new ParameterRef(left.start, left.end,
				new ParameterInfo(left.start, left.end, null, type, null, null)) : left, right,
				BINARY_OPERATORS[(operator & 0xff) - 25]);
		TypeReference result = operation.resolve(checker);
		if (!checker.isCastCompatible(result, type, checker.context.options)) {
			reporter().reportIncompatible(result.getName(), type.getName());
		} else if (operation.operator > 0xff && (replacement = checker.accessorCall(left, operator, right)) != null) {
			return resolvedType = type;
		}
		// The check may have replaced the right operand, so its version is kept.
		right = operation.right;
		// Keeps the compound id in the low 8 bits and takes the higher bits from the operation: id
		// 28 with operation 0x301 gives 0x31C.
		operator = operator & 0xff | operation.operator & ~0xff;
		return resolvedType = checker.prefixResultType(this, result, type);
	}

	@Override
	public boolean isCompoundAssignment() {
		return true;
	}

	@Override
	public PrefixExpr asCompoundAssignment() {
		return this;
	}

	@Override
	public Expression rewrite(TypeChecker checker) {
		return replacement != null ? replacement : checker.foldPrefixExpr(this);
	}

	@Override
	public void analyzeFlow(codegen.flow.FlowContext flow) {
		flow.analyze(left);
		flow.analyze(right);
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printAssignOp(this);
	}
}

/*
 * Type-checks a prefix operator. resolve checks the operand, casts it to its promoted type and
 * packs that type's id into operator. rewrite then hands the node to the checker's foldUnary. Flow
 * analysis of a ! swaps the true and false outcomes of its operand.
 */
package app.compiler.tree;

import typecheck.TypeChecker;

/**
 * The prefix operators +x (1), -x (2), !x (37) and ~x (38); once resolved, the bits from 8 up hold
 * the type id that the operand is promoted to.
 */
public class UnaryExpression extends PostfixExpr {

	public UnaryExpression(int start, Expression operand, int operator) {
		super(start, operand.end, operand, operator, true);
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		TypeReference type = operand.resolve(checker);
		int id = operator & 0xff;
		// A ! needs a non-array boolean. The other operators need a numeric non-array type, and ~
		// also rejects float (7) and double (8).
		boolean valid = id == 37 ? type.typeId == 1 && type.dimensions == 0
				: type.isNumeric() && (id != 38 || type.typeId != 7 && type.typeId != 8);
		if (!valid) {
			reporter().reportIncompatible(type.getName(), id == 37 ? "boolean" : "int");
			// On a type error the operand's type stands as the result, and operator keeps no
			// promoted type.
			return resolvedType = type;
		}
		// Byte, short and char promote to int (4), while long, float and double keep their own id.
		// For -x on a short (3), rank is 4 and operator becomes 2 | 4 << 8 = 1026.
		int rank = id == 37 ? 1 : type.typeId == 5 || type.typeId == 7 || type.typeId == 8 ? type.typeId : 4;
		operand = checker.wrapCast(operand, type, checker.cachedTypes[rank]);
		operator = id | rank << 8;
		return resolvedType = checker.cachedTypes[rank];
	}

	@Override
	public Expression rewrite(TypeChecker checker) {
		return checker.foldUnary(this);
	}

	@Override
	public int depth() {
		return operand.depth();
	}

	@Override
	public void analyzeFlow(codegen.flow.FlowContext flow) {
		flow.analyze(operand);
		if ((operator & 0xff) == 37)
			flow.swapWhenTrueFalse();
	}
}

package app.compiler.tree;

import compiler.codegen.NodeVisitor;
import typecheck.CheckError;
import typecheck.TypeChecker;

/**
 * An operator with one operand: x++ and x-- (isPrefix false), ++x and --x (isPrefix true); operator
 * is 3 to add one, 4 to subtract one. The other prefix operators are a UnaryExpression.
 */
public class PostfixExpr extends Expression {
	public Expression operand;
	public int operator;
	/*
	 * The call of the accessor that stores into a field of an enclosing instance or class.
	 */
	public Expression replacement;
	public boolean isPrefix;

	public PostfixExpr(int start, int end, Expression operand, int operator, boolean isPrefix) {
		super(start, end);
		this.operand = operand;
		this.operator = operator;
		this.isPrefix = isPrefix;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		// A field reached through accessors takes its type from the field, without resolving the
		// operand.
		FieldBinding outer = operand instanceof Qualifier ? ((Qualifier) operand).outerField(checker) : null;
		TypeReference type = outer != null ? outer.type : operand.resolve(checker);
		if (!type.isNumeric()) {
			reporter().reportIncompatible(type.getName(), "int");
			// A non-numeric operand ends the checking of this expression.
			throw new CheckError();
		}
		if (outer != null) {
			int depth = checker.resultIndex;
			// A postfix update of such a field becomes a single accessor call that is given the
			// operator.
			if (!isPrefix) {
				TypeNode host = checker.accessorHost(outer, depth);
				replacement = checker.callAccessor(this, host, outer,
						outer.isStatic() ? new SelfRef(host.thisRef) : checker.outerInstance(depth), operator, null);
				return resolvedType = outer.type;
			}
			// Operator 3 (add one) maps to binary 1, the same value += uses in PrefixExpr, so ++x
			// is stored as x + 1 through the write accessor.
			Expression value = ((Qualifier) operand).outerUpdate(checker, outer, depth, operator == 3 ? 1 : 2,
					new IntConstant(start, end, 1));
			replacement = checker.writeOuterField(outer, depth, value, outer.type);
			return resolvedType = outer.type;
		}
		if (isPrefix && checker.foreignHost(operand) != null) {
			// operator + 25 gives 28 or 29, the compound ids of += and -=, so ++x is checked as x
			// += 1.
			PrefixExpr update = new PrefixExpr(operand, new IntConstant(start, end, 1), operator + 25);
			update.resolve(checker);
			replacement = update.rewrite(checker);
			return resolvedType = type;
		}
		// replacement is assigned in the condition; a null result falls through to a plain store.
		if ((replacement = checker.accessorCall(operand, operator, null)) != null) {
			return resolvedType = type;
		}
		operand = checker.storeTarget(operand, this);
		return resolvedType = type;
	}

	@Override
	public Expression rewrite(TypeChecker checker) {
		return replacement != null ? replacement : this;
	}

	@Override
	public void analyzeFlow(codegen.flow.FlowContext flow) {
		flow.analyzePostfix(this);
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printPrefixOrPostfix(this);
	}
}

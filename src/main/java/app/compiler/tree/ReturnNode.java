package app.compiler.tree;

import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * Resolving checks the return target and value, then yields the checker's null type, so a return
 * contributes no value type to its surroundings.
 */
public class ReturnNode extends ConstantValue {

	public TypeReference target;

	public ReturnNode(int start, int end, TypeReference target) {
		super(start, end);
		this.target = target;
	}

	@Override
	public int kind() {
		return 15;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		this.target.resolveType(checker);
		checker.checkReturnTarget(this);
		checker.checkReturnValue(this);
		return checker.context.getNullType();
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitReturnNode(this);
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printClassLiteral(this);
	}
}

/*
 * Resolves the target type first, then passes the node to the checker's two checks before
 * recording the context's class type as resolvedType.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;
import typecheck.TypeChecker;

/**
 * A class literal, target.class. Resolving checks the target and finds the class type, its type.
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
		return resolvedType = checker.context.getClassType();
	}

	@Override
	public boolean isConstant() {
		return false;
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

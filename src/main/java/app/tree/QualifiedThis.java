/*
 * Resolves C.this by walking outward from the current class until a type with C's simple name is
 * found. It stores the expression that yields that instance in target, which rewrite then returns,
 * so resolve must run first.
 */
package app.tree;

import app.compiler.tree.Expression;
import app.compiler.tree.PrimitiveType;
import app.compiler.tree.TypeNode;
import app.compiler.tree.TypeReference;
import com.base.text.CharOperations;
import compiler.codegen.NodeVisitor;
import typecheck.CheckError;
import typecheck.TypeChecker;

/**
 * C.this: the instance of the enclosing type C that the current instance is inside of.
 */
public class QualifiedThis extends Expression {
	public char[] className;
	public Expression target;

	public QualifiedThis(int start, int end, char[] className) {
		super(start, end);
		this.className = className;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		int depth = 0;
		// depth counts enclosing steps; inside Inner nested in Outer, Outer.this stops at depth 1
		// and takes the outer instance.
		for (TypeNode type = checker.currentThisRef().binding; type != null; type = type.enclosingType, depth++)
			if (CharOperations.equalChars(type.simpleName, className)) {
				if (depth > 0)
					target = checker.outerInstance(depth);
				else
					(target = new PrimitiveType(start, end)).resolve(checker);
				return resolvedType = type.thisRef;
			} else if (type.isStaticMember()) {
				reporter().noOuterInstance();
				throw new CheckError();
			}
		reporter().unknownName(className);
		throw new CheckError();
	}

	@Override
	public Expression rewrite(TypeChecker checker) {
		return target.rewrite(checker);
	}

	@Override
	public boolean isThis() {
		return true;
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printQualifiedThis(this);
	}
}

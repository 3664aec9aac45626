package compiler.tree.typecheck;

import app.compiler.tree.ParameterInfo;
import typecheck.BlockScope;
import typecheck.Scope;

/**
 * The scope of a catch clause, which declares the caught exception.
 */
public class ClassScope extends BlockScope {
	public BlockScope enclosing;

	public ClassScope(Scope next, BlockScope enclosing, boolean isStatic) {
		super(next, isStatic);
		this.enclosing = enclosing;
	}

	public void bindArgument(ParameterInfo argument, BlockScope enclosing) {
		this.enclosing = enclosing;
		// The static flag follows the scope the clause is bound into; the argument is declared in
		// this scope.
		isStatic = enclosing.isStatic;
		addVariable(argument);
	}
}

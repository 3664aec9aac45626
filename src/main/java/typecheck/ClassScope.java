package typecheck;

import app.compiler.tree.TypeNode;
import app.compiler.tree.typecheck.LocalScope;

/**
 * The scope of a class, inside the scope of the type that encloses it.
 */
public class ClassScope extends LocalScope {

	/**
	 * The type and the enclosing scope pass straight to LocalScope.
	 */
	public ClassScope(TypeNode type, Scope enclosing) {
		super(type, enclosing);
	}
}

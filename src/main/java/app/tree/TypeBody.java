package app.tree;

import app.compiler.tree.Scope;
import app.compiler.tree.ScopeNode;
import compiler.codegen.NodeVisitor;

/**
 * The body of an anonymous class: a type that an allocation declares with its members only, which
 * extends the allocated type, or implements it where it is an interface.
 */
public class TypeBody extends ScopeNode {

	/**
	 * The two null slots leave the supertypes out; the allocation supplies the allocated type.
	 */
	public TypeBody(int start, int end, char[] name, Scope[] members) {
		super(start, end, name, null, null, members);
	}

	@Override
	public boolean isAnonymous() {
		return true;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printBlockBody(this);
	}
}

/*
 * A type's scope in the checker's scope chain. It resolves simple and qualified type names against
 * the type itself, then its own member types, then inherited member types. It also builds the
 * prefixed names used for helper members and captured fields. complete must run before member
 * lookup works; until then only the type's own name is found. A captured local is recorded on the
 * type node, and the scope reports a count of one.
 */
package app.compiler.tree.typecheck;

import app.compiler.tree.ArrayRef;
import app.compiler.tree.ScopeNode;
import app.compiler.tree.TypeNode;
import app.compiler.tree.TypeReference;
import typecheck.Scope;

/**
 * The scope of a type declaration: its member types, own and inherited, are known by their simple
 * names there.
 */
public class LocalScope extends Scope {
	public TypeNode typeNode;
	private TypeNode[] members;

	public LocalScope(TypeNode typeNode, Scope next) {
		super(next);
		this.typeNode = typeNode;
	}

	public static char[] getterName(char[] name) {
		return prefixed("get$", name);
	}

	public static char[] setterName(char[] name) {
		return prefixed("set$", name);
	}

	public static char[] postfixName(char[] name, int operator) {
		// Operator 3 gives, for example, inc$count; any other operator gives dec$count.
		return prefixed(operator == 3 ? "inc$" : "dec$", name);
	}

	public static char[] compoundName(char[] name, int operator, int typeId) {
		// The operator and type id are both part of the name, so operator 5 with type 4 on x gives
		// set5$4$x, distinct from set5$7$x.
		return prefixed("set" + operator + "$" + typeId + "$", name);
	}

	/**
	 * The name of the field that holds a copy of a local of an enclosing method.
	 */
	public static char[] capturedFieldName(char[] name) {
		return prefixed("val$", name);
	}

	private static char[] prefixed(String prefix, char[] name) {
		char[] result = new char[prefix.length() + name.length];
		prefix.getChars(0, prefix.length(), result, 0);
		System.arraycopy(name, 0, result, prefix.length(), name.length);
		return result;
	}

	@Override
	public boolean isClassScope() {
		return true;
	}

	@Override
	public int captureLocal(ArrayRef local, char[] name, int remaining, int total) {
		((ScopeNode) typeNode).captureLocal(local, name);
		// The type node records the capture, and this scope always reports 1 whatever remaining
		// and total are.
		return 1;
	}

	/**
	 * Takes the member types, once the type's own names are resolved.
	 */
	public void complete() {
		members = typeNode.memberTypes != null ? typeNode.memberTypes : new TypeNode[0];
	}

	@Override
	public TypeNode findSimpleType(TypeReference ref) {
		// Names are compared by reference, so both arrays must come from the same name table. Only
		// the first part of a qualified name is matched here.
		if (typeNode.simpleName == ref.compoundName[0])
			return typeNode;
		// Before complete runs, member and inherited lookup are both skipped.
		if (members == null) {
			return null;
		}
		for (TypeNode member : members) {
			if (member.simpleName == ref.compoundName[0]) {
				return member;
			}
		}
		// Inherited member types are searched last, so the type's own member hides an inherited
		// one of the same name.
		return typeNode.getOptions().findInherited(typeNode, ref.compoundName[0]);
	}

	@Override
	public TypeNode findType(TypeReference ref) {
		TypeNode type = findSimpleType(ref);
		int i = 0;
		// Each further part is looked up among the members of the type found so far. For A.B.C, A
		// comes from findSimpleType, then B from A's members and C from B's. A part that matches
		// nothing ends the walk with null.
		while (type != null && ++i < ref.compoundName.length) {
			TypeNode found = null;
			if (type.memberTypes != null)
				for (TypeNode member : type.memberTypes)
					if (member.simpleName == ref.compoundName[i])
						found = member;
			type = found;
		}
		return type;
	}
}

package app.tree;

import app.compiler.tree.Expression;
import app.compiler.tree.FieldBinding;
import app.compiler.tree.NameReference;
import app.compiler.tree.Qualifier;
import app.compiler.tree.SelfRef;
import app.compiler.tree.TypeNode;
import app.compiler.tree.TypeReference;
import compiler.codegen.NodeVisitor;
import java.util.Arrays;
import typecheck.CheckError;
import typecheck.TypeChecker;

/**
 * A qualified name in an expression, as in a.b.c, whose first names, or all of them, are a
 * variable, or a type and member types of it. Resolving reads the fields that the other names
 * name, one after the other, and keeps, as target, the read of the last one. nameStarts holds
 * where each name stands in the source.
 */
public class QualifiedExpression extends Qualifier {
	public char[][] names;
	public int[] nameStarts;

	/**
	 * The node itself carries the last name. nameStarts must be set, with one entry per name,
	 * before resolve.
	 */
	public QualifiedExpression(int start, int end, char[][] names) {
		super(start, end, names[names.length - 1]);
		this.names = names;
	}

	@Override
	public TypeReference resolve(TypeChecker checker) {
		Expression receiver;
		int next = 1;
		// If the first name is a variable, the field reads start at the second name.
		if (checker.lookupName(this, names[0], false) != null) {
			receiver = new Qualifier(start, end, names[0]);
		} else {
			TypeNode type = null;
			next = 0;
			int[][] positions = new int[names.length][];
			for (int i = 0; i < names.length; i++)
				positions[i] = new int[] { nameStarts[i], end };
			// Tries prefixes of growing length; for a.b.C.d, where a.b.C is a type, this stops
			// with next at 3.
			while (type == null && ++next <= names.length) {
				char[][] prefix = new char[next][];
				System.arraycopy(names, 0, prefix, 0, next);
				type = checker.findType(new TypeReference(prefix, positions), false);
			}
			if (type == null) {
				reporter().unknownName(names[0]);
				throw new CheckError();
			}
			// Then takes longer prefixes as long as they still name member types.
			for (TypeNode member; next < names.length && (member = checker.findType(
					new TypeReference(Arrays.copyOf(names, next + 1), positions), false)) != null; next++)
				type = member;
			// If all names are types, the receiver is the type itself; otherwise the next name is
			// read from it and consumed.
			receiver = next == names.length ? new SelfRef(type.thisRef)
					: checker.createQualifiedRef(names, next++, positions);
		}
		for (; next < names.length; next++) {
			NameReference reference = new NameReference(start, end, names[next]);
			reference.nameStart = nameStarts[next];
			reference.receiver = receiver;
			receiver = reference;
		}
		target = receiver;
		return resolvedType = target.resolve(checker);
	}

	@Override
	public FieldBinding outerField(TypeChecker checker) {
		return null;
	}

	@Override
	public void acceptExpression(NodeVisitor visitor) {
		visitor.printQualifiedExpression(this);
	}
}

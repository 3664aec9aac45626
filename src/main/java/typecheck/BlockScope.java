package typecheck;

import app.compiler.tree.ArrayRef;
import app.compiler.tree.TypeNode;
import app.compiler.tree.TypeReference;
import app.compiler.tree.VariableBinding;

/**
 * A scope that declares locals: a method body, a block or a catch clause. inConstructorCall tells
 * that the arguments of this(...) or super(...) are being checked, where no instance exists yet.
 */
public class BlockScope extends Scope {
	public boolean isStatic;
	public boolean inConstructorCall;
	private ArrayRef[] locals = new ArrayRef[4];
	private int count;
	private TypeNode[] types = new TypeNode[0];

	public BlockScope(Scope next, boolean isStatic) {
		super(next);
		this.isStatic = isStatic;
	}

	/**
	 * Whether no instance of the class is at hand: in a static context, or in the arguments of
	 * this(...) or super(...).
	 */
	public boolean lacksInstance() {
		return isStatic || inConstructorCall;
	}

	public void addVariable(ArrayRef local) {
		Scope scope = this;
		// Stops at the first scope that is not a BlockScope, so only locals of enclosing blocks
		// count as duplicates.
		while (scope instanceof BlockScope && ((BlockScope) scope).findVariable(local.name) == null)
			scope = scope.next;
		if (scope instanceof BlockScope)
			local.reporter().duplicateLocal(local.name);
		// Declared even when it is a duplicate, so later uses still resolve.
		declare(local);
	}

	protected void declare(ArrayRef local) {
		if (count == locals.length)
			System.arraycopy(locals, 0, locals = new ArrayRef[count * 2], 0, count);
		local.index = count;
		locals[count++] = local;
	}

	public void declareType(TypeNode type) {
		// The last argument reads the new array: with 2 types it is 3 long, and 2 entries are
		// copied.
		System.arraycopy(types, 0, types = new TypeNode[types.length + 1], 0, types.length - 1);
		types[types.length - 1] = type;
	}

	@Override
	public TypeNode findSimpleType(TypeReference ref) {
		for (TypeNode type : types)
			if (type.simpleName == ref.compoundName[0])
				return type;
		return null;
	}

	public VariableBinding findVariable(char[] name) {
		int i = count;
		// The search runs from the last declared, so the latest of two equal names wins.
		while (--i >= 0)
			if (locals[i].name == name)
				return locals[i];
		return null;
	}
}

package typecheck;

import app.compiler.tree.TypeNode;

/**
 * The scope of a field initializer: a field of the same type that is declared at or after
 * fieldIndex may not be read there.
 */
public class FieldCheck extends BlockScope {
	public final TypeNode target;
	public final int fieldIndex;

	/**
	 * Only records target and fieldIndex; locals and the static flag come from BlockScope.
	 */
	public FieldCheck(Scope next, TypeNode target, int fieldIndex, boolean isStatic) {
		super(next, isStatic);
		this.target = target;
		this.fieldIndex = fieldIndex;
	}
}

package compiler.driver;

import app.compiler.tree.TypeNode;

/**
 * The bytes of one generated class, with the type they are the class of.
 */
public class ClassFile {
	public final TypeNode type;
	public final byte[] bytes;

	/**
	 * The array is kept as passed, so later changes to it show here.
	 */
	public ClassFile(TypeNode type, byte[] bytes) {
		this.type = type;
		this.bytes = bytes;
	}
}

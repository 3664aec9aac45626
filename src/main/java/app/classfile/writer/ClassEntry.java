package app.classfile.writer;

import app.compiler.tree.TypeReference;

/**
 * CONSTANT_Class: a type, by the utf8 entry of its internal name (or its descriptor for an
 * array type).
 */
public class ClassEntry extends BootstrapMethod {
	public final TypeReference reference;
	public final Utf8Entry name;

	public ClassEntry(int entryIndex,TypeReference reference,Utf8Entry name){
		super(entryIndex);
		this.reference=reference;
		this.name=name;
	}
	@Override
	public int size(){
		return 3;
	}
	@Override
	public int write(int[] target,int offset){
		// Tag 7, then the two-byte index of the name: 3 bytes, as size says.
		offset=put(target, offset, 7, 1);
		return put(target, offset, name.entryIndex, 2);
	}
}

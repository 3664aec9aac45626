package app.classfile.writer;

import app.compiler.tree.MethodCandidate;

/**
 * CONSTANT_Methodref: a method of a class, by the class entry of its declaring type and its name
 * and type.
 */
public class MethodEntry extends MemberEntry {
	public final MethodCandidate method;

	public MethodEntry(int entryIndex,MethodCandidate method,ClassEntry owner,HandleEntry nameAndType){
		this(entryIndex, 10, method, owner, nameAndType);
	}
	/**
	 * For NameAndTypeEntry, which keeps this layout under tag 11; the public constructor always
	 * passes tag 10.
	 */
	MethodEntry(int entryIndex,int tag,MethodCandidate method,ClassEntry owner,HandleEntry nameAndType){
		super(entryIndex, tag, owner, nameAndType);
		this.method=method;
	}
}

package app.classfile.writer;

import app.compiler.tree.MethodCandidate;

/**
 * CONSTANT_InterfaceMethodref: a method of an interface. It is laid out as a method entry, under
 * its own tag.
 */
public class NameAndTypeEntry extends MethodEntry {
	public NameAndTypeEntry(int entryIndex,MethodCandidate method,ClassEntry owner,HandleEntry nameAndType){
		// Tag 11; in all else this entry is a MethodEntry.
		super(entryIndex, 11, method, owner, nameAndType);
	}
}

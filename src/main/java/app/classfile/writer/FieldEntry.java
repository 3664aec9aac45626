package app.classfile.writer;

import app.compiler.tree.NameReference;

/**
 * CONSTANT_Fieldref: a field, by the class entry of its declaring type and its name and type.
 */
public class FieldEntry extends MemberEntry {
	public final NameReference field;

	public FieldEntry(int entryIndex,NameReference field,ClassEntry owner,HandleEntry nameAndType){
		// Tag 9; the layout and the size are those of MemberEntry.
		super(entryIndex, 9, owner, nameAndType);
		this.field=field;
	}
}

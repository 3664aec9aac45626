package app.classfile.writer;

/**
 * The layout that field, method and interface method entries share: the class entry of the
 * declaring type and the name and type, under the tag of the kind.
 */
abstract class MemberEntry extends BootstrapMethod {
	public final ClassEntry owner;
	public final HandleEntry nameAndType;
	/**
	 * 9, 10 or 11, as the subclass passes it. Both references are written by their entryIndex, two
	 * bytes each.
	 */
	private final int tag;

	MemberEntry(int entryIndex,int tag,ClassEntry owner,HandleEntry nameAndType){
		super(entryIndex);
		this.tag=tag;
		this.owner=owner;
		this.nameAndType=nameAndType;
	}
	@Override
	public int size(){
		return 5;
	}
	@Override
	public int write(int[] target,int offset){
		offset=put(target, offset, tag, 1);
		offset=put(target, offset, owner.entryIndex, 2);
		return put(target, offset, nameAndType.entryIndex, 2);
	}
}

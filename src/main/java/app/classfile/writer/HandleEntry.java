/*
 * Writes a name-and-type entry as five bytes: the tag 12, then the pool indexes of the name and
 * descriptor utf8 entries, two bytes each, high byte first.
 */
package app.classfile.writer;

/**
 * CONSTANT_NameAndType: a member's name and descriptor, by their utf8 entries.
 */
public class HandleEntry extends BootstrapMethod {
	public final Utf8Entry name;
	public final Utf8Entry descriptor;

	public HandleEntry(int entryIndex,Utf8Entry name,Utf8Entry descriptor){
		super(entryIndex);
		this.name=name;
		this.descriptor=descriptor;
	}
	@Override
	public int size(){
		return 5;
	}
	@Override
	public int write(int[] target,int offset){
		offset=put(target, offset, 12, 1);
		offset=put(target, offset, name.entryIndex, 2);
		return put(target, offset, descriptor.entryIndex, 2);
	}
}

package app.classfile.writer;

/**
 * CONSTANT_String: a string literal, by the utf8 entry of its text.
 */
public class StringEntry extends BootstrapMethod {
	public final Utf8Entry utf8;

	public StringEntry(int entryIndex,Utf8Entry utf8){
		super(entryIndex);
		this.utf8=utf8;
	}
	@Override
	public int size(){
		return 3;
	}
	@Override
	public int write(int[] target,int offset){
		// Tag 8, then only the index of the utf8 entry, which holds the text.
		offset=put(target, offset, 8, 1);
		return put(target, offset, utf8.entryIndex, 2);
	}
}

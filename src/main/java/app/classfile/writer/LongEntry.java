package app.classfile.writer;

/**
 * CONSTANT_Long: a long constant, high word first. It takes two slots of the pool.
 */
public class LongEntry extends BootstrapMethod {
	public final long value;

	public LongEntry(int entryIndex,long value){
		super(entryIndex);
		this.value=value;
	}
	@Override
	public int size(){
		return 9;
	}
	@Override
	public int write(int[] target,int offset){
		offset=put(target, offset, 5, 1);
		// Tag 6 is not used here: tag 5, the high 32 bits, then the low 32 bits, which the int
		// cast keeps. 9 bytes.
		offset=put(target, offset, (int)(value>>>32), 4);
		return put(target, offset, (int)value, 4);
	}
}

package app.classfile.writer;

/**
 * An entry of the constant pool. It knows its index in the pool and how many bytes it takes, and
 * writes itself in the class file layout, one int per byte.
 */
public abstract class BootstrapMethod {
	public final int entryIndex;

	BootstrapMethod(int entryIndex){
		this.entryIndex=entryIndex;
	}
	/**
	 * The number of bytes that write puts, the tag included.
	 */
	public abstract int size();
	/**
	 * Writes the tag and the fields. offset is the last slot already written; the last slot this
	 * writes is returned.
	 */
	public abstract int write(int[] target,int offset);

	/**
	 * Puts the low count bytes of value, high byte first, after offset.
	 */
	static int put(int[] target,int offset,int value,int count){
		// The highest of the count bytes comes first. 0x1234 with count 2 puts 0x12 then 0x34.
		// offset is moved before each store, so it ends on the last slot written.
		while(--count>=0){
			offset++;
			target[offset]=(value>>(8*count))&0xFF;
		}
		return offset;
	}
}

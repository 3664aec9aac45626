package app.classfile.writer;

/**
 * CONSTANT_Integer: an int constant (boolean, byte, short and char constants included).
 */
public class MethodTypeEntry extends BootstrapMethod {
	public final int value;

	public MethodTypeEntry(int entryIndex,int value){
		super(entryIndex);
		this.value=value;
	}
	@Override
	public int size(){
		return 5;
	}
	@Override
	public int write(int[] target,int offset){
		offset=put(target, offset, 3, 1);
		// Tag 3, then all four bytes of value, high first; -1 goes in as FF FF FF FF.
		return put(target, offset, value, 4);
	}
}

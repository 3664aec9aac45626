/*
 * Writes a float constant as five bytes: the tag 4, then its 32 IEEE 754 bits, high byte first.
 */
package app.classfile.writer;

/**
 * CONSTANT_Float: a float constant, by its IEEE 754 bits.
 */
public class FloatEntry extends BootstrapMethod {
	public final float value;

	public FloatEntry(int entryIndex,float value){
		super(entryIndex);
		this.value=value;
	}
	@Override
	public int size(){
		return 5;
	}
	@Override
	public int write(int[] target,int offset){
		offset=put(target, offset, 4, 1);
		return put(target, offset, Float.floatToIntBits(value), 4);
	}
}

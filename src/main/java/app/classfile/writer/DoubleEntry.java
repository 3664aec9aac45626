package app.classfile.writer;

/**
 * CONSTANT_Double: a double constant, by its IEEE 754 bits, high word first. It takes two slots
 * of the pool.
 */
public class DoubleEntry extends BootstrapMethod {
	public final double value;

	public DoubleEntry(int entryIndex,double value){
		super(entryIndex);
		this.value=value;
	}
	@Override
	public int size(){
		return 9;
	}
	@Override
	public int write(int[] target,int offset){
		long bits=Double.doubleToLongBits(value);
		offset=put(target, offset, 6, 1);
		// Tag 6, then the high and the low 32 bits: 1+4+4 = 9 bytes. doubleToLongBits gives every
		// NaN one bit pattern.
		offset=put(target, offset, (int)(bits>>>32), 4);
		return put(target, offset, (int)bits, 4);
	}
}

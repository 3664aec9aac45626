package app.classfile.writer;

import codegen.BytecodeGenerator;

/**
 * Writes the instructions of a method body, one int per byte. Each emitOpN writes one
 * instruction, the one that OPCODES[N] holds. Instructions that have no emitOp here (iconst and
 * the other short constants, bipush, sipush, ldc, the negations, the other branches, the switches,
 * multianewarray, wide, jsr and ret) are for the generator to express with these.
 */
public class BaseAttributeWriter {
	/*
	 * By N. No argument: a one-byte instruction. One argument: the operand, one byte for a local
	 * or an array type, two for a constant pool index. Two arguments: the two operand bytes as the
	 * JVM specification lists them (iinc: index and constant; a branch: its offset from the branch,
	 * high byte first; new, anewarray, checkcast, instanceof: the class index, high byte first).
	 * Three: invokeinterface, the index bytes and the argument count; the zero byte is added.
	 */
	static final int[] OPCODES={
		0,
		1,46,47,19,48,20,49,50,21,51, // 1-10: aconst_null iaload laload ldc_w faload ldc2_w daload aaload iload baload
		52,53,132,22,79,80,23,81,82,83, // 11-20: caload saload iinc lload iastore lastore fload fastore dastore aastore
		84,85,86,87,88,89,90,24,91,92, // 21-30: bastore castore sastore pop pop2 dup dup_x1 dload dup_x2 dup2
		25,93,94,95,96,97,98,99,100,101, // 31-40: aload dup2_x1 dup2_x2 swap iadd ladd fadd dadd isub lsub
		102,103,104,105,106,107,108,109,110,54, // 41-50: fsub dsub imul lmul fmul dmul idiv ldiv fdiv istore
		111,112,55,113,153,159,161,114,115,120, // 51-60: ddiv irem lstore lrem ifeq if_icmpeq if_icmplt frem drem ishl
		121,122,123,124,125,126,127,128,129,130, // 61-70: lshl ishr lshr iushr lushr iand land ior lor ixor
		131,133,134,56,135,57,185,165,167,187, // 71-80: lxor i2l i2f fstore i2d dstore invokeinterface if_acmpeq goto new
		136,58,137,138,139,140,141,142,143,144, // 81-90: l2i astore l2f l2d f2i f2l f2d d2i d2l d2f
		145,146,147,178,179,180,148,149,150,181, // 91-100: i2b i2c i2s getstatic putstatic getfield lcmp fcmpl fcmpg putfield
		151,152,172,173,189,182,183,174,175,192, // 101-110: dcmpl dcmpg ireturn lreturn anewarray invokevirtual invokespecial freturn dreturn checkcast
		193,184,176,177,190,188,191,194,195, // 111-119: instanceof invokestatic areturn return arraylength newarray athrow monitorenter monitorexit
	};
	public BytecodeGenerator generator;
	public boolean debug;
	/**
	 * One int per byte, each kept in 0 to 255 by put. length counts the ints written so far and is
	 * where the next one goes.
	 */
	private int[] bytes;
	private int length;

	/**
	 * code receives the instructions; its first size slots already hold some, and what is emitted
	 * goes after them.
	 */
	public BaseAttributeWriter(int[] code,int size,BytecodeGenerator generator){
		// The array passed in becomes the buffer itself. Later writes land in it until it fills,
		// and then put moves them to a larger array.
		this.bytes=code;
		this.length=size;
		this.generator=generator;
	}
	/**
	 * The offset where the next instruction goes.
	 */
	public int currentOffset(){
		// A branch offset is counted from the branch opcode. So read this before emitting the
		// branch: from 10 back to 4 is -6, written as 0xFF 0xFA.
		return length;
	}
	public int getCodeLength(){
		return length;
	}
	/**
	 * How many attributes what putCode writes holds; instructions alone hold none.
	 */
	public int getAttributeCount(){
		return 0;
	}
	/**
	 * Copies what was written into code at offset, and returns the offset after it.
	 */
	public int putCode(int[] code,int offset){
		// Copies length ints. code must have room up to offset+length, or arraycopy throws.
		System.arraycopy(bytes, 0, code, offset, length);
		return offset+length;
	}
	/**
	 * Drops everything written, so the body can be written again.
	 */
	public void reset(){
		// The buffer is kept for reuse. The size slots that the constructor took as already
		// written are dropped too.
		length=0;
	}
	private void put(int b){
		try{
			// Only the low byte is stored, so callers may pass index>>8 or a negative offset as
			// they are; -6 is stored as 250.
			bytes[length]=b&0xFF;
		}catch(ArrayIndexOutOfBoundsException e){
			// The store fails only when length has reached the end of the buffer. It then grows by
			// 256 slots, and the same slot is tried again, since nothing was written.
			System.arraycopy(bytes, 0, bytes=new int[length+256], 0, length);
			bytes[length]=b&0xFF;
		}
		length++;
	}
	private void emit(int n){
		put(OPCODES[n]);
	}
	private void emitByte(int n,int operand){
		emit(n);
		put(operand);
	}
	private void emitIndex(int n,int index){
		emit(n);
		// High byte first, so index 0x0102 is written as 1 then 2.
		put(index>>8);
		put(index);
	}
	private void emitBytes(int n,int byte1,int byte2){
		emit(n);
		put(byte1);
		put(byte2);
	}
	public void emitOp1(){
		emit(1);
	}
	public void emitOp2(){
		emit(2);
	}
	public void emitOp3(){
		emit(3);
	}
	public void emitOp4(int index){
		emitIndex(4, index);
	}
	public void emitOp5(){
		emit(5);
	}
	public void emitOp6(int index){
		emitIndex(6, index);
	}
	public void emitOp7(){
		emit(7);
	}
	public void emitOp8(){
		emit(8);
	}
	public void emitOp9(int operand){
		emitByte(9, operand);
	}
	public void emitOp10(){
		emit(10);
	}
	public void emitOp11(){
		emit(11);
	}
	public void emitOp12(){
		emit(12);
	}
	/**
	 * iinc: the local's index, then the constant. put keeps its low byte, so -1 goes in as 255.
	 */
	public void emitOp13(int byte1,int byte2){
		emitBytes(13, byte1, byte2);
	}
	public void emitOp14(int operand){
		emitByte(14, operand);
	}
	public void emitOp15(){
		emit(15);
	}
	public void emitOp16(){
		emit(16);
	}
	public void emitOp17(int operand){
		emitByte(17, operand);
	}
	public void emitOp18(){
		emit(18);
	}
	public void emitOp19(){
		emit(19);
	}
	public void emitOp20(){
		emit(20);
	}
	public void emitOp21(){
		emit(21);
	}
	public void emitOp22(){
		emit(22);
	}
	public void emitOp23(){
		emit(23);
	}
	public void emitOp24(){
		emit(24);
	}
	public void emitOp25(){
		emit(25);
	}
	public void emitOp26(){
		emit(26);
	}
	public void emitOp27(){
		emit(27);
	}
	public void emitOp28(int operand){
		emitByte(28, operand);
	}
	public void emitOp29(){
		emit(29);
	}
	public void emitOp30(){
		emit(30);
	}
	public void emitOp31(int operand){
		emitByte(31, operand);
	}
	public void emitOp32(){
		emit(32);
	}
	public void emitOp33(){
		emit(33);
	}
	public void emitOp34(){
		emit(34);
	}
	public void emitOp35(){
		emit(35);
	}
	public void emitOp36(){
		emit(36);
	}
	public void emitOp37(){
		emit(37);
	}
	public void emitOp38(){
		emit(38);
	}
	public void emitOp39(){
		emit(39);
	}
	public void emitOp40(){
		emit(40);
	}
	public void emitOp41(){
		emit(41);
	}
	public void emitOp42(){
		emit(42);
	}
	public void emitOp43(){
		emit(43);
	}
	public void emitOp44(){
		emit(44);
	}
	public void emitOp45(){
		emit(45);
	}
	public void emitOp46(){
		emit(46);
	}
	public void emitOp47(){
		emit(47);
	}
	public void emitOp48(){
		emit(48);
	}
	public void emitOp49(){
		emit(49);
	}
	public void emitOp50(int operand){
		emitByte(50, operand);
	}
	public void emitOp51(){
		emit(51);
	}
	public void emitOp52(){
		emit(52);
	}
	public void emitOp53(int operand){
		emitByte(53, operand);
	}
	public void emitOp54(){
		emit(54);
	}
	/**
	 * Branches: the offset from this instruction's own start, high byte first.
	 */
	public void emitOp55(int byte1,int byte2){
		emitBytes(55, byte1, byte2);
	}
	public void emitOp56(int byte1,int byte2){
		emitBytes(56, byte1, byte2);
	}
	public void emitOp57(int byte1,int byte2){
		emitBytes(57, byte1, byte2);
	}
	public void emitOp58(){
		emit(58);
	}
	public void emitOp59(){
		emit(59);
	}
	public void emitOp60(){
		emit(60);
	}
	public void emitOp61(){
		emit(61);
	}
	public void emitOp62(){
		emit(62);
	}
	public void emitOp63(){
		emit(63);
	}
	public void emitOp64(){
		emit(64);
	}
	public void emitOp65(){
		emit(65);
	}
	public void emitOp66(){
		emit(66);
	}
	public void emitOp67(){
		emit(67);
	}
	public void emitOp68(){
		emit(68);
	}
	public void emitOp69(){
		emit(69);
	}
	public void emitOp70(){
		emit(70);
	}
	public void emitOp71(){
		emit(71);
	}
	public void emitOp72(){
		emit(72);
	}
	public void emitOp73(){
		emit(73);
	}
	public void emitOp74(int operand){
		emitByte(74, operand);
	}
	public void emitOp75(){
		emit(75);
	}
	public void emitOp76(int operand){
		emitByte(76, operand);
	}
	/**
	 * invokeinterface takes four operand bytes: the index, the count, and a byte that is always
	 * zero here.
	 */
	public void emitOp77(int byte1,int byte2,int count){
		emitBytes(77, byte1, byte2);
		put(count);
		put(0);
	}
	public void emitOp78(int byte1,int byte2){
		emitBytes(78, byte1, byte2);
	}
	public void emitOp79(int byte1,int byte2){
		emitBytes(79, byte1, byte2);
	}
	public void emitOp80(int byte1,int byte2){
		emitBytes(80, byte1, byte2);
	}
	public void emitOp81(){
		emit(81);
	}
	public void emitOp82(int operand){
		emitByte(82, operand);
	}
	public void emitOp83(){
		emit(83);
	}
	public void emitOp84(){
		emit(84);
	}
	public void emitOp85(){
		emit(85);
	}
	public void emitOp86(){
		emit(86);
	}
	public void emitOp87(){
		emit(87);
	}
	public void emitOp88(){
		emit(88);
	}
	public void emitOp89(){
		emit(89);
	}
	public void emitOp90(){
		emit(90);
	}
	public void emitOp91(){
		emit(91);
	}
	public void emitOp92(){
		emit(92);
	}
	public void emitOp93(){
		emit(93);
	}
	public void emitOp94(int index){
		emitIndex(94, index);
	}
	public void emitOp95(int index){
		emitIndex(95, index);
	}
	public void emitOp96(int index){
		emitIndex(96, index);
	}
	public void emitOp97(){
		emit(97);
	}
	public void emitOp98(){
		emit(98);
	}
	public void emitOp99(){
		emit(99);
	}
	public void emitOp100(int index){
		emitIndex(100, index);
	}
	public void emitOp101(){
		emit(101);
	}
	public void emitOp102(){
		emit(102);
	}
	public void emitOp103(){
		emit(103);
	}
	public void emitOp104(){
		emit(104);
	}
	public void emitOp105(int byte1,int byte2){
		emitBytes(105, byte1, byte2);
	}
	public void emitOp106(int index){
		emitIndex(106, index);
	}
	public void emitOp107(int index){
		emitIndex(107, index);
	}
	public void emitOp108(){
		emit(108);
	}
	public void emitOp109(){
		emit(109);
	}
	public void emitOp110(int byte1,int byte2){
		emitBytes(110, byte1, byte2);
	}
	public void emitOp111(int byte1,int byte2){
		emitBytes(111, byte1, byte2);
	}
	public void emitOp112(int index){
		emitIndex(112, index);
	}
	public void emitOp113(){
		emit(113);
	}
	public void emitOp114(){
		emit(114);
	}
	public void emitOp115(){
		emit(115);
	}
	public void emitOp116(int operand){
		emitByte(116, operand);
	}
	public void emitOp117(){
		emit(117);
	}
	public void emitOp118(){
		emit(118);
	}
	public void emitOp119(){
		emit(119);
	}
}

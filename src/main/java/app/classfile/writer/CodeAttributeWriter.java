/*
 * Records which instruction produced each bytecode offset and later turns those records into an
 * attribute of offset/value pairs. Every emitOpN override first calls recordInstruction, which
 * stores generator.currentInstruction at currentOffset() in handlers and raises maxLocal, and then
 * lets the base writer emit. Afterwards writeHandlers, which reset also runs, maps each recorded
 * offset through frameSize, collapses runs of equal values into pairs and serializes them into
 * this.code, setting codeLength. putCode copies codeLength values from this.code, so writeHandlers
 * or reset must run before putCode or getCodeLength return anything but zero.
 */
package app.classfile.writer;

import codegen.BytecodeGenerator;
import app.compiler.Instruction;

public class CodeAttributeWriter extends BaseAttributeWriter {
	/**
	 * Indexed by code offset: slot i holds the instruction recorded at offset i, or null where
	 * none was recorded. It starts with 256 slots and grows in recordInstruction.
	 */
	public Instruction[] handlers;
	/**
	 * Highest offset recorded so far, or -1 before any emit. computeFrames and computeLineNumbers
	 * size their arrays from maxLocal+1, so with -1 they work on empty arrays.
	 */
	public int maxLocal;
	
	/**
	 * Number of values writeHandlers last placed in code. It stays at the Java default of zero
	 * until writeHandlers runs.
	 */
	public int codeLength;
	public int[] code;
	
	public CodeAttributeWriter(int[] code,int size,BytecodeGenerator generator){
		super(code,size,generator);
		
		this.handlers=new Instruction[256];
		this.maxLocal=-1;
		// Output buffer for the serialized attribute. It is a separate new array, not the one
		// passed to the constructor, and writeHandlers replaces it with a larger copy when it
		// needs more room.
		this.code=new int[256];
	}
	
	/**
	 * Each emit override records before delegating, so the offset stored is the one current before
	 * the base writer runs. New opcode overrides should follow the same order.
	 */
	@Override
	public void emitOp1(){
		recordInstruction();
		super.emitOp1();
	}
	
	@Override
	public void emitOp2(){
		recordInstruction();
		super.emitOp2();
	}
	
	@Override
	public void emitOp3(){
		recordInstruction();
		super.emitOp3();
	}
	
	@Override
	public int getCodeLength(){
		return this.codeLength;
	}
	
	@Override
	public void emitOp4(int a){
		recordInstruction();
		super.emitOp4(a);
	}
	
	@Override
	public void emitOp5(){
		recordInstruction();
		super.emitOp5();
	}
	
	@Override
	public void emitOp6(int counter){
		recordInstruction();
		super.emitOp6(counter);
	}
	
	@Override
	public void emitOp7(){
		recordInstruction();
		super.emitOp7();
	}
	
	@Override
	public void emitOp8(){
		recordInstruction();
		super.emitOp8();
	}
	
	@Override
	public void emitOp9(int c){
		recordInstruction();
		super.emitOp9(c);
	}
	
	@Override
	public void emitOp10(){
		recordInstruction();
		super.emitOp10();
	}
	
	@Override
	public void emitOp11(){
		recordInstruction();
		super.emitOp11();
	}
	
	@Override
	public void emitOp12(){
		recordInstruction();
		super.emitOp12();
	}
	
	@Override
	public void emitOp13(int op1,int op2){
		recordInstruction();
		super.emitOp13(op1, op2);
	}
	
	@Override
	public void emitOp14(int a){
		recordInstruction();
		super.emitOp14(a);
	}
	
	@Override
	public void emitOp15(){
		recordInstruction();
		super.emitOp15();
	}
	
	@Override
	public void emitOp16(){
		recordInstruction();
		super.emitOp16();
	}
	
	@Override
	public void emitOp17(int op){
		recordInstruction();
		super.emitOp17(op);
	}
	
	@Override
	public void emitOp18(){
		recordInstruction();
		super.emitOp18();
	}
	
	@Override
	public void emitOp19(){
		recordInstruction();
		super.emitOp19();
	}
	
	@Override
	public void emitOp20(){
		recordInstruction();
		super.emitOp20();
	}
	
	@Override
	public void emitOp21(){
		recordInstruction();
		super.emitOp21();
	}
	
	@Override
	public void emitOp22(){
		recordInstruction();
		super.emitOp22();
	}
	
	@Override
	public void emitOp23(){
		recordInstruction();
		super.emitOp23();
	}
	
	@Override
	public void emitOp24(){
		recordInstruction();
		super.emitOp24();
	}
	
	@Override
	public void emitOp25(){
		recordInstruction();
		super.emitOp25();
	}
	
	@Override
	public void emitOp26(){
		recordInstruction();
		super.emitOp26();
	}
	
	@Override
	public void emitOp27(){
		recordInstruction();
		super.emitOp27();
	}
	
	@Override
	public void emitOp28(int op1){
		recordInstruction();
		super.emitOp28(op1);
	}
	
	@Override
	public void emitOp29(){
		recordInstruction();
		super.emitOp29();
	}
	
	@Override
	public void emitOp30(){
		recordInstruction();
		super.emitOp30();
	}
	
	@Override
	public void emitOp31(int a){
		recordInstruction();
		super.emitOp31(a);
	}
	
	@Override
	public void emitOp32(){
		recordInstruction();
		super.emitOp32();
	}
	
	@Override
	public void emitOp33(){
		recordInstruction();
		super.emitOp33();
	}
	
	@Override
	public void emitOp34(){
		recordInstruction();
		super.emitOp34();
	}
	
	@Override
	public void emitOp35(){
		recordInstruction();
		super.emitOp35();
	}
	
	@Override
	public void emitOp36(){
		recordInstruction();
		super.emitOp36();
	}
	
	@Override
	public void emitOp37(){
		recordInstruction();
		super.emitOp37();
	}
	
	@Override
	public void emitOp38(){
		recordInstruction();
		super.emitOp38();
	}
	
	@Override
	public void emitOp39(){
		recordInstruction();
		super.emitOp39();
	}
	
	@Override
	public void emitOp40(){
		recordInstruction();
		super.emitOp40();
	}
	
	@Override
	public void emitOp41(){
		recordInstruction();
		super.emitOp41();
	}
	
	@Override
	public void emitOp42(){
		recordInstruction();
		super.emitOp42();
	}
	
	@Override
	public void emitOp43(){
		recordInstruction();
		super.emitOp43();
	}
	
	@Override
	public void emitOp44(){
		recordInstruction();
		super.emitOp44();
	}
	
	@Override
	public void emitOp45(){
		recordInstruction();
		super.emitOp45();
	}
	
	@Override
	public void emitOp46(){
		recordInstruction();
		super.emitOp46();
	}
	
	@Override
	public void emitOp47(){
		recordInstruction();
		super.emitOp47();
	}
	
	@Override
	public void emitOp48(){
		recordInstruction();
		super.emitOp48();
	}
	
	@Override
	public void emitOp49(){
		recordInstruction();
		super.emitOp49();
	}
	
	@Override
	public void emitOp50(int a){
		recordInstruction();
		super.emitOp50(a);
	}
	
	@Override
	public void emitOp51(){
		recordInstruction();
		super.emitOp51();
	}
	
	@Override
	public void emitOp52(){
		recordInstruction();
		super.emitOp52();
	}
	
	@Override
	public void emitOp53(int op){
		recordInstruction();
		super.emitOp53(op);
	}
	
	@Override
	public void emitOp54(){
		recordInstruction();
		super.emitOp54();
	}
	
	@Override
	public void emitOp55(int a,int b){
		recordInstruction();
		super.emitOp55(a,b);
	}
	
	@Override
	public void emitOp56(int op1,int op2){
		recordInstruction();
		super.emitOp56(op1, op2);
	}
	
	@Override
	public void emitOp57(int op1,int op2){
		recordInstruction();
		super.emitOp57(op1, op2);
	}
	
	@Override
	public void emitOp58(){
		recordInstruction();
		super.emitOp58();
	}
	
	@Override
	public void emitOp59(){
		recordInstruction();
		super.emitOp59();
	}
	
	@Override
	public void emitOp60(){
		recordInstruction();
		super.emitOp60();
	}
	
	@Override
	public void emitOp61(){
		recordInstruction();
		super.emitOp61();
	}
	
	@Override
	public void emitOp62(){
		recordInstruction();
		super.emitOp62();
	}
	
	@Override
	public void emitOp63(){
		recordInstruction();
		super.emitOp63();
	}
	
	@Override
	public void emitOp64(){
		recordInstruction();
		super.emitOp64();
	}
	
	@Override
	public void emitOp65(){
		recordInstruction();
		super.emitOp65();
	}
	
	@Override
	public void emitOp66(){
		recordInstruction();
		super.emitOp66();
	}
	
	@Override
	public void emitOp67(){
		recordInstruction();
		super.emitOp67();
	}
	
	@Override
	public void emitOp68(){
		recordInstruction();
		super.emitOp68();
	}
	
	@Override
	public void emitOp69(){
		recordInstruction();
		super.emitOp69();
	}
	
	@Override
	public void emitOp70(){
		recordInstruction();
		super.emitOp70();
	}
	
	@Override
	public void emitOp71(){
		recordInstruction();
		super.emitOp71();
	}
	
	@Override
	public void emitOp72(){
		recordInstruction();
		super.emitOp72();
	}
	
	@Override
	public void emitOp73(){
		recordInstruction();
		super.emitOp73();
	}
	
	@Override
	public void emitOp74(int a){
		recordInstruction();
		super.emitOp74(a);
	}
	
	@Override
	public void emitOp75(){
		recordInstruction();
		super.emitOp75();
	}
	
	@Override
	public void emitOp76(int a){
		recordInstruction();
		super.emitOp76(a);
	}
	
	@Override
	public void emitOp77(int op,int a1,int a2){
		recordInstruction();
		super.emitOp77(op,a1,a2);
	}
	
	@Override
	public void emitOp78(int a,int b){
		recordInstruction();
		super.emitOp78(a,b);
	}
	
	@Override
	public void emitOp79(int a,int b){
		recordInstruction();
		super.emitOp79(a,b);
	}
	
	@Override
	public void emitOp80(int a,int b){
		recordInstruction();
		super.emitOp80(a,b);
	}
	
	/**
	 * Builds a flat array of offset/value pairs. It skips offsets whose value is zero and appends
	 * a pair only when the value differs from the last one stored. Example: frames [3,3,0,4] give
	 * pairs (0,3) and (3,4), so the result is [0,3,3,4]. With no recorded instructions the result
	 * is empty.
	 */
	public int[] computeLineNumbers(){
		// Upper bound, since there is at most one pair per offset.
		int[] lines=new int[(this.maxLocal+1)*2];
		int count=-1;
		
		
		int i=-1;
		
		
		int[] frames=computeFrames();
		int length=frames.length;
		while(++i<length){
			if(frames[i]==0) continue;
			// After each append, count sits on the odd slot, so lines[count] is always the value
			// half of the last pair.
			if(count<0 || lines[count] != frames[i]){
				count++;
				lines[count]=i;
				count++;
				lines[count]=frames[i];
			}
		}
		
		// count is the last index written, so count+1 elements are kept; when nothing was
		// appended, count is -1 and the result has length zero.
		System.arraycopy(lines, 0, lines=new int[count+1], 0, count+1);
		return lines;
	}
	
	@Override
	public void emitOp81(){
		recordInstruction();
		super.emitOp81();
	}
	
	@Override
	public void emitOp82(int a){
		recordInstruction();
		super.emitOp82(a);
	}
	
	
	@Override
	public void emitOp83(){
		recordInstruction();
		super.emitOp83();
	}
	
	@Override
	public void emitOp84(){
		recordInstruction();
		super.emitOp84();
	}
	
	
	@Override
	public void emitOp85(){
		recordInstruction();
		super.emitOp85();
	}
	
	@Override
	public void emitOp86(){
		recordInstruction();
		super.emitOp86();
	}
	
	@Override
	public void emitOp87(){
		recordInstruction();
		super.emitOp87();
	}
	
	@Override
	public void emitOp88(){
		recordInstruction();
		super.emitOp88();
	}
	
	@Override
	public void emitOp89(){
		recordInstruction();
		super.emitOp89();
	}
	
	@Override
	public void emitOp90(){
		recordInstruction();
		super.emitOp90();
	}
	
	@Override
	public void emitOp91(){
		recordInstruction();
		super.emitOp91();
	}
	
	@Override
	public void emitOp92(){
		recordInstruction();
		super.emitOp92();
	}
	
	@Override
	public void emitOp93(){
		recordInstruction();
		super.emitOp93();
	}
	
	@Override
	public void emitOp94(int a){
		recordInstruction();
		super.emitOp94(a);
	}
	
	@Override
	public void emitOp95(int a){
		recordInstruction();
		super.emitOp95(a);
	}
	
	@Override
	public void emitOp96(int a){
		recordInstruction();
		super.emitOp96(a);
	}
	
	@Override
	public void emitOp97(){
		recordInstruction();
		super.emitOp97();
	}
	
	@Override
	public void emitOp98(){
		recordInstruction();
		super.emitOp98();
	}
	
	@Override
	public void emitOp99(){
		recordInstruction();
		super.emitOp99();
	}
	
	@Override
	public void emitOp100(int a){
		recordInstruction();
		super.emitOp100(a);
	}
	
	@Override
	public void emitOp101(){
		recordInstruction();
		super.emitOp101();
	}
	
	@Override
	public void emitOp102(){
		recordInstruction();
		super.emitOp102();
	}
	
	@Override
	public void emitOp103(){
		recordInstruction();
		super.emitOp103();
	}
	
	@Override
	public void emitOp104(){
		recordInstruction();
		super.emitOp104();
	}
	
	@Override
	public void emitOp105(int a,int b){
		recordInstruction();
		super.emitOp105(a,b);
	}
	
	@Override
	public void emitOp106(int a){
		recordInstruction();
		super.emitOp106(a);
	}
	
	@Override
	public void emitOp107(int a){
		recordInstruction();
		super.emitOp107(a);
	}
	
	@Override
	public int getAttributeCount(){
		return 1;
	}
	
	@Override
	public void emitOp108(){
		recordInstruction();
		super.emitOp108();
	}
	
	@Override
	public void emitOp109(){
		recordInstruction();
		super.emitOp109();
	}
	
	@Override
	public void emitOp110(int a,int b){
		recordInstruction();
		super.emitOp110(a,b);
	}
	
	@Override
	public void emitOp111(int a,int b){
		recordInstruction();
		super.emitOp111(a,b);
	}
	
	@Override
	public void emitOp112(int a){
		recordInstruction();
		super.emitOp112(a);
	}
	
	@Override
	public void emitOp113(){
		recordInstruction();
		super.emitOp113();
	}
	
	@Override
	public void emitOp114(){
		recordInstruction();
		super.emitOp114();
	}
	
	@Override
	public void emitOp115(){
		recordInstruction();
		super.emitOp115();
	}
	
	/**
	 * Searches generator.lineEndOffsets for the instruction position with IntArrays.search. It
	 * adds one to the result when the result equals the array length and two otherwise.
	 */
	public int frameSize(int indice){
		int size=com.shared.util.IntArrays.search(generator.lineEndOffsets, indice);
		if(size==generator.lineEndOffsets.length) size++;
		else size+=2;
		return size;
	}
	
	/**
	 * A later instruction recorded at the same offset overwrites the earlier one.
	 */
	public void recordInstruction(){
		Instruction ins=generator.currentInstruction;
		
		// Printing happens only in debug mode and only for positions below 5.
		if(!debug || ins.position>=5) ;
		else{
			System.out.println(ins);
		}
		
		int current=currentOffset();
		try{
			handlers[current]=ins;
		}catch(IndexOutOfBoundsException e){
			int size=handlers.length;
			// The new length is 256 past the failing offset, so a single resize covers any jump
			// forward; existing entries keep their slots.
			System.arraycopy(handlers, 0, handlers=new Instruction[256+current], 0, size);
			handlers[current]=ins;
		}
		// maxLocal bounds the later scans in computeFrames and computeLineNumbers.
		if(maxLocal<current) maxLocal=current;
	}
	
	@Override
	public void emitOp116(int a){
		recordInstruction();
		super.emitOp116(a);
	}
	
	/**
	 * Returns the slot just past the copied values. The copy holds nothing from writeHandlers
	 * unless that method has already run.
	 */
	@Override
	public int putCode(int[] code,int offset){
		System.arraycopy(this.code, 0, code, offset, getCodeLength());
		return offset+getCodeLength();
	}
	
	@Override
	public void emitOp117(){
		recordInstruction();
		super.emitOp117();
	}
	
	@Override
	public void emitOp118(){
		recordInstruction();
		super.emitOp118();
	}
	
	@Override
	public void emitOp119(){
		recordInstruction();
		super.emitOp119();
	}
	
	/**
	 * Rebuilds the attribute from slot 0 of this.code, overwriting any earlier output and
	 * recomputing codeLength.
	 */
	@Override
	public void reset(){
		writeHandlers(0);
	}
	
	/**
	 * Maps each offset from 0 to maxLocal to frameSize of the instruction recorded there. Offsets
	 * with no instruction keep the default zero, which computeLineNumbers skips. The backward walk
	 * does not affect the result.
	 */
	private int[] computeFrames(){
		int[] frames=new int[this.maxLocal+1];
		int i=this.maxLocal+1;
		while(--i>=0){
			if(this.handlers[i]!=null){
				frames[i]=frameSize(this.handlers[i].position);
			}
		}
		return frames;
	}
	
	/**
	 * Writes, starting at offset, the name index, the attribute length and the pair count, then
	 * each offset and value as two big-endian halves. getUtf8Index also adds the name to the
	 * constant pool if it is absent.
	 */
	public int writeHandlers(int offset){
		char[] name=generator.environment.knownNames.lineNumbers;
		int[] code=this.code;
		int indexName=generator.constantPool.getUtf8Index(name);
		int[] lines=computeLineNumbers();
		
		int linesCount=lines.length/2;
		// header: name index (2), length (4), pair count (2); then 4 per pair
		int length=8+(4*linesCount);
		int offsetStart=offset;
		
		// The buffer grows to exactly offset+length, keeping existing content, and the new array
		// is stored back in this.code.
		if(offset+length>code.length){
			int oldLength=code.length;
			System.arraycopy(code, 0, code=new int[offset+length], 0, oldLength);
			this.code=code;
		}
		
		code[offset]=indexName>>8;
		offset++;
		code[offset]=indexName;
		// The stored length excludes the six slots for the name index and the length itself. For 2
		// pairs, 16 minus 6 gives 10: the 2-slot count plus 8 slots of pairs.
		length-=6;
		offset++;
		code[offset]=length>>24;
		offset++;
		code[offset]=length>>16;
		offset++;
		code[offset]=length>>8;
		offset++;
		code[offset]=length;
		offset++;
		code[offset]=linesCount>>8;
		offset++;
		code[offset]=linesCount;
		
		// offset is advanced before each write, so it always points at the last slot written. Each
		// pass of the loop consumes two entries of lines.
		int i=-1;
		int nlogical=2*linesCount;
		while(++i<nlogical){
			int val=lines[i];
			offset++;
			code[offset]=val>>8;
			offset++;
			code[offset]=val;
			i++;
			val=lines[i];
			offset++;
			code[offset]=val>>8;
			offset++;
			code[offset]=val;
		}
		
		// Example: from offset 0 with 2 pairs, the last slot written is 15, so codeLength is 16
		// and the returned next free slot is 16.
		codeLength=offset-offsetStart+1;
		return offset+1;
	}
	
}

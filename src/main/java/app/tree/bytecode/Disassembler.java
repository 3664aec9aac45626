/*
 * Reads raw class file bytes with big-endian helpers and appends one line per instruction to a
 * buffer that grows across calls. Operands that index the constant pool print as text, through
 * offsets gathered when the pool is read, so the pool must be read before any code is listed.
 * Branch operands print as absolute pcs.
 */
package app.tree.bytecode;

import app.compiler.tree.scope.ClassScope;

/**
 * Lists the instructions of the methods of a class file. disassembleAt(7, indent) reads the
 * constant pool, which names the operands; disassembleAt(offset - 1, indent) lists the code of
 * the method whose entry starts at offset, one instruction a line. begin() starts a listing,
 * finish() ends it, and toString() gives the listing last ended.
 */
public class Disassembler {
	/**
	 * Indexed by opcode, from nop at 0 to jsr_w at 201; higher opcodes print in hex.
	 */
	private static final String[] MNEMONICS = ("nop aconst_null iconst_m1 iconst_0 iconst_1 iconst_2 iconst_3 iconst_4 "
			+ "iconst_5 lconst_0 lconst_1 fconst_0 fconst_1 fconst_2 dconst_0 dconst_1 bipush sipush ldc ldc_w "
			+ "ldc2_w iload lload fload dload aload iload_0 iload_1 iload_2 iload_3 lload_0 lload_1 lload_2 lload_3 "
			+ "fload_0 fload_1 fload_2 fload_3 dload_0 dload_1 dload_2 dload_3 aload_0 aload_1 aload_2 aload_3 "
			+ "iaload laload faload daload aaload baload caload saload istore lstore fstore dstore astore istore_0 "
			+ "istore_1 istore_2 istore_3 lstore_0 lstore_1 lstore_2 lstore_3 fstore_0 fstore_1 fstore_2 fstore_3 "
			+ "dstore_0 dstore_1 dstore_2 dstore_3 astore_0 astore_1 astore_2 astore_3 iastore lastore fastore "
			+ "dastore aastore bastore castore sastore pop pop2 dup dup_x1 dup_x2 dup2 dup2_x1 dup2_x2 swap iadd "
			+ "ladd fadd dadd isub lsub fsub dsub imul lmul fmul dmul idiv ldiv fdiv ddiv irem lrem frem drem ineg "
			+ "lneg fneg dneg ishl lshl ishr lshr iushr lushr iand land ior lor ixor lxor iinc i2l i2f i2d l2i l2f "
			+ "l2d f2i f2l f2d d2i d2l d2f i2b i2c i2s lcmp fcmpl fcmpg dcmpl dcmpg ifeq ifne iflt ifge ifgt ifle "
			+ "if_icmpeq if_icmpne if_icmplt if_icmpge if_icmpgt if_icmple if_acmpeq if_acmpne goto jsr ret "
			+ "tableswitch lookupswitch ireturn lreturn freturn dreturn areturn return getstatic putstatic getfield "
			+ "putfield invokevirtual invokespecial invokestatic invokeinterface invokedynamic new newarray anewarray "
			+ "arraylength athrow checkcast instanceof monitorenter monitorexit wide multianewarray ifnull ifnonnull "
			+ "goto_w jsr_w").split(" ");
	/**
	 * newarray type codes 4 to 11 in order; the code minus 4 indexes this array, so code 10 prints
	 * int.
	 */
	private static final String[] ARRAY_TYPES = { "boolean", "char", "float", "double", "byte", "short", "int",
			"long" };

	private final byte[] bytes;
	private int[] constantOffsets = new int[0];
	private final StringBuffer text = new StringBuffer();
	private int listingStart;
	private String listing = "";

	public Disassembler(byte[] classBytes) {
		this.bytes = classBytes;
	}

	/**
	 * Reads the item of the class file that follows offset: the constant pool after the version,
	 * or the entry of a method.
	 */
	public void disassembleAt(int offset, int indent) {
		if (offset + 1 == 8) {
			readConstantPool();
		} else {
			listCode(offset + 1, indent);
		}
	}

	public void begin() {
		listingStart = text.length();
	}

	public void finish() {
		// Takes only what was appended since begin or the last finish, then moves the mark past
		// it.
		listing = text.substring(listingStart);
		listingStart = text.length();
	}

	@Override
	public String toString() {
		return listing;
	}

	private void readConstantPool() {
		// The constant pool count follows the 4-byte magic and two 2-byte version fields, at
		// offset 8.
		constantOffsets = new int[u2(8)];
		ClassScope.readConstantOffsets(bytes, constantOffsets);
	}

	private void listCode(int method, int indent) {
		// A method entry holds access flags, name index and descriptor index, each two bytes, then
		// the attribute count at +6 and attributes from +8.
		int attributes = u2(method + 6);
		int offset = method + 8;
		while (--attributes >= 0) {
			if (constantText(u2(offset)).equals("Code")) {
				// In a Code attribute, max stack and max locals follow the name index and length,
				// so the code length sits at +10 and the code at +14.
				int length = u4(offset + 10);
				int start = offset + 14;
				int pc = 0;
				while (pc < length)
					pc = listInstruction(start, pc, indent);
				return;
			}
			// Skips a non-Code attribute: six header bytes plus its length.
			offset += 6 + u4(offset + 2);
		}
	}

	/**
	 * Lists the instruction at pc of the code that starts at the given offset; gives the pc of the
	 * next one.
	 */
	private int listInstruction(int code, int pc, int indent) {
		text.append('\n');
		// Writes indent + 1 tabs; indent 2 gives three.
		for (int i = indent + 1; --i >= 0;)
			text.append('\t');
		int at = code + pc;
		int opcode = bytes[at] & 0xff;
		text.append("// ").append(pc).append(": ");
		text.append(opcode < MNEMONICS.length ? MNEMONICS[opcode] : "0x" + Integer.toHexString(opcode));
		switch (opcode) {
		case 16:
			text.append(' ').append(bytes[at + 1]);
			return pc + 2;
		case 17:
			text.append(' ').append((short) u2(at + 1));
			return pc + 3;
		case 18:
			text.append(' ').append(constantText(bytes[at + 1] & 0xff));
			return pc + 2;
		case 19: case 20: case 178: case 179: case 180: case 181: case 182: case 183: case 184: case 187:
		case 189: case 192: case 193:
			text.append(' ').append(constantText(u2(at + 1)));
			return pc + 3;
		case 185:
			// invokeinterface also prints its count byte and skips a zero byte; invokedynamic
			// skips two, so both take five bytes.
			text.append(' ').append(constantText(u2(at + 1))).append(' ').append(bytes[at + 3] & 0xff);
			return pc + 5;
		case 186:
			text.append(' ').append(constantText(u2(at + 1)));
			return pc + 5;
		case 21: case 22: case 23: case 24: case 25: case 54: case 55: case 56: case 57: case 58: case 169:
			text.append(' ').append(bytes[at + 1] & 0xff);
			return pc + 2;
		case 132:
			text.append(' ').append(bytes[at + 1] & 0xff).append(' ').append(bytes[at + 2]);
			return pc + 3;
		case 188:
			text.append(' ').append(ARRAY_TYPES[(bytes[at + 1] & 0xff) - 4]);
			return pc + 2;
		case 197:
			text.append(' ').append(constantText(u2(at + 1))).append(' ').append(bytes[at + 3] & 0xff);
			return pc + 4;
		case 198: case 199:
			// Targets are pc plus the signed offset: at pc 5, an offset of -3 prints 2.
			text.append(' ').append(pc + (short) u2(at + 1));
			return pc + 3;
		case 200: case 201:
			text.append(' ').append(pc + u4(at + 1));
			return pc + 5;
		case 170:
			return listTableSwitch(code, pc);
		case 171:
			return listLookupSwitch(code, pc);
		case 196:
			return listWide(at, pc);
		default:
			if (opcode >= 153 && opcode <= 168) {
				text.append(' ').append(pc + (short) u2(at + 1));
				return pc + 3;
			}
			return pc + 1;
		}
	}

	private int listTableSwitch(int code, int pc) {
		// Operands start at the next multiple of 4 after the opcode: at pc 5 that is 8, at pc 0 it
		// is 4.
		int at = code + (pc + 4 & ~3);
		int low = u4(at + 4);
		int high = u4(at + 8);
		text.append(" default ").append(pc + u4(at));
		for (int key = low; key <= high; key++)
			text.append(", ").append(key).append(' ').append(pc + u4(at + 12 + 4 * (key - low)));
		// Skips default, low, high and one offset per key; at pc 0 with keys 0 to 2 the next pc is
		// 4 + 12 + 12 = 28.
		return at + 12 + 4 * (high - low + 1) - code;
	}

	private int listLookupSwitch(int code, int pc) {
		int at = code + (pc + 4 & ~3);
		int pairs = u4(at + 4);
		text.append(" default ").append(pc + u4(at));
		for (int i = 0; i < pairs; i++)
			text.append(", ").append(u4(at + 8 + 8 * i)).append(' ').append(pc + u4(at + 12 + 8 * i));
		// Each pair is a 4-byte match and a 4-byte offset, after the default and the pair count.
		return at + 8 + 8 * pairs - code;
	}

	private int listWide(int at, int pc) {
		int opcode = bytes[at + 1] & 0xff;
		// The wide index is two bytes; wide iinc adds a signed two-byte constant, for six bytes in
		// all.
		text.append(' ').append(MNEMONICS[opcode]).append(' ').append(u2(at + 2));
		if (opcode == 132) {
			text.append(' ').append((short) u2(at + 4));
			return pc + 6;
		}
		return pc + 4;
	}

	/**
	 * The text of a constant: a name, a string, a number, or the owner, name and type that a
	 * reference joins.
	 */
	private String constantText(int index) {
		int offset = constantOffsets[index];
		switch (bytes[offset]) {
		case 1:
			return new String(ClassScope.readUtf8(bytes, offset));
		case 3:
			return String.valueOf(u4(offset + 1));
		case 4:
			return Float.intBitsToFloat(u4(offset + 1)) + "f";
		case 5:
			// Long and double join two 4-byte halves, masking the low half so its sign does not
			// spread.
			return ((long) u4(offset + 1) << 32 | u4(offset + 5) & 0xffffffffL) + "L";
		case 6:
			return String.valueOf(Double.longBitsToDouble((long) u4(offset + 1) << 32 | u4(offset + 5) & 0xffffffffL));
		case 8:
			return '"' + constantText(u2(offset + 1)) + '"';
		case 9:
		case 10:
		case 11:
			return constantText(u2(offset + 1)) + '.' + constantText(u2(offset + 3));
		case 12:
			return constantText(u2(offset + 1)) + ':' + constantText(u2(offset + 3));
		case 15:
			// A method handle has a one-byte kind before its reference index, so the index is at
			// +2.
			return constantText(u2(offset + 2));
		case 17:
		case 18:
			// Dynamic entries print their bootstrap index as a number before their name and type.
			return "#" + u2(offset + 1) + ':' + constantText(u2(offset + 3));
		default:
			return constantText(u2(offset + 1));
		}
	}

	private int u2(int offset) {
		return (bytes[offset] & 0xff) << 8 | bytes[offset + 1] & 0xff;
	}

	private int u4(int offset) {
		// The result is a signed int, so 4-byte branch offsets keep their sign.
		return u2(offset) << 16 | u2(offset + 2);
	}
}

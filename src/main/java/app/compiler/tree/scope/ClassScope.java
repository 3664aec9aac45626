package app.compiler.tree.scope;

import app.compiler.env.LookupEnvironment;
import app.compiler.env.NameTables;
import app.compiler.tree.BindingFlags;
import app.compiler.tree.ConstantValue;
import app.compiler.tree.DoubleConstant;
import app.compiler.tree.FieldBinding;
import app.compiler.tree.FloatConstant;
import app.compiler.tree.IdentifierNode;
import app.compiler.tree.IntConstant;
import app.compiler.tree.LongConstant;
import app.compiler.tree.MethodRef;
import app.compiler.tree.TypeNode;
import app.compiler.tree.TypeReference;
import com.base.util.CharRangeCopier;

import java.util.Arrays;

/**
 * Reads a class file. The indices that it gives are byte offsets: of a constant pool entry for
 * the class, its superclass, its interfaces and the class whose instance an inner member class
 * takes, and of each field and method. A name is read as
 * the UTF8 entry that the two bytes at an offset plus a delta point to, interned in the name
 * table.
 */
public class ClassScope {
	public final byte[] classBytes;
	public final LookupEnvironment options;
	public final CharRangeCopier nameTable;
	public final NameTables names;
	public int modifiers;
	public int nameIndex;
	public int superclassIndex;
	public int outerIndex;
	public int[] interfaceIndices;
	public int[] fieldIndices;
	public int[] methodIndices;
	public TypeNode superclass;
	private final int[] constantOffsets;

	public ClassScope(byte[] classBytes, LookupEnvironment options) {
		this.classBytes = classBytes;
		this.options = options;
		this.nameTable = options.context.nameTable;
		this.names = options.context.knownNames;
		// The pool count is the u2 at byte 8, after the magic and the two versions. Index 0 is
		// unused, so count slots cover indices 1 to count - 1.
		constantOffsets = new int[u2(8)];
		// access_flags, this_class, super_class and interfaces_count follow the pool in that
		// order.
		int offset = readConstantOffsets(classBytes, constantOffsets);
		modifiers = u2(offset);
		// Kept as the byte offset of the Class entry, not as its pool index.
		nameIndex = constantOffsets[u2(offset + 2)];
		int superIndex = u2(offset + 4);
		// A super_class of 0, which only java.lang.Object has, stays 0 rather than mapping through
		// the unused slot 0.
		superclassIndex = superIndex == 0 ? 0 : constantOffsets[superIndex];
		int interfaces = u2(offset + 6);
		offset += 8;
		// interfaceIndices stays null when the class has no interfaces.
		if (interfaces > 0) {
			interfaceIndices = new int[interfaces];
			for (int i = 0; i < interfaces; i++, offset += 2)
				interfaceIndices[i] = constantOffsets[u2(offset)];
		}
		fieldIndices = new int[u2(offset)];
		offset = readMembers(offset + 2, fieldIndices);
		methodIndices = new int[u2(offset)];
		// The class attributes follow the last method. This is -1 where there is no InnerClasses
		// attribute, which skips the loop below.
		int inner = attributeAfter(readMembers(offset + 2, methodIndices), "InnerClasses");
		methodIndices = withoutSynthetic(methodIndices);
		// InnerClasses holds a u2 count at +6, then 8-byte entries from +8: inner class, outer
		// class, inner name, inner flags.
		for (int i = 0; inner >= 0 && i < u2(inner + 6); i++) {
			int entry = inner + 8 + 8 * i;
			// An entry for this class with an outer class and no static flag makes it an inner
			// member class. Local and anonymous classes have outer 0.
			if (constantOffsets[u2(entry)] == nameIndex && u2(entry + 2) != 0 && (u2(entry + 6) & BindingFlags.ACC_STATIC) == 0) {
				outerIndex = constantOffsets[u2(entry + 2)];
			}
		}
	}

	/**
	 * Fills offsets with the offset of each entry of the constant pool of a class file, by its
	 * index; gives the offset after the pool.
	 */
	public static int readConstantOffsets(byte[] classBytes, int[] offsets) {
		// The pool starts at byte 10: magic (4), minor and major version (2 each), count (2).
		int offset = 10;
		for (int i = 1; i < offsets.length; i++) {
			offsets[i] = offset;
			int tag = classBytes[offset] & 0xff;
			switch (tag) {
			case 1:
				// Utf8: the tag, a u2 length, then that many bytes.
				offset += 3 + ((classBytes[offset + 1] & 0xff) << 8 | classBytes[offset + 2] & 0xff);
				break;
			case 5:
			case 6:
				offset += 9;
				// Long and Double take two pool slots. The second slot's offset stays 0.
				i++;
				break;
			case 7:
			case 8:
			// Class, String, MethodType, Module and Package: the tag plus a u2.
			case 16:
			case 19:
			case 20:
				offset += 3;
				break;
			// MethodHandle: the tag, a u1 kind and a u2 index.
			case 15:
				offset += 4;
				break;
			// Every other tag (Integer, Float, the refs, NameAndType, the dynamic ones) is the tag
			// plus 4 bytes.
			default:
				offset += 5;
			}
		}
		return offset;
	}

	/**
	 * The characters of the UTF8 entry of the constant pool at the given offset.
	 */
	public static char[] readUtf8(byte[] classBytes, int offset) {
		int length = (classBytes[offset + 1] & 0xff) << 8 | classBytes[offset + 2] & 0xff;
		char[] chars = new char[length];
		int count = 0;
		int i = offset + 3;
		int end = i + length;
		// Modified UTF-8 takes one, two or three bytes per char. Four-byte forms never occur,
		// since a supplementary char comes as two three-byte surrogates.
		while (i < end) {
			int b = classBytes[i++] & 0xff;
			if (b < 0x80) {
				chars[count++] = (char) b;
			} else if ((b & 0xe0) == 0xc0) {
				chars[count++] = (char) ((b & 0x1f) << 6 | classBytes[i++] & 0x3f);
			} else {
				chars[count++] = (char) ((b & 0x0f) << 12 | (classBytes[i++] & 0x3f) << 6 | classBytes[i++] & 0x3f);
			}
		}
		// The byte length bounds the char count. The array is trimmed when multi-byte forms gave
		// fewer, e.g. one two-byte char and two ASCII bytes: length 4, 3 chars.
		return count == length ? chars : java.util.Arrays.copyOf(chars, count);
	}

	private int readMembers(int offset, int[] indices) {
		for (int i = 0; i < indices.length; i++) {
			// Each entry is access, name and descriptor (a u2 each) and an attribute count, then
			// attributes of a u2 name, a u4 length and that many bytes.
			indices[i] = offset;
			int attributes = u2(offset + 6);
			offset += 8;
			while (--attributes >= 0)
				offset += 6 + u4(offset + 2);
		}
		return offset;
	}

	/**
	 * The methods that the compiler made (bridges among them) are no members for the lookup.
	 */
	private int[] withoutSynthetic(int[] indices) {
		int count = 0;
		// 0x1000 is ACC_SYNTHETIC. The kept offsets are compacted into the front of the given
		// array, overwriting it.
		for (int index : indices)
			if ((u2(index) & 0x1000) == 0)
				indices[count++] = index;
		int[] members = new int[count];
		System.arraycopy(indices, 0, members, 0, count);
		return members;
	}

	private int u2(int offset) {
		return (classBytes[offset] & 0xff) << 8 | classBytes[offset + 1] & 0xff;
	}

	private int u4(int offset) {
		return u2(offset) << 16 | u2(offset + 2);
	}

	private long u8(int offset) {
		// The low word is masked so that its sign bit does not spread into the high word.
		return (long) u4(offset) << 32 | u4(offset + 4) & 0xffffffffL;
	}

	private char[] utf8(int index) {
		char[] chars = readUtf8(classBytes, constantOffsets[index]);
		// Copied through the name table, which interns it as the class doc says.
		return nameTable.copyCharRange(chars, 0, chars.length);
	}

	public char[] readChars(int offset, int delta) {
		// delta is where the u2 pool index sits past offset: 1 after a Class tag, 4 for a member's
		// descriptor.
		return utf8(u2(offset + delta));
	}

	public char[][] readNames(int offset, int delta) {
		// Splits an internal name at '/', e.g. java/lang/String gives {java, lang, String}, each
		// part copied through the name table.
		char[] name = readChars(offset, delta);
		int parts = 1;
		for (char c : name)
			if (c == '/')
				parts++;
		char[][] compoundName = new char[parts][];
		int from = 0;
		for (int p = 0; p < parts; p++) {
			int to = from;
			while (to < name.length && name[to] != '/')
				to++;
			compoundName[p] = nameTable.copyCharRange(name, from, to);
			from = to + 1;
		}
		return compoundName;
	}

	public int methodModifiers(int index) {
		return u2(methodIndices[index]);
	}

	/**
	 * Whether the method of the given index has code: one that is not abstract or native.
	 */
	public boolean hasCode(int index) {
		return attribute(index, "Code") >= 0;
	}

	/**
	 * The classes that the method of the given index declares to throw, from its Exceptions
	 * attribute; null where it has none.
	 */
	public TypeReference[] exceptions(int index) {
		int offset = attribute(index, "Exceptions");
		if (offset < 0)
			return null;
		// Exceptions: a u2 name and a u4 length, a u2 count at +6, then u2 Class indices from +8.
		TypeReference[] types = new TypeReference[u2(offset + 6)];
		for (int i = 0; i < types.length; i++)
			types[i] = new TypeReference(readNames(constantOffsets[u2(offset + 8 + 2 * i)], 1));
		return types;
	}

	/**
	 * The offset of the attribute of the given name of the method of the given index, or -1.
	 */
	private int attribute(int index, String name) {
		// A member entry begins with its access flags; its attribute count is at +6.
		return attributeAfter(methodIndices[index] + 6, name);
	}

	/**
	 * The offset of the attribute of the given name among those whose count is at the offset, or
	 * -1.
	 */
	private int attributeAfter(int offset, String name) {
		int attributes = u2(offset);
		offset += 2;
		while (--attributes >= 0) {
			if (new String(utf8(u2(offset))).equals(name))
				return offset;
			offset += 6 + u4(offset + 2);
		}
		return -1;
	}

	/**
	 * Gives a constructor of the class its flags and its parameters.
	 */
	public void loadConstructor(MethodRef constructor) {
		// constructor.start holds the method index here, not a source position.
		constructor.flags = new BindingFlags(-1, -1, methodModifiers(constructor.start));
		constructor.resolveSignature();
		if (outerIndex != 0) {
			// An inner member class's constructor takes the outer instance first. It is moved
			// aside so that only the declared parameters stay; there must be at least one.
			constructor.outerParameter = constructor.parameters[0];
			constructor.outerImplicit = true;
			constructor.parameters = Arrays.copyOfRange(constructor.parameters, 1, constructor.parameters.length);
		}
	}

	/**
	 * Gives the field its flags, its type and, from a ConstantValue attribute, its constant.
	 */
	public void loadField(FieldBinding field, int index) {
		int offset = fieldIndices[index];
		field.flags = new BindingFlags(-1, -1, u2(offset));
		// The descriptor index is at +4, after the access flags and the name index.
		TypeReference.readDescriptor(readChars(offset, 4), 0, field.type = new TypeReference());
		field.kind = 0;
		int attributes = u2(offset + 6);
		offset += 8;
		while (--attributes >= 0) {
			// ConstantValue holds its u2 pool index at +6, after a u2 name and a u4 length.
			char[] name = utf8(u2(offset));
			if (new String(name).equals("ConstantValue"))
				field.constant = readConstant(u2(offset + 6), field.type.typeId);
			offset += 6 + u4(offset + 2);
		}
	}

	private ConstantValue readConstant(int index, int typeId) {
		int offset = constantOffsets[index];
		// By pool tag: 3 Integer, 4 Float, 5 Long, 6 Double. Any other tag is read as String,
		// whose u2 points at its Utf8 entry.
		switch (classBytes[offset]) {
		case 3:
			return new IntConstant(-1, -1, u4(offset + 1));
		case 4:
			return new FloatConstant(-1, -1, Float.intBitsToFloat(u4(offset + 1)));
		case 5:
			return new LongConstant(-1, -1, u8(offset + 1));
		case 6:
			return new DoubleConstant(-1, -1, Double.longBitsToDouble(u8(offset + 1)));
		default:
			return new IdentifierNode(-1, -1, utf8(u2(offset + 1)));
		}
	}

	/**
	 * The classes that the constant pool names, arrays left out.
	 */
	public TypeReference[] readTypeRefs() {
		TypeReference[] refs = new TypeReference[constantOffsets.length];
		int count = 0;
		for (int i = 1; i < constantOffsets.length; i++) {
			int offset = constantOffsets[i];
			// Class entries (tag 7) only, and not those whose name begins with '[', byte +3 of its
			// Utf8 entry. Offset 0 skips the second slot of a Long or Double.
			if (offset != 0 && classBytes[offset] == 7 && classBytes[constantOffsets[u2(offset + 1)] + 3] != '[')
				refs[count++] = new TypeReference(readNames(offset, 1));
		}
		TypeReference[] result = new TypeReference[count];
		System.arraycopy(refs, 0, result, 0, count);
		return result;
	}
}

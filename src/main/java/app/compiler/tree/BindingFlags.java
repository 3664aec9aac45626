package app.compiler.tree;

import app.compiler.problem.AbortException;
import compiler.codegen.NodeVisitor;

/**
 * The modifiers of a declaration, in the class file's access flag bits, and the state bits that
 * the compiler keeps beside them.
 */
public class BindingFlags implements ErrorContext {
	/**
	 * ACC_SYNTHETIC and ACC_DEPRECATED lie above the 16 bits of the class file's access flags, so
	 * masks with 0xffff leave them out.
	 */
	public static final int ACC_PUBLIC = 0x1, ACC_PRIVATE = 0x2, ACC_PROTECTED = 0x4, ACC_STATIC = 0x8,
			ACC_STRICT = 0x800,
			ACC_FINAL = 0x10, ACC_INTERFACE = 0x200, ACC_ABSTRACT = 0x400, ACC_SYNTHETIC = 0x400000, ACC_DEPRECATED = 0x800000;
	/*
	 * The class file's super bit, which a class read from a class file carries and the tree does
	 * not keep.
	 */
	public static final int ACC_SUPER = 0x20;
	/*
	 * synchronized, which a constructor may not be.
	 */
	public static final int ACC_SYNCHRONIZED = 0x20;
	/**
	 * These are state bits kept in flags, apart from the modifiers. SYNTHETIC_MEMBER makes a
	 * member synthetic just as ACC_SYNTHETIC does.
	 */
	private static final int FIELDS_RESOLVED = 0x1, METHODS_RESOLVED = 0x2, SYNTHETIC_MEMBER = 0x80;

	public int modifiers;
	public int flags;
	public final int start;
	public final int end;

	public BindingFlags(int start, int end, int modifiers) {
		this.start = start;
		this.end = end;
		this.modifiers = modifiers;
	}

	public boolean isPublic() {
		return (modifiers & ACC_PUBLIC) != 0;
	}

	public boolean isPrivate() {
		return (modifiers & ACC_PRIVATE) != 0;
	}

	public boolean isProtected() {
		return (modifiers & ACC_PROTECTED) != 0;
	}

	public boolean isStatic() {
		return (modifiers & ACC_STATIC) != 0;
	}

	public boolean isFinal() {
		return (modifiers & ACC_FINAL) != 0;
	}

	public boolean isAbstract() {
		return (modifiers & ACC_ABSTRACT) != 0;
	}

	public boolean isInterface() {
		return (modifiers & ACC_INTERFACE) != 0;
	}

	/**
	 * Whether a field holds a constant: it is static and final.
	 */
	public boolean isConstant() {
		return (modifiers & (ACC_STATIC | ACC_FINAL)) == (ACC_STATIC | ACC_FINAL);
	}

	public boolean isDeprecated() {
		return (modifiers & ACC_DEPRECATED) != 0;
	}

	/**
	 * Whether no modifier is written: none of the access and declaration bits, nor deprecated.
	 */
	public boolean isEmpty() {
		// ACC_SYNTHETIC is not in the mask, so modifiers holding only it count as empty.
		return (modifiers & (0xffff | ACC_DEPRECATED)) == 0;
	}

	/**
	 * Whether a method takes a variable number of arguments.
	 */
	public boolean isVarargs() {
		// 0x80 is the class file's varargs bit for methods.
		return (modifiers & 0x80) != 0;
	}

	public boolean isSynthetic() {
		return (modifiers & ACC_SYNTHETIC) != 0 || (flags & SYNTHETIC_MEMBER) != 0;
	}

	public boolean isFieldsResolved() {
		return (flags & FIELDS_RESOLVED) != 0;
	}

	public void markFieldsResolved() {
		flags |= FIELDS_RESOLVED;
	}

	public boolean isMethodsResolved() {
		return (flags & METHODS_RESOLVED) != 0;
	}

	public void markMethodsResolved() {
		flags |= METHODS_RESOLVED;
	}

	/**
	 * Checks the modifiers of a type: a member type (level 1) may have any access and be static,
	 * a top-level one (level -1) only public; neither may be both abstract and final.
	 */
	public void checkTypeModifiers(ScopeNode type, int level) {
		// ACC_SUPER is allowed because a type read from a class file carries it.
		int allowed = ACC_PUBLIC | ACC_FINAL | ACC_INTERFACE | ACC_ABSTRACT | ACC_STRICT | ACC_SYNTHETIC
				| ACC_SUPER;
		if (level > 0)
			allowed |= ACC_PRIVATE | ACC_PROTECTED | ACC_STATIC;
		// Only the low 16 bits are tested, so ACC_SYNTHETIC and ACC_DEPRECATED never count as
		// illegal.
		if ((modifiers & 0xffff & ~allowed) != 0)
			reporter().illegalModifier();
		if (isAbstract() && isFinal())
			reporter().abstractFinal();
	}

	public void accept(NodeVisitor visitor) {
		visitor.printModifiers(this);
	}

	@Override
	public AbortException reporter() {
		return new AbortException(start, end);
	}
}

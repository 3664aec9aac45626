/*
 * Builds class file bytes for one source unit. visitNode passes each top-level, local and member
 * type to generateClass. generateClass writes fields, methods and attributes into an int buffer
 * holding one byte per entry, then puts the header and constant pool in front once the pool is
 * complete. For each body, begin resets the per-method state, visitor callbacks emit instructions
 * into the shared instructions array while tracking stack depth, slots and reachability, and end
 * writes the Code attribute. Labels patch forward branches, and a chain of Exit records routes
 * break, continue and return through finally and synchronized code. All this state lives in
 * fields, so classes and methods are generated strictly one after another.
 */
package codegen;

import app.classfile.writer.BaseAttributeWriter;
import app.classfile.writer.CodeAttributeWriter;
import app.classfile.writer.ConstantPool;
import app.compiler.Instruction;
import app.compiler.ext.nodes.ForEachNode;
import app.compiler.tree.AllocationExpression;
import app.compiler.tree.ArrayAllocation;
import app.compiler.tree.ArrayRef;
import app.compiler.tree.ArrayReference;
import app.compiler.tree.Assignment;
import app.compiler.tree.BinaryExpression;
import app.compiler.tree.BindingFlags;
import app.compiler.tree.ByteConstant;
import app.compiler.tree.CastExpression;
import app.compiler.tree.CastWrapper;
import app.compiler.tree.CharConstant;
import app.compiler.tree.ConditionalNode;
import app.compiler.tree.ConstantValue;
import app.compiler.tree.DoubleConstant;
import app.compiler.tree.Expression;
import app.compiler.tree.FalseConstant;
import app.compiler.tree.FieldBinding;
import app.compiler.tree.FieldNode;
import app.compiler.tree.FloatConstant;
import app.compiler.tree.FrameState;
import app.compiler.tree.IdentifierNode;
import app.compiler.tree.IntConstant;
import app.compiler.tree.LongConstant;
import app.compiler.tree.MethodBinding;
import app.compiler.tree.MethodCandidate;
import app.compiler.tree.MethodInvocation;
import app.compiler.tree.MethodRef;
import app.compiler.tree.NameReference;
import app.compiler.tree.NullLiteral;
import app.compiler.tree.ParameterInfo;
import app.compiler.tree.ParameterRef;
import app.compiler.tree.ParenExpr;
import app.compiler.tree.PostfixExpr;
import app.compiler.tree.PrefixExpr;
import app.compiler.tree.PrimitiveType;
import app.compiler.tree.Qualifier;
import app.compiler.tree.ReturnNode;
import app.compiler.tree.ScopeNode;
import app.compiler.tree.SelfRef;
import app.compiler.tree.ShortConstant;
import app.compiler.tree.TrueConstant;
import app.compiler.tree.TypeNode;
import app.compiler.tree.TypeReference;
import app.compiler.tree.UnaryExpression;
import app.compiler.tree.ValueExpr;
import app.compiler.tree.WrappedExpression;
import app.tree.ArrayInitializer;
import app.tree.Block;
import app.tree.BreakStatement;
import app.tree.CaseStatement;
import app.tree.ContinueStatement;
import app.tree.DefaultCase;
import app.tree.DoWhileStatement;
import app.tree.EmptyStatement;
import app.tree.ForLoop;
import app.tree.IfStatement;
import app.tree.LabeledStatement;
import app.tree.QualifiedExpression;
import app.tree.QualifiedThis;
import app.tree.SwitchStatement;
import app.tree.SynchronizedStatement;
import app.tree.ThisAssignment;
import app.tree.ThisOrSuperCall;
import app.tree.ThrowStatement;
import app.tree.TryStatement;
import app.tree.WhileStatement;
import compiler.codegen.NodeVisitor;
import compiler.driver.ClassFile;
import compiler.driver.SourceUnit;
import compiler.report.core.CompileFailure;
import compiler.tree.ExceptionHandler;
import compiler.tree.TypeTable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a checked unit into its class files: visitNode(source) gives the unit's ClassFile[].
 */
public class BytecodeGenerator extends NodeVisitor {
	/**
	 * The largest code length a body may have. end() and place() throw tooLarge() once the current
	 * offset passes it.
	 */
	private static final int MAX_CODE = 0xFFFF;
	/**
	 * Condition tests, paired so that test ^ 1 is the negation: EQ/NE, LT/GE and GT/LE. compare()
	 * relies on this pairing to turn a test into its opposite without a table.
	 */
	private static final int EQ = 0, NE = 1, LT = 2, GE = 3, GT = 4, LE = 5;
	/**
	 * The only branch kinds that jump() emits. Every other condition is built from these, from
	 * jumpUnless() and from the order of the operands.
	 */
	private static final int GOTO = 0, IFEQ = 1, IF_ICMPEQ = 2, IF_ICMPLT = 3, IF_ACMPEQ = 4;
	/**
	 * Call kinds for invoke(). STATIC is the only one without a receiver, so it is the only kind
	 * whose argument size leaves out the extra slot.
	 */
	private static final int VIRTUAL = 0, SPECIAL = 1, STATIC = 2, INTERFACE = 3;

	/**
	 * Read by generateClass() when the source file option is on, so a caller must set it before
	 * visitNode() in that case.
	 */
	public String sourceFileName;
	public ConstantPool constantPool;
	/**
	 * Replaced by mark() with a fresh object for each position. allocate() reports its position
	 * when a method runs out of slots.
	 */
	public Instruction currentInstruction;
	/*
	 * The source positions where lines end, ascending.
	 */
	public int[] lineEndOffsets;

	/**
	 * The names below are interned once. bufferConstructor() can then match a descriptor with ==
	 * against voidDescriptor instead of comparing contents.
	 */
	private final BatchCompiler compiler;
	private final char[] codeName;
	private final char[] constantValueName;
	private final char[] voidDescriptor;
	private final char[] innerClassesName;
	private final char[] enclosingMethodName;
	/*
	 * The instructions of the method being generated: the writer puts them here, and branches are
	 * patched here once their target is known.
	 */
	private final int[] instructions = new int[MAX_CODE + 16];
	/**
	 * Each cache maps an original binding, by identity, to the copy that names another owner.
	 * qualified() replaces an entry when the owner it needs differs from the cached copy's.
	 */
	private final Map<MethodBinding, MethodBinding> qualifiedMethods = new IdentityHashMap<>();
	private final Map<FieldBinding, FieldBinding> qualifiedFields = new IdentityHashMap<>();
	/**
	 * The writer for the current body. begin() creates a new one for each method and initializer.
	 */
	private BaseAttributeWriter code;
	/**
	 * The class being written, one byte per int entry. classLength is the used part. u2, u4 and
	 * ensure all work on this pair.
	 */
	private int[] classBytes;
	private int classLength;
	/**
	 * Exception table entries, four ints each: start, end, handler offset and catch type.
	 * handlerCount counts entries, not ints.
	 */
	private int[] handlers;
	private int handlerCount;
	private TypeNode type;
	private MethodCandidate method;
	private TypeReference returnType;
	/**
	 * The innermost statement that a jump leaves. Outer ones are reached through Exit.outer.
	 */
	private Exit exits;
	/**
	 * The label of a labeled loop, held from printLabel() until enterLoop() takes it and clears
	 * it.
	 */
	private char[] pendingLabel;
	private int stackDepth;
	private int maxStack;
	private int nextSlot;
	private int maxLocals;
	/**
	 * Whether the current code offset can be reached. jump() emits nothing while it is false, and
	 * place() sets it again when a branch reaches the label.
	 */
	private boolean alive;
	/*
	 * Set while an expression is generated for its effect only; an expression that can leave its
	 * value out reads it before anything else.
	 */
	private boolean discard;

	public BytecodeGenerator(BatchCompiler compiler) {
		super(compiler);
		this.compiler = compiler;
		// Interning these names lets later lookups compare them by reference.
		codeName = compiler.nameTable.intern("Code".toCharArray());
		constantValueName = compiler.nameTable.intern("ConstantValue".toCharArray());
		voidDescriptor = compiler.nameTable.intern("()V".toCharArray());
		innerClassesName = compiler.nameTable.intern("InnerClasses".toCharArray());
		enclosingMethodName = compiler.nameTable.intern("EnclosingMethod".toCharArray());
	}

	/*
	 * A place in the code that branches go to; until it is placed, the branches to it wait to be
	 * patched.
	 */
	private static final class Label {
		/**
		 * Stays -1 until place(). A negative position tells jump() that the branch must wait to be
		 * patched.
		 */
		int position = -1;
		/**
		 * Stack depth after the last branch to this label, or -1 if no branch reached it. place()
		 * restores the depth and reachability from it only when it is set.
		 */
		int depth = -1;
		/**
		 * Offsets of branch instructions that wait for this label's position. The array doubles
		 * when full.
		 */
		int[] branches = new int[4];
		int branchCount;
	}

	/*
	 * A statement that break, continue and return leave: a loop, a switch or a labeled statement,
	 * where they go, or a try with a finally block or a synchronized statement, whose code runs on
	 * the way out. The ranges are the code that the handlers of a try or synchronized statement
	 * cover, without the finally code copied where a jump leaves it.
	 */
	private static final class Exit {
		/**
		 * The enclosing Exit, or null at the top level of a body. printReturn() walks the chain up
		 * to null.
		 */
		final Exit outer;
		/**
		 * The loop or switch the record stands for. Labeled blocks, try and synchronized records
		 * keep null here, so an unlabeled break passes over them.
		 */
		final FrameState statement;
		char[] label;
		Label breakLabel;
		Label continueLabel;
		Block finallyBlock;
		/**
		 * The slot holding the monitor object of a synchronized statement, or -1 when the record
		 * has none.
		 */
		int lockSlot = -1;
		/**
		 * Pairs of start and end offsets of covered code. rangeStart is -1 while no range is open.
		 */
		int[] ranges = new int[8];
		int rangeCount;
		int rangeStart = -1;

		Exit(Exit outer, FrameState statement) {
			this.outer = outer;
			this.statement = statement;
		}

		/**
		 * True for try-with-finally and synchronized records. Only these make leave() emit code
		 * and split the covered ranges.
		 */
		boolean runsOnExit() {
			return finallyBlock != null || lockSlot >= 0;
		}
	}

	/**
	 * The special attribute's text: when the class was compiled, and by which version of the
	 * compiler, as the jar names it.
	 */
	private char[] specialText() {
		// getImplementationVersion() returns null when the package has no manifest version, so the
		// fallback text is used. The text changes with every compile because it carries the
		// current time to the second.
		String version = BatchCompiler.class.getPackage().getImplementationVersion();
		return (java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS) + " batch-compiler "
				+ (version == null ? "(not from a jar)" : version)).toCharArray();
	}

	@Override
	public Object visitNode(Object node) {
		SourceUnit source = (SourceUnit) node;
		// Nothing is generated for a unit once any error has been reported anywhere; the caller
		// gets an empty array.
		if (environment.reporter.hasErrors())
			return new ClassFile[0];
		// Set once per unit, before any class of the unit is generated.
		lineEndOffsets = lineEnds(source.contents);
		List<ClassFile> classes = new ArrayList<>();
		// Copied into a new list so that the local types can be appended without changing
		// unit.types.
		List<TypeNode> types = new ArrayList<>(Arrays.asList(source.unit.types));
		types.addAll(source.unit.localTypes);
		// Each type is followed by its member types, so the array lists an outer class before its
		// members.
		for (TypeNode type : types) {
			classes.add(generateClass(type));
			TypeNode[] members = type.getAllMemberTypes();
			if (members != null)
				for (TypeNode member : members)
					classes.add(generateClass(member));
		}
		return classes.toArray(new ClassFile[0]);
	}

	/**
	 * Offsets are char indexes in the UTF-8 decoded text, not byte offsets. For example, "a\nbc\n"
	 * gives {1, 4}. Empty contents give an empty array. The array doubles while counting and is
	 * trimmed to the exact count at the end.
	 */
	private static int[] lineEnds(byte[] contents) {
		String text = new String(contents, StandardCharsets.UTF_8);
		int[] ends = new int[16];
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) != '\n')
				continue;
			if (count == ends.length)
				System.arraycopy(ends, 0, ends = new int[count * 2], 0, count);
			ends[count++] = i;
		}
		System.arraycopy(ends, 0, ends = new int[count], 0, count);
		return ends;
	}

	/**
	 * The members part is written first, because writing the methods fills the constant pool. Only
	 * after that can the header with the pool be written in front. Every pool entry must therefore
	 * exist before getSize() is read when the final buffer is sized.
	 */
	private ClassFile generateClass(TypeNode type) {
		this.type = type;
		constantPool = new ConstantPool(compiler);
		classBytes = new int[1024];
		classLength = 0;
		FieldBinding[] fields = type.fields == null ? new FieldBinding[0] : type.fields;
		u2(fields.length);
		for (FieldBinding field : fields) {
			u2(fieldFlags(field.flags));
			u2(constantPool.getUtf8Index(field.name));
			u2(constantPool.getUtf8Index(environment.descriptor(field.type)));
			// A field without a constant gets an attribute count of 0. One with a constant gets a
			// single ConstantValue attribute whose body is the 2-byte pool index.
			if (field.constant == null) {
				u2(0);
				continue;
			}
			u2(1);
			u2(constantPool.getUtf8Index(constantValueName));
			u4(2);
			u2(constantIndex(field.constant));
		}
		// Only a ScopeNode has constructors in methods2. Other types write only their methods.
		MethodRef[] constructors = type instanceof ScopeNode ? ((ScopeNode) type).methods2 : null;
		MethodBinding[] methods = type.methods;
		boolean initializes = hasStaticInitializers(type);
		// The method count includes one class initializer when any static field initializer or
		// static block exists. generateInitializer() then writes it after the others.
		u2((constructors == null ? 0 : constructors.length) + (methods == null ? 0 : methods.length)
				+ (initializes ? 1 : 0));
		if (constructors != null)
			for (MethodRef constructor : constructors)
				generateMethod(constructor, environment.knownNames.initName);
		if (methods != null)
			for (MethodBinding method : methods)
				generateMethod(method, method.selector);
		if (initializes)
			generateInitializer();
		// These pool indices are taken before nestedTypes(), which scans the pool and so must see
		// every class entry made up to now.
		int thisClass = constantPool.getClassIndex(type.thisRef);
		int superClass = constantPool.getClassIndex(type.wrapper);
		TypeReference[] interfaces = type.interfaces == null ? new TypeReference[0] : type.interfaces;
		int[] interfaceIndices = new int[interfaces.length];
		for (int i = 0; i < interfaces.length; i++)
			interfaceIndices[i] = constantPool.getClassIndex(interfaces[i]);
		boolean sourceFile = ((CompilerOptions) environment.config).sourceFileOption;
		boolean special = ((CompilerOptions) environment.config).specialOption;
		// Only a local type (localIndex != 0) gets an EnclosingMethod attribute. It names the
		// enclosing class with method index 0.
		int enclosing = type.localIndex != 0 ? constantPool.getClassIndex(type.enclosingType.thisRef) : 0;
		TypeNode[] nested = nestedTypes();
		// The count must match the attributes written below. Each one that is present adds 1.
		u2((sourceFile ? 1 : 0) + (special ? 1 : 0) + (nested.length > 0 ? 1 : 0) + (enclosing != 0 ? 1 : 0));
		if (enclosing != 0) {
			u2(constantPool.getUtf8Index(enclosingMethodName));
			u4(4);
			u2(enclosing);
			u2(0);
		}
		if (special) {
			u2(constantPool.getUtf8Index(environment.knownNames.special));
			u4(2);
			u2(constantPool.getUtf8Index(specialText()));
		}
		if (sourceFile) {
			u2(constantPool.getUtf8Index(environment.knownNames.sourceFileName));
			u4(2);
			u2(constantPool.getUtf8Index(sourceFileName.toCharArray()));
		}
		if (nested.length > 0) {
			u2(constantPool.getUtf8Index(innerClassesName));
			// The attribute length is 2 for the entry count plus 8 per entry, since each entry is
			// four u2 values. Three nested types give 26.
			u4(2 + 8 * nested.length);
			u2(nested.length);
			for (TypeNode inner : nested) {
				u2(constantPool.getClassIndex(inner.thisRef));
				// A local type gives 0 as its outer class, and an anonymous type gives 0 as its
				// name.
				u2(inner.localIndex != 0 ? 0 : constantPool.getClassIndex(inner.enclosingType.thisRef));
				u2(inner.isAnonymous() ? 0 : constantPool.getUtf8Index(inner.simpleName));
				u2(inner.modifiers.modifiers & 0x61F | (inner.modifiers.isSynthetic() ? 0x1000 : 0));
			}
		}
		// The members written so far are set aside while a new buffer is sized from the header,
		// pool, interfaces and members. The members are then copied behind the header.
		int[] members = classBytes;
		int membersLength = classLength;
		classBytes = new int[8 + 2 + constantPool.getSize() + 8 + 2 * interfaces.length + membersLength];
		classLength = 0;
		u4(0xCAFEBABE);
		u2(0);
		u2(49);
		// putBootstrapMethods() takes and returns the index of the last byte written rather than
		// the next free one, hence the -1 and the +1.
		classLength = constantPool.putBootstrapMethods(classBytes, classLength - 1) + 1;
		u2(classFlags(type));
		u2(thisClass);
		u2(superClass);
		u2(interfaces.length);
		for (int index : interfaceIndices)
			u2(index);
		System.arraycopy(members, 0, classBytes, classLength, membersLength);
		// Each int entry holds one byte value, so narrowing with a cast keeps it unchanged.
		byte[] bytes = new byte[classLength + membersLength];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) classBytes[i];
		return new ClassFile(type, bytes);
	}

	/**
	 * The nested types that the class refers to, its member types among them, with the types
	 * that enclose them: those that its InnerClasses attribute names.
	 */
	private TypeNode[] nestedTypes() {
		// Member types are registered first so that the InnerClasses attribute names them even
		// where no code refers to them.
		if (type.memberTypes != null)
			for (TypeNode member : type.memberTypes)
				constantPool.getClassIndex(member.thisRef);
		TypeNode[] nested;
		int count;
		// Registering an enclosing type can add another nested type to the pool. The loop repeats
		// until a pass adds none, so each nested type's enclosing chain is listed too.
		do {
			nested = constantPool.getNestedTypes();
			count = nested.length;
			for (TypeNode inner : nested)
				constantPool.getClassIndex(inner.enclosingType.thisRef);
		} while (constantPool.getNestedTypes().length != count);
		return nested;
	}

	/**
	 * Only public, final, interface and abstract pass through from the modifiers. A protected type
	 * is written as public, and synthetic types gain 0x1000.
	 */
	private static int classFlags(TypeNode type) {
		int modifiers = type.modifiers.modifiers;
		int flags = modifiers & (BindingFlags.ACC_PUBLIC | BindingFlags.ACC_FINAL | BindingFlags.ACC_INTERFACE
				| BindingFlags.ACC_ABSTRACT);
		if ((modifiers & BindingFlags.ACC_PROTECTED) != 0)
			flags |= BindingFlags.ACC_PUBLIC;
		if (type.isClass())
			flags |= 0x20;
		if (type.modifiers.isSynthetic())
			flags |= 0x1000;
		return flags;
	}

	private static int fieldFlags(BindingFlags flags) {
		// The synthetic bit comes from isSynthetic() rather than from the modifiers, and is added
		// as 0x1000.
		return flags.modifiers & 0xDF | (flags.isSynthetic() ? 0x1000 : 0);
	}

	private static int methodFlags(BindingFlags flags) {
		return flags.modifiers & 0xD3F | (flags.isSynthetic() ? 0x1000 : 0);
	}

	/**
	 * Writes big-endian, high byte first. u2(0x1234) appends 0x12 then 0x34, and values above 16
	 * bits lose their upper part.
	 */
	private void u2(int value) {
		ensure(2);
		classBytes[classLength++] = value >> 8 & 0xFF;
		classBytes[classLength++] = value & 0xFF;
	}

	/**
	 * The unsigned shift keeps a value with the top bit set, such as 0xCAFEBABE, from spreading
	 * its sign into the high half.
	 */
	private void u4(int value) {
		u2(value >>> 16);
		u2(value & 0xFFFF);
	}

	/**
	 * The buffer grows to twice the needed size, so a run of small writes copies it only a few
	 * times.
	 */
	private void ensure(int count) {
		if (classLength + count > classBytes.length)
			System.arraycopy(classBytes, 0, classBytes = new int[(classLength + count) * 2], 0, classLength);
	}

	/**
	 * A method whose frames are OPEN_FRAMES gets no Code attribute. Slots are given in the order
	 * callers push arguments: this (if not static), the outer instance, the declared parameters,
	 * then the captured ones. This order must match argumentSize() and printAllocation().
	 */
	private void generateMethod(MethodCandidate method, char[] name) {
		u2(methodFlags(method.flags));
		u2(constantPool.getUtf8Index(name));
		u2(constantPool.getUtf8Index(environment.descriptor(method)));
		if (method.frames == FrameState.OPEN_FRAMES) {
			u2(0);
			return;
		}
		u2(1);
		this.method = method;
		begin(method.start, method.isStatic(), method.returnType);
		if (method instanceof MethodRef && ((MethodRef) method).outerParameter != null)
			((MethodRef) method).outerParameter.index = allocate(1);
		for (ParameterInfo parameter : method.parameters)
			parameter.index = allocate(size(parameter.type));
		int first = 0;
		if (method instanceof MethodRef) {
			MethodRef constructor = (MethodRef) method;
			for (ParameterInfo parameter : constructor.capturedParameters)
				parameter.index = allocate(size(parameter.type));
			// In a constructor, the parameter-to-field assignments come before the this() or
			// super() call.
			if (constructor.assignments != null)
				for (ThisAssignment assignment : constructor.assignments)
					statement(assignment);
			// A constructor that calls this() emits that call and no initializers, since the
			// constructor it calls runs them. Otherwise a leading super() call comes first, then
			// the initializers. first counts the frames already emitted.
			if (constructor.callsThis()) {
				statement(constructor.frames[first++]);
			} else {
				if (constructor.frames.length > 0 && constructor.frames[0] instanceof ThisOrSuperCall)
					statement(constructor.frames[first++]);
				initializers(false);
			}
		}
		for (int i = first; i < method.frames.length; i++)
			statement(method.frames[i]);
		end();
		this.method = null;
	}

	/**
	 * The class initializer takes no parameters, returns void and has one attribute, its Code.
	 * begin() with isStatic true leaves slot 0 free.
	 */
	private void generateInitializer() {
		u2(BindingFlags.ACC_STATIC);
		u2(constantPool.getUtf8Index(environment.knownNames.clinitName));
		u2(constantPool.getUtf8Index(voidDescriptor));
		u2(1);
		begin(type.start, true, null);
		initializers(true);
		end();
	}

	/**
	 * True as soon as one static field has an initializer or one initializer block is static.
	 */
	private static boolean hasStaticInitializers(TypeNode type) {
		if (type.fields != null)
			for (FieldBinding field : type.fields)
				if (field.initializer != null && field.isStatic())
					return true;
		if (type instanceof ScopeNode && ((ScopeNode) type).fields2 != null)
			for (FieldNode block : ((ScopeNode) type).fields2)
				if (block.modifiers.isStatic())
					return true;
		return false;
	}

	/**
	 * The field initializers and the initializer blocks of the type, static or not, in the order
	 * of their declaration.
	 */
	private void initializers(boolean isStatic) {
		// Merges fields and blocks by declaration order, assuming field index and block slot both
		// rise through their arrays. With fields at index 0 and 2 and a block at slot 1, the order
		// is field 0, the block, field 2.
		FieldBinding[] fields = type.fields == null ? new FieldBinding[0] : type.fields;
		FieldNode[] blocks = type instanceof ScopeNode && ((ScopeNode) type).fields2 != null
				? ((ScopeNode) type).fields2 : new FieldNode[0];
		int i = 0, j = 0;
		while (i < fields.length || j < blocks.length) {
			// Once the blocks are used up, the remaining fields are taken. Otherwise a field comes
			// first only while its index is below the next block's slot.
			if (j == blocks.length || i < fields.length && fields[i].index < blocks[j].slot) {
				FieldBinding field = fields[i++];
				if (field.initializer == null || field.isStatic() != isStatic)
					continue;
				mark(field.start);
				// An instance field needs the receiver under the value for the store, so this is
				// loaded before the initializer is evaluated.
				if (!isStatic)
					loadThis();
				expression(field.initializer, true);
				putField(reference(field));
			} else {
				FieldNode block = blocks[j++];
				if (block.modifiers.isStatic() == isStatic)
					statement(block.body);
			}
		}
	}

	/**
	 * mark() runs before the writer is created, so the writer starts with a current instruction at
	 * the body's position. Slot 0 is reserved for this in instance bodies.
	 */
	private void begin(int position, boolean isStatic, TypeReference returnType) {
		this.returnType = returnType;
		mark(position);
		code = ((CompilerOptions) environment.config).lineNumberTableOption
				? new CodeAttributeWriter(instructions, 0, this)
				: new BaseAttributeWriter(instructions, 0, this);
		handlers = new int[16];
		handlerCount = 0;
		exits = null;
		pendingLabel = null;
		stackDepth = maxStack = 0;
		nextSlot = maxLocals = isStatic ? 0 : 1;
		alive = true;
		discard = false;
	}

	/**
	 * Ends the body with a return where its end can be reached, and writes its Code attribute.
	 */
	private void end() {
		// Only a body whose end is still reachable gets an added void return. A body that ends in
		// return or throw has alive false here.
		if (alive)
			returnValue(null);
		int length = code.currentOffset();
		if (length > MAX_CODE)
			throw tooLarge();
		int attributeCount = code.getAttributeCount();
		int[] attributes = new int[0];
		if (attributeCount > 0) {
			code.reset();
			attributes = new int[code.getCodeLength()];
			code.putCode(attributes, 0);
		}
		u2(constantPool.getUtf8Index(codeName));
		// 12 covers max stack (2), max locals (2), code length (4), handler count (2) and
		// attribute count (2). The code, 8 bytes per handler and the writer's attributes follow. A
		// 10-byte body with one handler and no attributes gives 30.
		u4(12 + length + 8 * handlerCount + attributes.length);
		u2(maxStack);
		u2(maxLocals);
		u4(length);
		ensure(length);
		System.arraycopy(instructions, 0, classBytes, classLength, length);
		classLength += length;
		u2(handlerCount);
		// Each handler holds four ints, and each is written as a u2.
		for (int i = 0; i < handlerCount * 4; i++)
			u2(handlers[i]);
		u2(attributeCount);
		ensure(attributes.length);
		System.arraycopy(attributes, 0, classBytes, classLength, attributes.length);
		classLength += attributes.length;
	}

	private CompileFailure tooLarge() {
		CompileFailure failure = new CompileFailure("the code of a method is too large");
		// The failure points at the method being generated, or at the type while its class
		// initializer is generated.
		failure.offset = method == null ? type.start : method.start;
		return failure;
	}

	private void mark(int position) {
		currentInstruction = new Instruction();
		currentInstruction.position = position;
	}

	/**
	 * Marks a part of the node with its own line; a part that the checker made stands elsewhere or
	 * nowhere and takes none.
	 */
	private void mark(int position, FrameState node) {
		// For example, a for update whose start lies outside the statement's own range takes no
		// position, and the previous position stays current.
		if (position >= node.start && position <= node.end)
			mark(position);
	}

	/**
	 * Where a for condition or the condition of a conditional takes its line: a binary operation
	 * at its operator.
	 */
	private static int position(Expression condition) {
		return condition instanceof BinaryExpression ? ((BinaryExpression) condition).operatorStart : condition.start;
	}

	/**
	 * Slots are counted in units, and long and double take two. With nextSlot at 255, allocate(2)
	 * reaches 257 and fails. Releasing is done by callers restoring nextSlot, while maxLocals
	 * keeps the peak.
	 */
	private int allocate(int size) {
		int slot = nextSlot;
		nextSlot += size;
		if (nextSlot > 256) {
			CompileFailure failure = new CompileFailure("a method has too many local variables");
			failure.offset = currentInstruction.position;
			throw failure;
		}
		if (nextSlot > maxLocals)
			maxLocals = nextSlot;
		return slot;
	}

	private void statement(FrameState statement) {
		// The position is set before the statement's code, so its instructions are attributed to
		// the statement's start.
		mark(statement.start);
		statement.accept(this);
	}

	/**
	 * Generates the expression, leaving its value on the stack where it is required.
	 */
	private void expression(Expression expression, boolean valueRequired) {
		// The discard flag is set just before the node runs. Each nested expression() call
		// overwrites it and resets it, so only the top node can read it. Whatever value is left
		// despite the flag is popped: two slots at a time while at least two remain, then one. A
		// leftover long takes one two-slot pop.
		int depth = stackDepth;
		discard = !valueRequired;
		expression.acceptExpression(this);
		discard = false;
		if (!valueRequired)
			while (stackDepth > depth) {
				if (stackDepth - depth > 1) {
					code.emitOp25();
					adjust(-2);
				} else {
					code.emitOp24();
					adjust(-1);
				}
			}
	}

	/**
	 * Must be called before any child is generated, since the child's expression() call overwrites
	 * discard.
	 */
	private boolean takeDiscard() {
		boolean result = discard;
		discard = false;
		return result;
	}

	private void adjust(int delta) {
		stackDepth += delta;
		if (stackDepth > maxStack)
			maxStack = stackDepth;
	}

	// Statements

	@Override
	public void printBlock(Block node) {
		// Locals declared in the block are released at its end. Sibling blocks then reuse the same
		// slots, and maxLocals still holds the peak.
		int slots = nextSlot;
		for (FrameState statement : node.statements)
			statement(statement);
		nextSlot = slots;
	}

	@Override
	public void printSemicolon(EmptyStatement node) {
	}

	@Override
	public void printLocalDeclaration(ArrayRef node) {
		// The slot is allocated even without an initializer, so later assignments in the block
		// have a place to store.
		node.index = allocate(size(node.type));
		if (node.initializer != null) {
			expression(node.initializer, true);
			store(node.type, node.index);
		}
	}

	@Override
	public void printExpressionWrapper(Expression node) {
		expression(node, false);
	}

	@Override
	public void printThisAssignment(ThisAssignment node) {
		// Assignments that the checker left unmarked produce no code.
		if (!node.emitted)
			return;
		loadThis();
		load(node.parameter.type, node.parameter.index);
		putField(reference(node.field));
	}

	/**
	 * A local class produces no code in the body. visitNode() generates it as its own class from
	 * localTypes.
	 */
	@Override
	public void printClass(ScopeNode node) {
	}

	@Override
	public void printIf(IfStatement node) {
		Label otherwise = new Label();
		jumpIf(node.condition, false, otherwise);
		statement(node.thenBranch);
		if (node.elseBranch == null) {
			place(otherwise);
			return;
		}
		Label after = new Label();
		// The else branch is skipped with a jump only where the then branch can fall through.
		// After a return there is nothing to skip.
		if (alive)
			jump(GOTO, after);
		place(otherwise);
		statement(node.elseBranch);
		place(after);
	}

	@Override
	public void printWhile(WhileStatement node) {
		// The condition comes after the body. The entry jumps straight to it unless the condition
		// is the constant true, in which case jumpIf() emits the unconditional jump back. Layout:
		// goto continue; top: body; continue: condition, branch to top; break.
		Exit loop = enterLoop(node);
		Label top = new Label();
		if (!FrameState.isConstant(node.condition, true))
			jump(GOTO, loop.continueLabel);
		place(top);
		// The top is reached by the backward branch emitted later, which place() cannot yet know
		// of, so the body is marked reachable by hand after the entry jump made the code dead.
		alive = true;
		statement(node.body);
		place(loop.continueLabel);
		mark(node.start);
		jumpIf(node.condition, true, top);
		// The record is popped before the break label, so code after the loop is no longer inside
		// it.
		exits = loop.outer;
		place(loop.breakLabel);
	}

	@Override
	public void printDoWhile(DoWhileStatement node) {
		Exit loop = enterLoop(node);
		Label top = new Label();
		place(top);
		statement(node.body);
		place(loop.continueLabel);
		mark(node.condition.start);
		// The condition is emitted only when the body's end or a continue reaches it. A body that
		// always breaks or returns gets no test.
		if (alive)
			jumpIf(node.condition, true, top);
		exits = loop.outer;
		place(loop.breakLabel);
	}

	@Override
	public void printForLoop(ForLoop node) {
		// Slots for the declarations are released after the loop. A separate test label lets
		// continue run the updates before the test. Layout: goto test; top: body; continue:
		// updates; test: condition, branch to top; break.
		int slots = nextSlot;
		if (node.declarations != null)
			for (FrameState declaration : node.declarations)
				statement(declaration);
		if (node.initializers != null)
			for (Expression initializer : node.initializers) {
				mark(initializer.start, node);
				expression(initializer, false);
			}
		Exit loop = enterLoop(node);
		Label top = new Label();
		Label test = new Label();
		if (!FrameState.isConstant(node.condition, true))
			jump(GOTO, test);
		place(top);
		alive = true;
		statement(node.body);
		place(loop.continueLabel);
		if (node.updates != null)
			for (Expression update : node.updates) {
				mark(update.start, node);
				expression(update, false);
			}
		place(test);
		mark(position(node.condition), node);
		jumpIf(node.condition, true, top);
		exits = loop.outer;
		place(loop.breakLabel);
		nextSlot = slots;
	}

	@Override
	public void visitForEachNode(ForEachNode node) {
		int slots = nextSlot;
		TypeReference arrayType = typeOf(node.child);
		TypeReference elementType = arrayType.elementType();
		TypeReference intType = environment.baseTypes[4];
		expression(node.child, true);
		int array = allocate(1);
		store(arrayType, array);
		int index = allocate(1);
		pushInt(0);
		store(intType, index);
		Exit loop = enterLoop(node);
		Label top = new Label();
		Label test = new Label();
		jump(GOTO, test);
		place(top);
		alive = true;
		load(arrayType, array);
		load(intType, index);
		arrayLoad(elementType);
		convert(elementType, node.variable.type);
		node.variable.index = allocate(size(node.variable.type));
		store(node.variable.type, node.variable.index);
		statement(node.body);
		place(loop.continueLabel);
		// Adds 1 to the index slot in place. This is the same slot step that ++ on an int local
		// uses.
		code.emitOp13(index, 1);
		place(test);
		load(intType, index);
		load(arrayType, array);
		code.emitOp115();
		jump(IF_ICMPLT, top);
		exits = loop.outer;
		place(loop.breakLabel);
		nextSlot = slots;
	}

	/**
	 * The selector is stored once in a slot, and a chain of equality tests follows, one per case
	 * in source order. When nothing matches, control goes to default, or to break if there is no
	 * default. Labels are then placed between the statements, so fall-through works. For case 1:
	 * a; default: b; case 2: c, the tests go to L0 and L2, then goto L1, then L0 a L1 b L2 c.
	 */
	@Override
	public void printSwitch(SwitchStatement node) {
		int slots = nextSlot;
		TypeReference intType = environment.baseTypes[4];
		expression(node.expression, true);
		int value = allocate(1);
		store(intType, value);
		Exit exit = new Exit(exits, node);
		exit.breakLabel = new Label();
		exits = exit;
		Label[] labels = new Label[node.cases.length];
		Label otherwise = exit.breakLabel;
		for (int i = 0; i < labels.length; i++) {
			FrameState frame = node.cases[i];
			if (frame instanceof CaseStatement) {
				labels[i] = new Label();
				load(intType, value);
				// Each case expression must be a ConstantValue. The cast fails otherwise.
				pushInt(((ConstantValue) ((CaseStatement) frame).expression).intValue());
				jump(IF_ICMPEQ, labels[i]);
			} else if (frame instanceof DefaultCase) {
				otherwise = labels[i] = new Label();
			}
		}
		jump(GOTO, otherwise);
		for (int i = 0; i < labels.length; i++) {
			if (labels[i] != null)
				place(labels[i]);
			else
				statement(node.cases[i]);
		}
		exits = exit.outer;
		place(exit.breakLabel);
		nextSlot = slots;
	}

	@Override
	public void printLabel(LabeledStatement node) {
		// A loop takes the label through pendingLabel, so its one record answers to both a labeled
		// break and a labeled continue. Any other statement gets a break-only record with no
		// statement.
		if (node.statement.isLoop()) {
			pendingLabel = node.label;
			statement(node.statement);
			return;
		}
		Exit exit = new Exit(exits, null);
		exit.label = node.label;
		exit.breakLabel = new Label();
		exits = exit;
		statement(node.statement);
		exits = exit.outer;
		place(exit.breakLabel);
	}

	@Override
	public void printBreak(BreakStatement node) {
		// An unlabeled break finds the nearest loop or switch record. A labeled break finds the
		// record whose label is the same array, compared by reference, not by content.
		Exit target = exits;
		while (node.label == null ? !(target.statement != null
				&& (target.statement.isLoop() || target.statement.isSwitch())) : target.label != node.label)
			target = target.outer;
		// leave() runs the finally and unlock code of the records passed over before the jump.
		// resume() then reopens their covered ranges for any code that follows.
		leave(target);
		jump(GOTO, target.breakLabel);
		resume(target);
	}

	@Override
	public void printContinue(ContinueStatement node) {
		Exit target = exits;
		// Only loop records have a continueLabel, so switches and labeled blocks are passed over
		// even when their label matches.
		while (target.continueLabel == null || node.label != null && target.label != node.label)
			target = target.outer;
		leave(target);
		jump(GOTO, target.continueLabel);
		resume(target);
	}

	@Override
	public void printReturn(ValueExpr node) {
		if (node.value != null) {
			expression(node.value, true);
			// When finally or unlock code must run first, the value is kept in a fresh slot across
			// that code and reloaded for the return. The slot is released right after.
			if (runsOnExit(null)) {
				int slots = nextSlot;
				int slot = allocate(size(returnType));
				store(returnType, slot);
				leave(null);
				load(returnType, slot);
				nextSlot = slots;
			}
			returnValue(returnType);
		} else {
			leave(null);
			returnValue(null);
		}
		// Every record up to the top reopens its range, because code after the return can still be
		// inside them when a label brings control back.
		resume(null);
	}

	@Override
	public void printThrow(ThrowStatement node) {
		expression(node.expression, true);
		code.emitOp117();
		adjust(-1);
		alive = false;
	}

	/**
	 * With a finally block, a record tracks the code that its catch-all handler covers, leaving
	 * out the finally copies emitted where jumps leave. covered holds the try block's ranges, and
	 * rangeCount is reset so that the same record then collects the catch bodies' ranges.
	 */
	@Override
	public void printTry(TryStatement node) {
		Exit exit = null;
		if (node.finallyBlock != null) {
			exit = exits = new Exit(exits, null);
			exit.finallyBlock = node.finallyBlock;
			exit.rangeStart = code.currentOffset();
		}
		int start = code.currentOffset();
		statement(node.tryBlock);
		int[] covered;
		if (exit != null) {
			closeRange(exit);
			System.arraycopy(exit.ranges, 0, covered = new int[exit.rangeCount], 0, exit.rangeCount);
			exit.rangeCount = 0;
		} else {
			covered = new int[] { start, code.currentOffset() };
		}
		Label after = new Label();
		if (alive) {
			// On normal completion the finally code runs in place before the jump past the
			// handlers.
			runFinally(exit);
			jump(GOTO, after);
		}
		if (node.catches != null) {
			for (FrameState frame : node.catches) {
				ExceptionHandler clause = (ExceptionHandler) frame;
				// Catch entries are added before the catch-all entry. The JVM searches the
				// exception table in order, so a matching catch wins over the finally handler.
				int handler = startHandler();
				int catchType = constantPool.getClassIndex(clause.argument.type);
				for (int i = 0; i < covered.length; i += 2)
					addHandler(covered[i], covered[i + 1], handler, catchType);
				// The catch body's range starts at the handler itself, so an exception from the
				// catch body, including the store of the caught exception, reaches the finally
				// handler.
				if (exit != null)
					exit.rangeStart = handler;
				int slots = nextSlot;
				mark(clause.start);
				clause.argument.index = allocate(1);
				store(clause.argument.type, clause.argument.index);
				statement(clause.body);
				nextSlot = slots;
				if (exit != null)
					closeRange(exit);
				if (alive) {
					runFinally(exit);
					jump(GOTO, after);
				}
			}
		}
		if (exit != null) {
			// The record is popped first, so the finally copy in the handler is not itself covered
			// or left through this record.
			exits = exit.outer;
			int handler = startHandler();
			for (int i = 0; i < covered.length; i += 2)
				addHandler(covered[i], covered[i + 1], handler, 0);
			for (int i = 0; i < exit.rangeCount; i += 2)
				addHandler(exit.ranges[i], exit.ranges[i + 1], handler, 0);
			int slots = nextSlot;
			int thrown = allocate(1);
			// The caught exception is kept in a slot across the finally code. If the finally code
			// can complete, the exception is reloaded and thrown again.
			code.emitOp82(thrown);
			adjust(-1);
			statement(node.finallyBlock);
			if (alive) {
				code.emitOp31(thrown);
				adjust(1);
				code.emitOp117();
				adjust(-1);
				alive = false;
			}
			nextSlot = slots;
		}
		place(after);
	}

	@Override
	public void printSynchronized(SynchronizedStatement node) {
		int slots = nextSlot;
		// The lock value is left twice on the stack: one copy goes into the lock slot, and the
		// other is taken by the entering step. The slot keeps the object for each unlock.
		expression(node.lock, true);
		code.emitOp26();
		adjust(1);
		int lock = allocate(1);
		code.emitOp82(lock);
		adjust(-1);
		code.emitOp118();
		adjust(-1);
		Exit exit = exits = new Exit(exits, null);
		exit.lockSlot = lock;
		exit.rangeStart = code.currentOffset();
		statement(node.body);
		// The range closes before the normal-path unlock, so the handler covers the body but not
		// the unlock that follows it.
		closeRange(exit);
		exits = exit.outer;
		Label after = new Label();
		if (alive) {
			unlock(lock);
			jump(GOTO, after);
		}
		// A catch-all handler over the body's ranges unlocks and rethrows, so the monitor is
		// released when the body throws.
		int handler = startHandler();
		for (int i = 0; i < exit.rangeCount; i += 2)
			addHandler(exit.ranges[i], exit.ranges[i + 1], handler, 0);
		int thrown = allocate(1);
		code.emitOp82(thrown);
		adjust(-1);
		unlock(lock);
		code.emitOp31(thrown);
		adjust(1);
		code.emitOp117();
		adjust(-1);
		alive = false;
		place(after);
		nextSlot = slots;
	}

	private void unlock(int lock) {
		code.emitOp31(lock);
		adjust(1);
		code.emitOp119();
		adjust(-1);
	}

	private Exit enterLoop(FrameState loop) {
		// The new record becomes the innermost one. Callers restore exits to loop.outer after the
		// loop.
		Exit exit = exits = new Exit(exits, loop);
		exit.label = pendingLabel;
		pendingLabel = null;
		exit.breakLabel = new Label();
		exit.continueLabel = new Label();
		return exit;
	}

	/**
	 * With target null the whole chain is checked, as a return needs.
	 */
	private boolean runsOnExit(Exit target) {
		for (Exit exit = exits; exit != target; exit = exit.outer)
			if (exit.runsOnExit())
				return true;
		return false;
	}

	/**
	 * Runs the code of the statements that a jump to target leaves, innermost first, outside the
	 * ranges that their handlers cover.
	 */
	private void leave(Exit target) {
		// Each record that has code closes its range, so the inlined copy is not covered by its
		// own handler. exits is moved out past the record while its code runs, so a jump inside a
		// finally sees only outer records. For a return inside try-finally inside synchronized,
		// the finally copy comes first, then the unlock. The chain is restored afterwards.
		Exit saved = exits;
		for (Exit exit = saved; exit != target; exit = exit.outer) {
			if (!exit.runsOnExit())
				continue;
			closeRange(exit);
			exits = exit.outer;
			if (exit.lockSlot >= 0)
				unlock(exit.lockSlot);
			else
				statement(exit.finallyBlock);
		}
		exits = saved;
	}

	private void resume(Exit target) {
		// Reopens the ranges that leave() closed, starting at the code after the jump.
		for (Exit exit = exits; exit != target; exit = exit.outer)
			if (exit.runsOnExit())
				exit.rangeStart = code.currentOffset();
	}

	private void runFinally(Exit exit) {
		// A try without finally passes null, and nothing is emitted.
		if (exit == null)
			return;
		Exit saved = exits;
		exits = exit.outer;
		statement(exit.finallyBlock);
		exits = saved;
	}

	private void closeRange(Exit exit) {
		int end = code.currentOffset();
		// Only non-empty ranges are kept. rangeStart is then -1, so closing again records nothing.
		if (exit.rangeStart >= 0 && exit.rangeStart < end) {
			if (exit.rangeCount + 2 > exit.ranges.length)
				System.arraycopy(exit.ranges, 0, exit.ranges = new int[exit.rangeCount * 2], 0, exit.rangeCount);
			exit.ranges[exit.rangeCount++] = exit.rangeStart;
			exit.ranges[exit.rangeCount++] = end;
		}
		exit.rangeStart = -1;
	}

	/**
	 * Starts the code of an exception handler, which finds the exception on the stack.
	 */
	private int startHandler() {
		// A handler is reached only through the exception table, so it is reachable whatever came
		// before. It starts with the exception alone on the stack.
		alive = true;
		stackDepth = 0;
		adjust(1);
		return code.currentOffset();
	}

	private void addHandler(int start, int end, int handler, int catchType) {
		// Empty ranges, such as an empty try block, add no entry.
		if (start >= end)
			return;
		if (handlerCount * 4 + 4 > handlers.length)
			System.arraycopy(handlers, 0, handlers = new int[handlers.length * 2], 0, handlerCount * 4);
		int i = handlerCount++ * 4;
		handlers[i] = start;
		handlers[i + 1] = end;
		handlers[i + 2] = handler;
		handlers[i + 3] = catchType;
	}

	// Expressions

	@Override
	public void printIntLiteral(IntConstant node) {
		constant(node);
	}

	@Override
	public void printLongLiteral(LongConstant node) {
		constant(node);
	}

	@Override
	public void printFloatLiteral(FloatConstant node) {
		constant(node);
	}

	@Override
	public void printDoubleLiteral(DoubleConstant node) {
		constant(node);
	}

	@Override
	public void printCharLiteral(CharConstant node) {
		constant(node);
	}

	@Override
	public void printShortLiteral(ShortConstant node) {
		constant(node);
	}

	@Override
	public void printByteLiteral(ByteConstant node) {
		constant(node);
	}

	@Override
	public void printTrue(TrueConstant node) {
		constant(node);
	}

	@Override
	public void printFalse(FalseConstant node) {
		constant(node);
	}

	@Override
	public void printNull(NullLiteral node) {
		constant(node);
	}

	@Override
	public void printStringLiteral(IdentifierNode node) {
		constant(node);
	}

	@Override
	public void visitReturn(CastWrapper node) {
		constant(node);
	}

	@Override
	public void printClassLiteral(ReturnNode node) {
		// A primitive class literal reads the static field TYPE of the matching class in
		// java.lang. For type id 4 this is Integer.TYPE.
		if (!node.target.isPrimitive()) {
			constant(node);
			return;
		}
		char[][] holder = { environment.knownNames.javaPackage, environment.knownNames.langPackage,
				environment.nameTable.intern(PRIMITIVE_CLASSES[node.target.typeId].toCharArray()) };
		getField(reference(type.lookupEnvironment.findFieldInClass(environment.options.findType(holder),
				environment.nameTable.intern("TYPE".toCharArray()))));
	}

	/*
	 * The classes whose field TYPE holds the class of a primitive type, by its type id.
	 */
	private static final String[] PRIMITIVE_CLASSES = { null, "Boolean", "Byte", "Short", "Integer", "Long",
			"Character", "Float", "Double", "Void" };

	private void constant(ConstantValue value) {
		// Kind 1 becomes an int 1 or 0. Kinds 5 and 8 take two stack slots, kind 10 takes no pool
		// entry, and kind 15 is a class literal pushed by its class index. Every other kind is a
		// one-slot pool constant.
		switch (value.kind()) {
		case 1:
			pushInt(value.booleanValue() ? 1 : 0);
			break;
		case 5:
		case 8:
			code.emitOp6(constantIndex(value));
			adjust(2);
			break;
		case 10:
			code.emitOp1();
			adjust(1);
			break;
		case 15:
			code.emitOp4(constantPool.getClassIndex(((ReturnNode) value.rawValue()).target));
			adjust(1);
			break;
		default:
			code.emitOp4(constantIndex(value));
			adjust(1);
		}
	}

	/**
	 * The index of the pool entry that holds the constant: a long, a float, a double, a string or
	 * an int, which a boolean is too.
	 */
	private int constantIndex(ConstantValue value) {
		switch (value.kind()) {
		case 1:
			// A boolean takes the int constant path with 1 or 0.
			return constantIndex(new IntConstant(-1, -1, value.booleanValue() ? 1 : 0));
		case 5:
			return constantPool.getLongIndex(value);
		case 7:
			return constantPool.getFloatIndex(value);
		case 8:
			return constantPool.getDoubleIndex(value);
		case 11:
			return constantPool.getStringIndex((IdentifierNode) value.rawValue());
		default:
			return constantPool.getMethodTypeIndex(value);
		}
	}

	private void pushInt(int value) {
		constant(new IntConstant(-1, -1, value));
	}

	/**
	 * Pushes one in the given type id: int, long, float or double.
	 */
	private void pushOne(int typeId) {
		switch (typeId) {
		case 5:
			constant(new LongConstant(-1, -1, 1));
			break;
		case 7:
			constant(new FloatConstant(-1, -1, 1));
			break;
		case 8:
			constant(new DoubleConstant(-1, -1, 1));
			break;
		default:
			pushInt(1);
		}
	}

	/**
	 * Pushes minus one in the given type id: int, long, float or double.
	 */
	private void pushMinusOne(int typeId) {
		switch (typeId) {
		case 5:
			constant(new LongConstant(-1, -1, -1));
			break;
		case 7:
			constant(new FloatConstant(-1, -1, -1));
			break;
		case 8:
			constant(new DoubleConstant(-1, -1, -1));
			break;
		default:
			pushInt(-1);
		}
	}

	@Override
	public void printLocal(ParameterRef node) {
		load(node.binding.type, node.binding.index);
	}

	@Override
	public void printQualifier(Qualifier node) {
		node.target.acceptExpression(this);
	}

	@Override
	public void printQualifiedExpression(QualifiedExpression node) {
		node.target.acceptExpression(this);
	}

	@Override
	public void printQualifiedThis(QualifiedThis node) {
		node.target.acceptExpression(this);
	}

	@Override
	public void printThisSuper(PrimitiveType node) {
		loadThis();
	}

	/**
	 * A type stands as a value only where the accessor of a private static method takes it in
	 * place of an instance, which the accessor does not read: null.
	 */
	@Override
	public void printVariable(SelfRef node) {
		code.emitOp1();
		adjust(1);
	}

	@Override
	public void printFieldAccess(NameReference node) {
		// The array length field has no pool entry. The receiver array is pushed and the writer's
		// length step replaces it.
		if (node.field == FieldBinding.ARRAY_LENGTH) {
			expression(node.receiver, true);
			code.emitOp115();
			return;
		}
		// In a constructor that copies parameters into fields, a read of such a field through
		// implicit this loads the parameter instead, giving the same value without reading the
		// field.
		if (method instanceof MethodRef && ((MethodRef) method).assignments != null && node.receiver.isImplicitThis())
			for (ThisAssignment assignment : ((MethodRef) method).assignments)
				if (assignment.field == node.field) {
					load(assignment.parameter.type, assignment.parameter.index);
					return;
				}
		receiver(node.receiver, node.field.isStatic());
		getField(node);
	}

	@Override
	public void printMessageSend(MethodInvocation node) {
		if (node.accessorSend != null) {
			printMessageSend(node.accessorSend);
			return;
		}
		// For super.m() the receiver type is the superclass, so a qualified copy names it.
		MethodBinding method = qualified(node.method, node.receiver.isSuper() ? type.wrapper : node.receiverType);
		receiver(node.receiver, method.isStatic());
		for (Expression argument : node.arguments)
			expression(argument, true);
		int kind;
		// The kind is chosen in this order: static, then super or private calls, then interface
		// methods, then virtual.
		if (method.isStatic())
			kind = STATIC;
		else if (node.receiver.isSuper() || method.flags.isPrivate())
			kind = SPECIAL;
		else if (!method.declaringType.isClass())
			kind = INTERFACE;
		else
			kind = VIRTUAL;
		// The position moves to the method name, so a call spread over lines is attributed to the
		// line of its name.
		mark(node.nameStart, node);
		invoke(kind, method);
	}

	/**
	 * The method as a class file can name it: through the type of the receiver (the superclass for
	 * super.m()) where the type that declares it is not public and of another package, as a public
	 * class that inherits it from such a type is.
	 */
	private MethodBinding qualified(MethodBinding method, TypeReference receiverType) {
		TypeNode owner = owner(method.declaringType, receiverType);
		if (owner == method.declaringType)
			return method;
		// Copies share parameters and returnType with the original and differ only in
		// declaringType.
		MethodBinding copy = qualifiedMethods.get(method);
		if (copy == null || copy.declaringType != owner) {
			copy = new MethodBinding(method.selector);
			copy.declaringType = owner;
			copy.flags = method.flags;
			copy.parameters = method.parameters;
			copy.returnType = method.returnType;
			qualifiedMethods.put(method, copy);
		}
		return copy;
	}

	/**
	 * The field as a class file can name it, by the same rule as a method.
	 */
	private NameReference qualified(NameReference reference) {
		FieldBinding field = reference.field;
		TypeNode owner = owner(field.declaringType, reference.receiverType);
		if (owner == field.declaringType)
			return reference;
		FieldBinding copy = qualifiedFields.get(field);
		if (copy == null || copy.declaringType != owner) {
			copy = new FieldBinding(field.index, field.name);
			copy.declaringType = owner;
			copy.type = field.type;
			qualifiedFields.put(field, copy);
		}
		return reference(copy);
	}

	private TypeNode owner(TypeNode declaring, TypeReference receiverType) {
		// The declaring type is kept when it is accessible, when the receiver type is missing, an
		// array, the declaring type itself or unrelated to it, or when the prefix names of the
		// declaring type and the current type are equal. Only then does the receiver type become
		// the owner.
		if (declaring.isAccessible() || receiverType == null || receiverType.dimensions > 0
				|| receiverType.binding == null || receiverType.binding == declaring
				|| !receiverType.binding.isSubclassOf(declaring) && !receiverType.binding.acceptVisitor(declaring)
				|| Arrays.deepEquals(declaring.getPrefixNamesList(), type.getPrefixNamesList()))
			return declaring;
		return receiverType.binding;
	}

	@Override
	public void printAllocation(AllocationExpression node) {
		// The new object is left twice on the stack. The constructor call takes one copy, and the
		// other is the value of the expression.
		newObject(node.type);
		code.emitOp26();
		adjust(1);
		MethodRef constructor = node.constructor;
		if (constructor.outerParameter != null)
			expression(node.enclosingInstance != null ? node.enclosingInstance : node.target, true);
		// An explicit enclosing instance is null-checked. An implicit one is not.
		if (constructor.outerParameter != null && node.enclosingInstance != null)
			nullCheck();
		for (Expression argument : node.arguments)
			expression(argument, true);
		// The arguments can already hold some captured values. passed counts them: with 3
		// arguments and 2 declared parameters, passed is 1, so captured parameters at index 1 and
		// up are read from the creator's fields.
		int passed = node.arguments.length - constructor.parameters.length;
		if (node.creator != null && constructor.assignments != null)
			for (ThisAssignment assignment : constructor.assignments)
				if (Arrays.asList(constructor.capturedParameters).indexOf(assignment.parameter) >= passed) {
					expression(node.creator, true);
					getField(reference(assignment.field));
				}
		invokeConstructor(constructor);
		// invokeConstructor() takes the arguments. This adjust removes the object copy the call
		// consumed, leaving one reference.
		adjust(-1);
	}

	@Override
	public void printThisOrSuperCall(ThisOrSuperCall node) {
		loadThis();
		MethodRef constructor = node.constructor;
		if (constructor.outerParameter != null) {
			if (node.qualifier != null) {
				expression(node.qualifier, true);
				nullCheck();
			} else {
				// Without a qualifier, the outer instance is the current constructor's own outer
				// parameter, passed on.
				ParameterInfo outer = ((MethodRef) method).outerParameter;
				load(outer.type, outer.index);
			}
		}
		for (Expression argument : node.arguments)
			expression(argument, true);
		// Captured values are forwarded from the current constructor's captured parameters,
		// matched by name array by reference.
		for (ParameterInfo captured : constructor.capturedParameters)
			for (ParameterInfo parameter : ((MethodRef) method).capturedParameters)
				if (parameter.name == captured.name)
					load(parameter.type, parameter.index);
		invokeConstructor(constructor);
		adjust(-1);
	}

	@Override
	public void printAssignment(Assignment node) {
		// The flag is read before any child runs, since the children's expression() calls reset
		// it.
		boolean valueRequired = !takeDiscard();
		Expression left = variable(node.left);
		int address = prepareStore(left);
		expression(node.right, true);
		if (valueRequired)
			dupValue(size(variableType(left)), address);
		storeVariable(left);
	}

	@Override
	public void printAssignOp(PrefixExpr node) {
		boolean valueRequired = !takeDiscard();
		Expression left = variable(node.left);
		TypeReference type = variableType(left);
		// The upper byte of the operator is the type id the computation runs in, and the low byte
		// selects the operator through COMPOUND_OPERATORS.
		int rank = node.operator >>> 8;
		int address = prepareStore(left);
		dupAddress(address);
		loadVariable(left);
		// Rank 11 is string concatenation. The old value and the right side are appended to a new
		// buffer, and its text is stored back.
		if (rank == 11) {
			newBuffer();
			code.emitOp34();
			append(type);
			expression(node.right, true);
			append(typeOf(node.right));
			bufferToString();
		} else {
			// The value is widened to the computation type and narrowed back. For a byte b += 1,
			// the rank is 4, the sum is an int, and convert(4, 2) narrows it back.
			convert(type.typeId, rank);
			expression(node.right, true);
			arithmetic(COMPOUND_OPERATORS[node.operator & 0xff], rank);
			convert(rank, type.typeId);
		}
		if (valueRequired)
			dupValue(size(type), address);
		storeVariable(left);
	}

	/*
	 * The operator that each compound assignment applies, by its id.
	 */
	private static final int[] COMPOUND_OPERATORS = new int[37];
	static {
		COMPOUND_OPERATORS[25] = 20;
		COMPOUND_OPERATORS[26] = 21;
		COMPOUND_OPERATORS[27] = 22;
		COMPOUND_OPERATORS[28] = 1;
		COMPOUND_OPERATORS[29] = 2;
		COMPOUND_OPERATORS[30] = 5;
		COMPOUND_OPERATORS[31] = 10;
		COMPOUND_OPERATORS[32] = 11;
		COMPOUND_OPERATORS[33] = 12;
		COMPOUND_OPERATORS[35] = 6;
		COMPOUND_OPERATORS[36] = 7;
	}

	@Override
	public void printPrefixOrPostfix(PostfixExpr node) {
		if (node instanceof UnaryExpression) {
			unary((UnaryExpression) node);
			return;
		}
		boolean valueRequired = !takeDiscard();
		Expression operand = variable(node.operand);
		TypeReference type = variableType(operand);
		int delta = node.operator == 3 ? 1 : -1;
		// An int local is changed in place by one slot step. The old value is loaded before it for
		// postfix, and the new value after it for prefix.
		if (operand instanceof ParameterRef && type.typeId == 4 && type.dimensions == 0) {
			int slot = ((ParameterRef) operand).binding.index;
			if (valueRequired && !node.isPrefix)
				load(type, slot);
			code.emitOp13(slot, delta);
			if (valueRequired && node.isPrefix)
				load(type, slot);
			return;
		}
		int rank = rank(type.typeId);
		int address = prepareStore(operand);
		dupAddress(address);
		loadVariable(operand);
		// Postfix copies the old value under the address before the change, and prefix copies the
		// new value after it. Either way the store leaves the copy on the stack.
		if (valueRequired && !node.isPrefix)
			dupValue(size(type), address);
		pushOne(rank);
		arithmetic(node.operator == 3 ? 1 : 2, rank);
		convert(rank, type.typeId);
		if (valueRequired && node.isPrefix)
			dupValue(size(type), address);
		storeVariable(operand);
	}

	private void unary(UnaryExpression node) {
		// Each case pushes a constant and reuses arithmetic(), so no instruction of its own is
		// needed for these operators.
		int rank = node.operator >>> 8;
		expression(node.operand, true);
		switch (node.operator & 0xff) {
		case 2:
			pushMinusOne(rank);
			arithmetic(5, rank);
			break;
		case 37:
			pushInt(1);
			arithmetic(21, 4);
			break;
		case 38:
			pushMinusOne(rank);
			arithmetic(21, rank);
			break;
		}
	}

	@Override
	public void printBinaryOp(BinaryExpression node) {
		int id = node.operator & 0xff;
		// Comparisons and ids 23 and 24 give 1 or 0 through branches in booleanValue(), since they
		// have no arithmetic instruction.
		if (id >= 13 && id <= 19 || id == 23 || id == 24) {
			booleanValue(node);
			return;
		}
		expression(node.left, true);
		expression(node.right, true);
		arithmetic(id, node.operator >>> 8);
	}

	@Override
	public void printStringConcat(TypeTable node) {
		newBuffer();
		// lastIndex is inclusive, so entries 0 to lastIndex are appended.
		for (int i = 0; i <= node.lastIndex; i++) {
			Expression entry = node.entries[i];
			expression(entry, true);
			append(typeOf(entry));
		}
		bufferToString();
	}

	private void newBuffer() {
		TypeReference buffer = environment.getStringBufferType();
		newObject(buffer.binding.thisRef);
		code.emitOp26();
		adjust(1);
		// The constructor consumes one copy of the new buffer, and adjust drops it, so one buffer
		// reference stays.
		invokeConstructor(bufferConstructor(buffer.binding));
		adjust(-1);
	}

	/**
	 * Appends the value of the given type on top of the stack to the buffer under it.
	 */
	private void append(TypeReference type) {
		TypeReference buffer = environment.getStringBufferType();
		char[] append = environment.nameTable.intern("append".toCharArray());
		// The descriptor is built from the value's type, for example "(I)" and the buffer
		// descriptor for an int. bufferMethod() then finds the overload by its interned
		// descriptor.
		invoke(VIRTUAL, bufferMethod(buffer.binding, append, "(" + appendedDescriptor(type) + ")"
				+ new String(environment.descriptor(buffer))));
	}

	/**
	 * Throws a NullPointerException where the reference on top of the stack is null, and keeps it.
	 */
	private void nullCheck() {
		code.emitOp26();
		adjust(1);
		// getClass() is called on a copy and its result dropped. A null reference makes the call
		// throw, and the original stays on the stack.
		invoke(VIRTUAL, bufferMethod(environment.getBaseType().binding,
				environment.nameTable.intern("getClass".toCharArray()), "()Ljava/lang/Class;"));
		code.emitOp24();
		adjust(-1);
	}

	private void bufferToString() {
		invoke(VIRTUAL, bufferMethod(environment.getStringBufferType().binding,
				environment.nameTable.intern("toString".toCharArray()), "()Ljava/lang/String;"));
	}

	/**
	 * The parameter type of the append method that adds a value of the given type.
	 */
	private static String appendedDescriptor(TypeReference type) {
		// Any array is appended as an Object. Type ids 2, 3 and 4 share the int overload.
		if (type.dimensions > 0)
			return "Ljava/lang/Object;";
		switch (type.typeId) {
		case 1:
			return "Z";
		case 2:
		case 3:
		case 4:
			return "I";
		case 5:
			return "J";
		case 6:
			return "C";
		case 7:
			return "F";
		case 8:
			return "D";
		case 11:
			return "Ljava/lang/String;";
		default:
			return "Ljava/lang/Object;";
		}
	}

	private MethodBinding bufferMethod(TypeNode buffer, char[] selector, String descriptor) {
		char[] wanted = environment.nameTable.intern(descriptor.toCharArray());
		for (MethodBinding candidate : buffer.findMethodsByName(selector))
			if (candidate.descriptor == wanted) {
				// The signature is resolved before returning, so invoke() can read the return and
				// parameter types.
				candidate.resolveSignature();
				return candidate;
			}
		throw new CompileFailure("the string buffer has no method " + new String(selector) + descriptor);
	}

	private MethodRef bufferConstructor(TypeNode buffer) {
		for (MethodRef candidate : ((ScopeNode) buffer).methods2)
			if (candidate.descriptor == voidDescriptor) {
				candidate.resolveSignature();
				return candidate;
			}
		throw new CompileFailure("the string buffer has no constructor ()V");
	}

	@Override
	public void printTernary(ConditionalNode node) {
		Label otherwise = new Label();
		Label after = new Label();
		// Each part takes its own position, so a conditional spread over lines is attributed line
		// by line.
		mark(position(node.condition), node);
		jumpIf(node.condition, false, otherwise);
		mark(node.thenBranch.start, node);
		expression(node.thenBranch, true);
		jump(GOTO, after);
		place(otherwise);
		mark(node.elseBranch.start, node);
		expression(node.elseBranch, true);
		place(after);
	}

	@Override
	public void printCast(CastExpression node) {
		TypeReference from = node.expressionType != null ? node.expressionType : typeOf(node.expression);
		expression(node.expression, true);
		TypeReference to = node.type;
		if (to.isPrimitive()) {
			convert(from, to);
		} else if (from.typeId != 10 && !(to.typeId == 12 && to.dimensions == 0) && !to.isSameType(from)) {
			int index = constantPool.getClassIndex(to);
			// The class index is passed as a high byte and a low byte.
			code.emitOp110(index >> 8, index);
		}
	}

	@Override
	public void printCharEscapedLiteral(ParenExpr node) {
		expression(node.left, true);
		int index = constantPool.getClassIndex(node.right);
		code.emitOp111(index >> 8, index);
	}

	@Override
	public void printArrayAccess(ArrayReference node) {
		expression(node.receiver, true);
		expression(node.position, true);
		arrayLoad(node.elementType);
	}

	@Override
	public void printArrayRef(ArrayAllocation node) {
		if (node.initializer != null) {
			expression(node.initializer, true);
			return;
		}
		int count = 0;
		// Only the leading non-null dimension expressions count. new int[2][] has count 1 and
		// gives a single array of int[] elements, leaving the inner arrays null.
		while (count < node.arguments.length && node.arguments[count] != null)
			count++;
		if (count == 1) {
			expression(node.arguments[0], true);
			newArray(node.type.elementType());
			return;
		}
		// The sizes of several dimensions are kept in slots, so each nested level can read its own
		// size on every pass. new int[2][3] stores 2 and 3, then fills an array of 2 with arrays
		// of 3.
		int slots = nextSlot;
		int[] sizes = new int[count];
		for (int i = 0; i < count; i++) {
			expression(node.arguments[i], true);
			sizes[i] = allocate(1);
			store(environment.baseTypes[4], sizes[i]);
		}
		allocateArrays(node.type, sizes, 0);
		nextSlot = slots;
	}

	/**
	 * Makes the array of the given level, and fills it with the arrays of the next level, as
	 * many as sizes gives.
	 */
	private void allocateArrays(TypeReference type, int[] sizes, int level) {
		TypeReference intType = environment.baseTypes[4];
		TypeReference element = type.elementType();
		load(intType, sizes[level]);
		newArray(element);
		// The last level only makes the array. Every level above it loops over its index slot and
		// stores a new array of the next level at each index.
		if (level + 1 == sizes.length)
			return;
		int index = allocate(1);
		pushInt(0);
		store(intType, index);
		Label top = new Label();
		Label test = new Label();
		jump(GOTO, test);
		place(top);
		alive = true;
		// The array is left twice on the stack: one copy is the target of the store, with the
		// index and the inner array above it.
		code.emitOp26();
		adjust(1);
		load(intType, index);
		allocateArrays(element, sizes, level + 1);
		arrayStore(element);
		code.emitOp13(index, 1);
		place(test);
		load(intType, index);
		load(intType, sizes[level]);
		jump(IF_ICMPLT, top);
	}

	@Override
	public void printArrayLiteral(ArrayInitializer node) {
		TypeReference element = node.resolvedType.elementType();
		pushInt(node.elements.length);
		newArray(element);
		for (int i = 0; i < node.elements.length; i++) {
			// Each element needs the array, its index and its value for the store, while a copy of
			// the array stays below for the next element and as the result.
			code.emitOp26();
			adjust(1);
			pushInt(i);
			expression(node.elements[i], true);
			arrayStore(element);
		}
	}

	// Conditions

	/**
	 * Jumps to target where the condition has the given value, and goes on where it does not.
	 */
	private void jumpIf(Expression condition, boolean value, Label target) {
		if (condition instanceof WrappedExpression) {
			jumpIf(((WrappedExpression) condition).expression, value, target);
			return;
		}
		// A constant condition emits an unconditional jump, or nothing at all.
		if (condition instanceof ConstantValue) {
			if (((ConstantValue) condition).booleanValue() == value)
				jump(GOTO, target);
			return;
		}
		// Id 37 is treated as a negation: the operand is tested for the opposite value.
		if (condition instanceof UnaryExpression && (((UnaryExpression) condition).operator & 0xff) == 37) {
			jumpIf(((UnaryExpression) condition).operand, !value, target);
			return;
		}
		if (condition instanceof BinaryExpression) {
			BinaryExpression binary = (BinaryExpression) condition;
			int id = binary.operator & 0xff;
			// Id 23 requires both operands to hold, and id 24 either one. With id 23 and value
			// true, a false left side skips past the test, and the right side alone decides. With
			// id 23 and value false, either side being false jumps.
			if (id == 23 || id == 24) {
				if ((id == 23) == value) {
					Label skip = new Label();
					jumpIf(binary.left, !value, skip);
					jumpIf(binary.right, value, target);
					place(skip);
				} else {
					jumpIf(binary.left, value, target);
					jumpIf(binary.right, value, target);
				}
				return;
			}
			if (id >= 13 && id <= 19) {
				compare(binary, value, target);
				return;
			}
		}
		// The branches of a conditional jump to the target themselves, so no 1 or 0 is pushed.
		if (condition instanceof ConditionalNode) {
			ConditionalNode node = (ConditionalNode) condition;
			Label otherwise = new Label();
			Label after = new Label();
			jumpIf(node.condition, false, otherwise);
			jumpIf(node.thenBranch, value, target);
			jump(GOTO, after);
			place(otherwise);
			jumpIf(node.elseBranch, value, target);
			place(after);
			return;
		}
		// Any other condition is computed as 1 or 0. It jumps when nonzero for value true, and
		// when zero for value false.
		expression(condition, true);
		testResult(value ? NE : EQ, target);
	}

	private void compare(BinaryExpression node, boolean value, Label target) {
		int id = node.operator & 0xff;
		int rank = node.operator >>> 8;
		// Ids 13 to 16 map to LT, GT, LE and GE, id 18 to EQ, and any other id to NE. negated uses
		// the pairing of the test constants.
		int test = id == 13 ? LT : id == 14 ? GT : id == 15 ? LE : id == 16 ? GE : id == 18 ? EQ : NE;
		int negated = test ^ 1;
		expression(node.left, true);
		expression(node.right, true);
		switch (rank) {
		case 5:
			code.emitOp97();
			// Two long operands take four slots and leave one comparison result, so the depth
			// drops by 3. Two doubles do the same, and two floats drop by 1.
			adjust(-3);
			testResult(value ? test : negated, target);
			break;
		case 7:
			if (test == LT || test == LE)
				code.emitOp99();
			else
				code.emitOp98();
			adjust(-1);
			testResult(value ? test : negated, target);
			break;
		case 8:
			if (test == LT || test == LE)
				code.emitOp102();
			else
				code.emitOp101();
			adjust(-3);
			testResult(value ? test : negated, target);
			break;
		case 12:
			// References can only be compared for identity, so only EQ and its negation apply.
			if ((value ? test : negated) == EQ)
				jump(IF_ACMPEQ, target);
			else
				jumpUnless(IF_ACMPEQ, target);
			break;
		default:
			compareInts(value ? test : negated, target);
		}
	}

	/**
	 * Jumps where the two ints on the stack compare as test says.
	 */
	private void compareInts(int test, Label target) {
		// GT and LE reuse the less-than branch, with emitOp34 run first. LE is handled as the
		// negation of GT.
		switch (test) {
		case EQ:
			jump(IF_ICMPEQ, target);
			break;
		case NE:
			jumpUnless(IF_ICMPEQ, target);
			break;
		case LT:
			jump(IF_ICMPLT, target);
			break;
		case GE:
			jumpUnless(IF_ICMPLT, target);
			break;
		case GT:
			code.emitOp34();
			jump(IF_ICMPLT, target);
			break;
		default:
			code.emitOp34();
			jumpUnless(IF_ICMPLT, target);
		}
	}

	/**
	 * Jumps where the result of a comparison on the stack (-1, 0 or 1) compares with zero as test
	 * says; a boolean is tested with EQ (false) and NE (true).
	 */
	private void testResult(int test, Label target) {
		// Against the comparison result, LT means equal to -1, GE not -1, GT equal to 1, and LE
		// not 1. For a long compare giving 1 with test GT, the branch is taken.
		switch (test) {
		case EQ:
			jump(IFEQ, target);
			break;
		case NE:
			jumpUnless(IFEQ, target);
			break;
		case LT:
			pushInt(-1);
			jump(IF_ICMPEQ, target);
			break;
		case GE:
			pushInt(-1);
			jumpUnless(IF_ICMPEQ, target);
			break;
		case GT:
			pushInt(1);
			jump(IF_ICMPEQ, target);
			break;
		default:
			pushInt(1);
			jumpUnless(IF_ICMPEQ, target);
		}
	}

	/**
	 * Pushes the value of a condition: 1 where it holds, 0 where it does not.
	 */
	private void booleanValue(Expression condition) {
		Label otherwise = new Label();
		Label after = new Label();
		jumpIf(condition, false, otherwise);
		pushInt(1);
		jump(GOTO, after);
		place(otherwise);
		pushInt(0);
		place(after);
	}

	// Branches

	private void jump(int kind, Label target) {
		// A branch from unreachable code is not emitted at all, so it neither records a depth nor
		// waits to be patched.
		if (!alive)
			return;
		int at = code.currentOffset();
		// A backward branch gets its offset now, relative to the branch instruction's own start. A
		// forward one writes 0 and is patched by place().
		int offset = target.position < 0 ? 0 : target.position - at;
		if (offset < Short.MIN_VALUE)
			throw tooLarge();
		switch (kind) {
		case GOTO:
			code.emitOp79(offset >> 8, offset);
			break;
		case IFEQ:
			code.emitOp55(offset >> 8, offset);
			adjust(-1);
			break;
		case IF_ICMPEQ:
			code.emitOp56(offset >> 8, offset);
			adjust(-2);
			break;
		case IF_ICMPLT:
			code.emitOp57(offset >> 8, offset);
			adjust(-2);
			break;
		default:
			code.emitOp78(offset >> 8, offset);
			adjust(-2);
		}
		if (target.position < 0) {
			if (target.branchCount == target.branches.length)
				System.arraycopy(target.branches, 0, target.branches = new int[target.branchCount * 2], 0,
						target.branchCount);
			target.branches[target.branchCount++] = at;
		}
		// The label records the depth after the branch has popped its operands. place() resumes at
		// that depth.
		target.depth = stackDepth;
		if (kind == GOTO)
			alive = false;
	}

	/**
	 * Jumps to target where the branch of the given kind would not.
	 */
	private void jumpUnless(int kind, Label target) {
		// This emits a branch over an unconditional jump. For NE: branch if equal to skip, goto
		// target, skip.
		Label skip = new Label();
		jump(kind, skip);
		jump(GOTO, target);
		place(skip);
	}

	private void place(Label label) {
		int position = code.currentOffset();
		if (position > MAX_CODE)
			throw tooLarge();
		label.position = position;
		for (int i = 0; i < label.branchCount; i++) {
			int at = label.branches[i];
			// The offset bytes sit right after the opcode. A branch at 10 to a label at 25 gets 15
			// written into entries 11 and 12.
			int offset = position - at;
			if (offset > Short.MAX_VALUE)
				throw tooLarge();
			instructions[at + 1] = offset >> 8 & 0xFF;
			instructions[at + 2] = offset & 0xFF;
		}
		// A label that no reachable branch came to leaves the depth and reachability as the code
		// before it set them.
		if (label.depth >= 0) {
			stackDepth = label.depth;
			alive = true;
		}
	}

	// Variables

	private Expression variable(Expression expression) {
		// Qualifier and wrapper layers are stripped until the variable itself is reached.
		while (true) {
			if (expression instanceof Qualifier)
				expression = ((Qualifier) expression).target;
			else if (expression instanceof WrappedExpression)
				expression = ((WrappedExpression) expression).expression;
			else
				return expression;
		}
	}

	private static TypeReference variableType(Expression variable) {
		if (variable instanceof ParameterRef)
			return ((ParameterRef) variable).binding.type;
		if (variable instanceof NameReference)
			return ((NameReference) variable).field.type;
		// Anything that is neither a local nor a field is taken to be an array element.
		return ((ArrayReference) variable).elementType;
	}

	/**
	 * Pushes what a store into the variable takes besides the value, and gives how many slots
	 * that is.
	 */
	private int prepareStore(Expression variable) {
		if (variable instanceof NameReference) {
			NameReference reference = (NameReference) variable;
			receiver(reference.receiver, reference.field.isStatic());
			// The return value is the address size: 0 for a local or static field, 1 for an
			// instance field's receiver, and 2 for an array and its index.
			return reference.field.isStatic() ? 0 : 1;
		}
		if (variable instanceof ArrayReference) {
			expression(((ArrayReference) variable).receiver, true);
			expression(((ArrayReference) variable).position, true);
			return 2;
		}
		return 0;
	}

	private void loadVariable(Expression variable) {
		if (variable instanceof NameReference)
			getField((NameReference) variable);
		else if (variable instanceof ArrayReference)
			arrayLoad(((ArrayReference) variable).elementType);
		else
			load(((ParameterRef) variable).binding.type, ((ParameterRef) variable).binding.index);
	}

	private void storeVariable(Expression variable) {
		if (variable instanceof NameReference)
			putField((NameReference) variable);
		else if (variable instanceof ArrayReference)
			arrayStore(((ArrayReference) variable).elementType);
		else
			store(((ParameterRef) variable).binding.type, ((ParameterRef) variable).binding.index);
	}

	/**
	 * Evaluates the receiver of a member: an instance member needs its value, and a static one
	 * only what evaluating it does.
	 */
	private void receiver(Expression receiver, boolean isStatic) {
		// For a static member the receiver is evaluated only for its effects, and not at all when
		// it is absent, a type or this.
		if (!isStatic)
			expression(receiver, true);
		else if (receiver != null && !(receiver instanceof SelfRef) && !receiver.isThis())
			expression(receiver, false);
	}

	private NameReference reference(FieldBinding field) {
		// The new reference has no receiver type, so owner() keeps the field's declaring type.
		NameReference reference = new NameReference(field.start, field.end, field.name);
		reference.field = field;
		return reference;
	}

	private void getField(NameReference reference) {
		int index = constantPool.getFieldIndex(qualified(reference));
		int size = size(reference.field.type);
		if (reference.field.isStatic()) {
			code.emitOp94(index);
			adjust(size);
		} else {
			code.emitOp96(index);
			// An instance read replaces the receiver with the value, so a long field goes from 1
			// slot to 2.
			adjust(size - 1);
		}
	}

	private void putField(NameReference reference) {
		int index = constantPool.getFieldIndex(qualified(reference));
		int size = size(reference.field.type);
		if (reference.field.isStatic()) {
			code.emitOp95(index);
			adjust(-size);
		} else {
			code.emitOp100(index);
			adjust(-size - 1);
		}
	}

	private void loadThis() {
		// Slot 0 holds this, since begin() reserves it in instance bodies.
		code.emitOp31(0);
		adjust(1);
	}

	private void load(TypeReference type, int slot) {
		// The instruction is chosen by kind(): 4 for int and smaller, 5, 7 and 8 for the wide and
		// floating types, and a reference load otherwise.
		switch (kind(type)) {
		case 4:
			code.emitOp9(slot);
			break;
		case 5:
			code.emitOp14(slot);
			break;
		case 7:
			code.emitOp17(slot);
			break;
		case 8:
			code.emitOp28(slot);
			break;
		default:
			code.emitOp31(slot);
		}
		adjust(size(type));
	}

	private void store(TypeReference type, int slot) {
		switch (kind(type)) {
		case 4:
			code.emitOp50(slot);
			break;
		case 5:
			code.emitOp53(slot);
			break;
		case 7:
			code.emitOp74(slot);
			break;
		case 8:
			code.emitOp76(slot);
			break;
		default:
			code.emitOp82(slot);
		}
		adjust(-size(type));
	}

	private void returnValue(TypeReference type) {
		// A null type means a void return. The depth is cleared and the code after it is
		// unreachable.
		switch (type == null ? 9 : kind(type)) {
		case 4:
			code.emitOp103();
			break;
		case 5:
			code.emitOp104();
			break;
		case 7:
			code.emitOp108();
			break;
		case 8:
			code.emitOp109();
			break;
		case 9:
			code.emitOp114();
			break;
		default:
			code.emitOp113();
		}
		stackDepth = 0;
		alive = false;
	}

	private void dupAddress(int address) {
		if (address == 1) {
			code.emitOp26();
			adjust(1);
		} else if (address == 2) {
			code.emitOp30();
			adjust(2);
		}
	}

	/**
	 * Copies the value on top of the stack below the address of the variable it is stored in.
	 */
	private void dupValue(int size, int address) {
		// The copy has to land below the address slots. For a long stored into an instance field,
		// size 2 and address 1 select emitOp32.
		if (size == 1) {
			if (address == 0)
				code.emitOp26();
			else if (address == 1)
				code.emitOp27();
			else
				code.emitOp29();
		} else {
			if (address == 0)
				code.emitOp30();
			else if (address == 1)
				code.emitOp32();
			else
				code.emitOp33();
		}
		adjust(size);
	}

	// Arrays

	private void newArray(TypeReference element) {
		// Primitive elements use the operand from NEWARRAY_TYPES by type id. Any other element
		// type uses its class index as two bytes.
		if (element.isPrimitive()) {
			code.emitOp116(NEWARRAY_TYPES[element.typeId]);
		} else {
			int index = constantPool.getClassIndex(element);
			code.emitOp105(index >> 8, index);
		}
	}

	/*
	 * The operand of newarray by the type id of the element.
	 */
	private static final int[] NEWARRAY_TYPES = { 0, 4, 8, 9, 10, 11, 5, 6, 7 };

	private void arrayLoad(TypeReference element) {
		// Arrays of arrays load and store references. Type ids 1 and 2 share one instruction.
		switch (element.dimensions > 0 ? 0 : element.typeId) {
		case 1:
		case 2:
			code.emitOp10();
			break;
		case 3:
			code.emitOp12();
			break;
		case 4:
			code.emitOp2();
			break;
		case 5:
			code.emitOp3();
			break;
		case 6:
			code.emitOp11();
			break;
		case 7:
			code.emitOp5();
			break;
		case 8:
			code.emitOp7();
			break;
		default:
			code.emitOp8();
		}
		// The array and index are replaced by the element, so a double element raises the depth by
		// 0.
		adjust(size(element) - 2);
	}

	private void arrayStore(TypeReference element) {
		switch (element.dimensions > 0 ? 0 : element.typeId) {
		case 1:
		case 2:
			code.emitOp21();
			break;
		case 3:
			code.emitOp23();
			break;
		case 4:
			code.emitOp15();
			break;
		case 5:
			code.emitOp16();
			break;
		case 6:
			code.emitOp22();
			break;
		case 7:
			code.emitOp18();
			break;
		case 8:
			code.emitOp19();
			break;
		default:
			code.emitOp20();
		}
		adjust(-2 - size(element));
	}

	// Objects and calls

	private void newObject(TypeReference type) {
		int index = constantPool.getClassIndex(type);
		code.emitOp80(index >> 8, index);
		adjust(1);
	}

	private void invoke(int kind, MethodBinding method) {
		// A MethodInvocation is built only as a carrier for the pool lookup of the method.
		MethodInvocation reference = new MethodInvocation(-1, -1, null, method.selector, Expression.EMPTY_ARGS);
		reference.method = method;
		int index = constantPool.getMethodIndex(reference);
		int arguments = argumentSize(method) + (kind == STATIC ? 0 : 1);
		switch (kind) {
		case STATIC:
			code.emitOp112(index);
			break;
		case SPECIAL:
			code.emitOp107(index);
			break;
		case INTERFACE:
			code.emitOp77(index >> 8, index, arguments);
			break;
		default:
			code.emitOp106(index);
		}
		TypeReference result = method.returnType;
		// The arguments and any receiver are popped, and a result pushes its size unless it is
		// void (type id 9 without dimensions). A virtual call taking a long and an int and
		// returning an int changes the depth by -4 + 1.
		adjust(-arguments + (result == null || result.typeId == 9 && result.dimensions == 0 ? 0 : size(result)));
	}

	/**
	 * Calls the constructor on the new object and the arguments on the stack, leaving neither.
	 */
	private void invokeConstructor(MethodRef constructor) {
		// A NullLiteral serves as the carrier whose target names the constructor for the pool. The
		// object reference under the arguments is left for callers to account for.
		ConstantValue reference = new NullLiteral(-1, -1);
		reference.target = constructor;
		code.emitOp107(constantPool.getNameAndTypeIndex(reference));
		adjust(-argumentSize(constructor));
	}

	private static int argumentSize(MethodCandidate method) {
		// The count matches the slot layout generateMethod() gives: outer instance, declared
		// parameters, then captured ones.
		int size = method instanceof MethodRef && ((MethodRef) method).outerParameter != null ? 1 : 0;
		for (ParameterInfo parameter : method.parameters)
			size += size(parameter.type);
		if (method instanceof MethodRef)
			for (ParameterInfo parameter : ((MethodRef) method).capturedParameters)
				size += size(parameter.type);
		return size;
	}

	// Operators and conversions

	private void arithmetic(int id, int rank) {
		// Every rank other than long, float and double computes in int.
		int kind = rank == 5 || rank == 7 || rank == 8 ? rank : 4;
		switch (id) {
		case 1:
			op(kind, 35, 36, 37, 38);
			break;
		case 2:
			op(kind, 39, 40, 41, 42);
			break;
		case 5:
			op(kind, 43, 44, 45, 46);
			break;
		case 6:
			op(kind, 47, 48, 49, 51);
			break;
		case 7:
			op(kind, 52, 54, 58, 59);
			break;
		case 10:
			op(kind, 60, 61, 0, 0);
			break;
		case 11:
			op(kind, 62, 63, 0, 0);
			break;
		case 12:
			op(kind, 64, 65, 0, 0);
			break;
		case 20:
			op(kind, 66, 67, 0, 0);
			break;
		case 21:
			op(kind, 70, 71, 0, 0);
			break;
		default:
			op(kind, 68, 69, 0, 0);
		}
		// Shift ids 10 to 12 take an int count even for a long, so a long shift drops one slot.
		// Other long and double operations drop two, and int and float ones drop one.
		boolean shift = id >= 10 && id <= 12;
		adjust(shift || kind == 4 || kind == 7 ? -1 : -2);
	}

	/**
	 * Emits the instruction of an operator for int, long, float or double operands.
	 */
	private void op(int kind, int forInt, int forLong, int forFloat, int forDouble) {
		switch (kind == 5 ? forLong : kind == 7 ? forFloat : kind == 8 ? forDouble : forInt) {
		case 35: code.emitOp35(); break;
		case 36: code.emitOp36(); break;
		case 37: code.emitOp37(); break;
		case 38: code.emitOp38(); break;
		case 39: code.emitOp39(); break;
		case 40: code.emitOp40(); break;
		case 41: code.emitOp41(); break;
		case 42: code.emitOp42(); break;
		case 43: code.emitOp43(); break;
		case 44: code.emitOp44(); break;
		case 45: code.emitOp45(); break;
		case 46: code.emitOp46(); break;
		case 47: code.emitOp47(); break;
		case 48: code.emitOp48(); break;
		case 49: code.emitOp49(); break;
		case 51: code.emitOp51(); break;
		case 52: code.emitOp52(); break;
		case 54: code.emitOp54(); break;
		case 58: code.emitOp58(); break;
		case 59: code.emitOp59(); break;
		case 60: code.emitOp60(); break;
		case 61: code.emitOp61(); break;
		case 62: code.emitOp62(); break;
		case 63: code.emitOp63(); break;
		case 64: code.emitOp64(); break;
		case 65: code.emitOp65(); break;
		case 66: code.emitOp66(); break;
		case 67: code.emitOp67(); break;
		case 68: code.emitOp68(); break;
		case 69: code.emitOp69(); break;
		case 70: code.emitOp70(); break;
		default: code.emitOp71();
		}
	}

	private void convert(TypeReference from, TypeReference to) {
		if (from.dimensions == 0 && to.dimensions == 0)
			convert(from.typeId, to.typeId);
	}

	/**
	 * Converts a value of one primitive type id to another, as a cast does.
	 */
	private void convert(int from, int to) {
		// Booleans, references and equal types need nothing.
		if (from == to || from < 2 || from > 8 || to < 2 || to > 8)
			return;
		// The key joins both ranks. An int to long conversion is 45 and grows the stack by one
		// slot. Long to type 2 is 54, which narrows to int and drops one slot, and the final step
		// below then narrows to type 2.
		switch (rank(from) * 10 + rank(to)) {
		case 45: code.emitOp72(); adjust(1); break;
		case 47: code.emitOp73(); break;
		case 48: code.emitOp75(); adjust(1); break;
		case 54: code.emitOp81(); adjust(-1); break;
		case 57: code.emitOp83(); adjust(-1); break;
		case 58: code.emitOp84(); break;
		case 74: code.emitOp85(); break;
		case 75: code.emitOp86(); adjust(1); break;
		case 78: code.emitOp87(); adjust(1); break;
		case 84: code.emitOp88(); adjust(-1); break;
		case 85: code.emitOp89(); break;
		case 87: code.emitOp90(); adjust(-1); break;
		default:
		}
		// Type ids 2, 6 and 3 need a further narrowing step after reaching int. From type id 2 to
		// 3 no step is taken.
		if (to == 2)
			code.emitOp91();
		else if (to == 6)
			code.emitOp92();
		else if (to == 3 && from != 2)
			code.emitOp93();
	}

	/**
	 * The type id that a value of the given one is computed in: int for the types smaller than int.
	 */
	private static int rank(int typeId) {
		return typeId == 5 || typeId == 7 || typeId == 8 ? typeId : 4;
	}

	/**
	 * How the type is held in a local or on the stack: 4 for int and the smaller types, 5, 7 or 8
	 * for long, float and double, 12 for a reference.
	 */
	private static int kind(TypeReference type) {
		if (type.dimensions > 0 || type.typeId > 8 || type.typeId < 1)
			return 12;
		return rank(type.typeId);
	}

	private static int size(TypeReference type) {
		// Only non-array types 5 and 8 take two slots. Arrays are single references.
		return type.dimensions == 0 && (type.typeId == 5 || type.typeId == 8) ? 2 : 1;
	}

	/**
	 * The type of the value that the expression gives.
	 */
	private TypeReference typeOf(Expression expression) {
		if (expression instanceof WrappedExpression)
			return typeOf(((WrappedExpression) expression).expression);
		if (expression instanceof Qualifier)
			return typeOf(((Qualifier) expression).target);
		if (expression instanceof ConditionalNode)
			return ((ConditionalNode) expression).selected;
		if (expression instanceof ParameterRef || expression instanceof NameReference)
			return variableType(expression);
		// A constant without a resolved type takes the base type indexed by its kind, or the class
		// type for kinds past the table.
		if (expression instanceof ConstantValue && expression.resolvedType == null) {
			int kind = ((ConstantValue) expression).kind();
			return kind < environment.baseTypes.length ? environment.baseTypes[kind] : environment.getClassType();
		}
		return expression.resolvedType;
	}
}

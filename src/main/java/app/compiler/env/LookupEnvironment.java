package app.compiler.env;

import app.compiler.env.path.ClasspathEntry;
import app.compiler.env.path.ImportEntry;
import app.compiler.tree.ScopeNode;
import app.compiler.tree.TypeNode;
import app.compiler.tree.TypeReference;
import app.compiler.tree.scope.ClassScope;
import com.base.util.CharArrays;
import compiler.driver.CompilerContext;
import compiler.driver.SourceUnit;
import compiler.tree.CompilationUnit;
import typecheck.Environment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds the types that a unit names: among the types already known, else as class files of the
 * running Java or of the class path.
 */
public class LookupEnvironment {
	private static final String[] WELL_KNOWN = { "java/lang/String", "java/lang/Object", "java/lang/Cloneable",
			"java/io/Serializable", "java/lang/Class", "java/lang/Throwable", "java/lang/Exception" };
	/**
	 * WELL_KNOWN_IDS[i] is the id given to WELL_KNOWN[i]; the two arrays must stay in step.
	 */
	private static final int[] WELL_KNOWN_IDS = { 11, 12, 13, 14, 15, 16, 17 };

	public final CompilerContext context;
	public final ClasspathEntry[] entries;
	public final int loadMode;
	public final KnownTypes knownTypes = new KnownTypes();
	/**
	 * The internal names that markIfNew has seen.
	 */
	private final Set<String> marked = new HashSet<>();
	/**
	 * The sources that failed to parse; findType answers null for them and does not read them
	 * again.
	 */
	private final Set<String> unparsed = new HashSet<>();

	/**
	 * Java's own classes come first, then the class path, then the folder of the unnamed package.
	 * loadMode picks between a .java and a .class of one type in one folder: 0 the newer, 1 the
	 * source, 2 the class file.
	 */
	public LookupEnvironment(CompilerContext context, String[] classpath, int loadMode) {
		this.context = context;
		this.loadMode = loadMode;
		// findType goes through the entries in this order, and the first that has the type wins.
		entries = new ClasspathEntry[classpath.length + 2];
		entries[0] = new ClasspathEntry(ClasspathEntry.RUNTIME);
		for (int i = 0; i < classpath.length; i++)
			entries[i + 1] = new ClasspathEntry(classpath[i]);
		entries[classpath.length + 1] = new ClasspathEntry(context.config.workingDirectory);
	}

	private static String internalName(char[][] compoundName) {
		StringBuilder name = new StringBuilder();
		for (char[] part : compoundName) {
			if (name.length() > 0)
				name.append('/');
			name.append(part);
		}
		return name.toString();
	}

	/**
	 * The type of the given name, read from its class file the first time; null where there is
	 * none.
	 */
	public TypeNode findType(char[][] compoundName) {
		TypeNode type = knownTypes.lookup(compoundName);
		if (type != null)
			return type;
		String internalName = internalName(compoundName);
		if (unparsed.contains(internalName))
			return null;
		for (ClasspathEntry entry : entries) {
			String sourceName = internalName + ".java";
			long sourceTime = entry.lastModified(sourceName);
			// A time of 0 is taken to mean there is no such file in this entry.
			long classTime = entry.lastModified(internalName + ".class");
			// The source is taken where there is no class file, or where loadMode asks for it. In
			// mode 0 the times decide, and on equal times the class file wins. In mode 2 the
			// source is read only where the class file is missing.
			if (sourceTime != 0 && (classTime == 0 || loadMode == 1 || loadMode == 0 && sourceTime > classTime)) {
				String fileName = entry.path + "/" + sourceName;
				// Once a source is taken, the search stops, even where the parse finds nothing.
				return defineSource(fileName, context.readSource(fileName), compoundName);
			}
			byte[] bytes = entry.readClass(internalName);
			if (bytes != null)
				return define(internalName, new ClassScope(bytes, this));
		}
		return null;
	}

	/**
	 * Parses a source found on the class path and adds it as a unit to compile with the main one.
	 */
	private TypeNode defineSource(String fileName, byte[] contents, char[][] compoundName) {
		// Parsing another unit replaces the current unit, the imports and the reporter's source.
		// They are saved here and put back whether or not the parse worked.
		CompilationUnit current = context.compilationUnit;
		char[][][] currentImports = context.imports.names;
		String displayName = context.reporter.displayName;
		String currentFile = context.reporter.fileName;
		CompilationUnit unit = context.parse(contents, fileName);
		if (unit != null) {
			SourceUnit source = new SourceUnit(fileName, contents);
			source.unit = unit;
			unit.typeChecker = context.createEnvironment(new Environment(this, unit));
			unit.buildScopes();
			context.addUnit(source);
		} else
			unparsed.add(internalName(compoundName));
		context.compilationUnit = current;
		context.imports.names = currentImports;
		context.reporter.setSource(displayName, currentFile);
		// The type is looked up among the known types by name, not taken from the unit, so this is
		// null where it isn't there.
		return knownTypes.lookup(compoundName);
	}

	private TypeNode define(String internalName, ClassScope classFile) {
		ScopeNode type = new ScopeNode();
		type.classFile = classFile;
		// Only the well-known types get an id here.
		for (int i = 0; i < WELL_KNOWN.length; i++) {
			if (WELL_KNOWN[i].equals(internalName)) {
				type.id = WELL_KNOWN_IDS[i];
				type.thisRef.typeId = type.id;
			}
		}
		type.resolveMembers(true);
		// Index 0 means there is none, as for java/lang/Object, or for a type that isn't nested.
		if (classFile.superclassIndex != 0)
			classFile.superclass = findType(classFile.readNames(classFile.superclassIndex, 1));
		if (classFile.outerIndex != 0) {
			type.enclosingType = findType(classFile.readNames(classFile.outerIndex, 1));
		}
		if (type.interfaces != null)
			for (TypeReference superinterface : type.interfaces)
				superinterface.resolve(this);
		return type;
	}

	/**
	 * Marks the type as referenced; true when it was marked already.
	 */
	public boolean markIfNew(TypeReference type) {
		// A reference without a compound name always counts as marked. add gives false where the
		// name was there already.
		return type.compoundName == null || !marked.add(internalName(type.compoundName));
	}

	/**
	 * The known types whose simple name another known type has too: those that only their
	 * qualified name tells apart.
	 */
	public TypeNode[] findTypesSharingSimpleName() {
		TypeNode[] shared = new TypeNode[knownTypes.count];
		int count = 0;
		for (int i = 0; i < knownTypes.count; i++) {
			for (int j = 0; j < knownTypes.count; j++) {
				// Each pair of types is compared both ways. The break keeps each type in the
				// result at most once.
				if (j != i && Arrays.equals(knownTypes.entries[i].simpleName, knownTypes.entries[j].simpleName)) {
					shared[count++] = knownTypes.entries[i];
					break;
				}
			}
		}
		return Arrays.copyOf(shared, count);
	}

	public void addKnownType(TypeNode type) {
		knownTypes.add(type);
	}

	public void loadType(char[][] compoundName) {
		findType(compoundName);
	}

	/**
	 * Resolves each import: to the type it names, or to a package where no type has the name.
	 */
	public ImportEntry[] findImports(char[][][] names) {
		// One entry per name, in the same order.
		ImportEntry[] imports = new ImportEntry[names.length];
		for (int i = 0; i < names.length; i++)
			imports[i] = new ImportEntry(names[i], findQualified(names[i]));
		return imports;
	}

	/**
	 * The type that the qualified name names: a top-level type, or a member type of the type that
	 * the names before the last one name.
	 */
	private TypeNode findQualified(char[][] name) {
		TypeNode type = findType(name);
		// The whole name is tried as a top-level type first. If that fails, the last part is taken
		// as a member of what the rest names: a.b.Outer.Inner finds a/b/Outer, then Outer$Inner. A
		// one-part name that isn't found gives null.
		return type != null || name.length < 2 ? type
				: findMember(findQualified(Arrays.copyOf(name, name.length - 1)), name[name.length - 1]);
	}

	/**
	 * The member type of the outer type with the name, found by its binary name, as Outer$Nest, or
	 * inherited; null where there is none.
	 */
	public TypeNode findMember(TypeNode outer, char[] name) {
		if (outer == null)
			return null;
		// clone copies only the outer array, so outer's own name is not changed. {a, b, Outer} and
		// Inner give {a, b, Outer$Inner}.
		char[][] member = outer.compoundName.clone();
		member[member.length - 1] = CharArrays.join(new char[][] { member[member.length - 1], name }, '$');
		TypeNode type = findType(member);
		return type != null ? type : findInherited(outer, name);
	}

	/**
	 * The member type with the name that the type inherits from its superclass or a superinterface;
	 * null where there is none.
	 */
	public TypeNode findInherited(TypeNode type, char[] name) {
		TypeNode found = null;
		// The superclass is searched before the superinterfaces, and the first match wins.
		if (type.wrapper != null) {
			type.wrapper.resolve(this);
			found = findMember(type.wrapper.binding, name);
		}
		for (int i = 0; found == null && type.interfaces != null && i < type.interfaces.length; i++) {
			type.interfaces[i].resolve(this);
			found = findMember(type.interfaces[i].binding, name);
		}
		return found;
	}
}

/*
 * Holds the state of one compiler run and the services its phases share. run() gets the options
 * from createOptions, parses the arguments, sets the output root to the chosen directory and calls
 * performCompilation, turning a CompileFailure or a false result into exit status 1. parse() reads
 * config and reporter, which run() sets before performCompilation. The fixed type references are
 * made once in the constructor, bound to resolved types through the set methods, and the
 * descriptor methods build class-file names from them and intern the text in nameTable.
 */
package compiler.driver;

import app.compiler.ClassFileWriter;
import app.compiler.CommandLineOptions;
import config.Settings;
import app.compiler.ResultHandler;
import app.compiler.env.CharConverter;
import app.compiler.env.LookupEnvironment;
import app.compiler.env.NameTables;
import app.compiler.env.source.ast.ImportNode;
import app.compiler.tree.MethodCandidate;
import app.compiler.tree.MethodRef;
import app.compiler.tree.ParameterInfo;
import app.compiler.tree.TypeNode;
import app.compiler.tree.TypeReference;
import compiler.problem.ReadFailure;
import compiler.report.core.CompileFailure;
import compiler.report.core.ErrorReporter;
import compiler.tree.CompilationUnit;
import typecheck.Environment;
import typecheck.TypeChecker;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * What one run of the compiler shares: its options, reporter, name tables, the lookup of known
 * types and the units to compile. A subclass decides how the options are made and what a
 * compilation does.
 */
public abstract class CompilerContext {
	public CommandLineOptions config;
	public ErrorReporter reporter;
	public ProgressLog progress;
	public ClassWriter classWriter;
	public ResultHandler output;
	public LookupEnvironment options;
	public TypeChecker lookupEnvironment;
	public CompilationUnit compilationUnit;
	public ImportNode imports = new ImportNode();
	/**
	 * Grows by doubling in addUnit; slots after lastUnitIndex are empty, and -1 means no unit has
	 * been added.
	 */
	public SourceUnit[] units = new SourceUnit[4];
	public int lastUnitIndex = -1;
	public final CharConverter nameTable = new CharConverter();
	public final NameTables knownNames = new NameTables(nameTable);
	/*
	 * One reference per type id: 1 boolean, 2 byte, 3 short, 4 int, 5 long, 6 char, 7 float,
	 * 8 double, 9 void, 10 null, 11 String, 12 Object.
	 */
	public final TypeReference[] baseTypes = new TypeReference[13];
	/**
	 * stringType is the same object as baseTypes[11]; the other three are made by name and bound
	 * later through their set methods.
	 */
	private final TypeReference classType, stringBufferType, stringType, throwableType;

	public CompilerContext() {
		// Ids 1 to 10 are made from the id alone, while 11 and 12 are made from a known name and
		// then given their id.
		int id = 0;
		while (++id <= 10)
			baseTypes[id] = new TypeReference(id);
		baseTypes[11] = new TypeReference(knownNames.stringName);
		baseTypes[11].typeId = 11;
		baseTypes[12] = new TypeReference(knownNames.objectName);
		baseTypes[12].typeId = 12;
		classType = new TypeReference(knownNames.className);
		stringBufferType = new TypeReference(knownNames.stringBufferName);
		stringType = baseTypes[11];
		throwableType = new TypeReference(knownNames.throwableName);
		output = new ClassFileWriter(this);
		// The log is made with verbosity 0, so its begin and end lines do not print.
		progress = new ProgressLog(this, System.out, 0);
	}

	public abstract ClassWriter createClassWriter();

	public abstract CommandLineOptions createOptions();

	public abstract TypeChecker createEnvironment(Environment environment);

	public abstract boolean performCompilation();

	public void run(String[] args) {
		config = createOptions();
		reporter = new ErrorReporter();
		// An unknown option is printed with the usage, and the process ends with status 1 before
		// anything is compiled.
		if (!config.parse(args)) {
			System.out.println("unknown option " + config.unknownOption);
			config.printUsage(System.out);
			System.exit(1);
		}
		// The output directory goes into a field set through the class, not through this context's
		// own settings.
		Settings.outputRoot = config.outputDirectory;
		boolean done;
		try {
			// A CompileFailure thrown out of the compilation is reported and counts as a failed
			// run.
			done = performCompilation();
		} catch (CompileFailure failure) {
			reporter.report(failure);
			done = false;
		}
		if (!done)
			System.exit(1);
	}

	/**
	 * An IOException is wrapped in a ReadFailure that carries the file name.
	 */
	public byte[] readSource(String fileName) throws ReadFailure {
		try {
			return Files.readAllBytes(Paths.get(fileName));
		} catch (IOException e) {
			throw new ReadFailure(fileName, e);
		}
	}

	/**
	 * The tree of the source, or null when it has a problem, which is reported.
	 */
	public CompilationUnit parse(byte[] contents, String fileName) {
		// The reporter is pointed at this file and given the run's warning and verbosity settings
		// before the tree is built, because the builder reports through it.
		reporter.setSource(fileName, fileName);
		reporter.noWarning = config.noWarning;
		reporter.verbosity = config.verbosity;
		CompilationUnit unit = new TreeBuilder(this, fileName).build(contents);
		// Only a tree that was built becomes the current unit and supplies the import names; after
		// a failure the previous unit and imports stay.
		if (unit != null) {
			compilationUnit = unit;
			imports.names = unit.imports;
		}
		return unit;
	}

	public void addUnit(SourceUnit unit) {
		// With 4 slots holding indexes 0 to 3, a fifth add makes lastUnitIndex 4, equal to the
		// length, and the units are copied into 8 slots.
		if (++lastUnitIndex == units.length)
			System.arraycopy(units, 0, units = new SourceUnit[lastUnitIndex * 2], 0, lastUnitIndex);
		units[lastUnitIndex] = unit;
	}

	/**
	 * The name of the type in the class file: its compound name joined by slashes.
	 */
	public char[] internalName(TypeReference type) {
		StringBuilder name = new StringBuilder();
		appendInternalName(type, name);
		return intern(name);
	}

	/**
	 * The descriptor of the type in the class file, such as I, [J or Ljava/lang/String;.
	 */
	public char[] descriptor(TypeReference type) {
		StringBuilder descriptor = new StringBuilder();
		appendDescriptor(type, descriptor);
		return intern(descriptor);
	}

	/**
	 * The descriptor of the method in the class file: its parameter types, then its return type.
	 */
	public char[] descriptor(MethodCandidate method) {
		StringBuilder descriptor = new StringBuilder().append('(');
		// The order is the outer parameter, then the declared parameters, then the captured ones;
		// a method taking int and String[] and returning void gives (I[Ljava/lang/String;)V when
		// String's compound name is java, lang, String.
		if (method instanceof MethodRef && ((MethodRef) method).outerParameter != null)
			appendDescriptor(((MethodRef) method).outerParameter.type, descriptor);
		for (ParameterInfo parameter : method.parameters)
			appendDescriptor(parameter.type, descriptor);
		if (method instanceof MethodRef)
			for (ParameterInfo parameter : ((MethodRef) method).capturedParameters)
				appendDescriptor(parameter.type, descriptor);
		descriptor.append(')');
		// A null return type is written as V, the same letter that type id 9 gives.
		if (method.returnType == null)
			descriptor.append('V');
		else
			appendDescriptor(method.returnType, descriptor);
		return intern(descriptor);
	}

	private void appendInternalName(TypeReference type, StringBuilder name) {
		// A bound reference takes its binding's compound name, otherwise its own; the parts are
		// joined by slashes, as in java/util/List.
		char[][] compoundName = type.binding != null ? type.binding.compoundName : type.compoundName;
		for (int i = 0; i < compoundName.length; i++)
			name.append(i == 0 ? "" : "/").append(compoundName[i]);
	}

	private void appendDescriptor(TypeReference type, StringBuilder descriptor) {
		// One [ per dimension comes first, so int[][] gives [[I.
		for (int i = 0; i < type.dimensions; i++)
			descriptor.append('[');
		// Ids 1 to 9 map in order onto the letters Z B S I J C F D V, so id 4 gives I; every other
		// id, 0, 10 and above included, is written as L, the internal name and a semicolon.
		if (type.typeId >= 1 && type.typeId <= 9) {
			descriptor.append("ZBSIJCFDV".charAt(type.typeId - 1));
		} else {
			descriptor.append('L');
			appendInternalName(type, descriptor);
			descriptor.append(';');
		}
	}

	/**
	 * The builder's text is copied into a new array, and the result is whatever the name table's
	 * intern returns for it.
	 */
	private char[] intern(StringBuilder text) {
		char[] chars = new char[text.length()];
		text.getChars(0, chars.length, chars, 0);
		return nameTable.intern(chars);
	}

	public TypeReference getNullType() {
		return baseTypes[10];
	}

	public TypeReference getBaseType() {
		// Object's reference is resolved against options on every call, before it is returned.
		baseTypes[12].resolve(options);
		return baseTypes[12];
	}

	public TypeReference getClassType() {
		return classType;
	}

	public void setClassType(TypeNode type) {
		classType.setBinding(type);
	}

	public TypeReference getStringBufferType() {
		return stringBufferType;
	}

	public void setStringBufferType(TypeNode type) {
		stringBufferType.setBinding(type);
	}

	/**
	 * Binding stringType binds baseTypes[11] as well, since both are one object.
	 */
	public void setStringType(TypeNode type) {
		stringType.setBinding(type);
	}

	public TypeReference getThrowableType() {
		return throwableType;
	}

	public void setThrowableType(TypeNode type) {
		throwableType.setBinding(type);
	}
}

package compiler.driver;

import app.compiler.CommandLineOptions;
import config.Settings;
import app.compiler.ResultHandler;
import app.compiler.env.CharConverter;
import app.compiler.env.LookupEnvironment;
import app.compiler.env.NameTables;
import app.compiler.env.source.ast.ImportNode;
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
	public SourceUnit[] units = new SourceUnit[4];
	public int lastUnitIndex = -1;
	public final CharConverter nameTable = new CharConverter();
	public final NameTables knownNames = new NameTables(nameTable);
	/*
	 * One reference per type id: 1 boolean, 2 byte, 3 short, 4 int, 5 long, 6 char, 7 float,
	 * 8 double, 9 void, 10 null, 11 String, 12 Object.
	 */
	public final TypeReference[] cachedTypes = new TypeReference[13];
	private final TypeReference dirType, groupType, pathType, tokenType;

	public CompilerContext() {
		int id = 0;
		while (++id <= 10)
			cachedTypes[id] = new TypeReference(id);
		cachedTypes[11] = new TypeReference(knownNames.pathNames);
		cachedTypes[11].typeId = 11;
		cachedTypes[12] = new TypeReference(knownNames.rootName);
		cachedTypes[12].typeId = 12;
		dirType = new TypeReference(knownNames.dirNames);
		groupType = new TypeReference(knownNames.groupNames);
		pathType = cachedTypes[11];
		tokenType = new TypeReference(knownNames.tokenNames);
	}

	public abstract ClassWriter createClassWriter();

	public abstract CommandLineOptions createOptions();

	public abstract TypeChecker createEnvironment(Environment environment);

	public abstract boolean performCompilation();

	public void run(String[] args) {
		config = createOptions();
		reporter = new ErrorReporter();
		progress = new ProgressLog(this, System.out, 0);
		if (!config.parse(args)) {
			System.out.println("unknown option " + config.unknownOption);
			config.printUsage(System.out);
			System.exit(1);
		}
		Settings.outputRoot = config.outputDirectory;
		boolean done;
		try {
			done = performCompilation();
		} catch (CompileFailure failure) {
			reporter.report(failure);
			done = false;
		}
		if (!done)
			System.exit(1);
	}

	public byte[] readSource(String fileName) throws ReadFailure {
		try {
			return Files.readAllBytes(Paths.get(fileName));
		} catch (IOException e) {
			throw new ReadFailure(fileName, e);
		}
	}

	public CompilationUnit parse(byte[] contents, String fileName) {
		reporter.report(new CompileFailure(fileName + ": no parser is available yet"));
		return null;
	}

	public void addUnit(SourceUnit unit) {
		if (++lastUnitIndex == units.length)
			System.arraycopy(units, 0, units = new SourceUnit[lastUnitIndex * 2], 0, lastUnitIndex);
		units[lastUnitIndex] = unit;
	}

	public TypeReference getNullType() {
		return cachedTypes[10];
	}

	public TypeReference getBaseType() {
		return cachedTypes[12];
	}

	public TypeReference getDirType() {
		return dirType;
	}

	public void setDirType(TypeNode type) {
		dirType.binding = type;
	}

	public TypeReference getGroupType() {
		return groupType;
	}

	public void setGroupType(TypeNode type) {
		groupType.binding = type;
	}

	public void setPathType(TypeNode type) {
		pathType.binding = type;
	}

	public TypeReference getTokenType() {
		return tokenType;
	}

	public void setTokenType(TypeNode type) {
		tokenType.binding = type;
	}
}

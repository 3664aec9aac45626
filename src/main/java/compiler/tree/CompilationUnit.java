package compiler.tree;

import app.compiler.tree.BaseNode;
import app.compiler.tree.ScopeNode;
import app.compiler.tree.TypeNode;
import app.compiler.env.path.ImportEntry;
import app.tree.ImportDecl;
import app.tree.PackageDecl;
import codegen.flow.FlowContext;
import compiler.codegen.NodeVisitor;
import typecheck.CheckError;
import typecheck.ClassScope;
import typecheck.TypeChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * The tree of one source file: its package, its imports and its types. The names of the package
 * and of the imports are what the checker looks types up by; the declarations, with the comment
 * that heads the file, are what the source shows.
 */
public class CompilationUnit extends BaseNode {
	public final String fileName;
	/**
	 * Empty defaults let a unit with no package or imports loop over nothing.
	 */
	public char[][] packageName = new char[0][];
	public char[][][] imports = new char[0][][];
	public TypeNode[] types = new TypeNode[0];
	public final List<TypeNode> localTypes = new ArrayList<>();
	public TypeChecker typeChecker;
	public char[] header;
	public PackageDecl packageDecl;
	public ImportDecl[] importDecls;

	public CompilationUnit(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public char[][] getPackageName() {
		return packageName;
	}

	/**
	 * Gives each type its scope and its compound name, and makes it known to the lookup; then
	 * checks their headers, so that a unit using them sees their supertypes and constructors.
	 */
	public void buildScopes() {
		// Every type gets its scope before any is traversed, so a type can find one declared after
		// it.
		for (TypeNode type : types) {
			type.lookupEnvironment = typeChecker;
			type.unitScope = new ClassScope(type, null);
			type.setPrefixNames(packageName);
			typeChecker.attachLocalClasses(type);
		}
		// Member types are covered too, before any header is traversed.
		for (TypeNode type : types)
			ensureConstructors(type);
		int depth = typeChecker.stackTop;
		for (TypeNode type : types) {
			try {
				type.traverse(typeChecker);
			} catch (CheckError e) {
				// A CheckError may leave scopes pushed; restoring the depth lets the next type
				// start at the same depth.
				typeChecker.stackTop = depth;
			}
		}
	}

	/**
	 * Checks that each single-type import names a type, then the fields and methods of the types. A
	 * declaration whose problem ended its check is left, and the next one is checked.
	 */
	public void checkTypes() {
		ImportEntry[] entries = typeChecker.environment.classpath.findImports(imports);
		for (int i = 0; i < entries.length; i++) {
			// entries and importDecls are read by the index of imports, so all three must line up.
			// On-demand imports are never reported here.
			if (entries[i].type == null && !typeChecker.environment.onDemand(i)) {
				importDecls[i].reporter().unknownType(imports[i]);
			}
		}
		int depth = typeChecker.stackTop;
		for (TypeNode type : types) {
			try {
				type.traverseMembers(typeChecker);
				visitFields(type);
			} catch (CheckError e) {
				typeChecker.stackTop = depth;
			}
		}
		// Local types get only their fields visited, after all declared types.
		for (TypeNode local : localTypes)
			visitFields(local);
	}

	private void visitFields(TypeNode type) {
		type.visitFields(typeChecker);
		if (type.memberTypes != null)
			for (TypeNode member : type.memberTypes)
				visitFields(member);
	}

	private static void ensureConstructors(TypeNode type) {
		if (type instanceof ScopeNode && type.isClass())
			((ScopeNode) type).ensureMethod();
		if (type.memberTypes != null)
			for (TypeNode member : type.memberTypes)
				ensureConstructors(member);
	}

	/**
	 * Analyzes the flow of a unit that checked without errors.
	 */
	public void analyzeFlow(FlowContext flow) {
		// Skipped once the reporter has counted any error.
		if (flow.env.reporter.hasErrors())
			return;
		for (TypeNode type : types)
			type.analyze(flow);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.printTypeBody(this);
	}
}

/*
 * Tests LookupEnvironment against the platform's own classes and a source folder on the class
 * path. The constructor gives the BatchCompiler options and a reporter before building the lookup,
 * which also becomes the compiler's options field. Names are interned through the compiler's name
 * table, because the scopes and the environment compare name arrays with ==.
 */
package app.compiler.env;

import app.compiler.tree.FieldBinding;
import app.compiler.tree.MethodBinding;
import app.compiler.tree.TypeNode;
import codegen.BatchCompiler;
import compiler.report.core.ErrorReporter;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LookupEnvironmentTest {
	private final BatchCompiler compiler = new BatchCompiler();
	private final LookupEnvironment lookup;

	LookupEnvironmentTest() {
		compiler.config = compiler.createOptions();
		compiler.reporter = new ErrorReporter();
		// The relative folder is resolved against the directory the tests run in.
		lookup = compiler.options = new LookupEnvironment(compiler, new String[] { "../shared/samples/twofiles/lib" }, 0);
	}

	/**
	 * Splits a dotted name into interned parts; for example, "java.lang.String" becomes three
	 * arrays.
	 */
	private char[][] name(String dotted) {
		String[] parts = dotted.split("\\.");
		char[][] name = new char[parts.length][];
		for (int i = 0; i < parts.length; i++)
			name[i] = compiler.nameTable.intern(parts[i].toCharArray());
		return name;
	}

	@Test
	void javasOwnClassesAreReadWithTheirMembers() {
		TypeNode string = lookup.findType(name("java.lang.String"));
		assertEquals(11, string.id);
		assertTrue(string.isFinal());
		TypeNode system = lookup.findType(name("java.lang.System"));
		FieldBinding out = system.findField(name("out")[0], true);
		assertEquals("java.io.PrintStream", out.type.readableName());
		TypeNode printStream = lookup.findType(out.type.compoundName);
		boolean takesString = false;
		for (MethodBinding println : printStream.findMethodsByName(name("println")[0])) {
			// Each overload is resolved before its parameters are read.
			println.resolveInfo();
			takesString |= println.parameters.length == 1 && println.parameters[0].type.readableName().equals("java.lang.String");
		}
		assertTrue(takesString);
		// The assertion expects wrapper to name PrintStream's superclass, FilterOutputStream.
		assertEquals("java.io.FilterOutputStream", printStream.wrapper.readableName());
	}

	@Test
	void aSourceOnTheClassPathIsAddedAsAUnit() {
		TypeNode helper = lookup.findType(name("Helper"));
		assertNotNull(helper);
		// Finding Helper by its source makes it the compiler's first unit, stored under the path
		// it was found at.
		assertEquals(0, compiler.lastUnitIndex);
		assertEquals("../shared/samples/twofiles/lib/Helper.java", compiler.units[0].fileName);
		assertNotNull(helper.findMethodsByName(name("greet")[0]));
		// A name found neither in the platform nor in the folder gives null rather than an error.
		assertNull(lookup.findType(name("Nowhere")));
	}
}

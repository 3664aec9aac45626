/*
 * Compiles a small class from a temporary source file and checks the identifiers MethodNameBuilder
 * produces for its methods, its constructor and its static field.
 */
package compiler.codegen;

import app.compiler.tree.MethodBinding;
import app.compiler.tree.TypeNode;
import codegen.BatchCompiler;
import codegen.Compiling;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MethodNameBuilderTest {
	@TempDir
	Path folder;

	@Test
	void anOverloadedNameOrAConstructorCarriesItsParameterDescriptor() throws Exception {
		Path file = folder.resolve("p/N.java");
		Files.createDirectories(file.getParent());
		// The source declares two overloads of f, a single g, an int constructor and one static
		// field.
		Files.writeString(file, "package p;\npublic class N {\n static int count;\n int f(int a) { return a; }\n"
				+ " int f(String s, long[] l) { return 0; }\n int g() { return 1; }\n N(int x) { } }\n");
		BatchCompiler compiler = new BatchCompiler();
		TypeNode type = Compiling.checked(compiler, file).types[0];
		MethodNameBuilder names = new MethodNameBuilder(compiler);
		List<String> built = new ArrayList<>();
		for (MethodBinding method : type.methods)
			built.add(names.buildName(method));
		built.add(names.buildName(((app.compiler.tree.ScopeNode) type).methods2[0]));
		// Only overloaded f and the constructor carry descriptors. Dots in java.lang.String become
		// underscores, and the angle brackets of <init> become $3c and $3e.
		assertEquals(List.of("p_N___f__I", "p_N___f__Ljava_lang_String;[J", "p_N___g", "p_N___$3c$init$3e$__I"), built);
		// The field name "count" does not appear; the constant is named by its index 0.
		assertEquals("p_N_0", new String(names.buildConstantName(type.fields[0])));
	}
}

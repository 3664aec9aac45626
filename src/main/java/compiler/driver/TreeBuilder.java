/*
 * Turns source bytes into the compiler's own tree. build decodes the bytes, has the parser library
 * read them, then walks the library's unit from package and imports down through types, members,
 * statements and expressions, with one builder method for each kind. Every position becomes a
 * character offset through the line start table that build fills first, so no builder may run
 * before it. A construct that has no node is reported at its start through error; some are dropped
 * as null and others are built without the part, and build returns null once the reporter's error
 * count has grown.
 */
package compiler.driver;

import app.compiler.ext.nodes.ForEachNode;
import app.compiler.tree.AllocationExpression;
import app.compiler.tree.ArrayAllocation;
import app.compiler.tree.ArrayRef;
import app.compiler.tree.ArrayReference;
import app.compiler.tree.Assignment;
import app.compiler.tree.BinaryExpression;
import app.compiler.tree.BindingFlags;
import app.compiler.tree.CastExpression;
import app.compiler.tree.CharConstant;
import app.compiler.tree.ConditionalNode;
import app.compiler.tree.DoubleConstant;
import app.compiler.tree.Expression;
import app.compiler.tree.FalseConstant;
import app.compiler.tree.FieldBinding;
import app.compiler.tree.FieldGroup;
import app.compiler.tree.FieldNode;
import app.compiler.tree.FloatConstant;
import app.compiler.tree.FrameFactory;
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
import app.compiler.tree.ParenExpr;
import app.compiler.tree.PostfixExpr;
import app.compiler.tree.PrefixExpr;
import app.compiler.tree.PrimitiveType;
import app.compiler.tree.Qualifier;
import app.compiler.tree.ReturnNode;
import app.compiler.tree.Scope;
import app.compiler.tree.ScopeNode;
import app.compiler.tree.TrueConstant;
import app.compiler.tree.TypeNode;
import app.compiler.tree.TypeReference;
import app.compiler.tree.UnaryExpression;
import app.compiler.tree.ValueExpr;
import app.compiler.tree.WrappedExpression;
import app.tree.Block;
import app.tree.BreakStatement;
import app.tree.CaseStatement;
import app.tree.ContinueStatement;
import app.tree.DefaultCase;
import app.tree.DoWhileStatement;
import app.tree.EmptyStatement;
import app.tree.ForLoop;
import app.tree.ImportDecl;
import app.tree.OnDemandImport;
import app.tree.PackageDecl;
import app.tree.QualifiedExpression;
import app.tree.QualifiedThis;
import app.tree.IfStatement;
import app.tree.LabeledStatement;
import app.tree.SwitchStatement;
import app.tree.SynchronizedStatement;
import app.tree.ThisOrSuperCall;
import app.tree.ThrowStatement;
import app.tree.TryStatement;
import app.tree.TypeBody;
import app.tree.WhileStatement;
import com.github.javaparser.JavaParser;
import com.github.javaparser.JavaToken;
import com.github.javaparser.ParseException;
import com.github.javaparser.ParseResult;
import com.github.javaparser.ParserConfiguration;
import com.github.javaparser.Position;
import com.github.javaparser.Problem;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.Modifier;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.ConstructorDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.InitializerDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.expr.ArrayAccessExpr;
import com.github.javaparser.ast.expr.ArrayCreationExpr;
import com.github.javaparser.ast.expr.ArrayInitializerExpr;
import com.github.javaparser.ast.expr.AssignExpr;
import com.github.javaparser.ast.expr.BinaryExpr;
import com.github.javaparser.ast.expr.BooleanLiteralExpr;
import com.github.javaparser.ast.expr.CastExpr;
import com.github.javaparser.ast.expr.CharLiteralExpr;
import com.github.javaparser.ast.expr.ClassExpr;
import com.github.javaparser.ast.expr.ConditionalExpr;
import com.github.javaparser.ast.expr.DoubleLiteralExpr;
import com.github.javaparser.ast.expr.EnclosedExpr;
import com.github.javaparser.ast.expr.FieldAccessExpr;
import com.github.javaparser.ast.expr.InstanceOfExpr;
import com.github.javaparser.ast.expr.IntegerLiteralExpr;
import com.github.javaparser.ast.expr.LongLiteralExpr;
import com.github.javaparser.ast.expr.MethodCallExpr;
import com.github.javaparser.ast.expr.NameExpr;
import com.github.javaparser.ast.expr.NullLiteralExpr;
import com.github.javaparser.ast.expr.ObjectCreationExpr;
import com.github.javaparser.ast.expr.StringLiteralExpr;
import com.github.javaparser.ast.expr.SuperExpr;
import com.github.javaparser.ast.expr.ThisExpr;
import com.github.javaparser.ast.expr.UnaryExpr;
import com.github.javaparser.ast.expr.VariableDeclarationExpr;
import com.github.javaparser.ast.stmt.BlockStmt;
import com.github.javaparser.ast.stmt.BreakStmt;
import com.github.javaparser.ast.stmt.CatchClause;
import com.github.javaparser.ast.stmt.ContinueStmt;
import com.github.javaparser.ast.stmt.DoStmt;
import com.github.javaparser.ast.stmt.EmptyStmt;
import com.github.javaparser.ast.stmt.ExplicitConstructorInvocationStmt;
import com.github.javaparser.ast.stmt.ExpressionStmt;
import com.github.javaparser.ast.stmt.ForEachStmt;
import com.github.javaparser.ast.stmt.ForStmt;
import com.github.javaparser.ast.stmt.IfStmt;
import com.github.javaparser.ast.stmt.LabeledStmt;
import com.github.javaparser.ast.stmt.LocalClassDeclarationStmt;
import com.github.javaparser.ast.stmt.ReturnStmt;
import com.github.javaparser.ast.stmt.Statement;
import com.github.javaparser.ast.stmt.SwitchEntry;
import com.github.javaparser.ast.stmt.SwitchStmt;
import com.github.javaparser.ast.stmt.SynchronizedStmt;
import com.github.javaparser.ast.stmt.ThrowStmt;
import com.github.javaparser.ast.stmt.TryStmt;
import com.github.javaparser.ast.stmt.WhileStmt;
import com.github.javaparser.ast.type.ArrayType;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.type.Type;
import compiler.report.core.CompileFailure;
import compiler.tree.CompilationUnit;
import compiler.tree.ExceptionHandler;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the compiler's tree of a source file. Only the reading of the text is handed to the
 * parser library; a construct that the tree has no node for is reported at its position. Names are
 * interned in the name table, and positions are character offsets in the source.
 */
public class TreeBuilder {
	/**
	 * Supplies the reporter that every problem goes to and the name table that interns every name.
	 */
	private final CompilerContext context;
	private final String fileName;
	/**
	 * Offset of each line's first character; it is filled by build before any position is
	 * converted and is null until then.
	 */
	private int[] lineStarts;

	public TreeBuilder(CompilerContext context, String fileName) {
		this.context = context;
		this.fileName = fileName;
	}

	/**
	 * The unit's tree, or null when the text has an error, which is reported.
	 */
	public CompilationUnit build(byte[] contents) {
		// The bytes are always decoded as UTF-8, and the line table below is built from this same
		// text, so offsets count its chars.
		String text = new String(contents, StandardCharsets.UTF_8);
		// The error count before this file, so that problems reported while building, not only
		// syntax errors, make the result null at the end.
		int errors = context.reporter.errorCount;
		lineStarts = lineStarts(text);
		// A tab counts as one column, so a column minus one is the char distance from the line
		// start that offset relies on.
		ParserConfiguration configuration = new ParserConfiguration()
				.setLanguageLevel(ParserConfiguration.LanguageLevel.JAVA_17).setTabSize(1)
				.setPreprocessUnicodeEscapes(true);
		ParseResult<com.github.javaparser.ast.CompilationUnit> result = new JavaParser(configuration).parse(text);
		// On failure only the first problem is reported, with the first line of its message, at a
		// line taken from the token before it when a location is known, or else from its cause.
		if (!result.isSuccessful() || !result.getResult().isPresent()) {
			Problem problem = result.getProblems().get(0);
			int line = problem.getLocation().map(location -> syntaxLine(location.getBegin(), problem.getMessage()))
					.orElseGet(() -> startLine(problem));
			context.reporter.report(new CompileFailure(firstLine(problem.getMessage()), line));
			return null;
		}
		com.github.javaparser.ast.CompilationUnit source = result.getResult().get();
		CompilationUnit unit = new CompilationUnit(fileName);
		source.getPackageDeclaration().ifPresent(declaration -> {
			// Package annotations are reported but the name is still taken, and the same interned
			// compound name goes into the unit and its declaration node.
			unsupportedAnnotations(declaration.getAnnotations());
			unit.packageName = compoundName(declaration.getNameAsString());
			unit.packageDecl = new PackageDecl(start(declaration), end(declaration), unit.packageName);
		});
		List<char[][]> imports = new ArrayList<>();
		List<ImportDecl> declarations = new ArrayList<>();
		for (ImportDeclaration declaration : source.getImports()) {
			// Static imports are reported and left out of both lists, so the name list and the
			// node list keep the same length and order; for a.b.* the name is a, b and the node an
			// OnDemandImport.
			if (declaration.isStatic()) {
				unsupported(declaration, "static imports");
				continue;
			}
			char[][] name = compoundName(declaration.getNameAsString());
			imports.add(name);
			declarations.add(declaration.isAsterisk() ? new OnDemandImport(start(declaration), end(declaration), name)
					: new ImportDecl(start(declaration), end(declaration), name));
		}
		unit.imports = imports.toArray(new char[0][][]);
		unit.importDecls = declarations.toArray(new ImportDecl[0]);
		List<TypeNode> types = new ArrayList<>();
		// Types that could not be built come back null and are skipped, and each type that is
		// built records this file's name.
		for (TypeDeclaration<?> declaration : source.getTypes()) {
			TypeNode type = type(declaration);
			if (type != null) {
				type.sourceFileName = fileName.toCharArray();
				types.add(type);
			}
		}
		unit.types = types.toArray(new TypeNode[0]);
		// Any report since the start, even one for a construct that was skipped, discards the
		// whole tree.
		return context.reporter.errorCount > errors ? null : unit;
	}

	/**
	 * For a problem that has no token before it: the line of the token the parser stopped at, or
	 * else of the lexical error.
	 */
	private static int startLine(Problem problem) {
		// The exception's current token is the last one taken, so its next is the token the parser
		// stopped at; without that chain the line comes from the message text.
		Throwable cause = problem.getCause().orElse(null);
		if (cause instanceof ParseException && ((ParseException) cause).currentToken != null
				&& ((ParseException) cause).currentToken.next != null)
			return ((ParseException) cause).currentToken.next.beginLine;
		return lexicalLine(problem.getMessage());
	}

	/**
	 * The line that a lexical error names in its message, the only place where it gives one, less
	 * the line ends of the text read after the token's start, as in a string left open at the end.
	 */
	private static int lexicalLine(String message) {
		// Group 1 is the line number the message gives; group 2 is the text after the last 'after
		// : ' or, without one, the rest of that line.
		Matcher matcher = Pattern.compile("at line (\\d+)(?s:.*after : )?(.*)").matcher(message);
		// A message without a line number gives 0.
		if (!matcher.find())
			return 0;
		int lineEnds = matcher.group(2).replace("\\\\", "").split("\\\\n", -1).length - 1;
		return Integer.parseInt(matcher.group(1)) - lineEnds;
	}

	/**
	 * The line of the token that the parser found after the last one it took; where a ';' would
	 * have ended the statement after a last token other than ';', '{' or '}', before a later line,
	 * the line of the last token taken.
	 */
	private static int syntaxLine(JavaToken last, String message) {
		// Steps to the first token after last that is neither whitespace nor a comment; with none
		// left, the last token's line is used.
		JavaToken found = last;
		do {
			found = found.getNextToken().orElse(null);
		} while (found != null && found.getCategory().isWhitespaceOrComment());
		int lastLine = last.getRange().map(range -> range.begin.line).orElse(0);
		if (found == null || !found.getRange().isPresent())
			return lastLine;
		int foundLine = found.getRange().get().begin.line;
		return foundLine > lastLine && firstLine(message).contains("\";\"")
				&& !Arrays.asList(";", "{", "}").contains(last.getText()) ? lastLine : foundLine;
	}

	private static String firstLine(String message) {
		// Parser messages can run over several lines, and only the first is shown.
		int end = message.indexOf('\n');
		return end < 0 ? message : message.substring(0, end);
	}

	/**
	 * The offset of each line's first character; a line ends at \n, \r\n or \r.
	 */
	public static int[] lineStarts(String text) {
		// count starts at 1 since a text with no line end still has one line; a\r\nb\rc gives the
		// starts 0, 3 and 5.
		int count = 1;
		for (int i = 0; i < text.length(); i++)
			if (endsLine(text, i))
				count++;
		int[] starts = new int[count];
		int line = 0;
		for (int i = 0; i < text.length(); i++)
			if (endsLine(text, i))
				starts[++line] = i + 1;
		return starts;
	}

	private static boolean endsLine(String text, int i) {
		// The && binds tighter, so a line ends at any \n, and at a \r only when no \n follows,
		// which keeps \r\n one line end.
		return text.charAt(i) == '\n' || text.charAt(i) == '\r' && !text.startsWith("\n", i + 1);
	}

	private int offset(Position position) {
		return lineStarts[position.line - 1] + position.column - 1;
	}

	private int start(Node node) {
		// -1 when the node carries no range.
		return node.getRange().map(range -> offset(range.begin)).orElse(-1);
	}

	/**
	 * The offset of the range's end position, or -1 without a range.
	 */
	private int end(Node node) {
		return node.getRange().map(range -> offset(range.end)).orElse(-1);
	}

	/**
	 * Returns null typed as whatever the caller returns, so a builder can report and give up in
	 * one statement.
	 */
	private <T> T unsupported(Node node, String what) {
		return error(node, what + " are not supported");
	}

	private <T> T error(Node node, String message) {
		// The failure carries the node's start offset, -1 without a range, where build's syntax
		// failures carry a line.
		CompileFailure failure = new CompileFailure(message);
		failure.offset = start(node);
		context.reporter.report(failure);
		return null;
	}

	private void unsupportedAnnotations(NodeList<?> annotations) {
		// Only the first annotation is reported; the rest are not looked at.
		if (annotations.isNonEmpty())
			unsupported(annotations.get(0), "annotations");
	}

	private char[] name(String name) {
		return context.nameTable.intern(name.toCharArray());
	}

	private char[][] compoundName(String dottedName) {
		// java.util.List becomes three parts, each interned through name.
		String[] parts = dottedName.split("\\.");
		char[][] compoundName = new char[parts.length][];
		for (int i = 0; i < parts.length; i++)
			compoundName[i] = name(parts[i]);
		return compoundName;
	}

	private BindingFlags modifiers(Node node, NodeList<Modifier> modifiers, int implied) {
		// Null only when nothing is written, nothing is implied and the node is not a body
		// declaration, as for a plain parameter or local; fields, methods and types always get
		// flags, 0 included.
		if (modifiers.isEmpty() && implied == 0 && !(node instanceof BodyDeclaration))
			return null;
		int bits = implied;
		for (Modifier modifier : modifiers) {
			switch (modifier.getKeyword()) {
			case PUBLIC: bits |= BindingFlags.ACC_PUBLIC; break;
			case PRIVATE: bits |= BindingFlags.ACC_PRIVATE; break;
			case PROTECTED: bits |= BindingFlags.ACC_PROTECTED; break;
			case STATIC: bits |= BindingFlags.ACC_STATIC; break;
			case FINAL: bits |= BindingFlags.ACC_FINAL; break;
			case SYNCHRONIZED: bits |= BindingFlags.ACC_SYNCHRONIZED; break;
			// These three add raw bits that have no named constant.
			case VOLATILE: bits |= 0x40; break;
			case TRANSIENT: bits |= 0x80; break;
			case NATIVE: bits |= 0x100; break;
			case ABSTRACT: bits |= BindingFlags.ACC_ABSTRACT; break;
			case STRICTFP: bits |= BindingFlags.ACC_STRICT; break;
			// Keywords with no case, such as default or sealed, are reported and add no bit.
			default: unsupported(modifier, "modifiers such as " + modifier.getKeyword().asString());
			}
		}
		// The flags span the whole declaration, not only the modifiers.
		return new BindingFlags(start(node), end(node), bits);
	}

	private TypeNode type(TypeDeclaration<?> declaration) {
		// Enums, records and annotation declarations are reported and give null, which members and
		// build drop.
		if (!(declaration instanceof ClassOrInterfaceDeclaration))
			return unsupported(declaration, "enums, records and annotation types");
		ClassOrInterfaceDeclaration type = (ClassOrInterfaceDeclaration) declaration;
		// A compact declaration is reported at its first member that is not a type, and no node is
		// made for it.
		if (type.isCompact()) {
			return error(type.getMembers().stream().filter(member -> !member.isTypeDeclaration()).findFirst().get(),
					"class or interface expected");
		}
		unsupportedAnnotations(type.getAnnotations());
		// Type parameters are reported, but the type is still built without them.
		if (type.getTypeParameters().isNonEmpty())
			unsupported(type.getTypeParameters().get(0), "type parameters");
		boolean isInterface = type.isInterface();
		// Nested means the direct parent is a class or interface declaration; a local class, whose
		// parent is a statement, is not nested.
		boolean nested = type.getParentNode().filter(parent -> parent instanceof ClassOrInterfaceDeclaration).isPresent();
		boolean inInterface = nested && ((ClassOrInterfaceDeclaration) type.getParentNode().get()).isInterface();
		TypeReference superclass = null;
		// For a class, implements gives the interfaces and only the first extends entry becomes
		// the superclass; for an interface its extends list is the interface list and no
		// superclass is set.
		NodeList<ClassOrInterfaceType> interfaces = type.getImplementedTypes();
		if (isInterface)
			interfaces = type.getExtendedTypes();
		else if (type.getExtendedTypes().isNonEmpty())
			superclass = type(type.getExtendedTypes().get(0));
		// Null rather than an empty array when there are no interfaces.
		TypeReference[] interfaceRefs = null;
		if (interfaces.isNonEmpty()) {
			interfaceRefs = new TypeReference[interfaces.size()];
			for (int i = 0; i < interfaceRefs.length; i++)
				interfaceRefs[i] = type(interfaces.get(i));
		}
		// Members are built with isInterface, so fields and methods declared directly in an
		// interface get their implied flags.
		ScopeNode node = new ScopeNode(start(type), end(type), name(type.getNameAsString()), superclass, interfaceRefs,
				members(type.getMembers(), isInterface));
		node.start = node.sourceStart;
		node.end = node.sourceEnd;
		// Implied bits: an interface gets ACC_INTERFACE and ACC_ABSTRACT, a type declared directly
		// in an interface gets ACC_PUBLIC and ACC_STATIC, and an interface nested in any type gets
		// ACC_STATIC; the written modifiers are added on top.
		node.setModifiers(modifiers(type, type.getModifiers(),
				(isInterface ? BindingFlags.ACC_INTERFACE | BindingFlags.ACC_ABSTRACT : 0)
						| (inInterface ? BindingFlags.ACC_PUBLIC | BindingFlags.ACC_STATIC : 0)
						| (isInterface && nested ? BindingFlags.ACC_STATIC : 0)));
		return node;
	}

	private Scope[] members(NodeList<BodyDeclaration<?>> declarations, boolean inInterface) {
		// Members that come back null are left out, so the array can be shorter than the
		// declaration list.
		List<Scope> members = new ArrayList<>();
		for (BodyDeclaration<?> member : declarations) {
			Scope built = member(member, inInterface);
			if (built != null)
				members.add(built);
		}
		return members.toArray(new Scope[0]);
	}

	private Scope member(BodyDeclaration<?> member, boolean inInterface) {
		// inInterface goes on to fields and methods only; constructors and initializers do not use
		// it, and a nested type works out its own.
		if (member instanceof FieldDeclaration)
			return field((FieldDeclaration) member, inInterface);
		if (member instanceof MethodDeclaration)
			return method((MethodDeclaration) member, inInterface);
		if (member instanceof ConstructorDeclaration)
			return constructor((ConstructorDeclaration) member);
		if (member instanceof InitializerDeclaration) {
			InitializerDeclaration initializer = (InitializerDeclaration) member;
			// An initializer block becomes a FieldNode that holds its statements and whether it is
			// static.
			return new FieldNode(start(initializer), end(initializer), statements(initializer.getBody()),
					initializer.isStatic());
		}
		if (member instanceof TypeDeclaration)
			return type((TypeDeclaration<?>) member);
		return unsupported(member, "members of this kind");
	}

	private Scope field(FieldDeclaration declaration, boolean inInterface) {
		unsupportedAnnotations(declaration.getAnnotations());
		NodeList<VariableDeclarator> variables = declaration.getVariables();
		FieldBinding[] fields = new FieldBinding[variables.size()];
		// Each declarator gets its own type reference and its own flags read from the shared
		// declaration, so int a, b; yields two FieldBindings with equal bits; interface fields
		// imply ACC_PUBLIC, ACC_STATIC and ACC_FINAL.
		for (int i = 0; i < fields.length; i++) {
			VariableDeclarator variable = variables.get(i);
			TypeReference type = type(variable.getType());
			fields[i] = new FieldBinding(start(variable), end(variable), type, name(variable.getNameAsString()),
					variable.getInitializer().map(value -> initializer(value, type)).orElse(null),
					modifiers(declaration, declaration.getModifiers(),
							inInterface ? BindingFlags.ACC_PUBLIC | BindingFlags.ACC_STATIC | BindingFlags.ACC_FINAL : 0));
		}
		// A single declarator stands alone, and several are wrapped in a FieldGroup in source
		// order.
		return fields.length == 1 ? fields[0] : new FieldGroup(fields);
	}

	private Expression initializer(com.github.javaparser.ast.expr.Expression value, TypeReference type) {
		// A brace initializer has no type of its own and takes the declared one: int[][] a = {{1}}
		// becomes an ArrayAllocation of type int[][] with two null dimension expressions.
		if (value instanceof ArrayInitializerExpr)
			return new ArrayAllocation(start(value), end(value), type, new Expression[type.dimensions],
					arrayInitializer((ArrayInitializerExpr) value, type));
		return expression(value);
	}

	private Expression arrayInitializer(ArrayInitializerExpr value, TypeReference type) {
		TypeReference element = type.elementType();
		NodeList<com.github.javaparser.ast.expr.Expression> values = value.getValues();
		Expression[] elements = new Expression[values.size()];
		// Each element is built against type.elementType(), so nested braces are built against
		// that type rather than the outer one.
		for (int i = 0; i < elements.length; i++)
			elements[i] = initializer(values.get(i), element);
		return new app.tree.ArrayInitializer(start(value), end(value), elements);
	}

	private ParameterInfo[] parameters(NodeList<Parameter> parameters) {
		ParameterInfo[] result = new ParameterInfo[parameters.size()];
		for (int i = 0; i < result.length; i++) {
			Parameter parameter = parameters.get(i);
			// Annotations and variable arity are reported, but the parameter is still built; its
			// flags are null when none are written, and the last argument is always null here.
			unsupportedAnnotations(parameter.getAnnotations());
			if (parameter.isVarArgs())
				unsupported(parameter, "variable arity parameters");
			result[i] = new ParameterInfo(start(parameter), end(parameter),
					modifiers(parameter, parameter.getModifiers(), 0), type(parameter.getType()),
					name(parameter.getNameAsString()), null);
		}
		return result;
	}

	private TypeReference[] thrown(NodeList<com.github.javaparser.ast.type.ReferenceType> thrown) {
		// Null rather than an empty array when there is no throws clause.
		if (thrown.isEmpty())
			return null;
		TypeReference[] result = new TypeReference[thrown.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = type(thrown.get(i));
		return result;
	}

	private MethodCandidate method(MethodDeclaration declaration, boolean inInterface) {
		unsupportedAnnotations(declaration.getAnnotations());
		// Type parameters are reported, but the method is still built without them.
		if (declaration.getTypeParameters().isNonEmpty())
			unsupported(declaration.getTypeParameters().get(0), "type parameters");
		MethodBinding method = new MethodBinding(name(declaration.getNameAsString()));
		// In an interface a method is implied public, and also abstract when it has no body;
		// elsewhere nothing is implied.
		int implied = inInterface
				? BindingFlags.ACC_PUBLIC | (declaration.getBody().isPresent() ? 0 : BindingFlags.ACC_ABSTRACT) : 0;
		method.setModifiers(modifiers(declaration, declaration.getModifiers(), implied));
		method.parameters = parameters(declaration.getParameters());
		method.returnType = type(declaration.getType());
		// isVoid holds only for plain void, type id 9 with no dimensions, not for a void array.
		method.isVoid = method.returnType.typeId == 9 && method.returnType.dimensions == 0;
		method.thrownTypes = thrown(declaration.getThrownExceptions());
		BlockStmt body = declaration.getBody().orElse(null);
		// A method without a body gets the shared FrameState.OPEN_FRAMES and -1 for both body
		// positions.
		method.frames = body == null ? FrameState.OPEN_FRAMES : statements(body);
		method.setPosition(start(declaration), end(declaration), body == null ? -1 : start(body),
				body == null ? -1 : end(body));
		return method;
	}

	private MethodCandidate constructor(ConstructorDeclaration declaration) {
		unsupportedAnnotations(declaration.getAnnotations());
		if (declaration.getTypeParameters().isNonEmpty())
			unsupported(declaration.getTypeParameters().get(0), "type parameters");
		// A method written without a return type reaches here as a constructor, so one whose name
		// differs from the enclosing type is reported as missing its return type; the node is
		// still built.
		if (!declaration.getParentNode().filter(TypeDeclaration.class::isInstance)
				.map(type -> ((TypeDeclaration<?>) type).getName().equals(declaration.getName())).orElse(false))
			error(declaration.getName(), "invalid method declaration; return type required");
		MethodRef constructor = new MethodRef(name(declaration.getNameAsString()));
		constructor.setModifiers(modifiers(declaration, declaration.getModifiers(), 0));
		constructor.parameters = parameters(declaration.getParameters());
		// The return type is type id 9, the void entry of the base types.
		constructor.returnType = new TypeReference(9);
		constructor.thrownTypes = thrown(declaration.getThrownExceptions());
		FrameState[] body = statements(declaration.getBody());
		// A body that does not open with this(...) or super(...) gets a frame from
		// FrameFactory.create put first, zero characters wide at the body's start, so frames[0] of
		// every constructor built here is either that call or this frame.
		if (body.length == 0 || !(body[0] instanceof ThisOrSuperCall)) {
			FrameState[] withCall = new FrameState[body.length + 1];
			withCall[0] = FrameFactory.create(start(declaration.getBody()), start(declaration.getBody()));
			System.arraycopy(body, 0, withCall, 1, body.length);
			body = withCall;
		}
		constructor.frames = body;
		constructor.setPosition(start(declaration), end(declaration), start(declaration.getBody()),
				end(declaration.getBody()));
		return constructor;
	}

	private TypeReference type(Type type) {
		TypeReference reference;
		int dimensions = 0;
		// Array wrappers are peeled off and counted first, so String[][] ends as the String
		// reference with dimensions 2; the count is set after whichever branch ran.
		while (type instanceof ArrayType) {
			dimensions++;
			type = ((ArrayType) type).getComponentType();
		}
		if (type.isPrimitiveType()) {
			reference = new TypeReference(start(type), end(type), primitiveId(type.asPrimitiveType().getType()));
		} else if (type.isVoidType()) {
			reference = new TypeReference(start(type), end(type), 9);
		} else if (type.isClassOrInterfaceType()) {
			ClassOrInterfaceType classType = type.asClassOrInterfaceType();
			// Type arguments and annotations are reported and left out of the reference.
			if (classType.getTypeArguments().isPresent())
				unsupported(classType, "type arguments");
			unsupportedAnnotations(classType.getAnnotations());
			List<int[]> positions = new ArrayList<>();
			List<char[]> parts = new ArrayList<>();
			// The scope chain runs from the last part back, so inserting at the front gives source
			// order: java.util.List becomes java, util, List, each with the start and end of its
			// name.
			for (ClassOrInterfaceType part = classType; part != null; part = part.getScope().orElse(null)) {
				parts.add(0, name(part.getNameAsString()));
				positions.add(0, new int[] { start(part.getName()), end(part.getName()) });
			}
			reference = new TypeReference(parts.toArray(new char[0][]), positions.toArray(new int[0][]));
		} else {
			// Any other kind, such as a wildcard or union type, is reported and given type id 0.
			unsupported(type, "types such as " + type);
			reference = new TypeReference(start(type), end(type), 0);
		}
		reference.dimensions = dimensions;
		return reference;
	}

	/**
	 * Ids follow the context's base type table from 1 boolean to 8 double; double is the one
	 * constant left to the default.
	 */
	private static int primitiveId(com.github.javaparser.ast.type.PrimitiveType.Primitive primitive) {
		switch (primitive) {
		case BOOLEAN: return 1;
		case BYTE: return 2;
		case SHORT: return 3;
		case INT: return 4;
		case LONG: return 5;
		case CHAR: return 6;
		case FLOAT: return 7;
		default: return 8;
		}
	}

	private FrameState[] statements(BlockStmt block) {
		List<FrameState> result = new ArrayList<>();
		for (Statement statement : block.getStatements())
			addStatement(statement, result);
		return result.toArray(new FrameState[0]);
	}

	private Block block(BlockStmt block) {
		return new Block(start(block), end(block), statements(block));
	}

	private void addStatement(Statement statement, List<FrameState> into) {
		// A local declaration statement expands into one ArrayRef per declarator, so int a, b = 1;
		// adds two frames; any other statement adds at most one, and none when it gave null.
		if (statement instanceof ExpressionStmt
				&& ((ExpressionStmt) statement).getExpression() instanceof VariableDeclarationExpr) {
			locals((VariableDeclarationExpr) ((ExpressionStmt) statement).getExpression(), into);
		} else {
			FrameState built = statement(statement);
			if (built != null)
				into.add(built);
		}
	}

	private void locals(VariableDeclarationExpr declaration, List<FrameState> into) {
		unsupportedAnnotations(declaration.getAnnotations());
		for (VariableDeclarator variable : declaration.getVariables()) {
			// var is reported and that declarator is skipped, leaving no frame for it.
			if (variable.getType().isVarType()) {
				unsupported(variable, "var declarations");
				continue;
			}
			TypeReference type = type(variable.getType());
			// The whole declaration is passed to modifiers, so every declarator gets equal bits,
			// or null when nothing is written.
			into.add(new ArrayRef(start(variable), end(variable), modifiers(declaration, declaration.getModifiers(), 0),
					type, name(variable.getNameAsString()),
					variable.getInitializer().map(value -> initializer(value, type)).orElse(null)));
		}
	}

	/**
	 * A statement that stands alone: a block where it holds declarations.
	 */
	private FrameState single(Statement statement) {
		List<FrameState> built = new ArrayList<>();
		addStatement(statement, built);
		// One frame is returned as it is; zero frames, as when the statement was dropped, or
		// several, as for int a, b;, are wrapped in a Block spanning the statement.
		if (built.size() == 1)
			return built.get(0);
		return new Block(start(statement), end(statement), built.toArray(new FrameState[0]));
	}

	private FrameState statement(Statement statement) {
		int start = start(statement);
		int end = end(statement);
		// The bodies of if, loops and labels go through single, so a declaration there still
		// yields a single frame.
		if (statement instanceof BlockStmt)
			return block((BlockStmt) statement);
		if (statement instanceof ExpressionStmt)
			return statementExpression(((ExpressionStmt) statement).getExpression());
		if (statement instanceof IfStmt) {
			IfStmt ifStmt = (IfStmt) statement;
			return new IfStatement(start, end, expression(ifStmt.getCondition()), single(ifStmt.getThenStmt()),
					ifStmt.getElseStmt().map(this::single).orElse(null));
		}
		if (statement instanceof WhileStmt) {
			WhileStmt whileStmt = (WhileStmt) statement;
			return new WhileStatement(start, end, expression(whileStmt.getCondition()), single(whileStmt.getBody()));
		}
		if (statement instanceof DoStmt) {
			DoStmt doStmt = (DoStmt) statement;
			return new DoWhileStatement(start, end, single(doStmt.getBody()), expression(doStmt.getCondition()));
		}
		if (statement instanceof ForStmt)
			return forLoop((ForStmt) statement);
		if (statement instanceof ForEachStmt) {
			ForEachStmt forEach = (ForEachStmt) statement;
			List<FrameState> variable = new ArrayList<>();
			// The loop variable is built like a local declaration; when it was skipped, as with
			// var, the node gets null for it.
			locals(forEach.getVariable(), variable);
			return new ForEachNode(start, end, expression(forEach.getIterable()),
					variable.isEmpty() ? null : (ArrayRef) variable.get(0), single(forEach.getBody()));
		}
		// A return statement becomes a ValueExpr whose value is null when nothing is returned.
		if (statement instanceof ReturnStmt)
			return new ValueExpr(start, end, ((ReturnStmt) statement).getExpression().map(this::expression).orElse(null));
		if (statement instanceof BreakStmt)
			return new BreakStatement(start, end,
					((BreakStmt) statement).getLabel().map(label -> name(label.asString())).orElse(null));
		if (statement instanceof ContinueStmt)
			return new ContinueStatement(start, end,
					((ContinueStmt) statement).getLabel().map(label -> name(label.asString())).orElse(null));
		if (statement instanceof ThrowStmt)
			return new ThrowStatement(start, end, expression(((ThrowStmt) statement).getExpression()));
		if (statement instanceof TryStmt)
			return tryStatement((TryStmt) statement);
		if (statement instanceof SwitchStmt)
			return switchStatement((SwitchStmt) statement);
		if (statement instanceof SynchronizedStmt) {
			SynchronizedStmt synchronizedStmt = (SynchronizedStmt) statement;
			return new SynchronizedStatement(start, end, expression(synchronizedStmt.getExpression()),
					block(synchronizedStmt.getBody()));
		}
		if (statement instanceof LabeledStmt) {
			LabeledStmt labeled = (LabeledStmt) statement;
			return new LabeledStatement(start, end, name(labeled.getLabel().asString()), single(labeled.getStatement()));
		}
		// A local class goes through the same type builder as a member type, and since its parent
		// is a statement it does not count as nested.
		if (statement instanceof LocalClassDeclarationStmt)
			return type(((LocalClassDeclarationStmt) statement).getClassDeclaration());
		if (statement instanceof EmptyStmt)
			return new EmptyStatement(start, end);
		if (statement instanceof ExplicitConstructorInvocationStmt) {
			ExplicitConstructorInvocationStmt call = (ExplicitConstructorInvocationStmt) statement;
			if (call.getTypeArguments().isPresent())
				unsupported(call, "type arguments");
			// The last argument is true for super(...) and false for this(...); a qualifying
			// expression before the call is kept, and null stands for none.
			return new ThisOrSuperCall(start, end, call.getExpression().map(this::expression).orElse(null),
					expressions(call.getArguments()), !call.isThis());
		}
		// Any other statement, such as assert or yield, is reported and dropped.
		return unsupported(statement, "statements such as " + statement.getClass().getSimpleName());
	}

	/**
	 * An expression that stands as a statement, which only an assignment, an increment, a call or
	 * an allocation may do.
	 */
	private Expression statementExpression(com.github.javaparser.ast.expr.Expression value) {
		// Assignments, calls, creations, declarations and any unary expression pass; anything else
		// is reported and gives null, which addStatement drops.
		if (!(value instanceof AssignExpr || value instanceof MethodCallExpr || value instanceof ObjectCreationExpr
				|| value instanceof VariableDeclarationExpr || value instanceof UnaryExpr))
			return error(value, "not a statement");
		return expression(value);
	}

	private FrameState forLoop(ForStmt forStmt) {
		FrameState[] declarations = null;
		Expression[] initializers = null;
		NodeList<com.github.javaparser.ast.expr.Expression> initialization = forStmt.getInitialization();
		// Declarations are taken only when the init part is one declaration expression, which
		// covers for (int i = 0, j = 1; ...) since both declarators sit in one expression; other
		// init parts are built as plain expressions.
		if (initialization.size() == 1 && initialization.get(0) instanceof VariableDeclarationExpr) {
			List<FrameState> locals = new ArrayList<>();
			locals((VariableDeclarationExpr) initialization.get(0), locals);
			declarations = locals.toArray(new FrameState[0]);
		} else if (initialization.isNonEmpty()) {
			initializers = expressions(initialization);
		}
		// No updates give null, not an empty array, and each update is checked like an expression
		// statement.
		Expression[] updates = forStmt.getUpdate().isEmpty() ? null
				: forStmt.getUpdate().stream().map(this::statementExpression).toArray(Expression[]::new);
		// A missing condition becomes a zero-width TrueConstant at the loop start, so the loop
		// node always has a condition.
		Expression condition = forStmt.getCompare().map(this::expression)
				.orElseGet(() -> new TrueConstant(start(forStmt), start(forStmt)));
		return new ForLoop(start(forStmt), end(forStmt), declarations, initializers, condition, updates,
				single(forStmt.getBody()));
	}

	private FrameState tryStatement(TryStmt tryStmt) {
		// With resources the whole try is reported and dropped, body included.
		if (tryStmt.getResources().isNonEmpty())
			return unsupported(tryStmt, "try statements with resources");
		NodeList<CatchClause> clauses = tryStmt.getCatchClauses();
		FrameState[] catches = null;
		if (clauses.isNonEmpty()) {
			catches = new FrameState[clauses.size()];
			for (int i = 0; i < catches.length; i++) {
				CatchClause clause = clauses.get(i);
				Parameter parameter = clause.getParameter();
				// A multi-type catch is reported here, and its union type is reported again in
				// type, which gives it id 0.
				if (parameter.getType().isUnionType())
					unsupported(parameter, "catch clauses with several types");
				// The catch parameter goes through parameters, so it is checked and built like a
				// method parameter.
				catches[i] = new ExceptionHandler(start(clause), end(clause), parameters(new NodeList<>(parameter))[0],
						block(clause.getBody()));
			}
		}
		// catches stays null when there are none, and the finally block is null when absent.
		return new TryStatement(start(tryStmt), end(tryStmt), block(tryStmt.getTryBlock()), catches,
				tryStmt.getFinallyBlock().map(this::block).orElse(null));
	}

	private FrameState switchStatement(SwitchStmt switchStmt) {
		// Entries are flattened into one list: a DefaultCase for an entry without labels, one
		// CaseStatement per label, then the entry's statements; case 1, 2: f(); default: g();
		// gives case 1, case 2, f(), default, g().
		List<FrameState> cases = new ArrayList<>();
		for (SwitchEntry entry : switchStmt.getEntries()) {
			// Arrow entries are reported and skipped, so the switch keeps only its statement
			// groups.
			if (entry.getType() != SwitchEntry.Type.STATEMENT_GROUP) {
				unsupported(entry, "switch rules");
				continue;
			}
			if (entry.getLabels().isEmpty())
				cases.add(new DefaultCase(start(entry), end(entry)));
			for (com.github.javaparser.ast.expr.Expression label : entry.getLabels())
				cases.add(new CaseStatement(start(label), end(label), expression(label)));
			for (Statement statement : entry.getStatements())
				addStatement(statement, cases);
		}
		return new SwitchStatement(start(switchStmt), end(switchStmt), expression(switchStmt.getSelector()),
				cases.toArray(new FrameState[0]), 0);
	}

	private Expression[] expressions(NodeList<com.github.javaparser.ast.expr.Expression> expressions) {
		Expression[] result = new Expression[expressions.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = expression(expressions.get(i));
		return result;
	}

	private Expression expression(com.github.javaparser.ast.expr.Expression expression) {
		// Each kind is tried in turn; start and end are the expression's offsets, which most nodes
		// take directly.
		int start = start(expression);
		int end = end(expression);
		// Only the integer literals are inside the try, so a NumberFormatException from asNumber
		// is reported as too large and replaced by an IntConstant 0, even for a long literal.
		try {
			if (expression instanceof IntegerLiteralExpr) {
				IntConstant constant = new IntConstant(start, end,
						((IntegerLiteralExpr) expression).asNumber().intValue());
				// The written text is kept next to the value.
				constant.text = ((IntegerLiteralExpr) expression).getValue().toCharArray();
				return constant;
			}
			if (expression instanceof LongLiteralExpr) {
				LongConstant constant = new LongConstant(start, end,
						((LongLiteralExpr) expression).asNumber().longValue());
				constant.text = ((LongLiteralExpr) expression).getValue().toCharArray();
				return constant;
			}
		} catch (NumberFormatException e) {
			error(expression, "integer number too large");
			return new IntConstant(start, end, 0);
		}
		if (expression instanceof DoubleLiteralExpr) {
			String text = ((DoubleLiteralExpr) expression).getValue();
			// The last character decides float or double: 1.5f is parsed as a float with
			// underscores removed, while 1.5 and 1.5d go through asDouble.
			char suffix = Character.toLowerCase(text.charAt(text.length() - 1));
			double value = suffix == 'f' ? Float.parseFloat(text.replace("_", ""))
					: ((DoubleLiteralExpr) expression).asDouble();
			// Infinity means too large, as for 1e40f, which overflows float; the node is still
			// built.
			if (Double.isInfinite(value)) {
				error(expression, "floating-point number too large");
			}
			// A zero result is too small unless the text is itself zero: 0.0, 0e5, 0f and 0x0p0
			// match the pattern, while 1e-400 parses to 0 and is reported.
			if (value == 0 && !text.matches("(?i)0x[0_.]*p.*|[0_.]*([efd].*)?")) {
				error(expression, "floating-point number too small");
			}
			// Float constants keep no text, while double constants keep theirs.
			if (suffix == 'f')
				return new FloatConstant(start, end, (float) value);
			DoubleConstant constant = new DoubleConstant(start, end, value);
			constant.text = text.toCharArray();
			return constant;
		}
		if (expression instanceof CharLiteralExpr)
			return new CharConstant(start, end, ((CharLiteralExpr) expression).asChar());
		if (expression instanceof StringLiteralExpr)
			return new IdentifierNode(start, end, name(((StringLiteralExpr) expression).asString()));
		if (expression instanceof BooleanLiteralExpr)
			return ((BooleanLiteralExpr) expression).getValue() ? new TrueConstant(start, end)
					: new FalseConstant(start, end);
		if (expression instanceof NullLiteralExpr)
			return new NullLiteral(start, end);
		// A simple name becomes a Qualifier; whether it names a local, a field or a type is not
		// settled here.
		if (expression instanceof NameExpr)
			return new Qualifier(start, end, name(((NameExpr) expression).getNameAsString()));
		if (expression instanceof FieldAccessExpr) {
			FieldAccessExpr access = (FieldAccessExpr) expression;
			List<char[]> names = new ArrayList<>();
			List<Integer> starts = new ArrayList<>();
			// A chain of plain names such as a.b.c becomes one QualifiedExpression with each name
			// and its start; anything else, such as f().x or this.x, becomes a NameReference whose
			// receiver is built recursively.
			if (qualifiedName(access, names, starts)) {
				QualifiedExpression qualified = new QualifiedExpression(start, end, names.toArray(new char[0][]));
				qualified.nameStarts = starts.stream().mapToInt(Integer::intValue).toArray();
				return qualified;
			}
			NameReference reference = new NameReference(start, end, name(access.getNameAsString()));
			reference.nameStart = start(access.getName());
			reference.receiver = expression(access.getScope());
			return reference;
		}
		if (expression instanceof MethodCallExpr) {
			MethodCallExpr call = (MethodCallExpr) expression;
			if (call.getTypeArguments().isPresent())
				unsupported(call, "type arguments");
			// The receiver is null for an unqualified call, and nameStart marks the method name
			// apart from the call's start.
			MethodInvocation invocation = new MethodInvocation(start, end, call.getScope().map(this::expression)
					.orElse(null), name(call.getNameAsString()), expressions(call.getArguments()));
			invocation.nameStart = start(call.getName());
			return invocation;
		}
		if (expression instanceof ObjectCreationExpr) {
			ObjectCreationExpr creation = (ObjectCreationExpr) expression;
			AllocationExpression allocation = new AllocationExpression(start, end, type(creation.getType()),
					expressions(creation.getArguments()));
			allocation.enclosingInstance = creation.getScope().map(this::expression).orElse(null);
			// An anonymous body becomes a TypeBody with an empty interned name, no modifier bits
			// and the span of the whole creation expression; its members are built as not being in
			// an interface.
			creation.getAnonymousClassBody().ifPresent(body -> {
				allocation.anonymousType = new TypeBody(start, end, name(""), members(body, false));
				allocation.anonymousType.start = start;
				allocation.anonymousType.end = end;
				allocation.anonymousType.setModifiers(new BindingFlags(start, end, 0));
			});
			return allocation;
		}
		if (expression instanceof ArrayCreationExpr) {
			ArrayCreationExpr creation = (ArrayCreationExpr) expression;
			// The element type gets one dimension per level: new int[3][] has dimensions 2 and the
			// dimension expressions 3 and null.
			TypeReference type = type(creation.getElementType());
			type.dimensions += creation.getLevels().size();
			Expression[] dimensions = new Expression[creation.getLevels().size()];
			for (int i = 0; i < dimensions.length; i++)
				dimensions[i] = creation.getLevels().get(i).getDimension().map(this::expression).orElse(null);
			return new ArrayAllocation(start, end, type, dimensions,
					creation.getInitializer().map(value -> arrayInitializer(value, type)).orElse(null));
		}
		if (expression instanceof ArrayAccessExpr) {
			ArrayAccessExpr access = (ArrayAccessExpr) expression;
			return new ArrayReference(expression(access.getName()), expression(access.getIndex()), end);
		}
		if (expression instanceof AssignExpr)
			return assignment((AssignExpr) expression);
		if (expression instanceof BinaryExpr) {
			BinaryExpr binary = (BinaryExpr) expression;
			BinaryExpression node = new BinaryExpression(expression(binary.getLeft()), expression(binary.getRight()),
					operator(binary.getOperator()));
			// The operator's offset is that of the first token after the left operand that is
			// neither whitespace nor a comment, so with a comment between a and + it is still the
			// offset of the +.
			JavaToken token = binary.getLeft().getTokenRange().get().getEnd().getNextToken().get();
			while (token.getCategory().isWhitespaceOrComment())
				token = token.getNextToken().get();
			node.operatorStart = offset(token.getRange().get().begin);
			return node;
		}
		if (expression instanceof UnaryExpr)
			return unary((UnaryExpr) expression);
		if (expression instanceof ConditionalExpr) {
			ConditionalExpr conditional = (ConditionalExpr) expression;
			// The condition is set after both branches are built, and start and end are assigned
			// separately from the constructor.
			ConditionalNode node = new ConditionalNode(expression(conditional.getThenExpr()),
					expression(conditional.getElseExpr()));
			node.setCondition(expression(conditional.getCondition()));
			node.start = start;
			node.end = end;
			return node;
		}
		if (expression instanceof CastExpr) {
			CastExpr cast = (CastExpr) expression;
			return new CastExpression(start, end, type(cast.getType()), expression(cast.getExpression()));
		}
		if (expression instanceof InstanceOfExpr) {
			InstanceOfExpr instanceOf = (InstanceOfExpr) expression;
			// A pattern is reported, but the test is still built from the expression and the type.
			if (instanceOf.getPattern().isPresent())
				unsupported(instanceOf, "patterns");
			return new ParenExpr(start, end, expression(instanceOf.getExpression()), type(instanceOf.getType()));
		}
		if (expression instanceof EnclosedExpr)
			return new WrappedExpression(start, end, expression(((EnclosedExpr) expression).getInner()));
		if (expression instanceof ThisExpr) {
			// Plain this becomes a PrimitiveType node, while Outer.this becomes a QualifiedThis
			// with the interned simple name.
			if (((ThisExpr) expression).getTypeName().isPresent())
				return new QualifiedThis(start, end, name(((ThisExpr) expression).getTypeName().get().getIdentifier()));
			return new PrimitiveType(start, end);
		}
		if (expression instanceof SuperExpr) {
			// A qualified super is reported and then built like plain super.
			if (((SuperExpr) expression).getTypeName().isPresent())
				unsupported(expression, "qualified super expressions");
			return PrimitiveType.superType(start, end);
		}
		// A class literal such as String.class becomes a ReturnNode of its type.
		if (expression instanceof ClassExpr)
			return new ReturnNode(start, end, type(((ClassExpr) expression).getType()));
		// A declaration reaches here only where an expression was expected, as among several for
		// init parts, since declaration statements are taken by addStatement first.
		if (expression instanceof VariableDeclarationExpr)
			return unsupported(expression, "declarations inside expressions");
		return unsupported(expression, "expressions such as " + expression.getClass().getSimpleName());
	}

	/**
	 * Whether the expression is a name qualified by names only, as in a.b.c, whose parts it adds.
	 */
	private boolean qualifiedName(com.github.javaparser.ast.expr.Expression expression, List<char[]> names,
			List<Integer> starts) {
		// Recursing into the scope first adds the names in source order; on false the lists may
		// hold a partial prefix, which the caller throws away.
		if (expression instanceof NameExpr) {
			names.add(name(((NameExpr) expression).getNameAsString()));
			starts.add(start(expression));
			return true;
		}
		if (!(expression instanceof FieldAccessExpr)
				|| !qualifiedName(((FieldAccessExpr) expression).getScope(), names, starts))
			return false;
		names.add(name(((FieldAccessExpr) expression).getNameAsString()));
		starts.add(start(((FieldAccessExpr) expression).getName()));
		return true;
	}

	/**
	 * Codes are taken as they stand, and every operator not listed, such as ||, falls to the
	 * default.
	 */
	private static int operator(BinaryExpr.Operator operator) {
		switch (operator) {
		case PLUS: return 1;
		case MINUS: return 2;
		case MULTIPLY: return 5;
		case DIVIDE: return 6;
		case REMAINDER: return 7;
		case LEFT_SHIFT: return 10;
		case SIGNED_RIGHT_SHIFT: return 11;
		case UNSIGNED_RIGHT_SHIFT: return 12;
		case LESS: return 13;
		case GREATER: return 14;
		case LESS_EQUALS: return 15;
		case GREATER_EQUALS: return 16;
		case EQUALS: return 18;
		case NOT_EQUALS: return 19;
		case BINARY_AND: return 20;
		case XOR: return 21;
		case BINARY_OR: return 22;
		case AND: return 23;
		default: return 24;
		}
	}

	/**
	 * Target and value are built before the operator is looked at; plain = gives an Assignment
	 * whose start and sourceStart are the target's start, and each compound operator gives a
	 * PrefixExpr with its code, an unlisted one such as >>>= taking the default.
	 */
	private Expression assignment(AssignExpr assign) {
		Expression target = expression(assign.getTarget());
		Expression value = expression(assign.getValue());
		int operator;
		switch (assign.getOperator()) {
		case ASSIGN: {
			Assignment assignment = new Assignment(value);
			assignment.left = target;
			assignment.start = assignment.sourceStart = target.start;
			return assignment;
		}
		case PLUS: operator = 28; break;
		case MINUS: operator = 29; break;
		case MULTIPLY: operator = 30; break;
		case DIVIDE: operator = 35; break;
		case REMAINDER: operator = 36; break;
		case BINARY_AND: operator = 25; break;
		case XOR: operator = 26; break;
		case BINARY_OR: operator = 27; break;
		case LEFT_SHIFT: operator = 31; break;
		case SIGNED_RIGHT_SHIFT: operator = 32; break;
		default: operator = 33;
		}
		return new PrefixExpr(target, value, operator);
	}

	private Expression unary(UnaryExpr unary) {
		int start = start(unary);
		int end = end(unary);
		Expression operand = expression(unary.getExpression());
		// Sign, ! and ~ become a UnaryExpression with the unary's start only; ++ and -- become a
		// PostfixExpr whose last argument is true for the prefix form, and the postfix decrement
		// is the default.
		switch (unary.getOperator()) {
		case PLUS: return new UnaryExpression(start, operand, 1);
		case MINUS: return new UnaryExpression(start, operand, 2);
		case LOGICAL_COMPLEMENT: return new UnaryExpression(start, operand, 37);
		case BITWISE_COMPLEMENT: return new UnaryExpression(start, operand, 38);
		case PREFIX_INCREMENT: return new PostfixExpr(start, end, operand, 3, true);
		case PREFIX_DECREMENT: return new PostfixExpr(start, end, operand, 4, true);
		case POSTFIX_INCREMENT: return new PostfixExpr(start, end, operand, 3, false);
		default: return new PostfixExpr(start, end, operand, 4, false);
		}
	}
}

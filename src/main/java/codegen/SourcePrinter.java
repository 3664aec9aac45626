/*
 * Turns a parsed, binding-resolved syntax tree into Java-like source text by handling each node
 * callback inherited from NodeVisitor and appending to outBuffer. visitNode and printExpression
 * are the entry points: each calls resetState, dispatches accept on the root and returns the
 * buffer's text. Context passes down the recursion through shared mutable fields: indentLevel
 * gives the tab count for the next new line, needsParens tells the next expression whether to wrap
 * itself, and currentClass, currentStatement and currentExpression mark what is being printed. For
 * a compilation unit, the header, package and import lines go to bodyBuffer and the types to
 * outBuffer, and the two are joined at the end. Option flags such as binaryMode, collapseIfs,
 * showComments and inlineStatics are set before printing and change the output.
 */
package codegen;

import app.compiler.tree.ArrayAllocation;
import app.tree.ArrayInitializer;
import app.compiler.tree.ArrayRef;
import app.compiler.tree.Assignment;
import app.compiler.tree.ArrayReference;
import app.tree.Allocation;
import app.compiler.tree.AllocationExpression;
import app.tree.Block;
import app.tree.BlockAlt;
import app.tree.BreakStatement;
import app.compiler.tree.CastExpression;
import app.compiler.tree.ByteConstant;
import app.compiler.tree.CastWrapper;
import compiler.tree.ExceptionHandler;
import app.tree.CaseStatement;
import app.compiler.tree.CharConstant;
import app.compiler.tree.ShortConstant;
import compiler.tree.CompilationUnit;
import app.compiler.tree.ConditionalNode;
import app.tree.ContinueStatement;
import app.tree.DefaultCase;
import app.compiler.tree.DoubleConstant;
import app.tree.DoWhileStatement;
import app.tree.EmptyStatement;
import app.compiler.tree.Expression;
import app.compiler.tree.FalseConstant;
import app.compiler.tree.FieldBinding;
import app.compiler.tree.FloatConstant;
import app.tree.ForLoop;
import app.compiler.tree.IdentifierNode;
import app.tree.IfStatement;
import app.tree.ImportDecl;
import app.compiler.tree.IntConstant;
import app.tree.LabeledStatement;
import app.compiler.tree.ParameterRef;
import app.compiler.tree.LongConstant;
import app.compiler.tree.MethodInvocation;
import app.compiler.tree.MethodBinding;
import app.compiler.tree.MethodCandidate;
import app.compiler.tree.MethodRef;
import app.tree.MethodVariant;
import app.compiler.tree.BindingFlags;
import app.compiler.tree.NameReference;
import app.tree.NestedBlock;
import app.compiler.tree.NullLiteral;
import app.tree.OnDemandImport;
import app.compiler.tree.BinaryExpression;
import app.tree.OperatorNames;
import app.compiler.tree.ParameterInfo;
import app.compiler.tree.ParenExpr;
import app.tree.PackageDecl;
import app.compiler.tree.PostfixExpr;
import app.compiler.tree.PrefixExpr;
import app.compiler.tree.PrimitiveType;
import app.tree.QualifiedExpression;
import app.tree.QualifiedName;
import app.tree.QualifiedThis;
import app.compiler.tree.Qualifier;
import app.compiler.tree.ReturnNode;
import app.compiler.tree.ValueExpr;
import app.compiler.tree.ScopeNode;
import app.tree.ScopedBlock;
import app.compiler.tree.VariableBinding;
import app.compiler.tree.SelfRef;
import app.compiler.tree.FrameState;
import app.tree.StatementGroup;
import compiler.tree.TypeTable;
import app.tree.SwitchStatement;
import app.tree.SynchronizedStatement;
import app.tree.ThisAssignment;
import app.tree.ThisOrSuperCall;
import app.tree.ThrowStatement;
import app.compiler.tree.BaseNode;
import app.compiler.tree.TrueConstant;
import app.tree.TryStatement;
import app.tree.TypeBody;
import app.compiler.tree.TypeNode;
import app.compiler.tree.TypeReference;
import app.tree.WhileStatement;
import app.tree.bytecode.Disassembler;
import compiler.driver.CompilerContext;
import app.compiler.env.NameTables;
import app.compiler.debug.DebugInfo;
import app.compiler.ext.nodes.AstWrapper;
import app.compiler.ext.nodes.ExprNode;
import app.compiler.ext.nodes.LoopNode;
import app.compiler.ext.nodes.CallNode;
import app.compiler.ext.nodes.BlockNode;
import app.compiler.ext.nodes.ChainNode;
import app.compiler.ext.nodes.LabelNode;
import app.compiler.ext.nodes.TryNode;
import app.compiler.ext.nodes.CastNode;
import app.compiler.ext.nodes.UnaryNode;
import app.compiler.ext.nodes.AssignNode;
import app.compiler.ext.nodes.NewNode;
import app.compiler.ext.nodes.LoopCtrlNode;
import app.compiler.ext.nodes.DeclNode;
import app.compiler.ext.nodes.CompoundNode;
import app.compiler.ext.nodes.VarNode;
import app.compiler.ext.nodes.TernaryNode;
import app.compiler.ext.nodes.ArrayNode;
import app.compiler.ext.nodes.ThrowNode;
import app.compiler.ext.nodes.ContinueNode;
import app.compiler.ext.nodes.FieldNode;
import app.compiler.ext.nodes.ArrayAccessNode;
import app.compiler.ext.nodes.DoNode;
import app.compiler.ext.nodes.TryStmtNode;
import app.compiler.ext.nodes.GotoNode;
import app.compiler.ext.nodes.ForEachNode;
import app.compiler.ext.nodes.DeleteNode;
import app.compiler.ext.nodes.AssertNode;
import app.compiler.ext.nodes.EmptyNode;
import app.compiler.ext.nodes.CatchNode;
import app.compiler.ext.nodes.BranchNode;
import app.compiler.ext.nodes.SyncNode;
import compiler.codegen.NodeVisitor;
import com.common.util.CharUtil;
import com.base.util.CharArrays;

/**
 * The <code>SourcePrinter</code> class generates source code text out of a parsed 
 * compilation unit (with resolved bindings).
 * The produced code may not be compilable.
 */
public class SourcePrinter extends NodeVisitor {

	public static final String EMPTY_PREFIX_A = "";
	public static final String EMPTY_PREFIX_B = "";
	public static final String EMPTY_PREFIX_C = "";
	public static final String EMPTY_PREFIX_D = "";
	public static final String EMPTY_PREFIX_E = "";
	public static final String EMPTY_PREFIX_F = "";

	/** buffer for the header, package and import lines */
	public StringBuffer bodyBuffer;
		
	/** the buffer used to generate source code */ 
	public StringBuffer outBuffer;

	/** whether the next expression is wrapped in parentheses */  
	public boolean needsParens = true;

	/** set while a static field or a pair is printed; own constants then print by their bare name */
	public boolean insideStaticInit;

	/** whether the 'super' modifier flag is printed */
	public boolean allowSuper = true;

	/** expression whose object cast is printed as a comment */ 
	public Expression currentExpression;

	/** compilation unit that is being printed */
	public CompilationUnit currentOwner;

	/** statement that is currently being processed */
	protected FrameState currentStatement;

	/** class that is currently being processed */
	public TypeNode currentClass;

	/** while set, every new line starts as a line comment */
	public boolean commentOut;

	/** enables the extended syntax: struct, alloca, byte order modifiers and debug infos */
	public boolean binaryMode;

	/** level of indentation for the current statement */	
	public int indentLevel;

	/** desire to show source code comments when present */
	public boolean showComments;
	
	/** print only the taken branch of an if statement with a constant condition */ 
	public boolean collapseIfs;

	/** disassembler for method bodies that come from a .class file */
	private Disassembler bytecodeDisassembler;

	/** print top-level types by simple name unless they are in staticInitMembers */
	public boolean inlineStatics;

	/** types that keep their qualified name while inlineStatics is set */
	private TypeNode[] staticInitMembers;

	/** compared against the last name part of java.lang.Float */
 	public char[] floatDescriptor;
 	
	/** compared against the last name part of java.lang.Double */
 	public char[] doubleDescriptor;
	
	/** indicator for java.lang.Double */ 	
 	public boolean isDoubleType;

	/** indicator for java.lang.Float */	 	
 	public boolean isFloatType;

	/**
	 * printMethodDecl prints this as the name of the class initializer method and as the text
	 * written inside the static block that opens it.
	 */
	public static final String CLINIT_CALL_NAME = "__clinitCall__";

	/**
	 * Construct a printer.
	 * @param context  the context in which to work
	 */
	public SourcePrinter(CompilerContext context) {
		// The superclass supplies the environment field that later code reads for options, known
		// names and the name table.
		super(context);
	}

	/** 
	 * Tell if static class inlining is on.
	 * @param b  whether or not we should use inline static typenames 
	 */
	public void setInlineStatics(boolean b) {
		// isStaticMember reads staticInitMembers without a null check, so inlining should be
		// switched on through this setter rather than by assigning the public field, which leaves
		// the array unset.
		inlineStatics = b;
		if (b) {
			staticInitMembers = environment.options.findTypesSharingSimpleName();
		}
	}

	/** 
	 * Switch the extended syntax on or off.
	 * @param flag if true, print the extended syntax.
	 */
	public void setBinaryMode(boolean flag) {
		binaryMode = flag;
	}

	/** 
	 * Tell the parser to print source code comments where applicable.
	 * @param flag if true, also print comments.
	 */
	public void setShowComments(boolean flag) {
		showComments = flag;
	}

	/** 
	 * Tell the parser to collapse if statements with a constant condition.
	 * @param flag if true, only the branch taken is printed.
	 */
	public void setCollapseIfs(boolean flag) {
		collapseIfs = flag;
	}

	/**
	 * Prints "modifiers type name = initializer" with no leading newline or trailing semicolon;
	 * printFieldDecl, printLocalDeclaration and visitForEachNode add those themselves.
	 */
	private void printVariableDecl(VariableBinding result) {
		// The modifiers and type are printed inline, so nested visitors must not add their own
		// indentation.
		indentLevel = 0;
		
		if (result.flags != null) {
			result.flags.accept(this);
			outBuffer.append(' ');
		}
		result.type.accept(this);
		outBuffer.append(' ');
		outBuffer.append(result.name);
		// The space after the name is printed even without an initializer, which gives for-each
		// loops their "x : " spacing.
		outBuffer.append(' ');
		if (result.initializer != null) {
			outBuffer.append("= ");
			// The initializer is the whole right side, so its outermost expression needs no
			// parentheses.
			needsParens = false;
			result.initializer.acceptExpression(this);
		}
	}
	
	/** 
	 * initialize descriptors
	 */ 
	public void initDescriptors() {
		floatDescriptor = copyChars(new char[]{});
		doubleDescriptor = copyChars(new char[]{});
	}
	  
	/**
	 * Open a new line while taking care of indentation
	 */
	public void newlineIndent(StringBuffer buffer, int indent) {
		// Indentation is one tab per level, counted down to zero, so a level of 2 yields "\n\t\t"
		// and a level of 0 or less yields only the newline. When commentOut is set, "//" goes in
		// before the tabs, so only text that follows a call to this method is commented out.
		buffer.append("\n");
		if (commentOut) {
			buffer.append("//");
		}
		while (--indent >= 0) {
			buffer.append('\t');
		}
	}
	
	@Override
	public Object visitNode(Object node) {
		// State is cleared first so that each call starts from empty buffers. For a compilation
		// unit, printTypeBody repoints outBuffer at the joined buffer, so the string returned here
		// then includes the header lines.
		resetState();
		currentNode = (BaseNode)node;
		currentNode.accept(this);
		return outBuffer.toString();	
	} 

	public String printExpression(Expression exp) {
		// Same as visitNode but for a lone expression, dispatched through acceptExpression instead
		// of accept.
		resetState();
		currentNode = exp;
		exp.acceptExpression(this);
		return outBuffer.toString();
	}

	/**
	 * Only per-run state is cleared: the option flags set through the setters, insideStaticInit,
	 * currentExpression and the numeric-class flags keep their values between runs.
	 */
	private void resetState() {

		bodyBuffer = new StringBuffer();
		outBuffer = new StringBuffer();
		indentLevel = 0;
		needsParens = true;
		commentOut = false;

		currentStatement = null;
		currentClass = null;
		currentOwner = null;
		// Dropping the disassembler makes disassemble build a new one from the next class's bytes.
		bytecodeDisassembler = null;
	}

	private BaseNode currentNode;

	/**
	 * Each statement is printed one level deeper than the given indent. currentStatement is set
	 * before the visit so that printBlock can tell a block standing as a statement in its own
	 * right from one serving as another statement's body.
	 */
	public void printStatements(MethodCandidate node, int start, int indentLevel) {
		for (int i = start; i < node.frames.length; i++) {
			// Reassigned on every pass because the child printers leave indentLevel changed.
			this.indentLevel = indentLevel + 1;
			currentStatement = node.frames[i];
			currentStatement.accept(this);
		}
	} 

	/**
	 * Prints one method or constructor: optional javadoc, modifiers, return type, name,
	 * parameters, throws clause, then a body form chosen by which sentinel frames array the node
	 * holds. The class initializer is wrapped in marker comments and printed under
	 * CLINIT_CALL_NAME.
	 */
	public void printMethodDecl(MethodCandidate node) {
		
		// An empty line separates each method from what came before it.
		outBuffer.append('\n');
		// A local copy is kept because printing the body changes the field.
		int indentLevel = this.indentLevel;

		if (showComments && node.javadoc != null) {
			newlineIndent(outBuffer, indentLevel);
			outBuffer.append(node.javadoc);
		}
		char[] methodName = node.selector;
		// The class initializer is recognised by reference equality with the interned known name;
		// without an environment no method is treated as one.
		boolean isClinit = (environment == null) ? false : methodName == environment.knownNames.clinitName;
		newlineIndent(outBuffer, indentLevel);
		if (isClinit) {
			outBuffer.append("/******clinit*******/");
			newlineIndent(outBuffer, indentLevel);
			outBuffer.append("static{ ")
				.append(CLINIT_CALL_NAME).append(EMPTY_PREFIX_B);
			newlineIndent(outBuffer, indentLevel);
		}
		// Turning this off stops printModifiers from printing the ACC_SUPER bit as "super" on
		// methods; it is switched back on right after so that class modifiers still show it.
		allowSuper = false;
		if (node.flags != null && !node.flags.isEmpty()) {
			node.flags.accept(this);
			outBuffer.append(' ');
		}
		allowSuper = true;
		printReturnType(node);

		outBuffer.append(isClinit ? CLINIT_CALL_NAME.toCharArray() : methodName);
		outBuffer.append('(');
		boolean needsComma = false;
		// For a constructor that assigns fields from its arguments, those fields are listed first
		// inside a comment, and needsComma stays set so that the real parameters continue the list
		// after a comma.
		if (node.isConstructor()) {
			MethodRef ref = (MethodRef)node;
			if (ref.assignments != null) {
				outBuffer.append("/* ");
				for (int i = 0; i < ref.assignments.length; i++) {
					if (needsComma) {
						outBuffer.append(", ");
					}
					FieldBinding field = ref.assignments[i].field;
					field.type.accept(this);
					outBuffer.append(" ");
					outBuffer.append(field.name);

					needsComma = true;
				}
				outBuffer.append(" */");
			}
		}
		if (node.parameters != null) {
			int length = node.parameters.length;
			for (int i = 0; i < length; i++) {
				if (needsComma) {
					outBuffer.append(", ");
				}
				node.parameters[i].accept(this);
				// only print arg numbers when we lack names
				if (node.parameters[i].name == null || node.parameters[i].name.length == 0) {
					outBuffer.append(i);
				}
				needsComma = true;
			}
		}
		outBuffer.append(')');
		// All entries but the last are followed by ", ", then the last is printed alone, so two
		// exceptions print as "throws A, B".
		if (node.thrownTypes != null) {
			outBuffer.append(" throws ");
			int i = 0;
			for (int len = node.thrownTypes.length-1; i < len; i++) {
				node.thrownTypes[i].accept(this);
				outBuffer.append(", ");
			}
			node.thrownTypes[i].accept(this);
		}
		// The three sentinel arrays are compared by reference. OPEN_FRAMES gives a bodiless
		// declaration, EMPTY_FRAMES an empty body, and DEAD_FRAMES a body made of disassembled
		// bytecode taken from the class file.
		if (node.frames == FrameState.OPEN_FRAMES) {
			printAbstractBody(node);
		} else if (node.frames == FrameState.EMPTY_FRAMES) {
			outBuffer.append("{}");
		} else if (node.frames == FrameState.DEAD_FRAMES) {
			outBuffer.append("{");
			newlineIndent(outBuffer, indentLevel + 1);
			outBuffer.append("/*binary code extracted from a .class file*/");
			outBuffer.append(disassemble(node));
			newlineIndent(outBuffer, indentLevel);
			outBuffer.append("}");
		} else {
			outBuffer.append('{');

			// Debug infos appear only in the extended syntax, each one as a javadoc-style comment
			// holding its description and text.
			if (binaryMode && node.debugInfos != null) {
				DebugInfo[] infos = node.debugInfos;
				for (int i = -1; ++i < infos.length;) {
					newlineIndent(outBuffer, indentLevel + 1);
					outBuffer.append("/** ").append(DebugInfo.PREFIX)
						.append(infos[i].getDescription());
					newlineIndent(outBuffer, indentLevel + 1);
					outBuffer.append(infos[i].text);
					outBuffer.append("*/ ");
				}
			}
			int index = 0;
			// An explicit this or super call at frame 0 is printed first, and index becomes 1 so
			// that printStatements does not print it a second time.
			if (node.isConstructor()) {
				MethodRef ref = (MethodRef)node;
				if (ref.frames.length != 0 && ref.frames[0] instanceof ThisOrSuperCall) {
					this.indentLevel = indentLevel + 1;
					ref.frames[0].accept(this);
					index = 1;
				} 
				// Field assignments captured from the constructor are printed inside a single
				// block comment, and only those marked emitted.
				if (ref.assignments != null) {
					newlineIndent(outBuffer, indentLevel + 1);
					outBuffer.append("/*");
					for (int i = 0; i < ref.assignments.length; i++) {
						this.indentLevel = indentLevel + 1;
						ThisAssignment thisAssign = ref.assignments[i];
						if (thisAssign.emitted) {
							thisAssign.accept(this);
						}
					}
					newlineIndent(outBuffer, indentLevel + 1);
					outBuffer.append("*/");
				}
			}

			printStatements(node, index, indentLevel);
			
			newlineIndent(outBuffer, indentLevel);
			outBuffer.append('}');
		}
		// Closes the marker comment pair opened for the class initializer.
		if (isClinit) {
			newlineIndent(outBuffer, indentLevel);
			outBuffer.append("/*******************/");
		}

	}

	/**
	 * A bodiless method is ended with a semicolon only; subclasses can override this to print
	 * something else.
	 */
	public void printAbstractBody(MethodCandidate node) {
		outBuffer.append(';');
	}
	
	/*
	 * do nothing...
	 */
	public void printEmptyDecl(VariableBinding node) {
	}

	/**
	 * Print the parts of a string concatenation, joined by " + ".
	 */
	@Override
	public void printStringConcat(TypeTable node) {
		// The incoming request is saved because each part below overwrites needsParens. With three
		// entries (lastIndex 2) and parentheses requested, the output is "(" e0 " + " e1 " + " e2
		// ")"; lastIndex is inclusive.
		boolean prev = needsParens;
		if (prev) {
			outBuffer.append('(');
		}
		for (int i = 0; i <= node.lastIndex; i++) {
			if (i > 0) {
				outBuffer.append(" + ");
			}
			// Each part is printed as a wrapped operand so that a compound part keeps its own
			// grouping inside the concatenation.
			needsParens = true;
			// Recording the entry lets printCast detect a cast that is itself a concatenation part
			// and print that cast in its commented form.
			currentExpression = node.entries[i];
			currentExpression.acceptExpression(this);
		}
		if (prev) {
			outBuffer.append(')');
		}
	}

	@Override
	public void printBlockBody(TypeBody node) {
		// Members are printed in the same order as in printClass: fields, member types, then
		// methods. Passing false to printMembers makes the methods2 lines come out as line
		// comments.
		outBuffer.append('{');
		int indentLevel = this.indentLevel;

		this.indentLevel = indentLevel;
		newlineIndent(outBuffer, this.indentLevel);
		printFields(node);

		// The level is restored before each group because every group printer leaves indentLevel
		// at a child's level.
		this.indentLevel = indentLevel;
		printMethods(node);

		this.indentLevel = indentLevel;
		printMembers(node, false);
		
		newlineIndent(outBuffer, indentLevel);
		outBuffer.append('}');
	}

	@Override
	public void printArrayAccess(ArrayReference a) {
		// The receiver is always placed inside literal parentheses, while the index is printed
		// bare, since the brackets already delimit it.
		needsParens = true;
		outBuffer.append("(");
		a.receiver.acceptExpression(this);
		outBuffer.append(")[");
		needsParens = false;
		a.position.acceptExpression(this);
		outBuffer.append(']');
	}

	@Override
	public void printArrayRef(ArrayAllocation node) {
		printArrayRefBody(node, false);			
	}

	/**
	 * Prints the allocation keyword and the element type without dimensions, then one bracket pair
	 * per entry of arguments. A null entry gives empty brackets, so arguments {3, null} on int
	 * print "new int[3][]".
	 */
	private void printArrayRefBody(ArrayAllocation node, boolean binary) {
		indentLevel = 0;

		outBuffer.append(newKeyword((Allocation)node));
		printTypeName(node.type, false);
		for (int i = 0; i < node.arguments.length; i++) {
			outBuffer.append('[');
			if (node.arguments[i] != null) {
				needsParens = false;
				node.arguments[i].acceptExpression(this);
			}
			outBuffer.append(']');
		}
		// An array initializer, if any, follows the brackets directly.
		if (node.initializer != null) {
			node.initializer.acceptExpression(this);
		}
	}
	
	@Override
	public void printArrayLiteral(ArrayInitializer ai) {
		// Elements are separated by a comma with no space. After every 15 elements the line breaks
		// with three tabs, so of 20 elements the first 15 stay on one line and the break comes
		// after the comma that precedes element 15.
		outBuffer.append('{');
		if (ai.elements != null) {
			for (int i = 0; i < ai.elements.length; i++) {
				if (i != 0) {
					outBuffer.append(',');
				}
				if (i > 0 && i%15 == 0) {
					newlineIndent(outBuffer, 3);
				}
				needsParens = false;
				ai.elements[i].acceptExpression(this);
			}
		}
		outBuffer.append('}');							
	}

	@Override
	public void printAssignment(Assignment node) {
		// The request is saved before needsParens is cleared for the right side. The left side is
		// printed under whatever needsParens the caller set.
		boolean prev = needsParens;
		if (needsParens) {
			outBuffer.append('(');
		}
		node.left.acceptExpression(this); // LHS
		// A target the tree reports as not assignable is still printed, followed by a marker
		// comment.
		if (!node.left.isAssignable()) {
			outBuffer.append(" /* magic-in-the-way */");
		}
		outBuffer.append(" = ");
		needsParens = false;
		node.right.acceptExpression(this); // RHS
		if (prev) {
			outBuffer.append(')');
		}
	}

	@Override
	public void printBlock(Block node) {
		// Two layouts. When the block is the current statement, it opens on a new line at its own
		// level, its statements go one level deeper and the closing brace returns to that level.
		// Otherwise the parent has already raised indentLevel by one (printWhile, for instance,
		// visits its body at position + 1), so the brace follows the parent's header on the same
		// line, the statements use that raised level and the closing brace goes back to the
		// parent's level.
		int position = indentLevel;
		int offset = 1;
		if (node == currentStatement) {
			offset = 0;
			newlineIndent(outBuffer, position);
		}
		outBuffer.append('{');

		boolean isempty = true;

		// A null statements array prints "{}" with no line break; a non-null array, even an empty
		// one, puts the closing brace on its own line.
		if (node.statements != null) {
			isempty = false;
			for (int i = 0; i < node.statements.length; i++) {
				this.indentLevel = position + 1 - offset;
				// Setting currentStatement lets a block nested as a direct statement use the
				// own-line layout.
				currentStatement = node.statements[i];
				currentStatement.accept(this);
			}
		}
		
		if (!isempty) {
			newlineIndent(outBuffer, position - offset);
		}
		
		outBuffer.append('}');
	}
	
	@Override
	public void printBreak(BreakStatement node) {		
		// A label, if present, follows the keyword after one space.
		newlineIndent(outBuffer, indentLevel);
		outBuffer.append("break");
		if (node.label != null) {
			outBuffer.append(' ');
			outBuffer.append(node.label);
		}
		outBuffer.append(';');
	}

	@Override
	public void printByteLiteral(ByteConstant node) {
		// The cast keeps the literal's byte type in the output, so value 5 prints as "((byte)5)"
		// and -1 as "((byte)-1)".
		outBuffer.append("((byte)"+node.value+")");
	}
		
	@Override
	public void printCase(CaseStatement node) {
		// printSwitch places case labels one level inside the switch and the statements under them
		// two levels inside.
		newlineIndent(outBuffer, indentLevel);
		outBuffer.append("case ");
		needsParens = false;
		node.expression.acceptExpression(this);
		outBuffer.append(" : ");  
	}
	
	@Override
	public void printCast(CastExpression node) {
		// When the target type id is 11 and this cast is the expression recorded in
		// currentExpression (set by printStringConcat and printAssignOp), the cast is wrapped in
		// block comments so that only the operand stays as code. Every other cast prints fully
		// parenthesized as "((T)(e))".
		if (node.type.typeId == 11 && node == currentExpression) {
			outBuffer.append("  /*((");
			indentLevel = 0;
			node.type.accept(this);
			outBuffer.append(")(*/ ");
			node.expression.acceptExpression(this);
			outBuffer.append(" /*))*/");
		} else {
			outBuffer.append("((");
			indentLevel = 0;
			node.type.accept(this);
			outBuffer.append(")(");
			node.expression.acceptExpression(this);
			outBuffer.append("))");
		}
	}
	
	@Override
	public void printBlockAlt(BlockAlt node) {
		// This block variant uses the same layout as a plain block.
		printBlock((Block)node);
	}
	
	@Override
	public void printCatch(ExceptionHandler node) {
		// The catch line goes at the try statement's level. The body is visited one level deeper;
		// since it is not the current statement, its brace follows the catch header and its
		// closing brace returns to this level.
		int indentLevel = this.indentLevel;
		newlineIndent(outBuffer, indentLevel);
		outBuffer.append("catch (");
		// The caught parameter is printed inline, so its type must not indent.
		this.indentLevel = 0;
		node.argument.accept(this);
		outBuffer.append(")");
		this.indentLevel = indentLevel + 1;
		node.body.accept(this);
	}
	
	private void printCharEscaped(char ch) {
		switch (ch) {
		case '\t': outBuffer.append("");  break;
		case '\r': outBuffer.append("");  break;
		case '\n': outBuffer.append(""); break;
		case '\b': outBuffer.append("");  break;			
		case '\f': outBuffer.append("");  break; 
		// Backslash, single quote and double quote are each escaped with a backslash, so they can
		// appear inside either kind of literal.
		case '\\': outBuffer.append("\\\\");  break; 
		case '\'': outBuffer.append("\\'");  break; 
		case '\"': outBuffer.append("\\\"");  break;

		default:
			// Characters below 32 or above 127 are written in hex, padded with leading zeros to
			// four digits: 0x7 becomes "0007", 0xe9 "00e9" and 0x1234 "1234". The character 127
			// itself is printed as is.
			int cc = ch & 0xffff; 
			if (cc < 32 || cc > 127) {
				outBuffer.append("");
				if (cc < 16) {
					outBuffer.append('0');
				}
				if (cc < 256) {
					outBuffer.append('0');
				}
				if (cc < 4096) {
					outBuffer.append('0');
				}
				outBuffer.append(Integer.toHexString(cc));
			} else {
				outBuffer.append(ch);
			}	
		}
			
	}
	
	@Override
	public void printCharLiteral(CharConstant node) {
		// A char literal escapes its value in the same way a string literal escapes each of its
		// characters.
		outBuffer.append('\'');
		printCharEscaped(node.value);
		outBuffer.append('\'');
	}

	/**
	 * copy a range of characters in a new array. 
	 * @param sourceArray = the array to copy
	 */
	@Override
	public char[] copyChars(char[] sourceArray) {
		// The whole array is copied through the environment's name table, so an environment must
		// be present.
		return environment.nameTable.copyCharRange(sourceArray, 0, sourceArray.length);
	}

	/**
	 * Sets isDoubleType or isFloatType when the class being entered is java.lang.Double or
	 * java.lang.Float; printDoubleLiteral and printFloatLiteral read these flags when printing NaN
	 * and the infinities. Both flags are cleared first, so they always describe the class most
	 * recently entered.
	 */
	private void checkNumericClass(ScopeNode node) {
		isDoubleType = false;
		isFloatType = false;
		if (node.compoundName == null || node.compoundName.length != 3) {
			return;
		}
		char[] firstLevel = node.compoundName[0];
		char[] secondLevel = node.compoundName[1];
		char[] thirdLevel = node.compoundName[2];
		// A cheap check on the first letter of each of the three name parts skips the full
		// comparison for most classes.
		if (firstLevel.length > 0 && secondLevel.length > 0 && thirdLevel.length > 0
			&& firstLevel[0] == 'j' && secondLevel[0] == 'l'
			&& (thirdLevel[0] == 'D' || thirdLevel[0] == 'F')) {

			if (environment != null) {
				if (doubleDescriptor == null) {
					initDescriptors();
				}
				NameTables names = environment.knownNames;
				// With an environment, name parts are compared by reference, so they must be the
				// very arrays held in the known-name tables; equal contents in a different array
				// do not match.
				boolean javalang = firstLevel == names.javaPackage && secondLevel == names.langPackage;
				if (javalang) {
					if (thirdLevel == doubleDescriptor) {	
						isDoubleType = true;
					} else if (thirdLevel == floatDescriptor) {
						isFloatType = true;
					}
				}
			} else {
				// Without an environment, the dotted name is rebuilt and compared as a string.
				String name = new StringBuffer().append(firstLevel).append(".")
					.append(secondLevel).append(".").append(thirdLevel).toString();
				if (name.equals("java.lang.Double")) {
					isDoubleType = true;
				} else {
					isFloatType = name.equals("java.lang.Float");
				}	
			}
		}
	}

	/**
	 * In the extended syntax, a pending type is printed with the struct keyword in place of class.
	 */
	public void printClassKeyword(ScopeNode node) {
		if (binaryMode && node.pending) {
			outBuffer.append("struct ");
		} else {
			outBuffer.append("class ");
		}
	}

	@Override
	public void printClass(ScopeNode node) {

		// The enclosing class is saved and put back at the end, so member types printed inside
		// this one leave currentClass pointing at it again.
		TypeNode prevClass = currentClass;
		currentClass = node;
		checkNumericClass(node);

		int position = indentLevel;

		// The null-type sentinel prints only a semicolon.
		if (node == ScopeNode.NULL_TYPE) {
			outBuffer.append(';');
			return;
		}
		// A type loaded from a class file is fully resolved before printing. A failure leaves a
		// comment in the output and printing goes on.
		try {
			if (node.classFile != null) {
				node.resolveAll();
			}
	
		} catch (Throwable t) {
			outBuffer.append("/* unable to retrieve binary of the classfile */");
		}	
		try {
			// The header, fields and members each sit in their own try block, so an error in one
			// section still lets the rest of the class print.
			newlineIndent(outBuffer, position);
			if (!node.modifiers.isEmpty()) {
				indentLevel = 0;
				node.modifiers.accept(this);
				outBuffer.append(' ');
			}
			printClassKeyword(node);
			outBuffer.append(node.simpleName);
			// The extends clause is left out when there is no superclass wrapper or the wrapper
			// reports none.
			if (node.wrapper != null && !node.wrapper.isNone()) {
			 	outBuffer.append(" extends ");
				indentLevel = 0;
				node.wrapper.accept(this);	
			}
			int i = 0;
			if (node.interfaces != null) {
				outBuffer.append(" implements ");
				// All interfaces but the last are followed by ", ", then the last is printed
				// alone.
				for (int len = node.interfaces.length - 1; i < len; i++) {
					indentLevel = 0;
					node.interfaces[i].accept(this);
					outBuffer.append(", ");
				}
				indentLevel = 0;
				node.interfaces[i].accept(this);
			}
			
			outBuffer.append(" {");
		} catch (Throwable t) {
			outBuffer.append("/* unable to print (part of) the class's header */");
		}
		indentLevel = position;
		try {
			printFields(node);
		} catch (Throwable t) {
			outBuffer.append("/* unable to print (some) fields */");
		}
		indentLevel = position;
		try {
			printMethods(node);
		} catch (Throwable t) {
			outBuffer.append("/* unable to print (some) members */");
		}
		indentLevel = position;
		// Methods are printed with printAbstract true, so the methods2 lines are not commented out
		// in a class.
		printMembers(node, true);

		newlineIndent(outBuffer, position);
		outBuffer.append('}');
		
		currentClass = prevClass;
		// The disassembler is tied to this class's bytes, so the next class needs a fresh one.
		bytecodeDisassembler = null;
	}
	
	/**
	 * With only one field list present, that list is printed in order. With both, the lists are
	 * merged into fields.length + fields2.length slots: a slot takes the next field of the first
	 * list when that field's index equals the slot number, and otherwise the next entry of the
	 * second list.
	 */
	public void printFields(ScopeNode node) {
		int position = indentLevel;
		
		if (node.fields == null || node.fields2 == null) {
			if (node.fields != null) {
				for (int i = 0; i < node.fields.length; i++) {
					indentLevel = position + 1;
					node.fields[i].accept(this);
				}
			}
			if (node.fields2 != null) {
				for (int i = 0; i < node.fields2.length; i++) {
					indentLevel = position + 1;
					node.fields2[i].accept(this);
				}
			}
		} else {
			// interleave both field lists by the index of the first list's fields
			int max = node.fields.length;
			int f1 = 0;
			int f2 = 0;

			
			int length = max + node.fields2.length;
			for (int i = 0; i < length; i++) {
				// Example: if the first list holds fields with index 0 and 2 and the second holds
				// X and Y, the slots print fields[0], X, fields[1], Y. The merge relies on the
				// first list's index values being in ascending order.
				if (f1 < max && node.fields[f1].index == i) {
					indentLevel = position + 1;
					node.fields[f1++].accept(this);
				} else {
					indentLevel = position + 1;
					node.fields2[f2++].accept(this);
				}		
			}
		}
	}

	/**
	 * Prints the nested member types, each one level deeper than the enclosing type.
	 */
	private void printMethods(ScopeNode node) {	
		int position = indentLevel;
		int i, len;
		
		if (node.memberTypes != null) {
			for (i = 0, len = node.memberTypes.length; i < len; i++) {
				indentLevel = position + 1;
				node.memberTypes[i].accept(this);
			}
		}
	}

	/**
	 * Prints methods2 and then methods. methods2 is skipped for pending structs in the extended
	 * syntax, and its default entries are left out. When printAbstract is false, commentOut makes
	 * every new line of methods2 start with "//"; the previous value is restored afterwards.
	 */
	public void printMembers(ScopeNode node, boolean printAbstract) {
		int position = indentLevel;
		int i, len;
		
		if (!binaryMode || !node.pending) {
			if (node.methods2 != null) {
				boolean prev = commentOut;
				commentOut = !printAbstract;
				for (i = 0, len = node.methods2.length; i < len; i++) {
					indentLevel = position + 1;
					MethodRef ref = node.methods2[i];
					if (!ref.isDefault) {
						ref.accept(this);
					}
				}
				commentOut = prev;
			}
		}
		// Entries of methods are always printed as normal code.
		if (node.methods != null) {
			for (i = -1, len = node.methods.length; ++i < len;) {
				indentLevel = position + 1;
				node.methods[i].accept(this);
			}
		}
	}

	@Override
	public void printClassLiteral(ReturnNode node) {
		// The target type is printed inline and followed by ".class".
		indentLevel = 0;
		node.target.accept(this);
		outBuffer.append(".class");		
	}

	/**
	 * Prints the import declarations, each followed by a semicolon, with one newline after the
	 * whole list. printImport starts each one on a new line.
	 */
	public void printFieldDeclarations(CompilationUnit node) {
		int position = indentLevel;		
		// top declarations
		if (node.importDecls != null) {
			for (int i = 0; i < node.importDecls.length; i++) {
				indentLevel = position;
				node.importDecls[i].accept(this);
				outBuffer.append(";");
			}
			outBuffer.append("\n");
		}
	}
	
	@Override
	public void printTypeBody(CompilationUnit node) {
		// The header, package and import lines are written to bodyBuffer by briefly pointing
		// outBuffer at it, and then the types are printed to the main buffer.
		currentOwner = node;
		
		int position = indentLevel;
		StringBuffer main = outBuffer;
		outBuffer = bodyBuffer;
		
		if (node.header != null) {
			outBuffer.append(node.header).append('\n');
		}
		if (node.packageDecl != null) {
			node.packageDecl.accept(this);
			outBuffer.append(";\n");
		}
		printFieldDeclarations(node);
		
		outBuffer = main; 

		if (node.types != null) {
			for (int i = 0; i < node.types.length; i++) {
				indentLevel = position;
				TypeNode type = node.types[i]; 
				// With showComments on, a type's stored source name text is written before the
				// type.
				if (showComments && type.sourceName != null) {
					outBuffer.append(type.sourceName);
				}
				type.accept(this);
			}
		}

		// the header lines go before the printed types
		bodyBuffer.append('\n'); 
		// The main text is appended after the header lines, and outBuffer now refers to the joined
		// buffer, which is what visitNode returns.
		outBuffer = bodyBuffer.append(outBuffer);
	}
	
	@Override
	public void printBlockBody(StatementGroup node) {
		// Every statement of the group is printed at the same level, restored before each one.
		int indentLevel = this.indentLevel;
		for (int i = 0, len = node.statements.length; i < len; i++) {
			this.indentLevel = indentLevel;
			node.statements[i].accept(this);
		}
	}

	@Override
	public void printAssignOp(PrefixExpr node) {
		// Prints "left op right" with a space on each side of the operator. The request is saved
		// before needsParens is cleared for the right side.
		boolean prev = needsParens;
		if (prev) {
			outBuffer.append('(');
		}
		node.left.acceptExpression(this); //LHS
		outBuffer.append(' ');
		OperatorNames.append(node.operator, outBuffer);
		outBuffer.append(' ');
		needsParens = false;
		// When the operator's low byte is 41, the right side is recorded as currentExpression, so
		// a cast at its top takes printCast's commented form.
		if ((node.operator & 0xff) == 41) {
			currentExpression = node.right;
		}
		node.right.acceptExpression(this); //RHS
		if (prev) {
			outBuffer.append(')');
		}
	}
	
	@Override
	public void printMethodEntry(MethodRef arg) {
		// Method entries are printed as full method declarations.
		printMethodDecl(arg);
	}

	@Override
	public void printContinue(ContinueStatement node) {
		// A label, if present, follows the keyword after one space.
		newlineIndent(outBuffer, indentLevel);
		outBuffer.append("continue");
		if (node.label != null) {
			outBuffer.append(' ');
			outBuffer.append(node.label);
		}
		outBuffer.append(';');
	}

	@Override
	public void printDefault(DefaultCase node) {
		newlineIndent(outBuffer, indentLevel);
		outBuffer.append("default : ");
	}

	@Override
	public void printDoWhile(DoWhileStatement node) {
		// The body is visited one level deeper, so its brace follows the keyword. The while clause
		// then goes on its own line at the statement's level and ends with ");".
		int position = indentLevel;
		newlineIndent(outBuffer, position);
		outBuffer.append("");
		indentLevel = position + 1;
		node.body.accept(this);
		newlineIndent(outBuffer, position);
		outBuffer.append("while (");
		needsParens = false;
		// The loop's own parentheses already enclose the condition, so it is printed bare.
		node.condition.acceptExpression(this);
		outBuffer.append(");");					
	}

	@Override
	public void printDoubleLiteral(DoubleConstant node) {
		// a leading space keeps a minus sign apart from a preceding operator
		if (node.text == null) {
			Double d = new Double(node.value);
			// Double.equals compares bit patterns, so NaN matches itself here even though NaN ==
			// NaN is false.
			if (d.equals(new Double(Double.NaN))) {
				if (isDoubleType) {
					outBuffer.append("");
				} else {
					outBuffer.append("Double.NaN");
				}
			} else if (d.equals(new Double(Double.NEGATIVE_INFINITY))) {
				if (isDoubleType) {
					outBuffer.append("");
				} else {
					outBuffer.append("Double.NEGATIVE_INFINITY");
				}
			} else if (d.equals(new Double(Double.POSITIVE_INFINITY))) {
				if (isDoubleType) {
					outBuffer.append("");
				} else {
					outBuffer.append("Double.POSITIVE_INFINITY");
				}
			} else {
				// The value -0.0 does not test below zero, but equals tells it apart from 0.0, so
				// it still gets the leading space and prints as " -0.0".
				if (node.value < 0.0 || d.equals(new Double(-0.0))) {
					outBuffer.append(' ');
				}
				outBuffer.append(d.toString());
			}
		} else {			
			// Stored source text is printed verbatim and gets the same leading space when it
			// begins with a minus sign.
			if (node.text.length > 0 && node.text[0] == '-') {
				outBuffer.append(' ');
			}
			outBuffer.append(node.text);
		}				
	}
	
	@Override
	public void printThisOrSuperCall(ThisOrSuperCall node) {
		// No leading newline is written, so in printMethodDecl the call follows the constructor's
		// opening brace on the same line. An optional qualifier is printed first and joined with a
		// dot.
		indentLevel = 0;
		if (node.qualifier != null) {
			node.qualifier.acceptExpression(this);
			outBuffer.append('.');
		}
		if (node.isSuper()) {
			outBuffer.append("super");
		} else {
			outBuffer.append("this");
		}
		outBuffer.append('('); // left paren
		for (int i = 0; i < node.arguments.length; i++) {
			if (i > 0) {
				outBuffer.append(", ");
			}
			// Each argument is delimited by commas, so it needs no parentheses.
			needsParens = false;
			node.arguments[i].acceptExpression(this);
		}
		
		outBuffer.append(')'); // right paren
	}
		
	@Override
	public void printExpressionWrapper(Expression node) {
		// An expression statement starts its own line, prints its top-level expression unwrapped
		// and ends with a semicolon.
		newlineIndent(outBuffer, indentLevel);
		needsParens = false;
		indentLevel = 0;
		node.acceptExpression(this);
		outBuffer.append(';');						
	}

	@Override
	public void printFalse(FalseConstant node) {
		outBuffer.append("false");
	}

	@Override
	public void printFieldAccess(NameReference node) {
		// The receiver is printed as a wrapped operand so that a compound receiver stays grouped
		// before the dot.
		needsParens = true;
		if (node.receiver == null) { 
			outBuffer.append("/* ???receiver == null??? */");
		} else { 
			BindingFlags modifiers;
			// While a static field or pair is printed, a constant field of the current class
			// reached through a self reference prints as its bare name with no receiver.
			if (insideStaticInit && node.receiver instanceof SelfRef && node.field.declaringType == currentClass
				&& (modifiers = node.field.flags) != null && modifiers.isConstant()) {
				// constant of the current class: print the bare name
				outBuffer.append(node.name);
				return;				
			} else {
				node.receiver.acceptExpression(this);
			}
		}				
		outBuffer.append('.');
		outBuffer.append(node.name);
	}
		
	@Override
	public void printFieldDecl(FieldBinding node) {
		// The javadoc, when shown, gets its own line before the declaration.
		if (showComments && node.javadoc != null) {
			newlineIndent(outBuffer, indentLevel);
			outBuffer.append(node.javadoc);
		}
		// A static field turns on insideStaticInit for its initializer, so that printFieldAccess
		// shortens references to constants of the current class.
		if (node.isStatic()) {
			insideStaticInit = true;
		}
		newlineIndent(outBuffer, indentLevel);
		// A deprecated field is printed inside a block comment.
		if (node.flags != null && node.flags.isDeprecated()) {
			outBuffer.append("/* ");
		}
		printVariableDecl(node);
		// A field with no initializer but with a constant value gets that value printed as its
		// initializer.
		if (node.initializer == null && node.constant != null) {
			outBuffer.append(" = ");
			node.constant.acceptExpression(this);
		}
		outBuffer.append(';');

		if (node.flags != null && node.flags.isDeprecated()) {
			outBuffer.append(" */");
		}
		// Cleared on every path, whether or not this field set the flag.
		insideStaticInit = false;
	}

	@Override
	public void printNestedBlock(NestedBlock node) {
		// A nested block uses the same layout as a plain block.
		printBlock((Block)node);
	}

	@Override
	public void printLabel(LabeledStatement node) {
		// The labelled statement is visited one level deeper. A block body is not the current
		// statement, so its brace follows "label : " on the same line.
		int position = indentLevel;
		newlineIndent(outBuffer, position);
		outBuffer.append(node.label);
		outBuffer.append(" : ");
		indentLevel = position + 1;
		node.statement.accept(this);
	}

	@Override
	public void printLocal(ParameterRef node) {
		// An unnamed local prints as "arg" followed by its binding index, so index 2 gives "arg2".
		if (node.binding.name.length == 0) {
			outBuffer.append("arg").append(node.binding.index);
		} else {
			outBuffer.append(node.binding.name);
		}
	}
		
	@Override
	public void printFloatLiteral(FloatConstant node) {
		// Follows printDoubleLiteral, but the special values depend on isFloatType, and the
		// negative infinity inside that class also gets a leading space.
		if (node.text == null) {
			Float f = new Float(node.value);
			if (f.equals(new Float(Float.NaN))) {
				if (isFloatType) {
					outBuffer.append(EMPTY_PREFIX_C);
				} else {
					outBuffer.append("Float.NaN");
				}
			} else if (f.equals(new Float(Float.NEGATIVE_INFINITY))) {
				if (isFloatType) {
					outBuffer.append(' ').append(EMPTY_PREFIX_C);
				} else {
					outBuffer.append("Float.NEGATIVE_INFINITY");
				}
			} else if (f.equals(new Float(Float.POSITIVE_INFINITY))) {
				if (isFloatType) {
					outBuffer.append(EMPTY_PREFIX_C);
				} else {
					outBuffer.append("Float.POSITIVE_INFINITY");
				}
			} else {
				if (node.value < 0.0f || f.equals(new Float(-0.0f))) {
					outBuffer.append(' ');
				}
				// The f suffix keeps the literal a float, so 1.5f prints as "1.5f" and -2.0f as "
				// -2.0f".
				outBuffer.append(f.toString()).append('f');
			}
		} else {
			if (node.text.length > 0 && node.text[0] == '-') {
				outBuffer.append(' ');
			}
			outBuffer.append(node.text);
		}
	}
		
	@Override
	public void printForLoop(ForLoop node) {
		// The init part is either a list of expressions or a list of declarations. Declarations
		// share the element type of the first one, and each name is followed by its own brackets.
		int position = indentLevel;
		newlineIndent(outBuffer, position);
		outBuffer.append("for (");
		
		if (node.initializers != null) {
			for (int i = 0; i < node.initializers.length; i++) {
				if (i > 0) {
					outBuffer.append(", ");
				}
				needsParens = false;
				node.initializers[i].acceptExpression(this);
			}	
		} else if (node.declarations != null) {
			// For declarations i = 0 and j of type int, this prints "int i = 0, j " before the
			// semicolon; a two-dimensional name gets "[]" twice.
			printTypeName(((ArrayRef)node.declarations[0]).type, false);
			outBuffer.append(' ');
			for (int i = 0; i < node.declarations.length; i++) {
				if (i > 0) {
					outBuffer.append(", ");
				}
				ArrayRef init = ((ArrayRef)node.declarations[i]);
				outBuffer.append(init.name);
				int dims = init.type.dimensions;
				while (--dims >= 0) {
					outBuffer.append("[]");
				}
				outBuffer.append(' ');
				if (init.initializer != null) {
					outBuffer.append("= ");
					needsParens = false;
					init.initializer.acceptExpression(this);
				}
			}
		}
		outBuffer.append("; ");
		needsParens = false;
		// The condition is printed without a null check, so every loop reaching this point must
		// have one.
		node.condition.acceptExpression(this);
		outBuffer.append("; ");
		if (node.updates != null) {
			for (int i = 0; i < node.updates.length; i++) {
				if (i > 0) {
					outBuffer.append(", ");
				}
				needsParens = false;
				node.updates[i].acceptExpression(this);
			}
		}
		outBuffer.append(")");
		// The body is visited one level deeper, so a block brace follows the closing parenthesis.
		indentLevel = position + 1;
		node.body.accept(this);
	}

	@Override
	public void printIf(IfStatement node) {
		// With collapseIfs on and a condition that is constantly true or false, only the branch
		// that would run is printed, at the if statement's own level and with no condition. A
		// false condition with no else branch prints nothing.
		int position = indentLevel;

		if (collapseIfs && ( node.condition.isConstantTrue() || node.condition.isConstantFalse())) {				
			if (node.condition.isConstantTrue()) {
				newlineIndent(outBuffer, position);
				node.thenBranch.accept(this);
			} else {
				if (node.elseBranch != null) {
					newlineIndent(outBuffer, position);
					node.elseBranch.accept(this);
				}
			}
		} else {
			newlineIndent(outBuffer, position);
			outBuffer.append("");
			needsParens = false;
			node.condition.acceptExpression(this);
			outBuffer.append(")");
			indentLevel = position + 1;
			node.thenBranch.accept(this);
			
			// An else branch starts its own line at the if statement's level and is visited one
			// level deeper, like the then branch.
			if (node.elseBranch != null) {
				newlineIndent(outBuffer, position);
				outBuffer.append("else ");
				indentLevel = position + 1;
				node.elseBranch.accept(this);
			}			
		}
	}

	@Override
	public void printPair(app.compiler.tree.FieldNode node) {
		// insideStaticInit stays set while the modifiers and the body are printed, so bare
		// constant names are used inside them as well. It is cleared afterwards.
		insideStaticInit = true;
		int position = indentLevel;
		newlineIndent(outBuffer, position);
		node.modifiers.accept(this);
		indentLevel = position + 1;
		node.body.accept(this);
		insideStaticInit = false;
	}

	@Override
	public void printCharEscapedLiteral(ParenExpr node) {
		// Prints "left op right" with both operands as wrapped operands. The right operand is
		// dispatched through accept, not acceptExpression, with indentation off. A missing left
		// operand prints a marker in its place.
		boolean prev = needsParens;
		needsParens = true;
		if (prev) {
			outBuffer.append('(');
		}
		if (node.left != null) {
			node.left.acceptExpression(this); //LHS
		} else {
			outBuffer.append(" ???boggus node??? ");
		}
		outBuffer.append(' ');
		OperatorNames.append(node.operator, outBuffer);
		outBuffer.append(' ');
		indentLevel = 0; 
		node.right.accept(this); //RHS
		if (prev) {
			outBuffer.append(')');
		}
	}	

	@Override
	public void visitReturn(CastWrapper node) {
		// The wrapper adds no text of its own; only the wrapped expression is printed.
		node.expression.acceptExpression(this);
	}
		
	@Override
	public void printIntLiteral(IntConstant node) {
		// Source text is preferred over the value. Either way a negative number gets a leading
		// space, so -5 prints as " -5" and is not fused with a preceding minus operator.
		if (node.text != null) {
			if (node.text.length > 0 && node.text[0] == '-') {
				outBuffer.append(' ').append(node.text);
			} else {
				outBuffer.append(node.text);
			}
		} else {
			if (node.value < 0) {
				outBuffer.append(' ').append(node.value);
			} else {
				outBuffer.append(node.value);
			}
		}
	}

	@Override
	public void printInterface(TypeNode node) {
		// Unlike printClass, this has no error guards: public is the only modifier printed, the
		// extends list is separated by bare commas and ends with a space, and members come in the
		// order fields, member types, methods.
		TypeNode prevClass = currentClass;
		currentClass = node;
		int position = indentLevel;

		if (node.classFile != null) {
			node.resolveAll();
		}
		newlineIndent(outBuffer, position);
		if (node.modifiers.isPublic()) {
			outBuffer.append("public ");
		}
		outBuffer.append("interface ");
		outBuffer.append(node.simpleName);
		int i = 0;
		if (node.interfaces != null) {
			outBuffer.append(" extends ");
			for (int len = node.interfaces.length - 1; i < len; i++) {
				indentLevel = 0;
				node.interfaces[i].accept(this);
				outBuffer.append(',');
			}
			indentLevel = 0;
			node.interfaces[i].accept(this);
			outBuffer.append(' ');
		
		}
		
		outBuffer.append('{');
		int len;
		if (node.fields != null) {
			for (i = 0, len = node.fields.length; i < len; i++) {
				indentLevel = position + 1;
				node.fields[i].accept(this);
			}
		}
	
		if (node.memberTypes != null) {
			for (i = 0, len = node.memberTypes.length; i < len; i++) {
				indentLevel = position + 1;
				node.memberTypes[i].accept(this);
			}
		}
	
		if (node.methods != null) {
			for (i = 0, len = node.methods.length; i < len; i++) {
				indentLevel = position + 1;
				node.methods[i].accept(this);
			}
		}
		
		newlineIndent(outBuffer, position);
		outBuffer.append('}');
		
		// The enclosing class is restored and the disassembler is dropped, as in printClass.
		currentClass = prevClass;
		bytecodeDisassembler = null;
	}

	@Override
	public void printLabelDecl(MethodVariant arg) {
		// Label declarations are printed through the method binding path.
		printMethodBinding(arg);			
	}

	@Override
	public void printLocalDeclaration(ArrayRef node) {
		// A local declaration gets its own line at the current level and ends with a semicolon.
		newlineIndent(outBuffer, indentLevel);
		printVariableDecl(node);
		outBuffer.append(';');
	}

	@Override
	public void printLongLiteral(LongConstant node) {
		// The same leading-space rule as printIntLiteral applies to negative long values and
		// texts.
		if (node.text != null) {
			if (node.text.length > 0 && node.text[0] == '-') {
				outBuffer.append(' ');
			}
			outBuffer.append(node.text);
		} else {
			if (node.value < 0L) {
				outBuffer.append(' ');
			}
			outBuffer.append(node.value + "");
		}
	}

	@Override
	public void printMessageSend(MethodInvocation node) {
		// an implicit 'this' receiver is left out
		if (node.receiver != null && (!node.receiver.isThis() || !((PrimitiveType)node.receiver).isImplicitThis())) {
			// A present receiver is printed as a wrapped operand before the dot.
			needsParens = true;
			node.receiver.acceptExpression(this);
			outBuffer.append('.');
		}
		outBuffer.append(node.selector);
		outBuffer.append('(');
		if (node.arguments != null) {
			for (int i = 0; i < node.arguments.length; i++) {
				if (i > 0) {
					outBuffer.append(", ");
				}
				needsParens = false;
				node.arguments[i].acceptExpression(this);
			}
		} else {
			// A null argument array is marked in the output, while an empty one prints just "()".
			outBuffer.append("/*null arguments*/");
		}
		outBuffer.append(')');
	}

	@Override
	public void printMethodBinding(MethodBinding node) {
		// Method bindings are printed as full method declarations.
		printMethodDecl(node);
	}

	/**
	 * Print the modifier keywords; the extended syntax adds its own after the standard ones.
	 */
	@Override
	public void printModifiers(BindingFlags node) {
		// Each set bit appends its keyword in a fixed order, and needsSpace puts single spaces
		// between keywords. For example, flags 0x19 (bits 1, 8 and 0x10) print "public static
		// final". The deprecated bit comes first, as a comment.
		int flags = node.modifiers;
		boolean needsSpace = false;
		if ((flags & 0x800000) != 0) {
			if (needsSpace) {
				outBuffer.append(' ');
			}
			needsSpace = true;
			outBuffer.append("/**@deprecated*/");
		}
		if ((flags & 1) != 0) {
			if (needsSpace) {
				outBuffer.append(' ');
			}
			needsSpace = true;
			outBuffer.append("public");
		}
		if ((flags & 2) != 0) {
			if (needsSpace) {
				outBuffer.append(' ');
			}
			needsSpace = true;
			outBuffer.append("private");
		}
		if ((flags & 4) != 0) {
			if (needsSpace) {
				outBuffer.append(' ');
			}
			needsSpace = true;
			outBuffer.append("protected");
		}
		if ((flags & 8) != 0) {
			if (needsSpace) {
				outBuffer.append(' ');
			}
			needsSpace = true;
			outBuffer.append("static");
		}
		if ((flags & 0x10) != 0) {
			if (needsSpace) {
				outBuffer.append(' ');
			}
			needsSpace = true;
			outBuffer.append("final");
		}
		// The super keyword is printed only while allowSuper is on; printMethodDecl turns it off
		// for method modifiers.
		if ((flags & BindingFlags.ACC_SUPER) != 0 && allowSuper) {
			if (needsSpace) {
				outBuffer.append(' ');
			}
			needsSpace = true;
			outBuffer.append("super");
		}
		if ((flags & BindingFlags.ACC_SYNCHRONIZED) != 0) {
			if (needsSpace) {
				outBuffer.append(' ');
			}
			needsSpace = true;
			outBuffer.append("synchronized");
		}
		if ((flags & 0x40) != 0) {
			if (needsSpace) {
				outBuffer.append(' ');
			}
			needsSpace = true;
			outBuffer.append("volatile");
		}
		if ((flags & 0x80) != 0) {
			if (needsSpace) {
				outBuffer.append(' ');
			}
			needsSpace = true;
			outBuffer.append("transient");
		}
		if ((flags & 0x100) != 0) {
			if (needsSpace) {
				outBuffer.append(' ');
			}
			needsSpace = true;
			outBuffer.append("native");
		}
		if ((flags & 0x200) != 0) {
			if (needsSpace) {
				outBuffer.append(' ');
			}
			needsSpace = true;
			outBuffer.append("interface");
		}
		if ((flags & 0x400) != 0) {
			if (needsSpace) {
				outBuffer.append(' ');
			}
			needsSpace = true;
			outBuffer.append("abstract");
		}
		if ((flags & 0x800) != 0) {
			if (needsSpace) {
				outBuffer.append(' ');
			}
			needsSpace = true;
			outBuffer.append("strictfp");
		}
		// In the extended syntax, the bits that printed interface, native and transient above also
		// print littleEndian, bigEndian and upper, and bit 0x8000 adds inline.
		if (binaryMode) {
			if ((flags & 0x200) != 0) {
				if (needsSpace) {
					outBuffer.append(' ');
				}
				needsSpace = true;
				outBuffer.append("littleEndian");
			}
			if ((flags & 0x100) != 0) {
				if (needsSpace) {
					outBuffer.append(' ');
				}
				needsSpace = true;
				outBuffer.append("bigEndian");
			}
			if ((flags & 0x8000) != 0) {
				if (needsSpace) {
					outBuffer.append(' ');
				}
				needsSpace = true;
				outBuffer.append("inline");
			}
			if ((flags & 0x80) != 0) {
				if (needsSpace) {
					outBuffer.append(' ');
				}
				outBuffer.append("upper");
			}
		}
	}

	@Override
	public void printNull(NullLiteral node) {
		outBuffer.append("null");
	}

	@Override
	public void printAllocation(AllocationExpression node) {
		printAllocationBody(node, false);
	}

	/**
	 * Prints an optional enclosing instance with a dot, then the allocation keyword, an optional
	 * "transient " marker, the type and the arguments. The indent is saved because an anonymous
	 * type body is printed two levels deeper than this expression.
	 */
	private void printAllocationBody(AllocationExpression node, boolean markTransient) {
		int position = indentLevel;
		indentLevel = 0;
		if (node.enclosingInstance != null) {
			node.enclosingInstance.acceptExpression(this);
			outBuffer.append('.');
		}
		outBuffer.append(newKeyword((Allocation)node));
		if (markTransient) {
			outBuffer.append("transient ");
		}
		indentLevel = 0;
		node.type.accept(this);
		outBuffer.append('(');
		int i = 0;
		// Arguments are separated by a comma with no space. With three arguments the loop prints
		// the first two and i == last prints the third; with none, last is -1 and only "()"
		// remains.
		int last = node.arguments.length - 1;
		for (; i < last; i++) {
			needsParens = false;
			node.arguments[i].acceptExpression(this);
			outBuffer.append(',');
		}
		if (i == last) {
			needsParens = false;
			node.arguments[i].acceptExpression(this);
		}
		outBuffer.append(')');
		if (node.anonymousType == null) {
			return;
		}
		indentLevel = position + 2;
		node.anonymousType.accept(this);
	}

	/**
	 * Outside the extended syntax the keyword is always "new ". In the extended syntax, allocation
	 * flag bit 1 selects alloca and bit 2 selects map, with bit 1 winning when both are set, and
	 * noInit is appended on request. Flags 3 with noInit give "alloca noInit ".
	 */
	private String newKeyword(Allocation node) {
		if (binaryMode) {
			int flags = node.getAllocationFlags();
			String keyword;
			if ((flags & 1) != 0) {
				keyword = "alloca ";
			} else if ((flags & 2) != 0) {
				keyword = "map ";
			} else {
				keyword = "new ";
			}
			if (node.isNoInit()) {
				keyword = keyword + "noInit ";
			}
			return keyword;
		}
		return "new ";
	}

	@Override
	public void printQualifiedThis(QualifiedThis node) {
		outBuffer.append(node.className);
		outBuffer.append(".this");
	}

	@Override
	public void printReturn(ValueExpr node) {
		// A returned value follows the keyword after one space and is printed without wrapping.
		newlineIndent(outBuffer, indentLevel);
		outBuffer.append("return");
		if (node.value != null) {
			outBuffer.append(' ');
			needsParens = false;
			node.value.acceptExpression(this);
		}
		outBuffer.append(';');
	}

	@Override
	public void printSemicolon(EmptyStatement arg) {
		// The semicolon is appended with no newline of its own.
		outBuffer.append(";");
	}

	@Override
	public void printShortLiteral(ShortConstant node) {
		// Like byte literals, the cast keeps the short type: 7 prints as "((short)7)".
		outBuffer.append("((short)"+node.value+")");
	}

	@Override
	public void printImport(ImportDecl node) {
		// Each import starts a new line; printFieldDeclarations adds the semicolon.
		newlineIndent(outBuffer, indentLevel);
		outBuffer.append("import ");
		printQualifiedName(node);
	}

	@Override
	public void printStringLiteral(IdentifierNode node) {
		// Every character goes through printCharEscaped, so quotes, backslashes and characters
		// outside 32..127 are escaped within the double quotes.
		outBuffer.append('"');
		char[] chars = node.getValue();
		for (int i = -1, len = chars.length; ++i < len;) {
			printCharEscaped(chars[i]);
		}
		outBuffer.append('"');
	}

	@Override
	public void printSwitch(SwitchStatement node) {
		// Flavor 1 selects the switchin keyword. Case and default labels go one level inside the
		// switch and the other statements two levels inside.
		int position = indentLevel;

		newlineIndent(outBuffer, position);
		if (node.flavor == 1) {
			outBuffer.append("switchin");
		} else {
			outBuffer.append("switch");	
		}
		outBuffer.append(" (");
		
		needsParens = false;
		node.expression.acceptExpression(this);

		outBuffer.append("){");
		if (node.cases != null) {
			for (int i = 0; i < node.cases.length; i++) {
				FrameState child = node.cases[i];
				// Each child becomes the current statement, so a block child starts on its own
				// line in printBlock's own-line layout.
				currentStatement = child;
				if (child instanceof CaseStatement || child instanceof DefaultCase) {
					indentLevel = position + 1;
					child.accept(this);
				} else {
					indentLevel = position + 2;
					child.accept(this);
				}		
			}
		}
		outBuffer.append("}");
	}
	
	@Override
	public void printScopedBlock(ScopedBlock node) {
		printBlock((Block)node);
	}

	@Override
	public void printSynchronized(SynchronizedStatement node) {
		// The lock expression is printed bare inside the statement's parentheses, and the body is
		// visited one level deeper.
		int position = indentLevel;
		newlineIndent(outBuffer, position);
		outBuffer.append("synchronized (");
		needsParens = false;
		node.lock.acceptExpression(this);
		outBuffer.append(")");
		indentLevel = position + 1;
		node.body.accept(this);
	}
	
	@Override
	public void printThisAssignment(ThisAssignment node) {
		// Prints a field assignment from the same-named argument, such as "this.count = count;",
		// one per line.
		newlineIndent(outBuffer, indentLevel);
		outBuffer.append("this.");
		outBuffer.append(node.field.name);
		outBuffer.append(" = ");
		outBuffer.append(node.field.name);
		outBuffer.append(";");
	}
	
	@Override
	public void printTernary(ConditionalNode node) {
		// The request is saved first. The condition is printed as a wrapped operand, while the two
		// branches, being delimited by "?" and ":", are printed bare.
		boolean prev = needsParens;
		if (needsParens) {
			outBuffer.append('(');
		}
		needsParens = true; 
		node.condition.acceptExpression(this);
		outBuffer.append(" ? "); 
		needsParens = false;
		node.thenBranch.acceptExpression(this);
		outBuffer.append(" : ");
		needsParens = false;
		node.elseBranch.acceptExpression(this);
		if (prev) {
			outBuffer.append(')');
		}
	}

	@Override
	public void printThisSuper(PrimitiveType node) {
		// The node itself reports whether it is super or this.
		outBuffer.append(node.isSuper() ? "super" : "this");
	}

	@Override
	public void printThrow(ThrowStatement node) {		
		// The thrown expression is printed bare after the keyword.
		newlineIndent(outBuffer, indentLevel);
		outBuffer.append("throw ");
		needsParens = false;
		node.expression.acceptExpression(this);
		outBuffer.append(';');
	}

	@Override
	public void printTrue(TrueConstant node) {
		outBuffer.append("true");
	}

	@Override
	public void printTry(TryStatement node) {
		// The try block is visited one level deeper. Catch clauses start at the statement's level,
		// since printCatch adds the extra level for its body.
		int position = indentLevel;

		newlineIndent(outBuffer, position);
		outBuffer.append("");
		indentLevel = position + 1;
		node.tryBlock.accept(this);
		if (node.catches != null) {
			for (int i = 0; i < node.catches.length; i++) {
				indentLevel = position;
				node.catches[i].accept(this);
			}		
		}
		if (node.finallyBlock != null) {
			newlineIndent(outBuffer, position);
			outBuffer.append("finally");
			indentLevel = position + 1;
			node.finallyBlock.accept(this);
		} else if (node.catches == null) {
			newlineIndent(outBuffer, position);
			outBuffer.append("finally{}");
		}				
	}

	@Override
	public void printBinaryOp(BinaryExpression node) {
		// Both operands are printed as wrapped operands, so nested operations always show explicit
		// grouping whatever the operator precedence. No spaces are added around the operator here;
		// the text comes from OperatorNames.
		boolean prev = needsParens;
		needsParens = true;
		if (prev) {
			outBuffer.append('(');
		}
		node.left.acceptExpression(this); //LHS
		OperatorNames.append(node.operator, outBuffer);
		needsParens = true;
		node.right.acceptExpression(this); //RHS
		if (prev) {
			outBuffer.append(')');
		}
	}
			
	@Override
	public void printOnDemandImport(OnDemandImport node) {
		// Same as printImport, with ".*" appended after the name.
		newlineIndent(outBuffer, indentLevel);
		outBuffer.append("import ");
		printQualifiedName(node);
		outBuffer.append(".*");
	}

	@Override
	public void printType(TypeReference node) {
		// A type reference used as a node prints its dimensions.
		printTypeName(node, true);
	}

	/**
	 * Type ids 1 to 10 map to the keywords listed. Any other id prints the bound type's simple or
	 * qualified name, or the reference's own compound name, or UNKNOWN_TYPE when neither exists.
	 * Array allocations and for-loop declarations pass false and print their brackets themselves.
	 */
	public void printTypeName(TypeReference node, boolean printDimensions) {
		switch (node.typeId) {
			case 1:		outBuffer.append("boolean"); break;
			case 2:		outBuffer.append("byte"); 	 break;
			case 3:		outBuffer.append("short"); 	 break;
			case 4:		outBuffer.append("int");	 break;
			case 5:		outBuffer.append("long"); 	 break;
			case 6:		outBuffer.append("char");	 break;
			case 7:		outBuffer.append("float");	 break;
			case 8:		outBuffer.append("double");	 break;
			case 9:		outBuffer.append("void");	 break;
			case 10:	outBuffer.append("null");	 break;
			default:
				if (node.binding != null && node.binding.compoundName != null) {
					if (isInlinableStatic(node.binding)) {
						outBuffer.append(node.binding.simpleName);
					} else {
						outBuffer.append(typeNameOf(node.binding.compoundName));
					}
				} else if (node.compoundName == null) {
					outBuffer.append("UNKNOWN_TYPE");
				} else {
					outBuffer.append(typeNameOf(node.compoundName));
				}
		}
		if (printDimensions) {
			outBuffer.append( TypeReference.dimensionText(node.dimensions));
		}
	}

	private char[] typeNameOf(char[][] name) {
		// The name parts are joined with dots and every '$' becomes a dot, so a nested binary name
		// such as java.util.Map$Entry prints as java.util.Map.Entry.
		char[] fqn = CharArrays.join(name, '.'); 
		CharUtil.replace(fqn, '$', '.');
		if (new String(fqn).equals("Attribute")) {
			System.out.println();
		}
		return fqn;
	}

	@Override
	public void printVariable(SelfRef arg) {
		// A self reference is printed as its type, inline.
		indentLevel = 0;
		arg.type.accept(this);
	}
		
	@Override
	public void printPrefixOrPostfix(PostfixExpr node) {
		// The operator goes before the operand for the prefix form and after it for the postfix
		// form. The operand is printed as a wrapped operand.
		boolean prev = needsParens;
		needsParens = true;
		if (prev) {
			outBuffer.append('(');
		}
		if (node.isPrefix) {
			OperatorNames.append(node.operator, outBuffer);
		}
		node.operand.acceptExpression(this);
		if (!node.isPrefix) {
			OperatorNames.append(node.operator, outBuffer);
		}
		if (prev) {
			outBuffer.append(')');
		}
	}

	@Override
	public void printQualifier(Qualifier node) {
		// A qualifier contributes only its target expression.
		node.target.acceptExpression(this);
	}
		
	@Override
	public void printQualifiedExpression(QualifiedExpression node) {
		printQualifier((Qualifier)node);			
	}

	@Override
	public void printWhile(WhileStatement node) {
		// The condition is printed bare inside the loop's parentheses, and the body is visited one
		// level deeper, so a block brace follows the closing parenthesis.
		int position = indentLevel;
		newlineIndent(outBuffer, position);
		outBuffer.append("while (");
		needsParens = false;
		node.condition.acceptExpression(this);
		outBuffer.append(")");
		indentLevel = position + 1;
		node.body.accept(this);
	}
	
	/**
	 * The parts are joined with dots, so {"java", "util"} gives "java.util". At least one part is
	 * required, because the last part is printed outside the loop.
	 */
	private void printQualifiedName(QualifiedName node) {
		int i = 0;
		for (int len = node.parts.length-1; i < len; i++) {
			outBuffer.append(node.parts[i]);
			outBuffer.append('.');
		}
		outBuffer.append(node.parts[i]);		
	}

	/**
	 * Returns an empty string when no class is being printed. The disassembler is built once per
	 * class from that class's bytes, and each method is then disassembled at the position its
	 * start index selects in methodIndices, using the current indent.
	 */
	public String disassemble(MethodCandidate method) {
		if (currentClass == null) {
			return "";	
		}
		if (bytecodeDisassembler == null) {
			bytecodeDisassembler = new Disassembler(currentClass.classFile.classBytes);
			bytecodeDisassembler.disassembleAt(7, 0);
			bytecodeDisassembler.begin();
		}
		bytecodeDisassembler.disassembleAt(currentClass.classFile.methodIndices[method.start]-1, indentLevel);
		bytecodeDisassembler.finish();
		return bytecodeDisassembler.toString();
	}

	public void printReturnType(MethodCandidate method) {
		// Only method bindings print a return type; other candidates print none. A null return
		// type prints as VOID.
		if (method instanceof MethodBinding) {
			MethodBinding binding = (MethodBinding)method;
			if (binding.returnType == null) {
				outBuffer.append("VOID"); 
			} else {
				binding.returnType.accept(this);
			}
			outBuffer.append(' ');
		}
	}


	/**
	 * Will check if the given type is one of the static init members.
	 * @param type  the type to check
	 * @return whether or not the type is in staticInitMembers
	 */
	public boolean isStaticMember(TypeNode type) {
		// The array is searched backward by reference equality.
		int len = staticInitMembers.length;
		while (--len >= 0) {
			if (staticInitMembers[len] == type) {
				return true;
			}
		}
		return false;
	}
	
	/** 
	 * Will check if the given type is printed by its simple name.
	 * @param type  the type to check
	 * @return whether or not the simple name is used
	 */
	private boolean isInlinableStatic(TypeNode type) {
		// A nested type always keeps its qualified name. A top-level type is printed by simple
		// name only while inlineStatics is on and the type is not among those returned by
		// findTypesSharingSimpleName.
		if (type.enclosingType != null) {
			return false;
		}
		if (inlineStatics) {
			return !isStaticMember(type);
		}
		return false;
	}	

	@Override
	public void visitCompoundNode(CompoundNode n) {		
		printChild((AstWrapper)n);
	}
		
	@Override
	public void visitBranchNode(BranchNode n) {		
		printChild((AstWrapper)n);
	}

	@Override
	public void printBlockLike(BlockNode n) {
		printChild((AstWrapper)n);
	}

	@Override
	public void printSyncNode(SyncNode n) {		
		printChild((AstWrapper)n);
	}

	/**
	 * Most extended-syntax wrapper nodes add no text of their own and print only their child
	 * expression.
	 */
	private void printChild(AstWrapper node) {
		node.child.acceptExpression(this);
	}

	@Override
	public void visitLoopNode(LoopNode n) {		
		printChild((AstWrapper)n);
	}

	@Override
	public void visitCallNode(CallNode n) {		
		printChild((AstWrapper)n);
	}
		
	@Override
	public void visitChainNode(ChainNode n) {		
		printChild((AstWrapper)n);
	}
		
	@Override
	public void visitLabelNode(LabelNode n) {		
		printChild((AstWrapper)n);
	}

	@Override
	public void visitTryNode(TryNode n) {		
		printChild((AstWrapper)n);
	}
		
	@Override
	public void visitCastNode(CastNode n) {		
		printChild((AstWrapper)n);
	}
		
	@Override
	public void visitUnaryNode(UnaryNode n) {		
		printChild((AstWrapper)n);
	}
		
	@Override
	public void visitAssignNode(AssignNode n) {		
		printChild((AstWrapper)n);
	}
		
	@Override
	public void visitNewNode(NewNode n) {		
		printChild((AstWrapper)n);
	}
		
	@Override
	public void visitLoopCtrlNode(LoopCtrlNode n) {		
		printChild((AstWrapper)n);
	}
		
	@Override
	public void visitDeclNode(DeclNode n) {		
		printChild((AstWrapper)n);
	}
		
	@Override
	public void visitVarNode(VarNode n) {		
		printChild((AstWrapper)n);
	}
		
	@Override
	public void visitTernaryNode(TernaryNode n) {		
		printChild((AstWrapper)n);
	}
		
	@Override
	public void visitArrayNode(ArrayNode n) {		
		printChild((AstWrapper)n);
	}
		
	@Override
	public void visitThrowNode(ThrowNode n) {		
		printChild((AstWrapper)n);
	}
		
	@Override
	public void visitContinueNode(ContinueNode n) {		
		printChild((AstWrapper)n);
	}
		
	@Override
	public void visitFieldNode(FieldNode n) {		
		printChild((AstWrapper)n);
	}
		
	@Override
	public void visitArrayAccessNode(ArrayAccessNode n) {		
		printChild((AstWrapper)n);
	}
		
	@Override
	public void visitDoNode(DoNode n) {		
		printChild((AstWrapper)n);
	}
		
	@Override
	public void visitTryStmtNode(TryStmtNode n) {		
		printChild((AstWrapper)n);
	}
		
	@Override
	public void visitGotoNode(GotoNode n) {		
		printChild((AstWrapper)n);
	}
		
	@Override
	public void visitForEachNode(ForEachNode n) {
		// The position is saved before printVariableDecl resets indentLevel to 0, so the body can
		// still be placed one level deeper. Thanks to the space that follows a declared name, an
		// int variable x over list prints as "for (int x : list)".
		int position = indentLevel;
		newlineIndent(outBuffer, position);
		outBuffer.append("for (");
		printVariableDecl(n.variable);
		outBuffer.append(": ");
		needsParens = false;
		n.child.acceptExpression(this);
		outBuffer.append(")");
		indentLevel = position + 1;
		n.body.accept(this);
	}
		
	@Override
	public void visitDeleteNode(DeleteNode node) {		
		// Prints a delete statement on its own line, with the operand bare and a closing
		// semicolon.
		newlineIndent(outBuffer, indentLevel);
		outBuffer.append("delete ");
		needsParens = false;
		node.operand.acceptExpression(this);
		outBuffer.append(';');
	}
		
	@Override
	public void visitAssertNode(AssertNode node) {		
		// Only the condition is printed, bare, after the keyword.
		newlineIndent(outBuffer, indentLevel);
		outBuffer.append("assert ");
		needsParens = false;
		node.condition.acceptExpression(this);
		outBuffer.append(';');
	}
		
	@Override
	public void visitEmptyNode(EmptyNode n) {		
		printChild((AstWrapper)n);
	}
		
	@Override
	public void visitCatchNode(CatchNode n) {		
		printChild((AstWrapper)n);
	}
	
	@Override
	public void visitExprNode(ExprNode n) {		
		printChild((AstWrapper)n);
	}

	@Override
	public void printPackage(PackageDecl node) {
		// The package name follows the keyword after one space; printTypeBody adds the semicolon.
		outBuffer.append("package");
		
		outBuffer.append(' ');
		printQualifiedName(node);
	}

	@Override
	public void printParameter(ParameterInfo node) {
		BindingFlags modifiers = node.flags;
		// Modifiers are printed only when at least one bit is set, so a parameter with no
		// modifiers does not get a leading space.
		if (modifiers != null && modifiers.modifiers != 0) {
			modifiers.accept(this);
			outBuffer.append(' ');
		}
		node.type.accept(this);
		outBuffer.append(' ');
		// An unnamed parameter prints as "arg"; printMethodDecl then appends its position.
		if (node.name == null || node.name.length == 0) {
			outBuffer.append("arg");
		} else {
			outBuffer.append(node.name);
		}
	}
}

package compiler.codegen;

import compiler.tree.TypeDeclaration;
import compiler.tree.ConstructorCall;
import app.compiler.tree.Assignment;
import app.compiler.tree.ArrayInit;
import compiler.tree.LiteralNode;
import compiler.tree.BreakNode;
import compiler.tree.DefaultCase;
import compiler.tree.DoNode;
import app.compiler.tree.CastRef;
import compiler.tree.Return;
import compiler.tree.IfNode;
import app.compiler.tree.CastExpression;
import app.compiler.tree.ExpressionNode;
import compiler.tree.NullLiteral;
import app.compiler.tree.FloatConstant;
import app.compiler.tree.ScopeNode;
import app.compiler.tree.ReturnNode;
import compiler.tree.ForNode;
import compiler.tree.Block;
import app.compiler.tree.PrefixExpr;
import app.compiler.tree.MethodRef;
import compiler.tree.CaseNode;
import compiler.tree.LabelNode;
import compiler.tree.SwitchNode;
import compiler.tree.ArrayCreation;
import compiler.tree.SynchronizedNode;
import compiler.tree.Wrapper;
import app.compiler.tree.FalseConstant;
import app.compiler.tree.NameReference;
import app.compiler.tree.FieldBinding;
import compiler.tree.ThrowNode;
import app.compiler.tree.DoubleConstant;
import compiler.tree.SuperReference;
import compiler.tree.StringLiteral;
import compiler.tree.ForEachNode;
import app.compiler.tree.ParenExpr;
import app.compiler.tree.IntConstant;
import app.compiler.tree.ClassBase;
import compiler.tree.ImportRef;
import compiler.tree.InstanceOfNode;
import compiler.tree.ContinueNode;
import app.compiler.tree.ArrayRef;
import app.compiler.tree.LongConstant;
import app.compiler.tree.MethodInvocation;
import app.compiler.tree.MethodBinding;
import app.compiler.tree.BindingFlags;
import compiler.tree.CatchNode;
import app.compiler.tree.MessageSend;
import compiler.tree.ArrayAccess;
import app.compiler.tree.ParameterInfo;
import compiler.tree.MarkerNode;
import compiler.tree.LocalDeclaration;
import compiler.tree.AssertNode;
import app.compiler.tree.CharConstant;
import compiler.tree.NoOpNode;
import app.compiler.tree.IdentifierNode;
import compiler.tree.WhileNode;
import compiler.tree.ArrayLength;
import compiler.tree.BinaryNode;
import compiler.tree.Initializer;
import app.compiler.tree.ConditionalNode;
import app.compiler.tree.PrimitiveType;
import compiler.tree.TryNode;
import compiler.tree.LoopNode;
import compiler.tree.AnnotationNode;
import app.compiler.tree.OpExpr;
import compiler.tree.ThisReference;
import app.compiler.tree.TypeReference;
import app.compiler.tree.SelfRef;
import app.compiler.tree.PostfixExpr;
import compiler.tree.ClassLiteral;
import compiler.tree.LambdaNode;
import app.compiler.tree.Qualifier;
import compiler.core.CompilerContext;
import compiler.core.lang.ast.StatementNode;
import compiler.core.lang.ast.ArrayTypeRef;
import compiler.core.lang.ast.MethodDecl;
import compiler.core.lang.ast.LocalScope;
import compiler.core.lang.ast.SwitchStatement;
import compiler.core.lang.ast.ThrowStatement;
import compiler.core.lang.ast.IfStatement;
import compiler.core.lang.ast.TryStatement;
import compiler.core.lang.ast.ForStatement;
import compiler.core.lang.ast.SynchronizedStatement;
import compiler.core.lang.ast.LabeledStatement;
import compiler.core.lang.ast.BreakStatement;
import compiler.core.lang.ast.ContinueStatement;
import compiler.core.lang.ast.EmptyStatement;
import compiler.core.lang.ast.AssertStatement;
import compiler.core.lang.ast.DeclarationNode;
import compiler.core.lang.ast.DoStatement;
import compiler.core.lang.ast.ForEachStatement;
import compiler.core.lang.ast.CaseStatement;
import compiler.core.lang.ast.DefaultStatement;
import compiler.core.lang.ast.ExpressionStatement;
import compiler.core.lang.ast.WhileStatement;
import compiler.core.lang.ast.FieldCheck;
import compiler.core.lang.ast.AnnotationStatement;
import compiler.core.lang.ast.SimpleStatement;
import compiler.core.lang.ast.ScopeBlock;
import compiler.core.lang.ast.ClassDecl;
import compiler.core.lang.ast.ImportDecl;
import compiler.core.lang.ast.LocalVariableDecl;
import compiler.core.lang.ast.AstNode;
import compiler.core.lang.ast.LocalDeclStatement;
import compiler.core.lang.ast.IntConstantNode;
import compiler.core.lang.ast.ClassScope;
import compiler.core.lang.ast.FieldDeclStatement;
import compiler.core.lang.ast.InitializerNode;
import compiler.core.lang.ast.TypeParameterNode;
import compiler.support.errors.UnsupportedNodeException;

/**
 * Base visitor for code generation: every node-specific visit method throws
 * UnsupportedNodeException unless a subclass overrides it, so a node kind that reaches a visitor
 * without an override fails loudly instead of being skipped. Only Return, Block, Wrapper and
 * IntConstantNode have default behavior here.
 */
public abstract class NodeVisitor {
	/**
	 * Shared with subclasses; name copying and type resolution below go through this context, so
	 * it must be set before any visit or lookup runs.
	 */
	public CompilerContext environment;

	public NodeVisitor(CompilerContext compilerEnvironment) {
		this.environment = compilerEnvironment;
	}
	/**
	 * Generic entry point that each concrete visitor must supply. Its return value is up to the
	 * subclass.
	 */
	public abstract Object visitNode(Object object);

	public void visitTypeDeclaration(TypeDeclaration node) {
		throw new UnsupportedNodeException();

	}

	public void visitConstructorCall(ConstructorCall node) {
		throw new UnsupportedNodeException();

	}

	public void visitAssignment(Assignment node) {
		throw new UnsupportedNodeException();

	}

	public void visitArrayInit(ArrayInit node) {
		throw new UnsupportedNodeException();

	}

	public void visitLiteralNode(LiteralNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitBreakNode(BreakNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitDefaultCase(DefaultCase node) {
		throw new UnsupportedNodeException();

	}

	public void visitDoNode(DoNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitCastRef(CastRef node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * Visits only the returned operand and nothing else about the return itself. A return with no
	 * operand reaches traverse on a null operand, so subclasses that meet such nodes must override
	 * this.
	 */
	public void visitReturn(Return node) {
		node.operand.traverse(this);
	}

	public void visitIfNode(IfNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitCastExpression(CastExpression node) {
		throw new UnsupportedNodeException();

	}

	public void visitExpressionNode(ExpressionNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitNullLiteral(NullLiteral node) {
		throw new UnsupportedNodeException();

	}

	public void visitFloatConstant(FloatConstant node) {
		throw new UnsupportedNodeException();

	}

	public void visitScopeNode(ScopeNode scope) {
		throw new UnsupportedNodeException();

	}

	public void visitReturnNode(ReturnNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitForNode(ForNode node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * Visits statements strictly in source order, which later stages may rely on. An empty
	 * statements array visits nothing, but a null array throws.
	 */
	public void visitBlock(Block block) {
		// Starting at -1 with a pre-increment means the first pass through the loop handles index
		// 0.
		int i = -1, length = block.statements.length;
		while (++i < length) {
			block.statements[i].accept(this);
		}
	}

	public void visitPrefixExpr(PrefixExpr node) {
		throw new UnsupportedNodeException();

	}

	public void visitMethodRef(MethodRef node) {
		throw new UnsupportedNodeException();

	}

	public void visitCaseNode(CaseNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitLabelNode(LabelNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitSwitchNode(SwitchNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitArrayCreation(ArrayCreation node) {
		throw new UnsupportedNodeException();

	}

	public void visitSynchronizedNode(SynchronizedNode node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * Delegates straight back to the node, which decides which children this visitor sees.
	 */
	public void visitWrapper(Wrapper node) {
		node.traverse(this);
	}

	public void visitFalseConstant(FalseConstant node) {
		throw new UnsupportedNodeException();

	}

	public void visitNameReference(NameReference node) {
		throw new UnsupportedNodeException();

	}

	public void visitFieldBinding(FieldBinding node) {
		throw new UnsupportedNodeException();

	}

	public void visitThrowNode(ThrowNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitDoubleConstant(DoubleConstant node) {
		throw new UnsupportedNodeException();

	}

	public void visitSuperReference(SuperReference node) {
		throw new UnsupportedNodeException();

	}

	public void visitStringLiteral(StringLiteral node) {
		throw new UnsupportedNodeException();

	}

	public void visitForEachNode(ForEachNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitParenExpr(ParenExpr node) {
		throw new UnsupportedNodeException();

	}

	public void visitIntConstant(IntConstant node) {
		throw new UnsupportedNodeException();

	}

	public void visitClassBase(ClassBase node) {
		throw new UnsupportedNodeException();

	}

	public void visitImportRef(ImportRef node) {
		throw new UnsupportedNodeException();

	}

	public void visitInstanceOfNode(InstanceOfNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitContinueNode(ContinueNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitArrayRef(ArrayRef node) {
		throw new UnsupportedNodeException();

	}

	public void visitLongConstant(LongConstant node) {
		throw new UnsupportedNodeException();

	}

	public void visitMethodInvocation(MethodInvocation node) {
		throw new UnsupportedNodeException();

	}

	public void visitMethodBinding(MethodBinding node) {
		throw new UnsupportedNodeException();

	}

	public void visitBindingFlags(BindingFlags node) {
		throw new UnsupportedNodeException();

	}

	public void visitCatchNode(CatchNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitMessageSend(MessageSend node) {
		throw new UnsupportedNodeException();

	}

	public void visitArrayAccess(ArrayAccess node) {
		throw new UnsupportedNodeException();

	}

	public void visitParameterInfo(ParameterInfo node) {
		throw new UnsupportedNodeException();

	}

	public void visitMarkerNode(MarkerNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitLocalDeclaration(LocalDeclaration node) {
		throw new UnsupportedNodeException();

	}

	public void visitAssertNode(AssertNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitCharConstant(CharConstant node) {
		throw new UnsupportedNodeException();

	}

	public void visitNoOpNode(NoOpNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitIdentifierNode(IdentifierNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitWhileNode(WhileNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitArrayLength(ArrayLength node) {
		throw new UnsupportedNodeException();

	}

	public void visitBinaryNode(BinaryNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitInitializer(Initializer node) {
		throw new UnsupportedNodeException();

	}

	public void visitConditionalNode(ConditionalNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitPrimitiveType(PrimitiveType node) {
		throw new UnsupportedNodeException();

	}

	public void visitTryNode(TryNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitLoopNode(LoopNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitAnnotationNode(AnnotationNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitOpExpr(OpExpr node) {
		throw new UnsupportedNodeException();

	}

	public void visitThisReference(ThisReference node) {
		throw new UnsupportedNodeException();

	}

	public void visitTypeReference(TypeReference node) {
		throw new UnsupportedNodeException();

	}

	public void visitSelfRef(SelfRef node) {
		throw new UnsupportedNodeException();

	}

	public void visitPostfixExpr(PostfixExpr node) {
		throw new UnsupportedNodeException();

	}

	public void visitClassLiteral(ClassLiteral node) {
		throw new UnsupportedNodeException();

	}

	public void visitLambdaNode(LambdaNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitQualifier(Qualifier node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * Returns false only for a static binding whose receiver is a SelfRef, super or this. Every
	 * non-static call, and every static call through some other receiver, counts as skippable.
	 */
	public boolean canSkipNode(MethodInvocation node) {
		if (node.binding.isStatic()) {
			if (node.receiver instanceof SelfRef)
				return false;

			// Checked only after the SelfRef test, so a SelfRef receiver never reaches these two
			// calls.
			if (node.receiver.isSuper() || node.receiver.isThis())
				return false;
		}
		return true;
	}

	// Scans from the last candidate; a match is decided by the type of the last parameter.
	public MethodBinding findMatchingMethod(MethodBinding[] methods, TypeReference
															paramType, int argCount) {
		MethodBinding chosen = null;
		int index = methods.length;
		while (--index >= 0) {
			MethodBinding candidate = methods[index];
			// Parameter info is resolved lazily and at most once per candidate, so later calls
			// reuse the result.
			if (candidate.resolvedInfo == null)
				candidate.resolveInfo();
			ParameterInfo[] params = candidate.parameters;
			// Arity is filtered first, which keeps the last-parameter index in range for the
			// candidates that remain.
			if (params.length != argCount)
				continue;
			ParameterInfo param = params[argCount - 1];
			// The type is resolved on demand through the shared lookup environment before the
			// compatibility test needs its binding.
			if (param.type.binding == null)
				param.type.resolveType(environment.lookupEnvironment);
			// The first compatible hit in the backward scan wins. For example, with three matching
			// overloads at indices 0, 1 and 2, index 2 is chosen.
			if (param.type.isCompatibleWith(paramType)) {
				chosen = candidate;
				break;
			}
		}
		return chosen;
	}

	/**
	 * Copies the whole array through the environment's name table, as the range [0, length).
	 */
	public char[] copyChars(char[] chars) {
		return copyCharRange(chars, 0, chars.length);
	}

	public char[] copyCharRange(
													char[] chars,
													int start,
													int end
	) {
		// end is exclusive. For example, start 0 and end 3 over "abcdef" gives "abc".
		return environment.names.copyCharRange(chars, start, end);
	}

	public void visitStatementNode(StatementNode stmt) {
		throw new UnsupportedNodeException();
	}

	public void visitArrayTypeRef(ArrayTypeRef array) {
		throw new UnsupportedNodeException();
	}

	public void visitMethodDecl(MethodDecl method) {
		throw new UnsupportedNodeException();
	}

	public void visitLocalScope(LocalScope scope) {
		throw new UnsupportedNodeException();
	}

	public void visitSwitchStatement(SwitchStatement switchStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitThrowStatement(ThrowStatement throwStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitIfStatement(IfStatement ifStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitTryStatement(TryStatement tryStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitForStatement(ForStatement forStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitSynchronizedStatement(SynchronizedStatement syncStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitLabeledStatement(LabeledStatement labeledStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitBreakStatement(BreakStatement breakStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitContinueStatement(ContinueStatement contStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitEmptyStatement(EmptyStatement emptyStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitAssertStatement(AssertStatement assertStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitDeclarationNode(DeclarationNode declNode) {
		throw new UnsupportedNodeException();
	}

	public void visitDoStatement(DoStatement doStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitForEachStatement(ForEachStatement forEachStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitCaseStatement(CaseStatement caseStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitDefaultStatement(DefaultStatement defaultStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitExpressionStatement(ExpressionStatement exprStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitWhileStatement(WhileStatement whileStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitFieldCheck(FieldCheck fieldCheck) {
		throw new UnsupportedNodeException();
	}

	public void visitAnnotationStatement(AnnotationStatement annoStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitSimpleStatement(SimpleStatement stmtNode) {
		throw new UnsupportedNodeException();
	}

	public void visitScope(ScopeBlock scope) {
		throw new UnsupportedNodeException();
	}

	public void visitClassDecl(ClassDecl classDecl) {
		throw new UnsupportedNodeException();
	}

	public void visitImportDecl(ImportDecl importDecl) {
		throw new UnsupportedNodeException();
	}

	public void visitLocalVariableDecl(LocalVariableDecl varDecl) {
		throw new UnsupportedNodeException();
	}

	public void visitAstNode(AstNode astNode) {
		throw new UnsupportedNodeException();
	}

	public void visitLocalDeclStatement(LocalDeclStatement localDeclStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitIntConstantNode(IntConstantNode node) {
		// Forwards to visitIntConstant, so a subclass only needs to override that one method. The
		// cast throws ClassCastException if the node is not also an IntConstant.
		visitIntConstant((IntConstant) node);
	}

	public void visitClassScope(ClassScope classScope) {
		throw new UnsupportedNodeException();
	}

	public void visitFieldDeclStatement(FieldDeclStatement fieldDeclStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitInitializerNode(InitializerNode initNode) {
		throw new UnsupportedNodeException();
	}

	public void visitTypeParameterNode(TypeParameterNode typeParamNode) {
		throw new UnsupportedNodeException();
	}
}

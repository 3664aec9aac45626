package compiler.codegen;

import app.tree.ThisOrSuperCall;
import app.compiler.tree.Assignment;
import app.compiler.tree.ConstantValue;
import app.tree.BreakStatement;
import app.tree.DefaultCase;
import app.compiler.ext.nodes.DoNode;
import app.compiler.tree.ByteConstant;
import app.compiler.tree.CastWrapper;
import app.tree.IfStatement;
import app.compiler.tree.CastExpression;
import app.compiler.tree.ExpressionNode;
import app.compiler.tree.NullLiteral;
import app.compiler.tree.FloatConstant;
import app.compiler.tree.ScopeNode;
import app.compiler.tree.ReturnNode;
import app.tree.ForLoop;
import app.tree.Block;
import app.compiler.tree.PrefixExpr;
import app.compiler.tree.MethodRef;
import app.tree.CaseStatement;
import app.compiler.ext.nodes.LabelNode;
import app.tree.SwitchStatement;
import app.compiler.tree.ArrayAllocation;
import app.tree.SynchronizedStatement;
import app.compiler.ext.nodes.AstWrapper;
import app.compiler.tree.FalseConstant;
import app.compiler.tree.NameReference;
import app.compiler.tree.FieldBinding;
import app.compiler.ext.nodes.ThrowNode;
import app.compiler.tree.DoubleConstant;
import app.compiler.ext.nodes.ForEachNode;
import app.compiler.tree.ParenExpr;
import app.compiler.tree.IntConstant;
import app.compiler.tree.TypeNode;
import app.tree.ImportDecl;
import app.compiler.ext.nodes.ContinueNode;
import app.compiler.tree.ArrayRef;
import app.compiler.tree.LongConstant;
import app.compiler.tree.MethodInvocation;
import app.compiler.tree.MethodBinding;
import app.compiler.tree.BindingFlags;
import app.compiler.ext.nodes.CatchNode;
import app.compiler.tree.ArrayReference;
import app.compiler.tree.ParameterInfo;
import app.compiler.ext.nodes.AssertNode;
import app.compiler.tree.CharConstant;
import app.tree.EmptyStatement;
import app.compiler.tree.IdentifierNode;
import app.tree.WhileStatement;
import app.compiler.tree.BinaryExpression;
import app.compiler.tree.FieldNode;
import app.compiler.tree.ConditionalNode;
import app.compiler.tree.PrimitiveType;
import app.compiler.ext.nodes.TryNode;
import app.compiler.ext.nodes.LoopNode;
import compiler.tree.AnnotationNode;
import app.compiler.tree.TypeReference;
import app.compiler.tree.SelfRef;
import app.compiler.tree.PostfixExpr;
import compiler.tree.LambdaNode;
import app.compiler.tree.Qualifier;
import compiler.driver.CompilerContext;
import app.compiler.tree.FrameState;
import app.compiler.tree.MethodCandidate;
import app.compiler.tree.typecheck.LocalScope;
import app.tree.ThrowStatement;
import app.tree.TryStatement;
import app.tree.LabeledStatement;
import app.tree.ContinueStatement;
import app.tree.DoWhileStatement;
import compiler.tree.ExpressionStatement;
import typecheck.FieldCheck;
import app.tree.ScopedBlock;
import app.compiler.tree.BaseNode;
import typecheck.ClassScope;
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

	public void visitTypeDeclaration(TypeNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitConstructorCall(ThisOrSuperCall node) {
		throw new UnsupportedNodeException();

	}

	public void visitAssignment(Assignment node) {
		throw new UnsupportedNodeException();

	}

	public void visitArrayInit(ArrayAllocation node) {
		throw new UnsupportedNodeException();

	}

	public void visitLiteralNode(ConstantValue node) {
		throw new UnsupportedNodeException();

	}

	public void visitBreakNode(BreakStatement node) {
		throw new UnsupportedNodeException();

	}

	public void visitDefaultCase(DefaultCase node) {
		throw new UnsupportedNodeException();

	}

	public void visitDoNode(DoNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitCastRef(ByteConstant node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * Visits only the returned operand and nothing else about the return itself. A return with no
	 * operand reaches traverse on a null operand, so subclasses that meet such nodes must override
	 * this.
	 */
	public void visitReturn(CastWrapper node) {
		node.expression.traverse(this);
	}

	public void visitIfNode(IfStatement node) {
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

	public void visitForNode(ForLoop node) {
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

	public void visitCaseNode(CaseStatement node) {
		throw new UnsupportedNodeException();

	}

	public void visitLabelNode(LabelNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitSwitchNode(SwitchStatement node) {
		throw new UnsupportedNodeException();

	}

	public void visitArrayCreation(ArrayAllocation node) {
		throw new UnsupportedNodeException();

	}

	public void visitSynchronizedNode(SynchronizedStatement node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * Delegates straight back to the node, which decides which children this visitor sees.
	 */
	public void visitWrapper(AstWrapper node) {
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

	public void visitSuperReference(PrimitiveType node) {
		throw new UnsupportedNodeException();

	}

	public void visitStringLiteral(IdentifierNode node) {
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

	public void visitClassBase(TypeNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitImportRef(ImportDecl node) {
		throw new UnsupportedNodeException();

	}

	public void visitInstanceOfNode(ParenExpr node) {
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

	public void visitMessageSend(MethodInvocation node) {
		throw new UnsupportedNodeException();

	}

	public void visitArrayAccess(ArrayReference node) {
		throw new UnsupportedNodeException();

	}

	public void visitParameterInfo(ParameterInfo node) {
		throw new UnsupportedNodeException();

	}

	public void visitMarkerNode(AnnotationNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitLocalDeclaration(ArrayRef node) {
		throw new UnsupportedNodeException();

	}

	public void visitAssertNode(AssertNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitCharConstant(CharConstant node) {
		throw new UnsupportedNodeException();

	}

	public void visitNoOpNode(EmptyStatement node) {
		throw new UnsupportedNodeException();

	}

	public void visitIdentifierNode(IdentifierNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitWhileNode(WhileStatement node) {
		throw new UnsupportedNodeException();

	}

	public void visitArrayLength(NameReference node) {
		throw new UnsupportedNodeException();

	}

	public void visitBinaryNode(BinaryExpression node) {
		throw new UnsupportedNodeException();

	}

	public void visitInitializer(FieldNode node) {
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

	public void visitOpExpr(BinaryExpression node) {
		throw new UnsupportedNodeException();

	}

	public void visitThisReference(PrimitiveType node) {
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

	public void visitClassLiteral(ReturnNode node) {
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
		if (node.method.isStatic()) {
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
		return environment.nameTable.copyCharRange(chars, start, end);
	}

	public void visitStatementNode(FrameState stmt) {
		throw new UnsupportedNodeException();
	}

	public void visitArrayTypeRef(TypeReference array) {
		throw new UnsupportedNodeException();
	}

	public void visitMethodDecl(MethodCandidate method) {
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

	public void visitForStatement(ForLoop forStmt) {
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

	public void visitAssertStatement(AssertNode assertStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitDeclarationNode(ArrayRef declNode) {
		throw new UnsupportedNodeException();
	}

	public void visitDoStatement(DoWhileStatement doStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitForEachStatement(ForEachNode forEachStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitCaseStatement(CaseStatement caseStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitDefaultStatement(DefaultCase defaultStmt) {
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

	public void visitAnnotationStatement(AnnotationNode annoStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitSimpleStatement(FrameState stmtNode) {
		throw new UnsupportedNodeException();
	}

	public void visitScope(ScopedBlock scope) {
		throw new UnsupportedNodeException();
	}

	public void visitClassDecl(TypeNode classDecl) {
		throw new UnsupportedNodeException();
	}

	public void visitImportDecl(ImportDecl importDecl) {
		throw new UnsupportedNodeException();
	}

	public void visitLocalVariableDecl(ArrayRef varDecl) {
		throw new UnsupportedNodeException();
	}

	public void visitAstNode(BaseNode astNode) {
		throw new UnsupportedNodeException();
	}

	public void visitLocalDeclStatement(ArrayRef localDeclStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitIntConstantNode(IntConstant node) {
		// Forwards to visitIntConstant, so a subclass only needs to override that one method. The
		// cast throws ClassCastException if the node is not also an IntConstant.
		visitIntConstant((IntConstant) node);
	}

	public void visitClassScope(ClassScope classScope) {
		throw new UnsupportedNodeException();
	}

	public void visitFieldDeclStatement(FieldBinding fieldDeclStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitInitializerNode(FieldNode initNode) {
		throw new UnsupportedNodeException();
	}

	public void visitTypeParameterNode(TypeParameterNode typeParamNode) {
		throw new UnsupportedNodeException();
	}
}

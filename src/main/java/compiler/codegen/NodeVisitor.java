/*
 * Base for code-generation tree walkers: almost every typed visit and print hook throws
 * UnsupportedNodeException, so a subclass handles only the node kinds it overrides and any other
 * kind fails at once instead of being passed over. The concrete hooks are visitBlock, which visits
 * each statement in order, visitReturn and visitWrapper, which hand traversal to a child or
 * wrapper, and visitIntConstantNode, which forwards to visitIntConstant. Several hooks often take
 * the same node type under different names and none forwards to another except that one, so each
 * entry point a caller uses must be overridden separately. The helpers canSkipNode,
 * findMatchingMethod and the char copiers share the compiler context.
 */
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
import app.tree.ArrayInitializer;
import app.tree.BlockAlt;
import app.tree.MethodVariant;
import app.tree.NestedBlock;
import app.tree.OnDemandImport;
import app.tree.PackageDecl;
import app.tree.QualifiedExpression;
import app.tree.QualifiedThis;
import app.tree.StatementGroup;
import app.tree.ThisAssignment;
import app.tree.TypeBody;
import app.compiler.tree.AllocationExpression;
import app.compiler.tree.Expression;
import app.compiler.tree.ParameterRef;
import app.compiler.tree.ShortConstant;
import app.compiler.tree.TrueConstant;
import app.compiler.tree.ValueExpr;
import app.compiler.ext.nodes.ArrayAccessNode;
import app.compiler.ext.nodes.ArrayNode;
import app.compiler.ext.nodes.AssignNode;
import app.compiler.ext.nodes.BlockNode;
import app.compiler.ext.nodes.BranchNode;
import app.compiler.ext.nodes.CallNode;
import app.compiler.ext.nodes.CastNode;
import app.compiler.ext.nodes.ChainNode;
import app.compiler.ext.nodes.CompoundNode;
import app.compiler.ext.nodes.DeclNode;
import app.compiler.ext.nodes.DeleteNode;
import app.compiler.ext.nodes.EmptyNode;
import app.compiler.ext.nodes.ExprNode;
import app.compiler.ext.nodes.GotoNode;
import app.compiler.ext.nodes.LoopCtrlNode;
import app.compiler.ext.nodes.NewNode;
import app.compiler.ext.nodes.SyncNode;
import app.compiler.ext.nodes.TernaryNode;
import app.compiler.ext.nodes.TryStmtNode;
import app.compiler.ext.nodes.UnaryNode;
import app.compiler.ext.nodes.VarNode;
import compiler.tree.CompilationUnit;
import compiler.tree.ExceptionHandler;
import compiler.tree.TypeTable;

public abstract class NodeVisitor {
	/**
	 * findMatchingMethod reads its lookupEnvironment and copyCharRange its nameTable, so it must
	 * be set before either helper is called.
	 */
	public CompilerContext environment;

	public NodeVisitor(CompilerContext compilerEnvironment) {
		this.environment = compilerEnvironment;
	}
	/**
	 * The only abstract member; this class supplies no dispatch from an arbitrary object to the
	 * typed hooks, so each subclass defines it.
	 */
	public abstract Object visitNode(Object object);

	/**
	 * Shares TypeNode with visitClassBase, visitClassDecl and printInterface; these are separate
	 * methods, so overriding one leaves the others throwing.
	 */
	public void visitTypeDeclaration(TypeNode node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * printThisOrSuperCall is the other hook for this node type and must be overridden on its own.
	 */
	public void visitConstructorCall(ThisOrSuperCall node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * printAssignment also takes Assignment and throws independently of this hook.
	 */
	public void visitAssignment(Assignment node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * Shares ArrayAllocation with visitArrayCreation and printArrayRef; a subclass that meets this
	 * node through more than one of them must override each.
	 */
	public void visitArrayInit(ArrayAllocation node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * Takes the broad ConstantValue type, but no specific constant hook such as visitIntConstant
	 * or visitFloatConstant forwards here, so overriding it alone covers none of them.
	 */
	public void visitLiteralNode(ConstantValue node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * BreakStatement also has visitBreakStatement and printBreak, each throwing on its own.
	 */
	public void visitBreakNode(BreakStatement node) {
		throw new UnsupportedNodeException();

	}

	public void visitDefaultCase(DefaultCase node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * Takes DoNode, a different type from the DoWhileStatement taken by visitDoStatement and
	 * printDoWhile.
	 */
	public void visitDoNode(DoNode node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * Takes ByteConstant; printByteLiteral is the other hook for that type.
	 */
	public void visitCastRef(ByteConstant node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * Traverses only the wrapped expression, so the wrapper itself adds no output; whichever hooks
	 * that expression reaches must be overridden.
	 */
	public void visitReturn(CastWrapper node) {
		node.expression.traverse(this);
	}

	/**
	 * IfStatement is also taken by visitIfStatement and printIf.
	 */
	public void visitIfNode(IfStatement node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * Shares CastExpression with printCast; the ext CastNode type goes to visitCastNode instead.
	 */
	public void visitCastExpression(CastExpression node) {
		throw new UnsupportedNodeException();

	}

	public void visitExpressionNode(ExpressionNode node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * printNull is the other hook for NullLiteral.
	 */
	public void visitNullLiteral(NullLiteral node) {
		throw new UnsupportedNodeException();

	}

	public void visitFloatConstant(FloatConstant node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * Shares ScopeNode with printClass.
	 */
	public void visitScopeNode(ScopeNode scope) {
		throw new UnsupportedNodeException();

	}

	/**
	 * ReturnNode is also taken by visitClassLiteral and printClassLiteral, so one node type
	 * reaches three unrelated names.
	 */
	public void visitReturnNode(ReturnNode node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * ForLoop is also taken by visitForStatement and printForLoop.
	 */
	public void visitForNode(ForLoop node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * Visits statements from index 0 upward, each calling back into this visitor through accept,
	 * so their order in the array is the order of the hooks; an empty array visits nothing.
	 */
	public void visitBlock(Block block) {
		int i = -1, length = block.statements.length;
		while (++i < length) {
			block.statements[i].accept(this);
		}
	}

	public void visitPrefixExpr(PrefixExpr node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * printMethodEntry also takes MethodRef.
	 */
	public void visitMethodRef(MethodRef node) {
		throw new UnsupportedNodeException();

	}

	public void visitCaseNode(CaseStatement node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * LabelNode is a different type from the LabeledStatement taken by visitLabeledStatement and
	 * printLabel.
	 */
	public void visitLabelNode(LabelNode node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * Shares SwitchStatement with visitSwitchStatement and printSwitch.
	 */
	public void visitSwitchNode(SwitchStatement node) {
		throw new UnsupportedNodeException();

	}

	public void visitArrayCreation(ArrayAllocation node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * SynchronizedStatement is also taken by visitSynchronizedStatement and printSynchronized; the
	 * ext SyncNode goes to printSyncNode.
	 */
	public void visitSynchronizedNode(SynchronizedStatement node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * Hands control to the wrapper's own traverse, so which hooks run depends on what it visits.
	 */
	public void visitWrapper(AstWrapper node) {
		node.traverse(this);
	}

	public void visitFalseConstant(FalseConstant node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * Shares NameReference with visitArrayLength and printFieldAccess.
	 */
	public void visitNameReference(NameReference node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * FieldBinding is also taken by visitFieldDeclStatement and printFieldDecl.
	 */
	public void visitFieldBinding(FieldBinding node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * Takes ThrowNode, a different type from the ThrowStatement taken by visitThrowStatement and
	 * printThrow.
	 */
	public void visitThrowNode(ThrowNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitDoubleConstant(DoubleConstant node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * PrimitiveType is taken here and by visitThisReference, visitPrimitiveType and
	 * printThisSuper, four separate entry points for one type.
	 */
	public void visitSuperReference(PrimitiveType node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * Shares IdentifierNode with visitIdentifierNode and printStringLiteral.
	 */
	public void visitStringLiteral(IdentifierNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitForEachNode(ForEachNode node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * ParenExpr is also taken by visitInstanceOfNode and printCharEscapedLiteral.
	 */
	public void visitParenExpr(ParenExpr node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * visitIntConstantNode forwards here, so overriding this method covers both entry points.
	 */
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

	/**
	 * ContinueNode differs from the ContinueStatement taken by visitContinueStatement and
	 * printContinue.
	 */
	public void visitContinueNode(ContinueNode node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * ArrayRef is also taken by visitLocalDeclaration, visitDeclarationNode,
	 * visitLocalVariableDecl, visitLocalDeclStatement and printLocalDeclaration.
	 */
	public void visitArrayRef(ArrayRef node) {
		throw new UnsupportedNodeException();

	}

	public void visitLongConstant(LongConstant node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * Shares MethodInvocation with visitMessageSend and printMessageSend; canSkipNode inspects the
	 * same node type.
	 */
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

	/**
	 * ArrayReference is also taken by printArrayAccess.
	 */
	public void visitArrayAccess(ArrayReference node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * printParameter is the other hook for ParameterInfo.
	 */
	public void visitParameterInfo(ParameterInfo node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * AnnotationNode is also taken by visitAnnotationNode and visitAnnotationStatement.
	 */
	public void visitMarkerNode(AnnotationNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitLocalDeclaration(ArrayRef node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * Shares AssertNode with visitAssertStatement.
	 */
	public void visitAssertNode(AssertNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitCharConstant(CharConstant node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * EmptyStatement is also taken by visitEmptyStatement and printSemicolon.
	 */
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

	/**
	 * Shares BinaryExpression with visitOpExpr and printBinaryOp.
	 */
	public void visitBinaryNode(BinaryExpression node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * This FieldNode is the imported tree type, also taken by visitInitializerNode and printPair.
	 */
	public void visitInitializer(FieldNode node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * ConditionalNode is also taken by printTernary; the ext TernaryNode goes to visitTernaryNode.
	 */
	public void visitConditionalNode(ConditionalNode node) {
		throw new UnsupportedNodeException();

	}

	public void visitPrimitiveType(PrimitiveType node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * TryNode differs from TryStatement and TryStmtNode, each of which has its own hooks.
	 */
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

	/**
	 * TypeReference is also taken by visitArrayTypeRef and printType.
	 */
	public void visitTypeReference(TypeReference node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * SelfRef is also taken by printVariable; canSkipNode tests receivers against this type.
	 */
	public void visitSelfRef(SelfRef node) {
		throw new UnsupportedNodeException();

	}

	/**
	 * PostfixExpr goes to printPrefixOrPostfix, while PrefixExpr goes to visitPrefixExpr and
	 * printAssignOp.
	 */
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
	 * Returns false only for a static method whose receiver is a SelfRef, super or this; every
	 * other call, static or not, gives true. A static call made through this gives false, while an
	 * instance call through this gives true.
	 */
	public boolean canSkipNode(MethodInvocation node) {
		if (node.method.isStatic()) {
			if (node.receiver instanceof SelfRef)
				return false;

			if (node.receiver.isSuper() || node.receiver.isThis())
				return false;
		}
		return true;
	}

	// Scans from the last candidate; a match is decided by the type of the last parameter.
	public MethodBinding findMatchingMethod(MethodBinding[] methods, TypeReference
															paramType, int argCount) {
		// Stays null when no candidate matches, and that null is what the caller gets back.
		MethodBinding chosen = null;
		int index = methods.length;
		while (--index >= 0) {
			MethodBinding candidate = methods[index];
			// Resolves a candidate's info once, before its parameters are read below.
			if (candidate.resolvedInfo == null)
				candidate.resolveInfo();
			ParameterInfo[] params = candidate.parameters;
			if (params.length != argCount)
				continue;
			// With no arguments the first zero-parameter candidate seen, counting from the end,
			// wins without any type check.
			if (argCount == 0)
				return candidate;
			// Only the last parameter is compared; for methods [m(int), m(String), m(int, String)]
			// with one argument of type String, index 2 is skipped for arity and m(String) at
			// index 1 is returned.
			ParameterInfo param = params[argCount - 1];
			// Parameter types are resolved on demand so that isCompatibleWith has a binding to
			// test.
			if (param.type.binding == null)
				param.type.resolveType(environment.lookupEnvironment);
			if (param.type.isCompatibleWith(paramType)) {
				chosen = candidate;
				break;
			}
		}
		return chosen;
	}

	/**
	 * Copies the whole array through the shared name table.
	 */
	public char[] copyChars(char[] chars) {
		return copyCharRange(chars, 0, chars.length);
	}

	/**
	 * Delegates to the context's name table, so environment must be set.
	 */
	public char[] copyCharRange(
													char[] chars,
													int start,
													int end
	) {
		return environment.nameTable.copyCharRange(chars, start, end);
	}

	/**
	 * FrameState is also taken by visitSimpleStatement.
	 */
	public void visitStatementNode(FrameState stmt) {
		throw new UnsupportedNodeException();
	}

	public void visitArrayTypeRef(TypeReference array) {
		throw new UnsupportedNodeException();
	}

	/**
	 * The only hook for MethodCandidate.
	 */
	public void visitMethodDecl(MethodCandidate method) {
		throw new UnsupportedNodeException();
	}

	/**
	 * LocalScope and the ClassScope taken by visitClassScope are separate types with separate
	 * hooks.
	 */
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

	/**
	 * TryStatement is also taken by printTry.
	 */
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

	/**
	 * The only hook for ExpressionStatement.
	 */
	public void visitExpressionStatement(ExpressionStatement exprStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitWhileStatement(WhileStatement whileStmt) {
		throw new UnsupportedNodeException();
	}

	/**
	 * The only hook for FieldCheck.
	 */
	public void visitFieldCheck(FieldCheck fieldCheck) {
		throw new UnsupportedNodeException();
	}

	public void visitAnnotationStatement(AnnotationNode annoStmt) {
		throw new UnsupportedNodeException();
	}

	public void visitSimpleStatement(FrameState stmtNode) {
		throw new UnsupportedNodeException();
	}

	/**
	 * Shares ScopedBlock with printScopedBlock.
	 */
	public void visitScope(ScopedBlock scope) {
		throw new UnsupportedNodeException();
	}

	public void visitClassDecl(TypeNode classDecl) {
		throw new UnsupportedNodeException();
	}

	/**
	 * ImportDecl is also taken by visitImportRef and printImport; OnDemandImport goes only to
	 * printOnDemandImport.
	 */
	public void visitImportDecl(ImportDecl importDecl) {
		throw new UnsupportedNodeException();
	}

	public void visitLocalVariableDecl(ArrayRef varDecl) {
		throw new UnsupportedNodeException();
	}

	/**
	 * Takes the general BaseNode, yet no typed hook forwards here, so overriding it catches only
	 * direct calls.
	 */
	public void visitAstNode(BaseNode astNode) {
		throw new UnsupportedNodeException();
	}

	public void visitLocalDeclStatement(ArrayRef localDeclStmt) {
		throw new UnsupportedNodeException();
	}

	/**
	 * Overriding visitIntConstant is enough to handle both hooks, because this one only forwards
	 * to it.
	 */
	public void visitIntConstantNode(IntConstant node) {
		visitIntConstant(node);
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

	/**
	 * The only hook for TypeParameterNode.
	 */
	public void visitTypeParameterNode(TypeParameterNode typeParamNode) {
		throw new UnsupportedNodeException();
	}

	/**
	 * The print-prefixed hooks follow the same default: each throws until overridden, and none
	 * forwards to a visit-prefixed hook for the same type, so a subclass that implements both
	 * families overrides each method.
	 */
	public void printStringConcat(TypeTable node) {
		throw new UnsupportedNodeException();
	}

	/**
	 * Overloaded with the StatementGroup version below; Java picks between them by the argument's
	 * static type at compile time.
	 */
	public void printBlockBody(TypeBody node) {
		throw new UnsupportedNodeException();
	}

	public void printArrayAccess(ArrayReference node) {
		throw new UnsupportedNodeException();
	}

	public void printArrayRef(ArrayAllocation node) {
		throw new UnsupportedNodeException();
	}

	public void printArrayLiteral(ArrayInitializer node) {
		throw new UnsupportedNodeException();
	}

	public void printAssignment(Assignment node) {
		throw new UnsupportedNodeException();
	}

	/**
	 * Unlike visitBlock, which walks the statements, this hook for Block throws until overridden.
	 */
	public void printBlock(Block node) {
		throw new UnsupportedNodeException();
	}

	public void printBreak(BreakStatement node) {
		throw new UnsupportedNodeException();
	}

	public void printByteLiteral(ByteConstant node) {
		throw new UnsupportedNodeException();
	}

	public void printCase(CaseStatement node) {
		throw new UnsupportedNodeException();
	}

	public void printCast(CastExpression node) {
		throw new UnsupportedNodeException();
	}

	/**
	 * BlockAlt, NestedBlock and the ext BlockNode are separate types, each with its own print
	 * hook.
	 */
	public void printBlockAlt(BlockAlt node) {
		throw new UnsupportedNodeException();
	}

	/**
	 * ExceptionHandler differs from the CatchNode taken by visitCatchNode.
	 */
	public void printCatch(ExceptionHandler node) {
		throw new UnsupportedNodeException();
	}

	public void printCharLiteral(CharConstant node) {
		throw new UnsupportedNodeException();
	}

	public void printClass(ScopeNode node) {
		throw new UnsupportedNodeException();
	}

	public void printClassLiteral(ReturnNode node) {
		throw new UnsupportedNodeException();
	}

	/**
	 * The only hook for CompilationUnit.
	 */
	public void printTypeBody(CompilationUnit node) {
		throw new UnsupportedNodeException();
	}

	public void printBlockBody(StatementGroup node) {
		throw new UnsupportedNodeException();
	}

	public void printAssignOp(PrefixExpr node) {
		throw new UnsupportedNodeException();
	}

	public void printMethodEntry(MethodRef node) {
		throw new UnsupportedNodeException();
	}

	public void printContinue(ContinueStatement node) {
		throw new UnsupportedNodeException();
	}

	public void printDefault(DefaultCase node) {
		throw new UnsupportedNodeException();
	}

	public void printDoWhile(DoWhileStatement node) {
		throw new UnsupportedNodeException();
	}

	public void printDoubleLiteral(DoubleConstant node) {
		throw new UnsupportedNodeException();
	}

	public void printThisOrSuperCall(ThisOrSuperCall node) {
		throw new UnsupportedNodeException();
	}

	/**
	 * The only hook for Expression; narrower expression types do not reach it.
	 */
	public void printExpressionWrapper(Expression node) {
		throw new UnsupportedNodeException();
	}

	public void printFalse(FalseConstant node) {
		throw new UnsupportedNodeException();
	}

	public void printFieldAccess(NameReference node) {
		throw new UnsupportedNodeException();
	}

	public void printFieldDecl(FieldBinding node) {
		throw new UnsupportedNodeException();
	}

	public void printNestedBlock(NestedBlock node) {
		throw new UnsupportedNodeException();
	}

	public void printLabel(LabeledStatement node) {
		throw new UnsupportedNodeException();
	}

	/**
	 * The only hook for ParameterRef.
	 */
	public void printLocal(ParameterRef node) {
		throw new UnsupportedNodeException();
	}

	public void printFloatLiteral(FloatConstant node) {
		throw new UnsupportedNodeException();
	}

	public void printForLoop(ForLoop node) {
		throw new UnsupportedNodeException();
	}

	public void printIf(IfStatement node) {
		throw new UnsupportedNodeException();
	}

	public void printPair(FieldNode node) {
		throw new UnsupportedNodeException();
	}

	public void printCharEscapedLiteral(ParenExpr node) {
		throw new UnsupportedNodeException();
	}

	public void printIntLiteral(IntConstant node) {
		throw new UnsupportedNodeException();
	}

	public void printInterface(TypeNode node) {
		throw new UnsupportedNodeException();
	}

	/**
	 * The only hook for MethodVariant.
	 */
	public void printLabelDecl(MethodVariant node) {
		throw new UnsupportedNodeException();
	}

	public void printLocalDeclaration(ArrayRef node) {
		throw new UnsupportedNodeException();
	}

	public void printLongLiteral(LongConstant node) {
		throw new UnsupportedNodeException();
	}

	public void printMessageSend(MethodInvocation node) {
		throw new UnsupportedNodeException();
	}

	public void printMethodBinding(MethodBinding node) {
		throw new UnsupportedNodeException();
	}

	public void printModifiers(BindingFlags node) {
		throw new UnsupportedNodeException();
	}

	public void printNull(NullLiteral node) {
		throw new UnsupportedNodeException();
	}

	/**
	 * AllocationExpression is a separate type from ArrayAllocation and the ext NewNode, each with
	 * its own hooks.
	 */
	public void printAllocation(AllocationExpression node) {
		throw new UnsupportedNodeException();
	}

	/**
	 * QualifiedThis and the QualifiedExpression of printQualifiedExpression are handled
	 * separately.
	 */
	public void printQualifiedThis(QualifiedThis node) {
		throw new UnsupportedNodeException();
	}

	/**
	 * The only hook for ValueExpr.
	 */
	public void printReturn(ValueExpr node) {
		throw new UnsupportedNodeException();
	}

	public void printSemicolon(EmptyStatement node) {
		throw new UnsupportedNodeException();
	}

	public void printShortLiteral(ShortConstant node) {
		throw new UnsupportedNodeException();
	}

	public void printImport(ImportDecl node) {
		throw new UnsupportedNodeException();
	}

	public void printStringLiteral(IdentifierNode node) {
		throw new UnsupportedNodeException();
	}

	public void printSwitch(SwitchStatement node) {
		throw new UnsupportedNodeException();
	}

	public void printScopedBlock(ScopedBlock node) {
		throw new UnsupportedNodeException();
	}

	public void printSynchronized(SynchronizedStatement node) {
		throw new UnsupportedNodeException();
	}

	/**
	 * The only hook for ThisAssignment.
	 */
	public void printThisAssignment(ThisAssignment node) {
		throw new UnsupportedNodeException();
	}

	public void printTernary(ConditionalNode node) {
		throw new UnsupportedNodeException();
	}

	public void printThisSuper(PrimitiveType node) {
		throw new UnsupportedNodeException();
	}

	public void printThrow(ThrowStatement node) {
		throw new UnsupportedNodeException();
	}

	/**
	 * TrueConstant has only this print hook, while FalseConstant also has visitFalseConstant.
	 */
	public void printTrue(TrueConstant node) {
		throw new UnsupportedNodeException();
	}

	public void printTry(TryStatement node) {
		throw new UnsupportedNodeException();
	}

	public void printBinaryOp(BinaryExpression node) {
		throw new UnsupportedNodeException();
	}

	public void printOnDemandImport(OnDemandImport node) {
		throw new UnsupportedNodeException();
	}

	public void printType(TypeReference node) {
		throw new UnsupportedNodeException();
	}

	public void printVariable(SelfRef node) {
		throw new UnsupportedNodeException();
	}

	public void printPrefixOrPostfix(PostfixExpr node) {
		throw new UnsupportedNodeException();
	}

	public void printQualifier(Qualifier node) {
		throw new UnsupportedNodeException();
	}

	public void printQualifiedExpression(QualifiedExpression node) {
		throw new UnsupportedNodeException();
	}

	public void printWhile(WhileStatement node) {
		throw new UnsupportedNodeException();
	}

	/**
	 * The ext node types from here on are Java types apart from the similarly named tree nodes, so
	 * overriding visitCastExpression, for example, does not handle a CastNode.
	 */
	public void visitCompoundNode(CompoundNode node) {
		throw new UnsupportedNodeException();
	}

	public void visitBranchNode(BranchNode node) {
		throw new UnsupportedNodeException();
	}

	public void printBlockLike(BlockNode node) {
		throw new UnsupportedNodeException();
	}

	public void printSyncNode(SyncNode node) {
		throw new UnsupportedNodeException();
	}

	public void visitCallNode(CallNode node) {
		throw new UnsupportedNodeException();
	}

	public void visitChainNode(ChainNode node) {
		throw new UnsupportedNodeException();
	}

	public void visitCastNode(CastNode node) {
		throw new UnsupportedNodeException();
	}

	public void visitUnaryNode(UnaryNode node) {
		throw new UnsupportedNodeException();
	}

	public void visitAssignNode(AssignNode node) {
		throw new UnsupportedNodeException();
	}

	public void visitNewNode(NewNode node) {
		throw new UnsupportedNodeException();
	}

	public void visitLoopCtrlNode(LoopCtrlNode node) {
		throw new UnsupportedNodeException();
	}

	public void visitDeclNode(DeclNode node) {
		throw new UnsupportedNodeException();
	}

	public void visitVarNode(VarNode node) {
		throw new UnsupportedNodeException();
	}

	public void visitTernaryNode(TernaryNode node) {
		throw new UnsupportedNodeException();
	}

	public void visitArrayNode(ArrayNode node) {
		throw new UnsupportedNodeException();
	}

	/**
	 * Written fully qualified because the imported FieldNode names the tree type used by
	 * visitInitializer.
	 */
	public void visitFieldNode(app.compiler.ext.nodes.FieldNode node) {
		throw new UnsupportedNodeException();
	}

	public void visitArrayAccessNode(ArrayAccessNode node) {
		throw new UnsupportedNodeException();
	}

	public void visitTryStmtNode(TryStmtNode node) {
		throw new UnsupportedNodeException();
	}

	public void visitGotoNode(GotoNode node) {
		throw new UnsupportedNodeException();
	}

	public void visitDeleteNode(DeleteNode node) {
		throw new UnsupportedNodeException();
	}

	public void visitEmptyNode(EmptyNode node) {
		throw new UnsupportedNodeException();
	}

	public void visitExprNode(ExprNode node) {
		throw new UnsupportedNodeException();
	}

	/**
	 * The only hook for PackageDecl.
	 */
	public void printPackage(PackageDecl node) {
		throw new UnsupportedNodeException();
	}

	/**
	 * Shares ParameterInfo with visitParameterInfo; overriding one leaves the other throwing.
	 */
	public void printParameter(ParameterInfo node) {
		throw new UnsupportedNodeException();
	}
}

/*
 * Resolves names, types, fields, methods and constructors for a compiler's checking pass, and
 * folds constant expressions as the tree is rewritten. Lookups start at the top of a scope stack,
 * follow each scope's next link outward and then climb class hierarchies, applying the access
 * rules in isCompatibleField, isCompatibleMethod and isAssignableToRef. Overload searches leave
 * several applicable candidates in fallbackCandidates for findMatch to choose from. Lookups report
 * in resultIndex and outerMatch how far out a member was found and whether an accessor is needed,
 * and foldInvocation reads them right after. pushScope and popScope calls must pair.
 */
package typecheck;

import typecheck.CheckError;
import compiler.report.core.ErrorReporter;
import app.compiler.env.CharConverter;
import compiler.driver.CompilerContext;
import app.compiler.env.LookupEnvironment;
import app.compiler.env.NameTables;
import app.compiler.env.path.ClasspathEntry;
import app.compiler.env.path.ImportEntry;
import app.compiler.tree.BaseNode;
import app.compiler.env.source.ast.ImportNode;
import app.compiler.problem.AbortException;
import app.compiler.tree.AllocationExpression;
import app.compiler.tree.ArrayAllocation;
import app.compiler.tree.ArrayReference;
import app.compiler.tree.BinaryExpression;
import app.compiler.tree.BindingFlags;
import app.compiler.tree.BooleanValue;
import app.compiler.tree.ByteConstant;
import app.compiler.tree.CastExpression;
import app.compiler.tree.CastWrapper;
import app.compiler.tree.CharConstant;
import app.compiler.tree.Checkable;
import app.compiler.tree.ConditionalNode;
import app.compiler.tree.ConstantValue;
import app.compiler.tree.DoubleConstant;
import app.compiler.tree.ErrorContext;
import app.compiler.tree.Expression;
import app.compiler.tree.FalseConstant;
import app.compiler.tree.ArrayRef;
import app.compiler.tree.FieldBinding;
import app.compiler.tree.FloatConstant;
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
import app.compiler.tree.PrefixExpr;
import app.compiler.tree.Qualifier;
import app.compiler.tree.PrimitiveType;
import app.tree.QualifiedThis;
import app.compiler.tree.SelfRef;
import app.compiler.tree.typecheck.LocalScope;
import app.compiler.tree.ShortConstant;
import app.compiler.tree.ResultRef;
import app.compiler.tree.ReturnNode;
import app.compiler.tree.TrueConstant;
import app.compiler.tree.ScopeNode;
import app.compiler.tree.TypeNode;
import app.compiler.tree.TypeReference;
import app.compiler.tree.UnaryExpression;
import app.compiler.tree.VariableBinding;
import app.compiler.tree.WrappedExpression;
import app.compiler.tree.visit.Checker;
import com.base.text.CharOperations;
import com.base.text.NameOperations;
import java.util.Arrays;

/**
 * Subclasses provide nextScopeRef, getCurrentTypeRef, isConvertible and isAssignable, and must
 * override the hooks near the end that throw CheckError before a check reaches them;
 * foldInvocation, for example, reaches outerInstance when a call is found in an outer class.
 */
public abstract class TypeChecker implements Checker, Checkable {
    /**
     * The compilation unit being checked: findType reports into its file, and type lookups fall
     * back to it and to its classpath once the scope stack has no answer.
     */
    public Environment environment;
    public NameTables nameTables;
    public CharConverter charConverter;
    public CompilerContext context;
    /**
     * Entries 0 to stackTop are live, and stackTop is -1 when the stack is empty. Searches start
     * at scopeStack[stackTop] and then follow each Scope's next link, so array positions matter
     * only in current-ref mode, where lookupName and findEnclosingClassScope index the array
     * directly.
     */
    public Scope[] scopeStack;
    public int stackTop;
    /**
     * Current-ref mode: checkLocalDecl turns it on for a top-level declaration, with currentRef as
     * its this type, and off for a nested one. In this mode currentThisRef answers currentRef
     * without walking scopes, lookupName searches the stack by index, and findEnclosingClassScope
     * takes slot 1.
     */
    public TypeReference currentRef;
    public boolean usesCurrentRef;
    /**
     * Frame states that checkLocalDecl stashes and clears while a nested declaration is checked,
     * and puts back after it.
     */
    public FrameState savedOuter;
    public FrameState savedInner;
    /**
     * pendingExpr is the one expression that finishLookup exempts from the forward-reference
     * check; flushPending clears both before a type's initializers are generated.
     */
    public boolean pendingFlag;
    public Expression pendingExpr;
    /**
     * Shared argument-type list for calls without arguments; it is used only where the length is
     * zero, so no element is ever stored into it.
     */
    public static TypeReference[] emptyRefs = new TypeReference[0];
    /**
     * Qualified names of well-known types, copied from the context's name tables; the ensure
     * methods resolve these types through the same tables.
     */
    public char[][] throwableName;
    public char[][] stringName;
    public char[][] stringBufferName;
    public char[][] className;
    public char[] sourceFileName;
    /**
     * Type references indexed by type id. callAccessor indexes it by id, with 12 for other
     * reference types, foldConditional indexes it by a constant's kind, and the dimension and
     * index checks compare against entry 4.
     */
    public final TypeReference[] cachedTypes;
    /*
     * Indexed by operator, left type id and right type id.
     */
    protected static int[][][] operatorTable;
    /**
     * Resolved type of getCurrentTypeRef, filled on first use by getCachedReceiver; method calls
     * on array receivers search it.
     */
    private TypeNode cachedReceiver;
    /**
     * Out-value of the overload searches: the applicable candidates when more than one applies, or
     * null when none applies. resolveMethodCall, resolveInvocation, resolveInOuterScopes and
     * findMethodInType read it right after a search returns null.
     */
    private MethodCandidate[] fallbackCandidates;
    /**
     * Out-value of the lookups: how many enclosing classes out the found variable or method lives,
     * 0 for the current class. foldInvocation rebinds the call's receiver when it is not 0.
     */
    public int resultIndex;
    /**
     * Out-value of isAssignableToRef and the method lookups: true when a method can be reached
     * only through a class around the current one, so foldInvocation routes the call through
     * privateMethodAccessor.
     */
    public boolean outerMatch;
    /**
     * Starts at -1 so that the first nextTempName call uses 0.
     */
    private int tempCounter = -1;

    /**
     * Builds the shared operator tables only if no earlier instance has built them, then copies
     * the name tables and base types out of the context.
     */
    public TypeChecker(CompilerContext context, Environment environment) {
        this.context = context;
        this.environment = environment;
        if (operatorTable == null) {
            operatorTable = createOperatorTables();
        }
        nameTables = context.knownNames;
        charConverter = context.nameTable;
        // Starts with 20 slots; pushScope enlarges the array when it overflows.
        scopeStack = new Scope[20];
        stackTop = -1;
        cachedTypes = context.baseTypes;
        throwableName = nameTables.throwableName;
        stringName = nameTables.stringName;
        stringBufferName = nameTables.stringBufferName;
        className = nameTables.className;
        sourceFileName = nameTables.sourceFileName;
    }

    public abstract TypeReference nextScopeRef(TypeNode current);

    /**
     * Only the pair (1, 1) gets an entry, and every other pair of ids stays 0.
     * createOperatorTables shares this one table among three operator codes.
     */
    protected int[][] createBooleanTable() {
        int[][] table = new int[10][10];
        table[1][1] = 273;
        return table;
    }

    /**
     * Rows and columns 2 to 6 are filled, plus (1, 1). Any pair with id 5 on either side gets the
     * same entry as (5, 5), and rows and columns 7 and 8 stay 0.
     */
    protected int[][] createBitwiseTable() {
        int[][] table = new int[10][10];
        table[1][1] = 273;
        table[2][2] = 548;
        table[2][3] = 564;
        table[2][4] = 580;
        table[2][5] = 1365;
        table[2][6] = 612;
        table[3][2] = 804;
        table[3][3] = 820;
        table[3][4] = 836;
        table[3][5] = 1365;
        table[3][6] = 868;
        table[4][2] = 1060;
        table[4][3] = 1076;
        table[4][4] = 1092;
        table[4][5] = 1365;
        table[4][6] = 1124;
        table[5][2] = 1365;
        table[5][3] = 1365;
        table[5][4] = 1365;
        table[5][5] = 1365;
        table[5][6] = 1365;
        table[6][2] = 1572;
        table[6][3] = 1588;
        table[6][4] = 1604;
        table[6][5] = 1365;
        table[6][6] = 1636;
        return table;
    }

    /**
     * Same as the bitwise table except that (1, 1) is cleared, so id pair 1 has no entry for
     * operator 38 although it has one in the bitwise table.
     */
    protected int[][] createComplementTable() {
        int[][] table = createBitwiseTable();
        table[1][1] = 0;
        return table;
    }

    public void visitCast(CastExpression cast) {}

    public void onEnterScope() {}

    /**
     * Reads operatorTable[operator][leftId][rightId]. The operator must be one that
     * createOperatorTables filled and both ids must be below 10; a pair that no create method set
     * gives 0.
     */
    public int lookupOp(Expression expression, int operator, int leftId, int rightId) {
        return operatorTable[operator][leftId][rightId];
    }

    /**
     * The type that resolveFieldReference gives for length on an array, taken from the shared
     * ARRAY_LENGTH binding.
     */
    public TypeReference arrayLengthType(NameReference reference) {
        return FieldBinding.ARRAY_LENGTH.type;
    }

    /**
     * Called by searchScopeStack when a local is found after class scopes were passed;
     * refs[0..top] are the this types of those classes, innermost first. For each one it looks for
     * a field of the same name that the innermost class may use, and reports that the local
     * shadows it. The local is returned either way, and a passed type that is not a class aborts
     * with CheckError.
     */
    private VariableBinding collectCandidates(TypeReference[] refs, int top, ErrorContext site, char[] name,
            VariableBinding local) {
        TypeReference first = refs[0];
        for (int i = 0; i <= top; i++) {
            TypeNode type = refs[i].binding;
            if (!type.isClass()) {
                throw new CheckError();
            }
            FieldBinding field = findFieldInScope(type.wrapper, site, name, false);
            if (field != null && isCompatibleField(false, first, type.thisRef, field)) {
                site.reporter().localShadowsField(local, field);
            }
        }
        return local;
    }

    /**
     * Checks run in order: public passes, private needs both types inside one top-level type, the
     * same package passes, and protected passes only for a qualified use. The receiver is not
     * consulted. Example: a protected method of a class in another package, reached unqualified,
     * fails.
     */
    public boolean isCompatibleMethod(boolean qualified, TypeReference site, TypeReference receiver,
            MethodRef method) {
        BindingFlags flags = method.flags;
        if (flags.isPublic()) {
            return true;
        }
        if (flags.isPrivate()) {
            return sameOutermost(method.declaringType, site.binding);
        }
        if (samePackage(site.binding, method.declaringType)) {
            return true;
        }
        if (flags.isProtected()) {
            return qualified;
        }
        return false;
    }

    /**
     * Like isCompatibleMethod, but a private field also needs a receiver of exactly the declaring
     * type. Protected passes when the use is qualified, when the site is the declaring type, when
     * the receiver's type id equals the site's, or when the field is static or the receiver
     * subclasses the site while the site subclasses the declaring type. Example: protected field f
     * of P in another package, used in subclass S through a receiver of type S, passes at the
     * receiver check.
     */
    public boolean isCompatibleField(boolean qualified, TypeReference site, TypeReference receiver,
            FieldBinding field) {
        BindingFlags flags = field.flags;
        if (flags.isPublic()) {
            return true;
        }
        if (flags.isPrivate()) {
            return sameOutermost(field.declaringType, site.binding)
                    && receiver.isSameType(field.declaringType.thisRef);
        }
        if (samePackage(site.binding, field.declaringType)) {
            return true;
        }
        if (flags.isProtected()) {
            if (qualified) {
                return true;
            }
            if (field.declaringType.id == site.typeId) {
                return true;
            }
            if (receiver.typeId == site.typeId) {
                return true;
            }
            return (field.isStatic() || receiver.binding.isSubclassOf(site.binding))
                    && site.binding.isSubclassOf(field.declaringType);
        }
        return false;
    }

    /**
     * The type whose accessors reach the field found the given number of enclosing classes out.
     */
    public TypeNode accessorHost(FieldBinding field, int depth) {
        return accessorHost(field, null, false, enclosingTypeAt(depth).thisRef);
    }

    /**
     * The type whose accessors reach the field, or else the method, through a receiver of the given
     * type: its own type for a private one, the nearest class from the current one outward that may
     * use it for any other; null where the current class uses it directly.
     */
    public TypeNode accessorHost(FieldBinding field, MethodBinding method, boolean qualified,
            TypeReference receiver) {
        // When both a field and a method are given the field decides, and a null from outerUser
        // passes straight through as the result.
        TypeNode host = (field != null ? field.flags : method.flags).isPrivate()
                ? (field != null ? field.declaringType : method.declaringType)
                : outerUser(field, method, qualified, receiver);
        return host == currentThisRef().binding ? null : host;
    }

    /**
     * Whether the two types lie within one top-level type, where their private members are
     * visible to each other.
     */
    private boolean sameOutermost(TypeNode first, TypeNode second) {
        // Climbs each type to its top-level type through enclosingType, then compares the two by
        // identity.
        while (first.enclosingType != null) {
            first = first.enclosingType;
        }
        while (second.enclosingType != null) {
            second = second.enclosingType;
        }
        return first == second;
    }

    /**
     * Finishes a field that searchScopeStack found: the field is resolved on first use and, when
     * field checks were collected, the forward-reference rule is applied. checks[0..top] hold the
     * FieldCheck scopes passed before the first class scope, innermost first.
     */
    private VariableBinding finishLookup(ErrorContext site, FieldBinding field, FieldCheck[] checks, int top) {
        // Resolving the field can run further lookups that overwrite resultIndex, so the hop count
        // that the caller already set is saved and restored around the call.
        if (!field.isResolved()) {
            int savedIndex = resultIndex;
            field.resolve(this);
            resultIndex = savedIndex;
        }
        if (checks == null) {
            return field;
        }
        int i = top + 1;
        // Field checks are scanned from innermost outward, and only the first check for the
        // declaring class is applied. A use at or before the field's declaration index is a
        // forward reference when both are static or both are not, unless the use is the left side
        // of an assignment (pendingExpr).
        while (--i >= 0) {
            FieldCheck check = checks[i];
            if (check.target != field.declaringType) {
                continue;
            }
            // Example: a static field declared at index 3, used from a static check whose
            // fieldIndex is 2, is a forward reference; the same use from an instance check is not.
            if (check.fieldIndex <= field.declarationIndex && field.isStatic() == check.isStatic
                    && site != pendingExpr) {
                site.reporter().forwardReference();
                throw new CheckError();
            }
            break;
        }
        return field;
    }

    /**
     * Method counterpart of isCompatibleField, used for calls; it also sets outerMatch. Checks run
     * in this order: public, array receivers, private, the same package, then protected.
     */
    public boolean isAssignableToRef(TypeReference site, TypeReference receiver, MethodBinding method) {
        // Reset first, so that a true left by an earlier call never carries into this one.
        outerMatch = false;
        BindingFlags flags = method.flags;
        if (flags.isPublic()) {
            return true;
        }
        // On an array receiver a non-public method passes only when it is protected;
        // package-private and private methods fail, even in the same package.
        if (receiver.dimensions > 0) {
            return flags.isProtected();
        }
        if (flags.isPrivate()) {
            // A private method must be called on a receiver of exactly its declaring type.
            if (!method.declaringType.thisRef.isSameType(receiver)) {
                return false;
            }
            if (method.declaringType.thisRef.isSameType(site)) {
                return true;
            }
            // A private method is also reachable from any other type within the same top-level
            // type. outerMatch records this case so that foldInvocation calls it through an
            // accessor.
            return outerMatch = sameOutermost(method.declaringType, site.binding);
        }
        if (samePackage(site.binding, method.declaringType)) {
            return true;
        }
        // The same protected rules as isCompatibleField, without the qualified case. Example: a
        // protected instance method of P, called in subclass S on a receiver of unrelated type Q,
        // fails, because Q is neither S nor a subclass of S.
        if (flags.isProtected()) {
            if (method.declaringType.id == site.typeId) {
                return true;
            }
            if (receiver.typeId == site.typeId) {
                return true;
            }
            return (method.isStatic() || receiver.binding.isSubclassOf(site.binding))
                    && site.binding.isSubclassOf(method.declaringType);
        }
        return false;
    }

    /**
     * Adapts an argument to its parameter before a call. Only a primitive parameter with a
     * different type id gets an explicit CastExpression, built around the already rewritten
     * argument and then rewritten itself so that onCast can fold a constant. Example: an argument
     * of id 2 for a parameter of id 4 becomes a cast to the parameter type; for a reference
     * parameter the argument is just rewritten.
     */
    public Expression wrapCast(Expression expression, TypeReference argumentType, TypeReference parameterType) {
        if (parameterType.isPrimitive() && argumentType.typeId != parameterType.typeId) {
            return new CastExpression(expression.start, expression.end, parameterType, expression.rewrite(this),
                    argumentType).rewrite(this);
        }
        return expression.rewrite(this);
    }

    /**
     * Prepares every member type of the declaration for checking by this checker. Each member gets
     * this checker as its lookup environment, the declaration's prefix names and a ClassScope
     * chained to its enclosing type's unitScope, and is registered as a known type. A member's
     * enclosing type must already have its unitScope when the member is reached.
     */
    public void attachLocalClasses(TypeNode decl) {
        if (decl.memberTypes != null) {
            TypeNode[] members = decl.getAllMemberTypes();
            char[][] prefix = decl.getPrefixNamesList();
            int i = -1;
            int length = members.length;
            while (++i < length) {
                TypeNode member;
                (member = members[i]).lookupEnvironment = this;
                member.setPrefixNames(prefix);
                member.unitScope = new ClassScope(member, member.enclosingType.unitScope);
                context.options.addKnownType(member);
            }
        }
    }

    /**
     * Constructor overload search over the type's methods2. An exact parameter match is returned
     * at once. Otherwise the methods with the right number of parameters go to findBestFallback,
     * which returns the only applicable one, or returns null and leaves several in
     * fallbackCandidates. Example: argument (A) against constructors (B) and (C), both assignable
     * from A, gives null with both forms in fallbackCandidates.
     */
    private MethodRef findMethodOverload(TypeNode type, TypeReference[] args) {
        MethodRef[] merged = null;
        int count = 0;
        int argCount = args.length;
        // Method bindings are created on demand, the first time the type is searched.
        if (!type.modifiers.isMethodsResolved()) {
            type.createMethods();
        }
        MethodRef[] methods;
        if ((methods = ((ScopeNode) type).methods2) != null) {
            boolean candidates = false;
            if (methods.length == 1) {
                MethodRef method = methods[0];
                // A null flags value marks a deferred binding. One read from a class file has its types
                // resolved before they are compared.
                if (method.flags == null) {
                    method.resolveDeferred();
                } else {
                    method.resolveSignature(method.declaringType.lookupEnvironment);
                }
                ParameterInfo[] params;
                // A null parameter list counts as zero parameters, so a call without arguments
                // matches it.
                if (((params = method.parameters) == null ? 0 : params.length) == argCount) {
                    // When a descriptor is present, the parameter types are resolved from it
                    // before they are compared.
                    if (method.descriptor != null) {
                        method.resolveParameters(context.options);
                    }
                    boolean exact = true;
                    int j = argCount;
                    while (--j >= 0) {
                        // Exactness means isSameType at every position; the first mismatch ends
                        // the scan.
                        if (!params[j].type.isSameType(args[j])) {
                            exact = false;
                            break;
                        }
                    }
                    if (exact) {
                        return method;
                    }
                    candidates = true;
                }
            } else {
                int length = methods.length;
                MethodRef[] partial = new MethodRef[length];
                int partialCount = 0;
                int i = -1;
                while (++i < length) {
                    MethodRef method = methods[i];
                    if (method.flags == null) {
                        method.resolveDeferred();
                    } else {
                        method.resolveSignature(method.declaringType.lookupEnvironment);
                    }
                    ParameterInfo[] params;
                    if (((params = method.parameters) == null ? 0 : params.length) == argCount) {
                        if (method.descriptor != null) {
                            method.resolveParameters(context.options);
                        }
                        boolean exact = true;
                        int j = argCount;
                        while (--j >= 0) {
                            if (!params[j].type.isSameType(args[j])) {
                                exact = false;
                                break;
                            }
                        }
                        if (exact) {
                            return method;
                        }
                        // Same arity but not exact: the method is kept for the applicability pass.
                        partial[partialCount++] = method;
                    }
                }
                if (partialCount > 0) {
                    candidates = true;
                    System.arraycopy(partial, 0, methods = new MethodRef[partialCount], 0, partialCount);
                }
            }
            if (candidates) {
                int length = methods.length;
                if (merged == null) {
                    merged = new MethodRef[length + 10];
                }
                // Grows merged by length + 10 whenever fewer than length + 1 slots are free.
                if (merged.length - count - 1 < length) {
                    System.arraycopy(merged, 0, merged = new MethodRef[merged.length + length + 10], 0, count);
                }
                System.arraycopy(methods, 0, merged, count, length);
                count += length;
            }
        }
        // No arity match was found, so there is nothing ambiguous to remember.
        if (merged == null) {
            fallbackCandidates = null;
            return null;
        }
        return (MethodRef) findBestFallback(merged, count, args);
    }

    public void acceptMethod(MethodCandidate method) {
        method.accept(this);
    }

    public void acceptField(FieldBinding field) {
        field.accept(this);
    }

    /**
     * Resolves the class binding on first use, then searches its constructors.
     */
    private MethodRef findMethodFor(TypeReference type, TypeReference[] args) {
        if (type.binding == null) {
            type.resolveClass(context.options);
        }
        return findMethodOverload(type.binding, args);
    }

    /**
     * Picks the constructor for an allocation and checks that sender may see it. A constructor
     * that is found but not visible is reported, and the search goes on to fallbackCandidates.
     * Several applicable constructors go through findMatch, and ambiguity is reported when that
     * cannot choose. With nothing chosen, the reporter's undefinedConstructor result is thrown, so
     * the method never returns null.
     */
    public MethodRef resolveMethodCall(boolean qualified, TypeReference type, Expression site,
            TypeReference[] args, TypeReference sender) {
        MethodRef method = findMethodFor(type, args);
        if (method != null) {
            if (isCompatibleMethod(qualified, sender, type, method)) {
                return method;
            }
            site.reporter().invisibleConstructor(type, args);
        }
        MethodCandidate[] candidates;
        if ((candidates = fallbackCandidates) != null) {
            MethodRef match;
            if ((match = (MethodRef) findMatch(candidates)) != null) {
                return match;
            }
            site.reporter().ambiguousConstructor(type, args);
        }
        throw site.reporter().undefinedConstructor(type, args);
    }

    /**
     * Precondition: the top scope must be a BlockScope, or the cast throws ClassCastException.
     */
    public BlockScope getCurrentClassScope() {
        return (BlockScope) scopeStack[stackTop];
    }

    /**
     * Gives the scope directly inside the innermost class scope, whose isStatic and lacksInstance
     * its callers consult for static context. Example: with B.next = M and M.next = C, where C is
     * a class scope, a call made at B returns M. In current-ref mode slot 1 is taken directly, and
     * a chain with no class scope throws CheckError.
     */
    public BlockScope findEnclosingClassScope() {
        if (usesCurrentRef) {
            return (BlockScope) scopeStack[1];
        }
        Scope scope = scopeStack[stackTop];
        for (Scope next = scope.next; next != null; next = next.next) {
            if (next.isClassScope()) {
                return (BlockScope) scope;
            }
            scope = next;
        }
        throw new CheckError();
    }

    /**
     * Whether the instance of the class the given number of enclosing classes out is out of reach:
     * a static method, initializer or nested class lies on the way to it.
     */
    public boolean isStaticHop(int hops) {
        // Walks outward from the top scope, counting class scopes until hops reaches 0. At each
        // class scope it answers true when the scope just inside is a static BlockScope or when
        // the class is not a local type. Example: with hops 1 only the current class is tested, so
        // an instance method of a local class gives false, and a static method gives true.
        Scope inner = scopeStack[stackTop];
        for (Scope scope = inner.next; hops > 0; inner = scope, scope = scope.next) {
            if (scope.isClassScope()) {
                if (inner instanceof BlockScope && ((BlockScope) inner).isStatic
                        || !((ClassScope) scope).typeNode.isLocalType()) {
                    return true;
                }
                hops--;
            }
        }
        return false;
    }

    /**
     * In current-ref mode this is currentRef; otherwise it is the nearest ClassScope outward from
     * the top scope, and CheckError is thrown when the chain holds none.
     */
    public TypeReference currentThisRef() {
        if (usesCurrentRef) {
            return currentRef;
        }
        Scope scope = currentScope();
        do {
            if (scope instanceof ClassScope) {
                return ((ClassScope) scope).typeNode.thisRef;
            }
        } while ((scope = scope.next) != null);
        throw new CheckError();
    }

    /**
     * Fixed name for a synthetic this field, interned so that lookups can compare it by reference.
     */
    public char[] syntheticThisName() {
        return normalizeName(new char[]{'t', 'h', 'i', 's', '$', 'e', 'i'});
    }

    /**
     * Same entries as createComparisonTable plus (1, 1), which the comparison table leaves empty;
     * operators 18 and 19 share this table.
     */
    protected int[][] createEqualityTable() {
        int[][] table = new int[10][10];
        table[1][1] = 273;
        table[2][2] = 545;
        table[2][3] = 561;
        table[2][4] = 577;
        table[2][5] = 1361;
        table[2][6] = 609;
        table[2][7] = 1905;
        table[2][8] = 2177;
        table[3][2] = 801;
        table[3][3] = 817;
        table[3][4] = 833;
        table[3][5] = 1361;
        table[3][6] = 865;
        table[3][7] = 1905;
        table[3][8] = 2177;
        table[4][2] = 1057;
        table[4][3] = 1073;
        table[4][4] = 1089;
        table[4][5] = 1361;
        table[4][6] = 1121;
        table[4][7] = 1905;
        table[4][8] = 2177;
        table[5][2] = 1361;
        table[5][3] = 1361;
        table[5][4] = 1361;
        table[5][5] = 1361;
        table[5][6] = 1361;
        table[5][7] = 1905;
        table[5][8] = 2177;
        table[6][2] = 1569;
        table[6][3] = 1585;
        table[6][4] = 1601;
        table[6][5] = 1361;
        table[6][6] = 1633;
        table[6][7] = 1905;
        table[6][8] = 2177;
        table[7][2] = 1905;
        table[7][3] = 1905;
        table[7][4] = 1905;
        table[7][5] = 1905;
        table[7][6] = 1905;
        table[7][7] = 1905;
        table[7][8] = 2177;
        table[8][2] = 2177;
        table[8][3] = 2177;
        table[8][4] = 2177;
        table[8][5] = 2177;
        table[8][6] = 2177;
        table[8][7] = 2177;
        table[8][8] = 2177;
        return table;
    }

    public ErrorReporter getProblemReporter() {
        return context.reporter;
    }

    /**
     * Searches the type and then its superclasses for a field with the name, stopping at the type
     * with id 12. Interfaces are not searched here; findFieldInSuper and findFieldInHierarchy
     * cover them. Names are compared by reference, so the name must be interned in the same way as
     * the field names.
     */
    public FieldBinding findFieldInClass(TypeNode type, char[] name) {
        TypeNode current = type;
        LookupEnvironment options = context.options;
        int depth = 0;
        while (true) {
            if (current.needsMembers()) {
                current.ensureFieldsInitialized();
            }
            FieldBinding[] fields;
            if ((fields = current.fields) != null) {
                // Fields are scanned from last to first, so if two fields share the name the later
                // one is found.
                int i = fields.length;
                while (--i >= 0) {
                    if (fields[i].name == name) {
                        FieldBinding field;
                        // A null flags value marks a deferred field, which is resolved before it
                        // is returned; a field of kind 3 has its type resolved in its declaring
                        // type's environment.
                        if ((field = fields[i]).flags == null) {
                            field.resolveDeferred();
                        } else if (field.kind == 3) {
                            field.resolveType(field.declaringType.lookupEnvironment);
                        }
                        return field;
                    }
                }
            }
            // id 12 marks the root of the class hierarchy
            if (current.id == 12) {
                return null;
            }
            TypeReference superclass;
            // The superclass binding is resolved on first use before the walk steps to it.
            if ((superclass = current.wrapper).binding == null) {
                superclass.resolveClass(options);
            }
            current = superclass.binding;
            // guards against cyclic superclass chains
            if (++depth > 10000) {
                type.reporter().circularHierarchy();
            }
        }
    }

    /**
     * Field lookup for interfaces: the interface's own fields first, then each superinterface
     * recursively. Different fields found through two superinterfaces are reported as ambiguous,
     * and the one found last wins. Superinterfaces are scanned from last to first, so for [I, J]
     * both declaring the name, J is searched, then I, the ambiguity is reported and I's field is
     * returned.
     */
    private FieldBinding findFieldInHierarchy(TypeNode type, ErrorContext site, char[] name) {
        onBeginCheck();
        FieldBinding match = null;
        LookupEnvironment options = context.options;
        if (type.needsMembers()) {
            type.ensureFieldsInitialized();
        }
        FieldBinding[] fields;
        if ((fields = type.fields) != null) {
            int i = fields.length;
            while (--i >= 0) {
                if (fields[i].name == name) {
                    FieldBinding field;
                    if ((field = fields[i]).flags == null) {
                        field.resolveDeferred();
                    } else if (field.kind == 3) {
                        field.resolveType(field.declaringType.lookupEnvironment);
                    }
                    return field;
                }
            }
        }
        TypeReference[] interfaces;
        if ((interfaces = type.interfaces) == null) {
            return null;
        }
        int i = interfaces.length;
        while (--i >= 0) {
            if (interfaces[i].binding == null) {
                interfaces[i].resolveInterface(options);
            }
            FieldBinding field = findFieldInHierarchy(interfaces[i].binding, site, name);
            if (field != null) {
                // The same field reached twice, through a diamond of interfaces, is not ambiguous.
                if (match != null && match != field) {
                    site.reporter().ambiguousField(name);
                }
                match = field;
            }
        }
        if (match == null) {
            return null;
        }
        if (match.flags == null) {
            match.resolveDeferred();
        }
        if (match.kind == 3) {
            match.resolveType(match.declaringType.lookupEnvironment);
        }
        return match;
    }

    /**
     * Looks up a field named through an explicit receiver; for a super receiver the search starts
     * at the superclass. The field is returned when the site may use it, or when it is not private
     * and some class around the current one may use it through this receiver.
     */
    public FieldBinding resolveFieldRef(TypeReference type, NameReference reference, TypeReference site,
            boolean required) {
        FieldBinding field;
        if (reference.receiver.isSuperReceiver()) {
            if (type.binding == null) {
                type.resolveClass(context.options);
            }
            field = findFieldInScope(type.binding.wrapper, reference, reference.name, false);
        } else {
            field = findFieldInScope(type, reference, reference.name, false);
        }
        if (field != null) {
            boolean qualified = reference.receiver.isSuperReceiver();
            TypeReference receiver = reference.receiver.isSuper() ? type.binding.wrapper : type;
            if (isCompatibleField(qualified, site, receiver, field)
                    || !field.flags.isPrivate() && outerUser(field, null, qualified, type) != null) {
                if (field.type.binding == null) {
                    field.type.resolveBinding(context.options);
                }
                return field;
            }
            // A field that is found but not accessible is reported as such; with required set, the
            // unknown-field report and CheckError follow, and with required unset the result is
            // null.
            if (required) {
                reference.reporter().invalidFieldAccess(type, reference.name);
            }
        }
        if (required) {
            reference.reporter().unknownField(type, reference.name);
            throw new CheckError();
        }
        return null;
    }

    /**
     * Main field lookup on a type. Arrays have no fields here, so they give null, and interfaces
     * go to findFieldInHierarchy. For a class the superclass chain is searched first, and when
     * nothing is found there, findFieldInSuper searches the interfaces of each class.
     */
    public FieldBinding findFieldInScope(TypeReference type, ErrorContext site, char[] name,
            boolean preferInterface) {
        if (type.dimensions > 0) {
            return null;
        }
        if (type.binding == null) {
            type.resolveAny(context.options);
        }
        if (type.isInterface()) {
            return findFieldInHierarchy(type.binding, site, name);
        }
        TypeNode current = type.binding;
        FieldBinding field;
        if ((field = findFieldInClass(current, name)) == null) {
            return findFieldInSuper(current, site, name);
        }
        // Declared by the type itself, so no type in between can hide it or clash with it.
        if (field.declaringType == type.binding) {
            return field;
        }
        // Inherited from a superclass: each class from the type up to, but not including, the
        // declaring class is checked for an interface field of the same name. Such a clash is
        // reported as ambiguous, unless preferInterface is set and the class field is an instance
        // field, in which case the interface field is returned.
        LookupEnvironment options = context.options;
        TypeNode declaring = field.declaringType;
        TypeReference superclass;
        for (; declaring != current; current = superclass.binding) {
            TypeReference[] interfaces;
            if ((interfaces = current.interfaces) != null) {
                int i = interfaces.length;
                while (--i >= 0) {
                    if (interfaces[i].binding == null) {
                        interfaces[i].resolveInterface(options);
                    }
                    FieldBinding inherited = findFieldInHierarchy(interfaces[i].binding, site,
                            name);
                    if (inherited != null) {
                        if (preferInterface && !field.isStatic()) {
                            return inherited;
                        }
                        site.reporter().ambiguousField(name);
                    }
                }
            }
            if ((superclass = current.wrapper).binding == null) {
                superclass.resolveClass(options);
            }
        }
        return field;
    }

    /**
     * Reached when no class on the superclass chain declares the name. It walks that chain again
     * and searches every direct interface of each class; the first field found is kept, and a
     * different one found later is reported as ambiguous. The walk ends at the type with id 12 and
     * returns the match, or null.
     */
    private FieldBinding findFieldInSuper(TypeNode type, ErrorContext site, char[] name) {
        int depth = 0;
        FieldBinding match = null;
        LookupEnvironment options = context.options;
        while (true) {
            if (type.interfaces != null) {
                int i = -1;
                int length = type.interfaces.length;
                while (++i < length) {
                    TypeReference iface;
                    if ((iface = type.interfaces[i]).binding == null) {
                        iface.resolveInterface(options);
                    }
                    FieldBinding field;
                    if ((field = findFieldInHierarchy(iface.binding, site, name)) != null) {
                        if (match == null) {
                            match = field;
                            continue;
                        }
                        if (match != field) {
                            site.reporter().ambiguousField(name);
                        }
                    }
                }
            }
            if (type.id == 12) {
                return match;
            }
            if (type.wrapper.binding == null) {
                type.wrapper.resolveClass(options);
            }
            type = type.wrapper.binding;
            if (++depth > 10000) {
                type.thisRef.reporter().circularHierarchy();
            }
        }
    }

    public ImportEntry[] getImportReferences() {
        return context.options.findImports(context.imports.names);
    }

    /**
     * Compares the package parts of the two types' compound names.
     */
    private boolean samePackage(TypeNode first, TypeNode second) {
        return NameOperations.samePackage(first.compoundName, second.compoundName);
    }

    public abstract TypeReference getCurrentTypeRef();

    private TypeNode getCachedReceiver() {
        if (cachedReceiver != null) {
            return cachedReceiver;
        }
        TypeReference type = getCurrentTypeRef();
        type.resolveClass(context.options);
        return cachedReceiver = type.binding;
    }

    /**
     * Only the first component of the name is looked up as a member of owner; an unknown member is
     * reported and aborts with CheckError.
     */
    public TypeNode findMemberType(TypeReference owner, TypeReference name) {
        if (owner.binding == null) {
            owner.resolveClass(context.options);
        }
        TypeNode type = context.options.findMember(owner.binding, name.compoundName[0]);
        if (type == null) {
            name.reporter().unknownType(name.compoundName);
            throw new CheckError();
        }
        return type;
    }

    /**
     * Switches the reporter to this unit's file for the lookup and restores the previous file in
     * finally, so reports point into this unit even if the lookup throws. One-part names go to
     * findSimpleType and longer ones to findQualifiedType.
     */
    public TypeNode findType(TypeReference ref, boolean report) {
        String fileName = reportIn(environment.unit.fileName);
        try {
            if (ref.compoundName.length == 1) {
                return findSimpleType(ref, report);
            }
            return findQualifiedType(ref, report);
        } finally {
            reportIn(fileName);
        }
    }

    /**
     * Makes the reporter take lines from the given file; gives the file it took them from.
     */
    public String reportIn(String fileName) {
        String previous = context.reporter.fileName;
        context.reporter.setSource(fileName, fileName);
        return previous;
    }

    /**
     * Resolves a type that a member of the given type names, in the scope of that type, wherever
     * the checker stands.
     */
    public void resolveIn(TypeNode type, TypeReference ref) {
        runIn(type.unitScope, () -> ref.resolveType(this));
    }

    /**
     * Search order: in current-ref mode the current type's unit scope, otherwise every scope from
     * the top outward; then the environment; then the name read as a member type through
     * findNestedType. When nothing is found and the environment does not allow that, the name is
     * reported only if report is set, and null is returned; otherwise missingType is reported.
     */
    private TypeNode findQualifiedType(TypeReference ref, boolean report) {
        if (usesCurrentRef) {
            TypeNode type;
            if ((type = currentRef.binding.unitScope.findType(ref)) != null) {
                return type;
            }
        } else if (stackTop >= 0) {
            Scope scope = currentScope();
            do {
                TypeNode type;
                if ((type = scope.findType(ref)) != null) {
                    return type;
                }
            } while ((scope = scope.next) != null);
        }
        TypeNode type;
        if ((type = environment.findType(ref)) == null && (type = findNestedType(ref.compoundName)) == null) {
            if (!environment.isAllowed()) {
                if (report) {
                    ref.reporter().unknownType(ref.compoundName);
                }
                return null;
            }
            ref.reporter().missingType(ref.compoundName);
        }
        // A non-public type is usable only from its own package, and a protected member type also
        // within a subclass of its enclosing type. Otherwise the package check is reported.
        if (!type.isAccessible()
                && !NameOperations.isInPackage(type.compoundName, environment.unit.getPackageName())
                && !(type.modifiers.isProtected() && withinSubclassOf(type.enclosingType))) {
            ref.reporter().typeNotVisible(type.compoundName);
        }
        return type;
    }

    /**
     * Whether the current class, or a class around it, is a subclass of the given one.
     */
    private boolean withinSubclassOf(TypeNode type) {
        // Starts at the current class and climbs enclosingType up to the top-level class.
        for (TypeNode current = currentThisRef().binding; current != null; current = current.enclosingType) {
            if (current.isSubclassOf(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The member type that the last name names in the type that the names before it name, found
     * by its binary name, as Outer$Nest; null where there is none.
     */
    private TypeNode findNestedType(char[][] name) {
        // findQualifiedType calls this only with two or more names, so the prefix is never empty.
        // The prefix goes back through findType with reporting off, so a longer prefix can recurse
        // again: for p.Outer.Nest, p.Outer is found first and Nest is then looked up as its
        // member.
        TypeNode outer = findType(new TypeReference(Arrays.copyOf(name, name.length - 1)), false);
        return environment.classpath.findMember(outer, name[name.length - 1]);
    }

    /**
     * Like findQualifiedType but for a one-part name. The current type's unit scope is consulted
     * only when current-ref mode is on and the stack is empty, and there is no member-type step.
     * findNone gives null, so an unfound name in an allowing environment ends in missingType, and
     * the visibility check has no protected exception.
     */
    private TypeNode findSimpleType(TypeReference ref, boolean report) {
        if (usesCurrentRef && stackTop < 0) {
            TypeNode type;
            if ((type = currentRef.binding.unitScope.findSimpleType(ref)) != null) {
                return type;
            }
        } else if (stackTop >= 0) {
            Scope scope = currentScope();
            do {
                TypeNode type;
                if ((type = scope.findSimpleType(ref)) != null) {
                    return type;
                }
            } while ((scope = scope.next) != null);
        }
        TypeNode type;
        if ((type = environment.findSimpleType(ref)) == null) {
            if (!environment.isAllowed()) {
                if (report) {
                    ref.reporter().unknownType(ref.compoundName);
                }
                return null;
            }
            if ((type = findNone(ref)) != null) {
                return type;
            }
            ref.reporter().missingType(ref.compoundName);
        }
        if (!type.isAccessible()
                && !NameOperations.isInPackage(type.compoundName, environment.unit.getPackageName())) {
            ref.reporter().typeNotVisible(type.compoundName);
        }
        return type;
    }

    /**
     * Maps each operator code to its table of id pairs; the codes foldBinary and foldUnary
     * dispatch on are among them. Several codes share one table object, so a change to a row
     * affects every code that uses it. Codes 0, 8, 9 and 17 get no table.
     */
    protected int[][][] createOperatorTables() {
        int[][][] tables = new int[39][][];
        int[][] comparison = createComparisonTable();
        tables[16] = comparison;
        tables[15] = comparison;
        tables[14] = comparison;
        tables[13] = comparison;
        tables[18] = tables[19] = createEqualityTable();
        int[][] arithmetic = createArithmeticTable();
        tables[1] = arithmetic;
        tables[4] = arithmetic;
        tables[3] = arithmetic;
        tables[2] = arithmetic;
        tables[29] = arithmetic;
        tables[30] = arithmetic;
        tables[7] = arithmetic;
        tables[6] = arithmetic;
        tables[5] = arithmetic;
        tables[28] = arithmetic;
        tables[36] = arithmetic;
        tables[35] = arithmetic;
        int[][] shift = createShiftTable();
        tables[12] = shift;
        tables[11] = shift;
        tables[10] = shift;
        tables[33] = shift;
        tables[32] = shift;
        tables[31] = shift;
        int[][] bitwise = createBitwiseTable();
        tables[22] = bitwise;
        tables[21] = bitwise;
        tables[20] = bitwise;
        tables[27] = bitwise;
        tables[26] = bitwise;
        tables[25] = bitwise;
        int[][] logical = createBooleanTable();
        tables[37] = logical;
        tables[24] = logical;
        tables[23] = logical;
        tables[38] = createComplementTable();
        return tables;
    }

    /**
     * Interns each name in place and returns the same array.
     */
    public char[][] normalizeNames(char[][] names) {
        char[][] result = names;
        int i = result.length;
        while (--i >= 0) {
            result[i] = normalizeName(result[i]);
        }
        return result;
    }

    public char[] normalizeName(char[] name) {
        return normalizeRange(name, 0, name.length);
    }

    /**
     * Interns the characters from start to end through the context's converter. The lookups here
     * compare names with ==, not by content, so the names they search for must be interned this
     * way.
     */
    public char[] normalizeRange(char[] name, int start, int end) {
        return charConverter.intern(name, start, end);
    }

    /**
     * Cast check. The null type casts to and from any array or any type id above 9; otherwise
     * assignability, or the subclass's isConvertible, decides. Example: null to a non-array type
     * of id 4 fails.
     */
    public boolean isCastCompatible(TypeReference from, TypeReference to, LookupEnvironment options) {
        // type id 10 is the null type
        if (from.typeId == 10) {
            return to.dimensions > 0 || to.typeId > 9;
        }
        if (to.typeId == 10) {
            return from.dimensions > 0 || from.typeId > 9;
        }
        return isAssignable(from, to, options) || isConvertible(from, to, options);
    }

    public abstract boolean isConvertible(TypeReference from, TypeReference to, LookupEnvironment options);

    /**
     * The cases fall through, so each starting id accepts every target tested from its entry point
     * on. From 8 the targets are 7, 5, 4, 6, 3 and 2; from 5 they are 4, 6, 3 and 2; from 3 they
     * are 2 and 6; from 2 only 6. Example: (5, 3) falls through cases 5, 4 and 6 and answers true
     * at to == 3.
     */
    public static boolean isNarrowingPrimitive(int from, int to) {
        switch (from) {
            case 3:
                if (to == 2) {
                    return true;
                }
            case 2:
                if (to == 6) {
                    return true;
                }
                break;
            case 8:
                if (to == 7) {
                    return true;
                }
            case 7:
                if (to == 5) {
                    return true;
                }
            case 5:
                if (to == 4) {
                    return true;
                }
            case 4:
                if (to == 6) {
                    return true;
                }
            case 6:
                if (to == 3) {
                    return true;
                }
                return to == 2;
            default:
                break;
        }
        return false;
    }

    public abstract boolean isAssignable(TypeReference from, TypeReference to, LookupEnvironment options);

    /**
     * Same fall-through pattern: from 2 the targets are 3, 4, 5, 7 and 8; from 3 or 6 they are 4,
     * 5, 7 and 8; from 4 they are 5, 7 and 8; from 5, 7 and 8; from 7 only 8. Example: (6, 3) is
     * false, since 6 enters at the case that tests 4.
     */
    public static boolean isWideningPrimitive(int from, int to) {
        switch (from) {
            case 2:
                if (to == 3) {
                    return true;
                }
            case 3:
            case 6:
                if (to == 4) {
                    return true;
                }
            case 4:
                if (to == 5) {
                    return true;
                }
            case 5:
                if (to == 7) {
                    return true;
                }
            case 7:
                if (to == 8) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Rows and columns 2 to 6 only. In every row the column for right id 5 repeats the column for
     * 4, and rows and columns 1, 7 and 8 stay 0.
     */
    protected int[][] createShiftTable() {
        int[][] table = new int[10][10];
        table[2][2] = 548;
        table[2][3] = 564;
        table[2][4] = 580;
        table[2][5] = 580;
        table[2][6] = 612;
        table[3][2] = 804;
        table[3][3] = 820;
        table[3][4] = 836;
        table[3][5] = 836;
        table[3][6] = 868;
        table[4][2] = 1060;
        table[4][3] = 1076;
        table[4][4] = 1092;
        table[4][5] = 1092;
        table[4][6] = 1124;
        table[5][2] = 1317;
        table[5][3] = 1333;
        table[5][4] = 1349;
        table[5][5] = 1349;
        table[5][6] = 1381;
        table[6][2] = 1572;
        table[6][3] = 1588;
        table[6][4] = 1604;
        table[6][5] = 1604;
        table[6][6] = 1636;
        return table;
    }

    public boolean isFlaggedMethod(MethodCandidate method) {
        return method.flags.isVarargs();
    }

    /**
     * Resolves the class type into the context once, so later calls return at the first check. A
     * failed resolution is reported at the site and the context's class type is not set.
     */
    public void ensureClassType(ErrorContext site) {
        if (context.getClassType().binding != null) {
            return;
        }
        TypeReference type = new TypeReference(nameTables.className);
        try {
            type.resolveWith(this);
            context.setClassType(type.binding);
        } catch (AbortException e) {
            site.reporter().missingClassType();
        }
    }

    /**
     * Resolves the string buffer type, then the string type, into the context. If the buffer type
     * is already bound the method returns before the string type is looked at, and the string type
     * is resolved only while the base type's binding is available. Each failure is reported at the
     * site and does not stop the next step.
     */
    public void ensureStringTypes(ErrorContext site) {
        if (context.getStringBufferType().binding != null) {
            return;
        }
        TypeReference stringBufferType = new TypeReference(nameTables.stringBufferName);
        try {
            stringBufferType.resolveWith(this);
            context.setStringBufferType(stringBufferType.binding);
        } catch (AbortException e) {
            site.reporter().missingStringBufferType(nameTables.stringBufferName);
        }
        if (!context.getBaseType().binding.isAvailable()) {
            return;
        }
        TypeReference stringType = new TypeReference(nameTables.stringName);
        try {
            stringType.resolveWith(this);
            context.setStringType(stringType.binding);
        } catch (AbortException e) {
            site.reporter().missingStringType();
        }
    }

    /**
     * Same pattern as ensureClassType, for the throwable type.
     */
    public void ensureThrowableType(ErrorContext site) {
        if (context.getThrowableType().binding != null) {
            return;
        }
        TypeReference type = new TypeReference(nameTables.throwableName);
        try {
            type.resolveWith(this);
            context.setThrowableType(type.binding);
        } catch (AbortException e) {
            site.reporter().missingThrowableType();
        }
    }

    /**
     * Resolves a simple name to a local or a field; outside current-ref mode this is
     * searchScopeStack.
     */
    public VariableBinding lookupName(Qualifier qualifier, char[] name, boolean preferInterface) {
        if (usesCurrentRef) {
            resultIndex = 0;
            int index = stackTop;
            do {
                // In current-ref mode, block scopes are searched from the top down to index 1. The
                // class scope at index 0 is checked last, through findFieldInScope. resultIndex is
                // 0 because no outer hop is needed. A field initializer's scope hands the search to
                // searchScopeStack, where its check applies.
                VariableBinding binding;
                if (scopeStack[index] instanceof FieldCheck) {
                    return searchScopeStack(qualifier, name, preferInterface);
                }
                if (scopeStack[index] instanceof BlockScope
                        && (binding = ((BlockScope) scopeStack[index]).findVariable(name)) != null) {
                    return binding;
                }
            } while (--index > 0);
            // Nothing local matched, so the field is looked up on the class in slot 0 and must be
            // usable there without qualification; otherwise the access is reported and CheckError
            // thrown. A null result means there is no such field.
            TypeReference outermost = ((ClassScope) scopeStack[0]).typeNode.thisRef;
            FieldBinding field = findFieldInScope(outermost, qualifier, name, preferInterface);
            if (field != null && !isCompatibleField(false, outermost, outermost, field)) {
                qualifier.reporter().invalidFieldAccess(outermost, name);
                throw new CheckError();
            }
            return field;
        }
        return searchScopeStack(qualifier, name, preferInterface);
    }

    /**
     * Rows and columns 2 to 8. A pair with 8 on either side takes the (8, 8) entry, otherwise a
     * pair with 7 takes (7, 7), otherwise a pair with 5 takes (5, 5). There is no (1, 1) entry;
     * createEqualityTable adds one.
     */
    protected int[][] createComparisonTable() {
        int[][] table = new int[10][10];
        table[2][2] = 545;
        table[2][3] = 561;
        table[2][4] = 577;
        table[2][5] = 1361;
        table[2][6] = 609;
        table[2][7] = 1905;
        table[2][8] = 2177;
        table[3][2] = 801;
        table[3][3] = 817;
        table[3][4] = 833;
        table[3][5] = 1361;
        table[3][6] = 865;
        table[3][7] = 1905;
        table[3][8] = 2177;
        table[4][2] = 1057;
        table[4][3] = 1073;
        table[4][4] = 1089;
        table[4][5] = 1361;
        table[4][6] = 1121;
        table[4][7] = 1905;
        table[4][8] = 2177;
        table[5][2] = 1361;
        table[5][3] = 1361;
        table[5][4] = 1361;
        table[5][5] = 1361;
        table[5][6] = 1361;
        table[5][7] = 1905;
        table[5][8] = 2177;
        table[6][2] = 1569;
        table[6][3] = 1585;
        table[6][4] = 1601;
        table[6][5] = 1361;
        table[6][6] = 1633;
        table[6][7] = 1905;
        table[6][8] = 2177;
        table[7][2] = 1905;
        table[7][3] = 1905;
        table[7][4] = 1905;
        table[7][5] = 1905;
        table[7][6] = 1905;
        table[7][7] = 1905;
        table[7][8] = 2177;
        table[8][2] = 2177;
        table[8][3] = 2177;
        table[8][4] = 2177;
        table[8][5] = 2177;
        table[8][6] = 2177;
        table[8][7] = 2177;
        table[8][8] = 2177;
        return table;
    }

    public int candidateRank(MethodCandidate method) {
        return 1;
    }

    /**
     * Method search by name from start through all its supertypes. The superclass chain is climbed
     * first, and while every class so far is abstract, each class's interfaces are queued. Once
     * the chain ends, the queued interfaces are visited in order, each adding its superinterfaces
     * to the queue; a search that starts at an interface climbs to its wrapper class once its
     * queue is empty. The first exact match returns at once, so a subtype's exact method hides a
     * supertype's; otherwise the arity matches of every visited type go to findBestFallback.
     */
    private MethodBinding findMethodInHierarchy(TypeNode start, char[] selector, TypeReference[] args) {
        int steps = 0;
        MethodBinding[] merged = null;
        TypeNode[] pending = new TypeNode[0];
        int pendingIndex = -1;
        boolean concreteSeen = !start.isAbstract();
        boolean inClass = start.isClass();
        boolean classesDone = false;
        int count = 0;
        int argCount = args.length;
        TypeNode type = start;
        while (true) {
            MethodBinding[] methods;
            if ((methods = type.findMethodsByName(selector)) != null) {
                boolean candidates = false;
                if (methods.length == 1) {
                    MethodBinding method = methods[0];
                    if (method.flags == null) {
                        method.resolveDeferred();
                    } else {
                        method.resolveSignature(method.declaringType.lookupEnvironment);
                    }
                    ParameterInfo[] params;
                    if ((params = method.parameters).length == argCount) {
                        if (method.descriptor != null) {
                            method.resolveParameters(context.options);
                        }
                        boolean exact = true;
                        int j = argCount;
                        while (--j >= 0) {
                            if (!params[j].type.isSameType(args[j])) {
                                exact = false;
                                break;
                            }
                        }
                        if (exact) {
                            return method;
                        }
                        candidates = true;
                    }
                } else {
                    int length = methods.length;
                    MethodBinding[] partial = new MethodBinding[length];
                    int partialCount = 0;
                    int i = -1;
                    while (++i < length) {
                        MethodBinding method = methods[i];
                        if (method.flags == null) {
                            method.resolveDeferred();
                        } else {
                            method.resolveSignature(method.declaringType.lookupEnvironment);
                        }
                        ParameterInfo[] params;
                        if ((params = method.parameters).length == argCount) {
                            if (method.descriptor != null) {
                                method.resolveParameters(context.options);
                            }
                            boolean exact = true;
                            int j = argCount;
                            while (--j >= 0) {
                                if (!params[j].type.isSameType(args[j])) {
                                    exact = false;
                                    break;
                                }
                            }
                            if (exact) {
                                return method;
                            }
                            partial[partialCount++] = method;
                        }
                    }
                    if (partialCount > 0) {
                        candidates = true;
                        System.arraycopy(partial, 0, methods = new MethodBinding[partialCount], 0, partialCount);
                    }
                }
                if (candidates) {
                    int length = methods.length;
                    if (merged == null) {
                        merged = new MethodBinding[length + 10];
                    }
                    if (merged.length - count - 1 < length) {
                        System.arraycopy(merged, 0, merged = new MethodBinding[merged.length + length + 10], 0,
                                count);
                    }
                    System.arraycopy(methods, 0, merged, count, length);
                    count += length;
                }
            }
            // Each exit from this block sets the next type and loops; falling out of the block
            // means everything reachable has been visited.
            traverse: {
                if (inClass) {
                    if (!classesDone) {
                        TypeReference superclass = type.wrapper;
                        if (superclass != null) {
                            TypeReference[] interfaces;
                            if (!concreteSeen && (interfaces = type.interfaces) != null) {
                                int oldLength;
                                int added;
                                System.arraycopy(pending, 0,
                                        pending = new TypeNode[(oldLength = pending.length)
                                                + (added = interfaces.length)],
                                        0, oldLength);
                                int i = -1;
                                while (++i < added) {
                                    TypeReference iface;
                                    if ((iface = interfaces[i]).binding == null) {
                                        iface.resolveInterface(type.getOptions());
                                    }
                                    pending[i + oldLength] = iface.binding;
                                }
                            }
                            if (superclass.binding == null) {
                                superclass.resolveClass(type.getOptions());
                            }
                            type = superclass.binding;
                            concreteSeen |= !type.isAbstract();
                            break traverse;
                        }
                        // The superclass chain has ended: move on to the first queued interface,
                        // if there is one.
                        classesDone = true;
                        if (pendingIndex != pending.length - 1) {
                            pendingIndex++;
                            type = pending[pendingIndex];
                            inClass = false;
                            break traverse;
                        }
                    }
                } else {
                    // Within an interface, its superinterfaces are appended to the queue before
                    // the next queued interface is taken.
                    TypeReference[] interfaces;
                    if ((interfaces = type.interfaces) != null) {
                        int added = interfaces.length;
                        TypeNode[] resolved = new TypeNode[added];
                        int i = -1;
                        while (++i < added) {
                            TypeReference iface;
                            if ((iface = interfaces[i]).binding == null) {
                                iface.resolveInterface(type.getOptions());
                            }
                            resolved[i] = iface.binding;
                        }
                        int oldLength;
                        System.arraycopy(pending, 0,
                                pending = new TypeNode[(oldLength = pending.length) + added], 0, oldLength);
                        System.arraycopy(resolved, 0, pending, oldLength, added);
                    }
                    if (pendingIndex != pending.length - 1) {
                        pendingIndex++;
                        type = pending[pendingIndex];
                        break traverse;
                    }
                    // A search that starts at an interface reaches the class chain through its
                    // wrapper once all interfaces are done; classesDone keeps this from happening
                    // twice.
                    if (!classesDone) {
                        if (type.wrapper.binding == null) {
                            type.wrapper.resolveClass(type.getOptions());
                        }
                        inClass = true;
                        type = type.wrapper.binding;
                        break traverse;
                    }
                }
                if (merged == null) {
                    fallbackCandidates = null;
                    return null;
                }
                return (MethodBinding) findBestFallback(merged, count, args);
            }
            // Reports a circular hierarchy after 10000 visits.
            if (++steps > 10000) {
                start.thisRef.reporter().circularHierarchy();
            }
        }
    }

    /**
     * Resolves the binding of any kind of type on first use, then searches its whole hierarchy.
     */
    public MethodBinding findMethod(TypeReference type, char[] selector, TypeReference[] args) {
        if (type.binding == null) {
            type.resolveAny(context.options);
        }
        return findMethodInHierarchy(type.binding, selector, args);
    }

    /**
     * Chooses the method for a call and checks that site, the current class, may call it. An
     * implicit receiver outside current-ref mode searches every enclosing class through
     * resolveInOuterScopes. Otherwise an array receiver searches the cached type from
     * getCurrentTypeRef, a primitive receiver is reported, the null type finds nothing, and any
     * other receiver searches lookupType, which is the superclass for super calls.
     */
    public MethodBinding resolveInvocation(boolean implicitReceiver, TypeReference receiverType,
            TypeReference lookupType, MethodInvocation send, TypeReference[] args, TypeReference site) {
        char[] selector = send.selector;
        if (implicitReceiver && !usesCurrentRef) {
            return resolveInOuterScopes(send, receiverType.binding, selector, args, site);
        }
        MethodBinding method;
        if (receiverType.dimensions != 0) {
            method = findMethodInHierarchy(getCachedReceiver(), selector, args);
        } else if (receiverType.isPrimitive()) {
            send.reporter().methodOnPrimitive();
            method = null;
        } else {
            method = receiverType.typeId == 10 ? null : findMethod(lookupType, selector, args);
        }
        if (method != null) {
            // super reaches a private method as its declaring type does.
            boolean privateSuper = send.receiver.isSuper() && method.flags.isPrivate();
            // For a super call to a private method the access test uses lookupType, the type being
            // searched, instead of the receiver's type.
            if (isAssignableToRef(site, privateSuper ? lookupType : receiverType, method)) {
                resultIndex = 0;
                return method;
            }
            // Not callable from the current class but callable from a class around it: outerMatch
            // is set, so foldInvocation makes the call through an accessor.
            if (outerMatch = outerUser(null, method, false, receiverType) != null) {
                resultIndex = 0;
                return method;
            }
            send.reporter().inaccessibleMethod(receiverType, selector, args);
        }
        MethodCandidate[] candidates;
        // Several applicable methods: findMatch picks the most specific, which must still be
        // callable; otherwise ambiguity is reported and the undefined-method result is thrown.
        if ((candidates = fallbackCandidates) != null) {
            MethodBinding match;
            if ((match = (MethodBinding) findMatch(candidates)) != null) {
                if (isAssignableToRef(site, receiverType, match)) {
                    resultIndex = 0;
                    return match;
                }
                send.reporter().inaccessibleMethod(receiverType, selector, args);
            }
            send.reporter().ambiguousMethodCall(receiverType, selector, args);
        }
        throw send.reporter().undefinedMethod(receiverType, selector, args);
    }

    /**
     * Searches each class from the innermost outward, counting class scopes in index, 0 for the
     * current class. A method is kept when site may call it, or when it may be called within its
     * own class. The first kept method wins and its index becomes resultIndex; a later one with
     * other parameter types is reported as conflicting but does not replace it. Example: m found
     * first two classes out gives resultIndex 2, which foldInvocation uses to rebind the receiver.
     */
    private MethodBinding resolveInOuterScopes(MethodInvocation send, TypeNode receiver, char[] selector,
            TypeReference[] args, TypeReference site) {
        MethodBinding found = null;
        int foundIndex = -1;
        boolean foundOuter = false;
        Scope scope = currentScope();
        int index = -1;
        for (; scope != null; scope = scope.next) {
            if (scope.isClassScope()) {
                index++;
                TypeNode type = ((ClassScope) scope).typeNode;
                MethodBinding method = findMethodInHierarchy(type, selector, args);
                if (method != null) {
                    // When the first test fails, outerMatch holds the second test's result, true
                    // only when the method is reachable within its own class.
                    if (!isAssignableToRef(site, type.thisRef, method)
                            && !(outerMatch = isAssignableToRef(type.thisRef, type.thisRef, method))) {
                        method = null;
                    }
                } else {
                    MethodCandidate[] candidates;
                    if ((candidates = fallbackCandidates) != null) {
                        if ((method = (MethodBinding) findMatch(candidates)) == null) {
                            send.reporter().ambiguousMethodCall(receiver.thisRef, selector, args);
                        } else if (!isAssignableToRef(site, receiver.thisRef, method)) {
                            method = null;
                        }
                    }
                }
                if (method != null) {
                    if (found != null) {
                        boolean same = true;
                        ParameterInfo[] foundParams = found.parameters;
                        ParameterInfo[] params = method.parameters;
                        int i = foundParams.length;
                        while (--i >= 0) {
                            if (!foundParams[i].type.isSameType(params[i].type)) {
                                same = false;
                                break;
                            }
                        }
                        if (!same) {
                            send.reporter().conflictingOuterMethods(receiver.thisRef, selector, args);
                        }
                        // Only the innermost match is used; outer matches are only compared with
                        // it.
                        continue;
                    }
                    found = method;
                    foundIndex = index;
                    foundOuter = outerMatch;
                }
            }
        }
        if (found == null) {
            throw send.reporter().undefinedMethod(receiver.thisRef, selector, args);
        }
        resultIndex = foundIndex;
        outerMatch = foundOuter;
        return found;
    }

    /**
     * No-op hook that findFieldInHierarchy calls on entry.
     */
    private void onBeginCheck() {}

    public char[][] getEnvironmentNames() {
        return environment.unit.getPackageName();
    }

    /**
     * The same precedence as the comparison table, with 8 over 7 over 5, but with its own entries;
     * there is no row or column for 1.
     */
    protected int[][] createArithmeticTable() {
        int[][] table = new int[10][10];
        table[2][2] = 548;
        table[2][3] = 564;
        table[2][4] = 580;
        table[2][5] = 1365;
        table[2][6] = 612;
        table[2][7] = 1911;
        table[2][8] = 2184;
        table[3][2] = 804;
        table[3][3] = 820;
        table[3][4] = 836;
        table[3][5] = 1365;
        table[3][6] = 868;
        table[3][7] = 1911;
        table[3][8] = 2184;
        table[4][2] = 1060;
        table[4][3] = 1076;
        table[4][4] = 1092;
        table[4][5] = 1365;
        table[4][6] = 1124;
        table[4][7] = 1911;
        table[4][8] = 2184;
        table[5][2] = 1365;
        table[5][3] = 1365;
        table[5][4] = 1365;
        table[5][5] = 1365;
        table[5][6] = 1365;
        table[5][7] = 1911;
        table[5][8] = 2184;
        table[6][2] = 1572;
        table[6][3] = 1588;
        table[6][4] = 1604;
        table[6][5] = 1365;
        table[6][6] = 1636;
        table[6][7] = 1911;
        table[6][8] = 2184;
        table[7][2] = 1911;
        table[7][3] = 1911;
        table[7][4] = 1911;
        table[7][5] = 1911;
        table[7][6] = 1911;
        table[7][7] = 1911;
        table[7][8] = 2184;
        table[8][2] = 2184;
        table[8][3] = 2184;
        table[8][4] = 2184;
        table[8][5] = 2184;
        table[8][6] = 2184;
        table[8][7] = 2184;
        table[8][8] = 2184;
        return table;
    }

    /**
     * Clears the popped slot so the array does not keep the scope reachable; each pop must pair
     * with a pushScope.
     */
    public void popScope() {
        scopeStack[stackTop--] = null;
    }

    /**
     * Runs the action within the scope, as within a member type, and restores the scope and the
     * current-ref mode afterwards.
     */
    public void runIn(Scope scope, Runnable action) {
        boolean activeFlag = usesCurrentRef;
        usesCurrentRef = false;
        pushScope(scope);
        try {
            action.run();
        } finally {
            popScope();
            usesCurrentRef = activeFlag;
        }
    }

    /**
     * Grows the array when the slot at ++stackTop does not exist. With 20 slots and stackTop 19,
     * the push raises stackTop to 20 and the store fails; a 30-slot array then receives the 20 old
     * entries, and the scope lands in slot 20.
     */
    public void pushScope(Scope scope) {
        try {
            scopeStack[++stackTop] = scope;
        } catch (ArrayIndexOutOfBoundsException e) {
            System.arraycopy(scopeStack, 0, scopeStack = new Scope[stackTop + 10], 0, stackTop);
            scopeStack[stackTop] = scope;
        }
    }

    /**
     * Maps a type id to a rank: 1 to 4; 2, 3, 4 and 6 to 0; 5 to 3; 7 to 1; 8 to 2. Any other id
     * throws CheckError. Example: toRank(7) is 1.
     */
    public int toRank(int id) {
        switch (id) {
            case 1:
                return 4;
            case 2:
            case 3:
            case 4:
            case 6:
                return 0;
            case 5:
                return 3;
            case 7:
                return 1;
            case 8:
                return 2;
            default:
                throw new CheckError();
        }
    }

    /**
     * Full outward search for a simple name. Block scopes are checked for locals, FieldCheck
     * scopes met before the first class scope are collected for the forward-reference rule, and
     * each class scope is searched for a field, skipping private fields that the class inherits.
     * resultIndex becomes the number of class scopes passed before the one that matched.
     */
    public VariableBinding searchScopeStack(ErrorContext site, char[] name, boolean preferInterface) {
        FieldBinding match = null;
        int matchIndex = -1;
        FieldCheck[] checks = null;
        int checkTop = -1;
        TypeReference[] refs = null;
        int refTop = -1;
        Scope scope = scopeStack[stackTop];
        do {
            if (scope instanceof BlockScope) {
                VariableBinding local;
                if ((local = ((BlockScope) scope).findVariable(name)) != null) {
                    // A local within the current class needs no hop. A local in an enclosing
                    // scope, found after class scopes were passed, may shadow their fields, which
                    // collectCandidates reports.
                    if (refs == null) {
                        resultIndex = 0;
                        return local;
                    }
                    resultIndex = refTop + 1;
                    return collectCandidates(refs, refTop, site, name, local);
                }
                if (scope instanceof FieldCheck && refs == null) {
                    if (checks == null) {
                        checks = new FieldCheck[stackTop + 1];
                    }
                    checkTop++;
                    checks[checkTop] = (FieldCheck) scope;
                }
            } else if (scope.isClassScope()) {
                TypeReference thisRef;
                FieldBinding field;
                if ((field = findFieldInScope(thisRef = ((ClassScope) scope).typeNode.thisRef, site, name,
                        preferInterface)) != null
                        && (!field.flags.isPrivate() || field.declaringType == thisRef.binding)) {
                    // A field the class itself declares ends the search, unless an inherited field
                    // was already found further in; then two different fields are reported as
                    // ambiguous, and the inherited one is kept.
                    if (field.declaringType == ((ClassScope) scope).typeNode) {
                        if (match == null) {
                            resultIndex = refTop + 1;
                            return finishLookup(site, field, checks, checkTop);
                        }
                        if (field != match) {
                            site.reporter().ambiguousField(name);
                        }
                    } else if (match == null) {
                        // An inherited field is only remembered, together with the hop count
                        // before this class, and the search goes on outward; a field declared
                        // directly by a class further out is then reported as ambiguous.
                        match = field;
                        matchIndex = refTop;
                    }
                }
                // refs holds the this type of each class scope passed, innermost first, and is
                // sized to the stack; a chain with more class scopes than stack slots yields null.
                if (refs == null) {
                    refs = new TypeReference[stackTop + 1];
                }
                try {
                    refTop++;
                    refs[refTop] = thisRef;
                } catch (ArrayIndexOutOfBoundsException e) {
                    return null;
                }
            }
            scope = scope.next;
        } while (scope != null);
        // Example: a field inherited by the class one out, and declared by no class, is returned
        // with resultIndex 1.
        if (match != null) {
            resultIndex = matchIndex + 1;
            return finishLookup(site, match, checks, matchIndex);
        }
        return null;
    }

    private void onEndCheck() {}

    /**
     * Builds a static field read from a qualified name: names[0..count-1] must name a type,
     * names[count] the field, and positions holds one start-end pair per name. The result is null
     * when the prefix is not a type, or when the last name is a member type rather than a field,
     * so the caller can treat the name as a type. Example: {Outer, Inner, x} with count 2 reads x
     * on Outer.Inner.
     */
    public NameReference createQualifiedRef(char[][] names, int count, int[][] positions) {
        char[][] qualifier;
        if (count == 1) {
            qualifier = new char[][]{names[0]};
        } else {
            System.arraycopy(names, 0, qualifier = new char[count][], 0, count);
        }
        TypeReference type = new TypeReference(qualifier, (int[][]) null);
        if ((type.binding = findType(type, false)) != null) {
            type.typeId = type.binding.id;
            if (count == 1) {
                type.positions = new int[][]{positions[0]};
            } else {
                System.arraycopy(positions, 0, type.positions = new int[count][], 0, count);
            }
            char[] name;
            NameReference reference = new NameReference(positions[0][0], positions[count][1], name = names[count]);
            reference.nameStart = positions[count][0];
            reference.receiver = new SelfRef(type);
            reference.receiverType = type;
            if ((reference.field = resolveFieldRef(type, reference, currentThisRef(), false)) == null) {
                TypeNode[] members = type.binding.memberTypes;
                if (members != null) {
                    int i = members.length;
                    while (--i >= 0) {
                        if (members[i].simpleName == name) {
                            return null;
                        }
                    }
                }
                // The second lookup, with required set, reports the missing or inaccessible field
                // and throws CheckError.
                reference.field = resolveFieldRef(type, reference, currentThisRef(), true);
            }
            // An instance field named through a type is reported, but the reference is still
            // returned.
            if (!reference.field.isStatic()) {
                reference.reporter().nonStaticField(type, reference.name);
            }
            return reference;
        }
        return null;
    }

    /**
     * Resolves the expression and reports when its type is not assignable to expected; the
     * resolved type is returned either way.
     */
    public TypeReference resolveRefWithCheck(Expression expression, TypeReference expected) {
        TypeReference type = expression.resolve(this);
        if (!isAssignable(type, expected, context.options)) {
            expression.reportIncompatible(type, expected, this);
        }
        return type;
    }

    public void completeType(TypeNode type) {
        if (type.isClass()) {
            type.completeClass();
        }
    }

    /**
     * Checks a class instance creation and rewrites its arguments. For a qualified creation the
     * type is resolved as a member of the outer instance's type. Abstract or non-instantiable
     * types are reported unless an anonymous body is given, and the constructor comes from
     * resolveMethodCall on the anonymous type or on the named type.
     */
    public TypeReference resolveAllocation(AllocationExpression allocation) {
        TypeReference outerType = null;
        if (allocation.enclosingInstance != null) {
            outerType = allocation.enclosingInstance.resolve(this);
            // A qualified creation must name the member type by its simple name; a dotted name is
            // reported.
            if (allocation.type.compoundName.length > 1) {
                allocation.type.reporter().qualifiedDecl();
            }
            allocation.type.resolveWithOuter(this, outerType);
        } else {
            allocation.type.resolveType(this);
        }
        if (allocation.type.binding == null) {
            allocation.type.resolveAny(context.options);
        }
        if (allocation.type.isAbstract() && allocation.anonymousType == null) {
            allocation.reporter().abstractInstantiation();
        }
        if (!allocation.type.isInstantiable() && allocation.anonymousType == null) {
            allocation.reporter().notInstantiable();
        }
        int length;
        TypeReference[] argTypes;
        if ((length = allocation.arguments.length) == 0) {
            argTypes = emptyRefs;
        } else {
            argTypes = new TypeReference[length];
        }
        int i = -1;
        while (++i < length) {
            argTypes[i] = allocation.arguments[i].resolve(this);
        }
        if (allocation.anonymousType != null) {
            // The anonymous type can change the argument list, so length follows its result, and
            // from here on allocation.type is the anonymous type.
            length = (argTypes = allocation.anonymousType.resolveAnonymous(this, allocation, argTypes)).length;
            allocation.receiver = new SelfRef(allocation.type = allocation.anonymousType.thisRef);
            allocation.constructor = resolveMethodCall(false, allocation.anonymousType.thisRef, allocation,
                    argTypes, currentThisRef());
        } else {
            allocation.constructor = resolveMethodCall(false, allocation.type, allocation, argTypes,
                    currentThisRef());
        }
        ParameterInfo[] params = allocation.constructor.parameters;
        Expression[] args = allocation.arguments;
        int j = -1;
        // The arguments are adapted to the chosen constructor's parameter types with wrapCast.
        while (++j < length) {
            args[j] = wrapCast(args[j], argTypes[j], params[j].type);
        }
        // A constructor that needs an enclosing instance gets one from supplyEnclosingInstance,
        // which throws CheckError in this class; when no instance was written, a static context is
        // reported first.
        if (allocation.enclosingInstance == null) {
            if (allocation.constructor.implicitOuter() != null) {
                if (findEnclosingClassScope().isStatic) {
                    allocation.reporter().noEnclosingInstance();
                }
                supplyEnclosingInstance(allocation);
            }
        } else if (allocation.constructor.explicitOuter() != null) {
            supplyEnclosingInstance(allocation);
        }
        // Values of captured locals are appended after the written arguments, in
        // capturedParameters order, each read at the allocation site.
        ParameterInfo[] captured = allocation.constructor.capturedParameters;
        System.arraycopy(args, 0, allocation.arguments = new Expression[length + captured.length], 0, length);
        for (int k = 0; k < captured.length; k++) {
            allocation.arguments[length + k] = capturedValue(allocation, captured[k]);
        }
        // When the created type is the current class or a class around it, has a non-zero
        // localIndex, and the context is not static, creator is set to the qualified this of that
        // type.
        for (TypeNode type = currentThisRef().binding; type != null; type = type.enclosingType) {
            if (type == allocation.type.binding && type.localIndex != 0 && !findEnclosingClassScope().isStatic) {
                allocation.creator = new QualifiedThis(allocation.start, allocation.end, type.simpleName);
                allocation.creator.resolve(this);
                allocation.creator = allocation.creator.rewrite(this);
            }
        }
        if (allocation.anonymousType != null) {
            return allocation.anonymousType.thisRef;
        }
        // A private constructor of another class is called through a factory method of its
        // declaring type. The outer instance, the written one or else allocation.target, comes
        // before the other arguments, and foldAllocation then substitutes accessorSend for the
        // allocation.
        MethodRef constructor = allocation.constructor;
        if (constructor.flags.isPrivate() && constructor.declaringType != currentThisRef().binding) {
            Expression[] arguments = allocation.arguments;
            if (constructor.outerParameter != null) {
                arguments = new Expression[arguments.length + 1];
                System.arraycopy(allocation.arguments, 0, arguments, 1, allocation.arguments.length);
                arguments[0] = allocation.enclosingInstance != null
                        ? allocation.enclosingInstance : allocation.target;
            }
            MethodBinding factory = constructor.declaringType.createFactoryMethod(constructor);
            SelfRef creator = new SelfRef(allocation.type);
            allocation.accessorSend = new MethodInvocation(allocation.start, allocation.end, creator, factory,
                    arguments);
            allocation.accessorSend.resolve(this);
        }
        return allocation.type;
    }

    /**
     * Checks a method call and rewrites it in place: it fills the receiver and receiverType,
     * resolves the argument types, chooses the method, rebinds the receiver for methods found in
     * an outer class, and casts the arguments. Returns the method's return type.
     */
    public TypeReference foldInvocation(MethodInvocation send) {
        boolean implicitReceiver = false;
        TypeReference site = currentThisRef();
        // No receiver was written: a static context gets the current type as receiver, any other
        // context an implicit this.
        if (send.receiver == null) {
            if (findEnclosingClassScope().isStatic) {
                send.receiver = new SelfRef(currentThisRef());
            } else {
                send.receiver = PrimitiveType.implicitThis(send.start, send.start);
            }
            implicitReceiver = true;
            send.receiverType = site;
        } else {
            send.receiverType = send.receiver.resolve(this);
            send.receiver = send.receiver.rewrite(this);
        }
        int length;
        // Zero to two arguments are resolved without a loop; the result is the same as in the
        // general case.
        switch (length = send.arguments.length) {
            case 0:
                send.argTypes = emptyRefs;
                break;
            case 1:
                send.argTypes = new TypeReference[]{send.arguments[0].resolve(this)};
                break;
            case 2:
                send.argTypes = new TypeReference[]{send.arguments[0].resolve(this),
                        send.arguments[1].resolve(this)};
                break;
            default: {
                send.argTypes = new TypeReference[length];
                int i = -1;
                while (++i < length) {
                    send.argTypes[i] = send.arguments[i].resolve(this);
                }
                break;
            }
        }
        TypeReference lookupType = send.receiverType;
        // A super call searches from the superclass, while receiverType stays the written
        // receiver's type for the access checks.
        if (send.receiver.isSuperReceiver()) {
            if (send.receiverType.binding == null) {
                send.receiverType.resolveAny(context.options);
            }
            lookupType = send.receiverType.binding.wrapper;
        }
        send.method = resolveInvocation(implicitReceiver, send.receiverType, lookupType, send, send.argTypes, site);
        if (outerMatch) {
            send.accessorSend = privateMethodAccessor(send);
        }
        // A call reached through an outer class is rebound. A static method gets a type receiver.
        // An instance method gets a receiver from outerInstance, which throws CheckError in this
        // class.
        if (resultIndex != 0) {
            send.receiverType = enclosingTypeAt(resultIndex).thisRef;
            if (send.method.isStatic()) {
                send.receiver = new SelfRef(send.method.declaringType.thisRef);
            } else {
                if (isStaticHop(resultIndex)) {
                    send.reporter().nonStaticCall(send.method.selector, send.method.declaringType.compoundName);
                    throw new CheckError();
                }
                send.receiver = outerInstance(resultIndex);
            }
        } else if (implicitReceiver && send.method.isStatic() && !findEnclosingClassScope().isStatic) {
            // A static method called without a receiver from an instance context is called through
            // its declaring type.
            send.receiver = new SelfRef(send.method.declaringType.thisRef);
        }
        // An instance method is reported when it is called implicitly where the current class has
        // no instance, or when the receiver is a type.
        if (!send.method.isStatic()) {
            if (implicitReceiver && resultIndex == 0 && findEnclosingClassScope().lacksInstance()
                    || send.receiver.asType() != null) {
                send.reporter().nonStaticCall(send.method.selector, send.method.declaringType.compoundName);
            }
        }
        ParameterInfo[] params = send.method.parameters;
        int i = -1;
        while (++i < length) {
            send.arguments[i] = wrapCast(send.arguments[i], send.argTypes[i], params[i].type);
        }
        // The accessor takes the call's receiver as its first argument, followed by the call's
        // arguments.
        if (send.accessorSend != null) {
            send.accessorSend.arguments = new Expression[send.arguments.length + 1];
            System.arraycopy(send.arguments, 0, send.accessorSend.arguments, 1, send.arguments.length);
            send.accessorSend.arguments[0] = send.receiver;
        }
        return send.method.returnType;
    }

    /**
     * Picks one of the applicable candidates. A single class candidate that matches the rest
     * exactly wins first. Otherwise a candidate is most specific when its declaring type is
     * assignable to every other's and each of its parameter types to theirs; two most specific
     * candidates give null, which callers read as ambiguity. Example: m(A) and m(B) in one class,
     * with A assignable to B, give m(A).
     */
    private MethodCandidate findMatch(MethodCandidate[] candidates) {
        MethodCandidate match = findClassCandidate(candidates);
        if (match != null) {
            return match;
        }
        int length = candidates.length;
        int paramCount = candidates[0].parameters.length;
        LookupEnvironment options = context.options;
        int i = -1;
        while (++i < length) {
            MethodCandidate candidate = candidates[i];
            ParameterInfo[] params = candidate.parameters;
            boolean mostSpecific = true;
            int j = -1;
            outer: while (++j < length) {
                if (i == j) {
                    continue;
                }
                if (!isAssignable(candidate.declaringType.thisRef, candidates[j].declaringType.thisRef, options)) {
                    mostSpecific = false;
                    break;
                }
                ParameterInfo[] other = candidates[j].parameters;
                int k = paramCount;
                do {
                    if (--k < 0) {
                        continue outer;
                    }
                } while (isAssignable(params[k].type, other[k].type, options));
                mostSpecific = false;
                break;
            }
            if (mostSpecific) {
                if (match != null) {
                    return null;
                }
                match = candidate;
            }
        }
        return match;
    }

    /**
     * Gives the only candidate declared in a class when every other candidate has the same return
     * type and parameter types; null when no candidate or several come from classes, or when any
     * other candidate differs.
     */
    private MethodCandidate findClassCandidate(MethodCandidate[] candidates) {
        MethodCandidate match = null;
        int i = candidates.length;
        while (--i >= 0) {
            if (candidates[i].declaringType.isClass()) {
                if (match != null) {
                    return null;
                }
                match = candidates[i];
            }
        }
        if (match == null) {
            return null;
        }
        TypeReference returnType = match.returnType;
        ParameterInfo[] params = match.parameters;
        int paramCount = params.length;
        TypeReference[] types = new TypeReference[paramCount];
        int j = paramCount;
        while (--j >= 0) {
            types[j] = params[j].type;
        }
        int k = candidates.length;
        while (--k >= 0) {
            MethodCandidate other = candidates[k];
            if (other == match) {
                continue;
            }
            if (!returnType.isSameType(other.returnType)) {
                return null;
            }
            ParameterInfo[] otherParams = other.parameters;
            int m = paramCount;
            while (--m >= 0) {
                if (!otherParams[m].type.isSameType(types[m])) {
                    return null;
                }
            }
        }
        return match;
    }

    private TypeNode findNone(TypeReference ref) {
        return null;
    }

    /**
     * Turns the index failure on an empty stack, where stackTop is -1, into CheckError.
     */
    public Scope currentScope() {
        try {
            return scopeStack[stackTop];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new CheckError();
        }
    }

    /**
     * Debug text: the classpath entries, then the scopes from slot 0 up to stackTop.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("TypeChecker @" + hashCode());
        ClasspathEntry[] paths = environment.classpath.entries;
        buffer.append("\nclasspaths ");
        for (int i = 0; i < paths.length; i++) {
            buffer.append("\n\t--> " + paths[i]);
        }
        buffer.append("\nscopes (grows down)");
        for (int i = 0; i <= stackTop; i++) {
            buffer.append(scopeStack[i].toString());
        }
        return buffer.toString();
    }

    /**
     * Names are x$ followed by the counter in hexadecimal, interned: the first call gives x$0 and
     * the eleventh gives x$a. The counter belongs to this instance, so two checkers produce the
     * same names.
     */
    public char[] nextTempName() {
        char[] hex = Integer.toString(++tempCounter, 16).toCharArray();
        char[] name;
        System.arraycopy(hex, 0, name = new char[hex.length + 2], 2, hex.length);
        name[0] = 'x';
        name[1] = '$';
        return normalizeName(name);
    }

    public CharConverter getLookupTable() {
        return context.nameTable;
    }

    /**
     * Keeps the arity matches whose parameters each accept the argument type by isAssignable.
     * Exactly one is returned and fallbackCandidates is left as it was; none clears
     * fallbackCandidates; several are stored there and null is returned, so the caller goes on to
     * findMatch. Example: argument (A) with candidates (B) and (C), of which only B accepts A,
     * returns the (B) form.
     */
    private MethodCandidate findBestFallback(MethodCandidate[] candidates, int count, TypeReference[] args) {
        int argCount = args.length;
        MethodCandidate[] applicable = new MethodCandidate[count];
        int found = 0;
        LookupEnvironment options = context.options;
        int i = -1;
        while (++i < count) {
            MethodCandidate candidate;
            ParameterInfo[] params = (candidate = candidates[i]).parameters;
            boolean compatible = true;
            int j = argCount;
            while (--j >= 0) {
                if (!isAssignable(args[j], params[j].type, options)) {
                    compatible = false;
                    break;
                }
            }
            if (compatible) {
                applicable[found++] = candidate;
            }
        }
        if (found == 1) {
            return applicable[0];
        }
        if (found == 0) {
            fallbackCandidates = null;
        } else {
            System.arraycopy(applicable, 0, fallbackCandidates = new MethodCandidate[found], 0, found);
        }
        return null;
    }

    /**
     * Folds a cast of a constant into a constant of the target type. Only non-array targets fold,
     * and only constants of kind 2 to 8, unless the target has id 11, which takes a constant of
     * any kind and builds its text with appendConstant. The ByteConstant stays wrapped together
     * with the cast.
     */
    public Expression onCast(CastExpression cast) {
        Expression inner = cast.expression;
        if (!(inner instanceof ConstantValue) || !inner.isConstant()) {
            return cast;
        }
        int kind = ((ConstantValue) inner).kind();
        if (cast.type.dimensions > 0 || cast.type.typeId != 11 && (kind < 2 || kind > 8)) {
            return cast;
        }
        ConstantValue constant;
        switch (cast.type.typeId) {
            case 2:
                constant = new CastWrapper(
                        new ByteConstant(cast.start, cast.end, ((ConstantValue) inner).byteValue()), cast);
                break;
            case 3:
                constant = new ShortConstant(cast.start, cast.end, ((ConstantValue) inner).shortValue());
                break;
            case 4:
                constant = new IntConstant(cast.start, cast.end, ((ConstantValue) inner).intValue());
                break;
            case 5:
                constant = new LongConstant(cast.start, cast.end, ((ConstantValue) inner).longValue());
                break;
            case 6:
                constant = new CharConstant(cast.start, cast.end, ((ConstantValue) inner).charValue());
                break;
            case 7:
                constant = new FloatConstant(cast.start, cast.end, ((ConstantValue) inner).floatValue());
                break;
            case 8:
                constant = new DoubleConstant(cast.start, cast.end, ((ConstantValue) inner).doubleValue());
                break;
            case 11: {
                StringBuffer buffer;
                appendConstant((ConstantValue) inner, buffer = new StringBuffer());
                constant = new IdentifierNode(cast.start, cast.end, buffer.toString().toCharArray());
                break;
            }
            default:
                return cast;
        }
        // The folded value starts where the cast starts, so reports point at the cast.
        constant.start = cast.start;
        return constant;
    }

    public Expression foldPassthrough(Expression expression) {
        return expression;
    }

    public Expression foldPrefixExpr(PrefixExpr expression) {
        return expression;
    }

    public Expression foldMessageSend(MethodInvocation send) {
        return send;
    }

    /**
     * When resolveAllocation routed a private constructor through a factory, the factory call
     * replaces the allocation.
     */
    public Expression foldAllocation(AllocationExpression allocation) {
        return allocation.accessorSend != null ? allocation.accessorSend : allocation;
    }

    /**
     * The type whose accessors read and write the field that the variable names through a
     * receiver, as a private field of another type or a protected one that the current class may
     * not use directly; null for any other variable, a constant and a field named through this.
     */
    public TypeNode foreignHost(Expression variable) {
        NameReference reference = fieldRead(variable);
        return reference == null || reference.field.constant != null || reference.receiverType == null
                || reference.receiver.isImplicitThis() ? null
                : accessorHost(reference.field, null, reference.receiver.isSuperReceiver(), reference.receiverType);
    }

    private static NameReference fieldRead(Expression variable) {
        // A Qualifier is looked through to its target, and only a NameReference counts as a field
        // read.
        Expression read = variable instanceof Qualifier ? ((Qualifier) variable).target : variable;
        return read instanceof NameReference ? (NameReference) read : null;
    }

    /**
     * The nearest class, from the current one outward, that may use the field, or else call the
     * method, through a receiver of the given type; null where none may.
     */
    private TypeNode outerUser(FieldBinding field, MethodBinding method, boolean qualified,
            TypeReference receiver) {
        for (Scope scope = currentScope(); scope != null; scope = scope.next) {
            if (!scope.isClassScope()) {
                continue;
            }
            TypeNode user = ((ClassScope) scope).typeNode;
            if (field != null ? isCompatibleField(qualified, user.thisRef, receiver, field)
                    : isAssignableToRef(user.thisRef, receiver, method)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The call of the accessor through which the current class reads or writes the field that the
     * variable names, as callAccessor makes it; null where foreignHost finds no accessor for it.
     */
    public Expression accessorCall(Expression variable, int operator, Expression value) {
        // The value, when one is given, serves as the position of the call; a plain read uses the
        // reference.
        TypeNode host = foreignHost(variable);
        if (host == null) {
            return null;
        }
        NameReference reference = fieldRead(variable);
        return callAccessor(value != null ? value : reference, host, reference.field, reference.receiver, operator,
                value);
    }

    /**
     * The call, at the site, of the host's accessor of the field on the receiver, which is the
     * call's receiver for a static field: with a value, the one that stores the value, or with a
     * compound operator other than 0 updates the field by it as that operator does; with none, the
     * one that gives the field, and with operator 3 or 4 then adds one to it or subtracts one.
     */
    public MethodInvocation callAccessor(Expression site, TypeNode host, FieldBinding field, Expression receiver,
            int operator, Expression value) {
        MethodBinding accessor;
        // A read takes the getter name for operator 0 and a postfix name for any other operator.
        if (value == null) {
            accessor = host.createFieldReader(operator == 0 ? LocalScope.getterName(field.name)
                    : LocalScope.postfixName(field.name, operator), field, operator, true);
        } else {
            TypeReference type = field.type;
            // For a compound update the accessor's value type follows the value: a primitive, or a
            // non-array type of id 11, keeps its own id, and any other type maps to entry 12 of
            // cachedTypes.
            if (operator != 0) {
                type = value.resolvedType != null ? value.resolvedType : value.resolve(this);
                type = cachedTypes[type.isPrimitive() || type.typeId == 11 && type.dimensions == 0
                        ? type.typeId : 12];
                value = value.rewrite(this);
            }
            accessor = host.createAccessorMethod(field, type, operator, true);
        }
        // Keeps only the entries of [receiver, value] that are needed: a static field drops the
        // receiver and a read drops the value. An instance read passes [receiver], a static read
        // [], an instance store [receiver, value] and a static store [value].
        Expression[] arguments = Arrays.copyOfRange(new Expression[] { receiver, value }, field.isStatic() ? 1 : 0,
                value == null ? 1 : 2);
        MethodInvocation call = new MethodInvocation(site.start, site.end,
                field.isStatic() ? receiver : new SelfRef(host.thisRef), accessor, arguments);
        // The call is resolved here, so callers get it ready to use.
        call.resolve(this);
        return call;
    }

    /**
     * The variable rewritten for a store, without its parentheses, reported at the site where it is
     * no variable.
     */
    public Expression storeTarget(Expression variable, Expression site) {
        Expression target = variable.rewrite(this);
        while (target instanceof WrappedExpression) {
            target = ((WrappedExpression) target).expression;
        }
        if (!target.isAssignable()) {
            site.reporter().variableExpected();
        }
        return target;
    }

    /**
     * Folds a field read. A field of kind 2 is first resolved by its declaring type's checker, in
     * that type's scope, with reports going into that type's file. Then an accessor read replaces
     * the reference when one is needed; otherwise a constant field read through a type or through
     * this becomes its constant, wrapped with the reference.
     */
    public Expression foldNameReference(NameReference reference) {
        FieldBinding field = reference.field;
        if (field.kind == 2) {
            TypeChecker checker = field.declaringType.lookupEnvironment;
            String fileName = reportIn(checker.environment.unit.fileName);
            try {
                checker.runIn(field.declaringType.unitScope, () -> field.resolve(checker));
            } finally {
                reportIn(fileName);
            }
        }
        Expression read = accessorCall(reference, 0, null);
        if (read != null) {
            return read;
        }
        if (field.constant == null) {
            return reference;
        }
        if (!(reference.receiver instanceof SelfRef) && !reference.receiver.isThis()) {
            return reference;
        }
        ConstantValue constant = field.constant;
        // A kind 4 constant on a primitive field of another id is converted once and stored back
        // on the field: for id 1 it becomes true or false by a test for zero, and any other id
        // goes through a cast that onCast folds. Example: constant 0 on a field of id 1 becomes
        // FalseConstant.
        if (field.type.isPrimitive() && constant.kind() == 4 && constant.kind() != field.type.typeId) {
            if (field.type.typeId == 1) {
                field.constant = constant.intValue() == 0
                        ? new FalseConstant(reference.start, reference.end)
                        : new TrueConstant(reference.start, reference.end);
            } else {
                field.constant = (ConstantValue) new CastExpression(reference.start, reference.end,
                        cachedTypes[field.type.typeId], field.constant).rewrite(this);
            }
        }
        return new CastWrapper(field.constant, reference);
    }

    public Expression foldWrapped(WrappedExpression expression) {
        return expression.expression instanceof ConstantValue ? expression.expression : expression;
    }

    /**
     * Folds a conditional with a constant condition down to the chosen branch when that branch is
     * constant, cast to the conditional's selected type; a non-constant branch keeps the whole
     * node.
     */
    public Expression foldConditional(ConditionalNode node) {
        if (!node.condition.isConstant()) {
            return node;
        }
        if (((BooleanValue) ((ConstantValue) node.condition).rawValue()).booleanValue()) {
            if (node.thenBranch.isConstant()) {
                return wrapCast(node.thenBranch, cachedTypes[((ConstantValue) node.thenBranch).kind()], node.selected);
            }
            return node;
        }
        if (node.elseBranch.isConstant()) {
            return wrapCast(node.elseBranch, cachedTypes[((ConstantValue) node.elseBranch).kind()], node.selected);
        }
        return node;
    }

    /**
     * Folds a binary operation on two constants. The low eight bits of operator pick the
     * operation, and the bits above go to the fold method as rank. Example: operator (4 << 8) | 1
     * on two constants calls foldAdd with rank 4, which builds an IntConstant holding the sum.
     */
    public Expression foldBinary(BinaryExpression expression) {
        Expression left = expression.left;
        Expression right = expression.right;
        int operator = expression.operator;
        if (left instanceof ConstantValue && right instanceof ConstantValue && left.isConstant()
                && right.isConstant()) {
            switch (operator & 0xff) {
                case 1:
                    return foldAdd((ConstantValue) left, (ConstantValue) right, operator >>> 8);
                case 2:
                    return foldSubtract((ConstantValue) left, (ConstantValue) right, operator >>> 8);
                case 5:
                    return foldMultiply((ConstantValue) left, (ConstantValue) right, operator >>> 8);
                case 6:
                    return foldDivide((ConstantValue) left, (ConstantValue) right, operator >>> 8);
                case 7:
                    return foldRemainder((ConstantValue) left, (ConstantValue) right, operator >>> 8);
                case 10:
                    return foldShiftLeft((ConstantValue) left, (ConstantValue) right, operator >>> 8);
                case 11:
                    return foldShiftRight((ConstantValue) left, (ConstantValue) right, operator >>> 8);
                case 12:
                    return foldUnsignedShiftRight((ConstantValue) left, (ConstantValue) right, operator >>> 8);
                case 13:
                    return foldLess((ConstantValue) left, (ConstantValue) right, operator >>> 8);
                case 14:
                    return foldGreater((ConstantValue) left, (ConstantValue) right, operator >>> 8);
                case 15:
                    return foldLessEq((ConstantValue) left, (ConstantValue) right, operator >>> 8);
                case 16:
                    return foldGreaterEq((ConstantValue) left, (ConstantValue) right, operator >>> 8);
                case 18:
                    // A null left operand is not folded for == or !=.
                    if (left instanceof NullLiteral) {
                        return expression;
                    }
                    return foldEquals((ConstantValue) left, (ConstantValue) right, operator >>> 8);
                case 19:
                    if (left instanceof NullLiteral) {
                        return expression;
                    }
                    return foldNotEquals((ConstantValue) left, (ConstantValue) right, operator >>> 8);
                case 20:
                    return foldBitwiseAnd((ConstantValue) left, (ConstantValue) right, operator >>> 8);
                case 21:
                    return foldBitwiseXor((ConstantValue) left, (ConstantValue) right, operator >>> 8);
                case 22:
                    return foldBitwiseOr((ConstantValue) left, (ConstantValue) right, operator >>> 8);
                case 23:
                    return foldConditionalAnd((ConstantValue) left, (ConstantValue) right, operator >>> 8);
                case 24:
                    return foldConditionalOr((ConstantValue) left, (ConstantValue) right, operator >>> 8);
                case 40:
                    return concatConstants((ConstantValue) left, (ConstantValue) right);
                default:
                    return expression;
            }
        }
        // Operation 40 on operands that are not both constant becomes a concatenation built by
        // concatWith, which keeps the original expression's resolved type.
        if ((operator & 0xff) == 40) {
            Expression joined = left.concatWith(right);
            joined.resolvedType = expression.resolvedType;
            return joined;
        }
        return expression;
    }

    /**
     * Folds a unary operation on a constant operand and moves the result's start to the operator.
     * Operation 1 returns the operand itself, and operations 2, 37 and 38 fold by rank through
     * foldNegate, foldNot and foldComplement.
     */
    public Expression foldUnary(UnaryExpression expression) {
        Expression operand = expression.operand;
        int operator = expression.operator;
        if (!(operand instanceof ConstantValue)) {
            return expression;
        }
        switch (operator & 0xff) {
            case 1:
                operand.start = expression.start;
                return operand;
            case 2: {
                Expression folded = foldNegate((ConstantValue) operand, operator >>> 8);
                folded.start = expression.start;
                return folded;
            }
            case 37: {
                Expression folded = foldNot((ConstantValue) operand, operator >>> 8);
                folded.start = expression.start;
                return folded;
            }
            case 38: {
                Expression folded = foldComplement((ConstantValue) operand, operator >>> 8);
                folded.start = expression.start;
                return folded;
            }
            default:
                return expression;
        }
    }

    /**
     * The value of a local that a constructor takes as captured, read at the site, where the
     * current class captures the local too.
     */
    public Expression capturedValue(Expression site, ParameterInfo captured) {
        // Builds a Qualifier named by the captured local and resolves it in the current scopes, so
        // the value comes from the variable visible at the site.
        Qualifier value = new Qualifier(site.start, site.end, captured.name);
        value.resolve(this);
        return value.rewrite(this);
    }

    public Expression foldQualified(Qualifier qualifier) {
        return qualifier.target.rewrite(this);
    }

    /**
     * Both operands are constants, so no short-circuit evaluation is needed.
     */
    public ConstantValue foldConditionalAnd(ConstantValue left, ConstantValue right, int rank) {
        if (left.booleanValue() && right.booleanValue()) {
            return new TrueConstant(left.start, right.end);
        }
        return new FalseConstant(left.start, right.end);
    }

    /**
     * Rank 1 folds as a logical and, and ranks 4 and 5 fold with int and long; any other rank
     * throws CheckError.
     */
    public ConstantValue foldBitwiseAnd(ConstantValue left, ConstantValue right, int rank) {
        switch (rank) {
            case 1:
                return foldConditionalAnd(left, right, rank);
            case 4:
                return new IntConstant(left.start, right.end, left.intValue() & right.intValue());
            case 5:
                return new LongConstant(left.start, right.end, left.longValue() & right.longValue());
            default:
                throw new CheckError();
        }
    }

    /**
     * Complement exists for int and long only; example: rank 4 on 5 gives -6.
     */
    public ConstantValue foldComplement(ConstantValue operand, int rank) {
        if (rank == 4) {
            return new IntConstant(operand.start, operand.end, ~operand.intValue());
        }
        if (rank == 5) {
            return new LongConstant(operand.start, operand.end, ~operand.longValue());
        }
        throw new CheckError();
    }

    /**
     * Mirror of foldBitwiseAnd for the | operation.
     */
    public ConstantValue foldBitwiseOr(ConstantValue left, ConstantValue right, int rank) {
        switch (rank) {
            case 1:
                return foldConditionalOr(left, right, rank);
            case 4:
                return new IntConstant(left.start, right.end, left.intValue() | right.intValue());
            case 5:
                return new LongConstant(left.start, right.end, left.longValue() | right.longValue());
            default:
                throw new CheckError();
        }
    }

    /**
     * Rank 1 folds to a boolean constant; example: true ^ true gives false.
     */
    public ConstantValue foldBitwiseXor(ConstantValue left, ConstantValue right, int rank) {
        switch (rank) {
            case 1:
                if (left.booleanValue() ^ right.booleanValue()) {
                    return new TrueConstant(left.start, right.end);
                }
                return new FalseConstant(left.start, right.end);
            case 4:
                return new IntConstant(left.start, right.end, left.intValue() ^ right.intValue());
            case 5:
                return new LongConstant(left.start, right.end, left.longValue() ^ right.longValue());
            default:
                throw new CheckError();
        }
    }

    /**
     * Integer division by zero raises ArithmeticException, which is reported at the right operand
     * and turned into CheckError. Float and double division give infinity or NaN instead, so they
     * never reach the catch. Example: rank 4 with 7 / 2 gives 3.
     */
    public ConstantValue foldDivide(ConstantValue left, ConstantValue right, int rank) {
        try {
            switch (rank) {
                case 4:
                    return new IntConstant(left.start, right.end, left.intValue() / right.intValue());
                case 5:
                    return new LongConstant(left.start, right.end, left.longValue() / right.longValue());
                case 7:
                    return new FloatConstant(left.start, right.end, left.floatValue() / right.floatValue());
                case 8:
                    return new DoubleConstant(left.start, right.end, left.doubleValue() / right.doubleValue());
                default:
                    throw new CheckError();
            }
        } catch (ArithmeticException e) {
            new AbortException(right).reportDivideByZero();
            throw new CheckError();
        }
    }

    /**
     * The kinds choose the comparison width: 8 on either side compares as doubles, otherwise 7 as
     * floats, otherwise 5 as longs. Below that, a left kind 10 folds to true, a left kind 11
     * compares text (false against kind 10), and anything else compares int values. Example: kind
     * 4 value 1 against kind 8 value 1.0 folds to true.
     */
    public ConstantValue foldEquals(ConstantValue left, ConstantValue right, int rank) {
        int leftKind = left.kind();
        int rightKind = right.kind();
        if (leftKind != 8 && rightKind != 8) {
            if (leftKind != 7 && rightKind != 7) {
                if (leftKind != 5 && rightKind != 5) {
                    if (leftKind == 10) {
                        return new TrueConstant(left.start, right.end);
                    }
                    if (leftKind == 11) {
                        if (rightKind == 10) {
                            return new FalseConstant(left.start, right.end);
                        }
                        if (CharOperations.equalChars(((IdentifierNode) left.rawValue()).getValue(),
                                ((IdentifierNode) right.rawValue()).getValue())) {
                            return new TrueConstant(left.start, right.end);
                        }
                        return new FalseConstant(left.start, right.end);
                    }
                    if (left.intValue() == right.intValue()) {
                        return new TrueConstant(left.start, right.end);
                    }
                    return new FalseConstant(left.start, right.end);
                }
                if (left.longValue() == right.longValue()) {
                    return new TrueConstant(left.start, right.end);
                }
                return new FalseConstant(left.start, right.end);
            }
            if (left.floatValue() == right.floatValue()) {
                return new TrueConstant(left.start, right.end);
            }
            return new FalseConstant(left.start, right.end);
        }
        if (left.doubleValue() == right.doubleValue()) {
            return new TrueConstant(left.start, right.end);
        }
        return new FalseConstant(left.start, right.end);
    }

    /**
     * Same width rules as foldEquals, without the kind 10 and 11 cases. Example: kind 5 value 3
     * against kind 4 value 2 compares as longs and folds to true.
     */
    public ConstantValue foldGreater(ConstantValue left, ConstantValue right, int rank) {
        int leftKind = left.kind();
        int rightKind = right.kind();
        if (leftKind != 8 && rightKind != 8) {
            if (leftKind != 7 && rightKind != 7) {
                if (leftKind != 5 && rightKind != 5) {
                    if (left.intValue() > right.intValue()) {
                        return new TrueConstant(left.start, right.end);
                    }
                    return new FalseConstant(left.start, right.end);
                }
                if (left.longValue() > right.longValue()) {
                    return new TrueConstant(left.start, right.end);
                }
                return new FalseConstant(left.start, right.end);
            }
            if (left.floatValue() > right.floatValue()) {
                return new TrueConstant(left.start, right.end);
            }
            return new FalseConstant(left.start, right.end);
        }
        if (left.doubleValue() > right.doubleValue()) {
            return new TrueConstant(left.start, right.end);
        }
        return new FalseConstant(left.start, right.end);
    }

    /**
     * Same width rules as foldGreater, with >=.
     */
    public ConstantValue foldGreaterEq(ConstantValue left, ConstantValue right, int rank) {
        int leftKind = left.kind();
        int rightKind = right.kind();
        if (leftKind != 8 && rightKind != 8) {
            if (leftKind != 7 && rightKind != 7) {
                if (leftKind != 5 && rightKind != 5) {
                    if (left.intValue() >= right.intValue()) {
                        return new TrueConstant(left.start, right.end);
                    }
                    return new FalseConstant(left.start, right.end);
                }
                if (left.longValue() >= right.longValue()) {
                    return new TrueConstant(left.start, right.end);
                }
                return new FalseConstant(left.start, right.end);
            }
            if (left.floatValue() >= right.floatValue()) {
                return new TrueConstant(left.start, right.end);
            }
            return new FalseConstant(left.start, right.end);
        }
        if (left.doubleValue() >= right.doubleValue()) {
            return new TrueConstant(left.start, right.end);
        }
        return new FalseConstant(left.start, right.end);
    }

    /**
     * The result takes the left operand's width, long for kind 5 and int otherwise. Java masks the
     * shift distance to 5 bits for int and 6 bits for long, so int 1 << 33 folds to 2.
     */
    public ConstantValue foldShiftLeft(ConstantValue left, ConstantValue right, int rank) {
        if (left.kind() == 5) {
            if (right.kind() == 5) {
                return new LongConstant(left.start, right.end, left.longValue() << (int) right.longValue());
            }
            return new LongConstant(left.start, right.end, left.longValue() << right.intValue());
        }
        if (right.kind() == 5) {
            return new IntConstant(left.start, right.end, left.intValue() << right.intValue());
        }
        return new IntConstant(left.start, right.end, left.intValue() << (int) right.longValue());
    }

    /**
     * As foldGreater with <; with a kind 7 NaN on either side the result is false.
     */
    public ConstantValue foldLess(ConstantValue left, ConstantValue right, int rank) {
        int leftKind = left.kind();
        int rightKind = right.kind();
        if (leftKind != 8 && rightKind != 8) {
            if (leftKind != 7 && rightKind != 7) {
                if (leftKind != 5 && rightKind != 5) {
                    if (left.intValue() < right.intValue()) {
                        return new TrueConstant(left.start, right.end);
                    }
                    return new FalseConstant(left.start, right.end);
                }
                if (left.longValue() < right.longValue()) {
                    return new TrueConstant(left.start, right.end);
                }
                return new FalseConstant(left.start, right.end);
            }
            if (left.floatValue() < right.floatValue()) {
                return new TrueConstant(left.start, right.end);
            }
            return new FalseConstant(left.start, right.end);
        }
        if (left.doubleValue() < right.doubleValue()) {
            return new TrueConstant(left.start, right.end);
        }
        return new FalseConstant(left.start, right.end);
    }

    /**
     * Same width rules as foldGreater, with <=.
     */
    public ConstantValue foldLessEq(ConstantValue left, ConstantValue right, int rank) {
        int leftKind = left.kind();
        int rightKind = right.kind();
        if (leftKind != 8 && rightKind != 8) {
            if (leftKind != 7 && rightKind != 7) {
                if (leftKind != 5 && rightKind != 5) {
                    if (left.intValue() <= right.intValue()) {
                        return new TrueConstant(left.start, right.end);
                    }
                    return new FalseConstant(left.start, right.end);
                }
                if (left.longValue() <= right.longValue()) {
                    return new TrueConstant(left.start, right.end);
                }
                return new FalseConstant(left.start, right.end);
            }
            if (left.floatValue() <= right.floatValue()) {
                return new TrueConstant(left.start, right.end);
            }
            return new FalseConstant(left.start, right.end);
        }
        if (left.doubleValue() <= right.doubleValue()) {
            return new TrueConstant(left.start, right.end);
        }
        return new FalseConstant(left.start, right.end);
    }

    /**
     * Negation wraps on overflow as in Java: negating the smallest int gives the same value.
     */
    public ConstantValue foldNegate(ConstantValue operand, int rank) {
        switch (rank) {
            case 4:
                return new IntConstant(operand.start, operand.end, -operand.intValue());
            case 5:
                return new LongConstant(operand.start, operand.end, -operand.longValue());
            case 7:
                return new FloatConstant(operand.start, operand.end, -operand.floatValue());
            case 8:
                return new DoubleConstant(operand.start, operand.end, -operand.doubleValue());
            default:
                throw new CheckError();
        }
    }

    /**
     * The rank picks the width: 4 int, 5 long, 7 float, 8 double; any other rank throws
     * CheckError. Int and long results wrap on overflow.
     */
    public ConstantValue foldSubtract(ConstantValue left, ConstantValue right, int rank) {
        switch (rank) {
            case 4:
                return new IntConstant(left.start, right.end, left.intValue() - right.intValue());
            case 5:
                return new LongConstant(left.start, right.end, left.longValue() - right.longValue());
            case 7:
                return new FloatConstant(left.start, right.end, left.floatValue() - right.floatValue());
            case 8:
                return new DoubleConstant(left.start, right.end, left.doubleValue() - right.doubleValue());
            default:
                throw new CheckError();
        }
    }

    /**
     * Same rank rules as foldSubtract; example: rank 4 with 65536 * 65536 wraps to 0.
     */
    public ConstantValue foldMultiply(ConstantValue left, ConstantValue right, int rank) {
        switch (rank) {
            case 4:
                return new IntConstant(left.start, right.end, left.intValue() * right.intValue());
            case 5:
                return new LongConstant(left.start, right.end, left.longValue() * right.longValue());
            case 7:
                return new FloatConstant(left.start, right.end, left.floatValue() * right.floatValue());
            case 8:
                return new DoubleConstant(left.start, right.end, left.doubleValue() * right.doubleValue());
            default:
                throw new CheckError();
        }
    }

    /**
     * Only rank 1 has a not; any other rank throws CheckError.
     */
    public ConstantValue foldNot(ConstantValue operand, int rank) {
        if (rank == 1) {
            if (operand.booleanValue()) {
                return new FalseConstant(operand.start, operand.end);
            }
            return new TrueConstant(operand.start, operand.end);
        }
        throw new CheckError();
    }

    /**
     * The negation of foldEquals, case by case, with the same width rules: a left kind 10 folds to
     * false, and kind 11 against kind 10 to true.
     */
    public ConstantValue foldNotEquals(ConstantValue left, ConstantValue right, int rank) {
        int leftKind = left.kind();
        int rightKind = right.kind();
        if (leftKind != 8 && rightKind != 8) {
            if (leftKind != 7 && rightKind != 7) {
                if (leftKind != 5 && rightKind != 5) {
                    if (leftKind == 10) {
                        return new FalseConstant(left.start, right.end);
                    }
                    if (leftKind == 11) {
                        if (rightKind == 10) {
                            return new TrueConstant(left.start, right.end);
                        }
                        if (!CharOperations.equalChars(((IdentifierNode) left.rawValue()).getValue(),
                                ((IdentifierNode) right.rawValue()).getValue())) {
                            return new TrueConstant(left.start, right.end);
                        }
                        return new FalseConstant(left.start, right.end);
                    }
                    if (left.intValue() != right.intValue()) {
                        return new TrueConstant(left.start, right.end);
                    }
                    return new FalseConstant(left.start, right.end);
                }
                if (left.longValue() != right.longValue()) {
                    return new TrueConstant(left.start, right.end);
                }
                return new FalseConstant(left.start, right.end);
            }
            if (left.floatValue() != right.floatValue()) {
                return new TrueConstant(left.start, right.end);
            }
            return new FalseConstant(left.start, right.end);
        }
        if (left.doubleValue() != right.doubleValue()) {
            return new TrueConstant(left.start, right.end);
        }
        return new FalseConstant(left.start, right.end);
    }

    public ConstantValue foldConditionalOr(ConstantValue left, ConstantValue right, int rank) {
        if (!left.booleanValue() && !right.booleanValue()) {
            return new FalseConstant(left.start, right.end);
        }
        return new TrueConstant(left.start, right.end);
    }

    /**
     * Example: rank 5 with 1 and 2 gives LongConstant 3; the rank, not the operands' kinds, picks
     * the width.
     */
    public ConstantValue foldAdd(ConstantValue left, ConstantValue right, int rank) {
        switch (rank) {
            case 4:
                return new IntConstant(left.start, right.end, left.intValue() + right.intValue());
            case 5:
                return new LongConstant(left.start, right.end, left.longValue() + right.longValue());
            case 7:
                return new FloatConstant(left.start, right.end, left.floatValue() + right.floatValue());
            case 8:
                return new DoubleConstant(left.start, right.end, left.doubleValue() + right.doubleValue());
            default:
                throw new CheckError();
        }
    }

    /**
     * Same division-by-zero handling as foldDivide. Example: rank 4 with -7 % 3 gives -1, since
     * the sign follows the left operand.
     */
    public ConstantValue foldRemainder(ConstantValue left, ConstantValue right, int rank) {
        try {
            switch (rank) {
                case 4:
                    return new IntConstant(left.start, right.end, left.intValue() % right.intValue());
                case 5:
                    return new LongConstant(left.start, right.end, left.longValue() % right.longValue());
                case 7:
                    return new FloatConstant(left.start, right.end, left.floatValue() % right.floatValue());
                case 8:
                    return new DoubleConstant(left.start, right.end, left.doubleValue() % right.doubleValue());
                default:
                    throw new CheckError();
            }
        } catch (ArithmeticException e) {
            new AbortException(right).reportDivideByZero();
            throw new CheckError();
        }
    }

    /**
     * Arithmetic shift that keeps the sign, with foldShiftLeft's width and masking rules; int -8
     * >> 1 folds to -4.
     */
    public ConstantValue foldShiftRight(ConstantValue left, ConstantValue right, int rank) {
        if (left.kind() == 5) {
            if (right.kind() == 5) {
                return new LongConstant(left.start, right.end, left.longValue() >> (int) right.longValue());
            }
            return new LongConstant(left.start, right.end, left.longValue() >> right.intValue());
        }
        if (right.kind() == 5) {
            return new IntConstant(left.start, right.end, left.intValue() >> right.intValue());
        }
        return new IntConstant(left.start, right.end, left.intValue() >> (int) right.longValue());
    }

    /**
     * Joins any number of constants as text; values must hold at least one, since the span runs
     * from values[0] to the last value.
     */
    public ConstantValue foldStringConcat(ConstantValue[] values) {
        StringBuffer buffer = new StringBuffer();
        int i = -1;
        int length = values.length;
        while (++i < length) {
            appendConstant(values[i], buffer);
        }
        return new IdentifierNode(values[0].start, values[values.length - 1].end, buffer.toString().toCharArray());
    }

    /**
     * Two-operand form, used by foldBinary for operation 40.
     */
    public ConstantValue concatConstants(ConstantValue left, ConstantValue right) {
        StringBuffer buffer = new StringBuffer();
        appendConstant(left, buffer);
        appendConstant(right, buffer);
        return new IdentifierNode(left.start, right.end, buffer.toString().toCharArray());
    }

    /**
     * Appends a constant's text by kind: kinds 2, 3 and 4 as int values, 6 as a char, 10 as the
     * word null, 11 as its characters; an unknown kind appends nothing. Example: kind 6 holding 97
     * appends a, while kind 4 holding 97 appends 97.
     */
    public void appendConstant(ConstantValue value, StringBuffer buffer) {
        switch (value.kind()) {
            case 1:
                buffer.append(value.booleanValue());
                break;
            case 2:
            case 3:
            case 4:
                buffer.append(value.intValue());
                break;
            case 5:
                buffer.append(value.longValue());
                break;
            case 6:
                buffer.append(value.charValue());
                break;
            case 7:
                buffer.append(value.floatValue());
                break;
            case 8:
                buffer.append(value.doubleValue());
                break;
            case 10:
                buffer.append("null");
                break;
            case 11:
                buffer.append(((IdentifierNode) value.rawValue()).getValue());
                break;
            default:
                break;
        }
    }

    /**
     * The unsigned shift fills with zeros; int -1 >>> 28 folds to 15.
     */
    public ConstantValue foldUnsignedShiftRight(ConstantValue left, ConstantValue right, int rank) {
        if (left.kind() == 5) {
            if (right.kind() == 5) {
                return new LongConstant(left.start, right.end, left.longValue() >>> (int) right.longValue());
            }
            return new LongConstant(left.start, right.end, left.longValue() >>> right.intValue());
        }
        if (right.kind() == 5) {
            return new IntConstant(left.start, right.end, left.intValue() >>> right.intValue());
        }
        return new IntConstant(left.start, right.end, left.intValue() >>> (int) right.longValue());
    }

    public NameReference resolveQualifiedField(Qualifier qualifier) {
        return null;
    }

    /**
     * Finds a method in the type's hierarchy for a call. An exact or single applicable method is
     * returned without an access check, and a match picked from several must be callable from the
     * current class, else null is returned. Ambiguity is reported and gives null, as does no
     * method at all.
     */
    public MethodBinding findMethodInType(MethodInvocation send, TypeNode type, TypeReference[] args) {
        MethodBinding method = findMethodInHierarchy(type, send.selector, args);
        if (method != null) {
            return method;
        }
        MethodCandidate[] candidates;
        if ((candidates = fallbackCandidates) != null) {
            MethodBinding match;
            if ((match = (MethodBinding) findMatch(candidates)) != null) {
                if (!isAssignableToRef(currentThisRef(), type.thisRef, match)) {
                    return null;
                }
                return match;
            }
            send.reporter().ambiguousMethodCall(type.thisRef, send.selector, args);
        }
        return null;
    }

    /**
     * Checks a method's modifier bits: bit 0x10000 is reported as illegal, and everything else is
     * read from the low 16 bits.
     */
    public void checkMethodModifiers(MethodCandidate method) {
        BindingFlags flags = method.flags;
        int modifiers = flags.modifiers;
        if ((modifiers & 0x10000) == 65536) {
            flags.reporter().illegalModifier();
        }
        int bits = modifiers & 0xffff;
        if (method.declaringType.isClass()) {
            // The values 0, 1, 2 and 4 set at most one of the three low bits; any other value,
            // such as 3, sets two and is reported as duplicate visibility.
            switch (bits & 7) {
                case 0:
                case 1:
                case 2:
                case 4:
                    break;
                default:
                    flags.reporter().duplicateVisibility();
                    break;
            }
            // With 0x400 set, the declaring type must itself be abstract, and 0x10 or 2 set
            // alongside it is reported.
            if ((bits & 0x400) != 0) {
                if (!method.declaringType.modifiers.isAbstract()) {
                    flags.reporter().abstractInConcreteClass();
                }
                if ((bits & 0x10) != 0) {
                    flags.reporter().abstractFinal();
                }
                if ((bits & 2) != 0) {
                    flags.reporter().abstractPrivate();
                }
            }
            // A constructor may carry none of 0x508, the synchronized flag or 0x10.
            if (method.isConstructor() && (bits & (0x508 | BindingFlags.ACC_SYNCHRONIZED | 0x10)) != 0) {
                flags.reporter().illegalConstructorModifier();
            }
            if ((bits & 0x40) != 0) {
                flags.reporter().volatileMethod();
            }
        } else if ((bits & ~0xc01) != 0) {
            // An interface method may carry only bits within 0xc01.
            flags.reporter().illegalInterfaceMethodModifier();
        }
    }

    /**
     * True when any bit outside 0xdf is set; example: 0x100 is illegal and 0x19 is not.
     */
    public boolean hasIllegalFieldModifiers(int modifiers) {
        return (modifiers & ~0xdf) != 0;
    }

    /**
     * Fields of kind 5 are checked with hasIllegalFieldModifiers and the visibility rule; fields
     * of any other kind may carry only bits within 0x19.
     */
    public void checkFieldModifiers(FieldBinding field, int kind) {
        BindingFlags flags = field.flags;
        int modifiers = flags.modifiers;
        if ((modifiers & 0x10000) == 65536) {
            flags.reporter().illegalModifier();
        }
        int bits = modifiers & 0xffff;
        if (kind == 5) {
            if (hasIllegalFieldModifiers(bits)) {
                flags.reporter().illegalModifiers(new char[][]{field.name}, 5);
            }
            switch (bits & 7) {
                case 0:
                case 1:
                case 2:
                case 4:
                    break;
                default:
                    flags.reporter().duplicateVisibility();
                    break;
            }
            return;
        }
        // Example: bits 0x9 pass, while 0x2 is reported.
        if ((bits & ~0x19) != 0) {
            flags.reporter().illegalModifiers(new char[][]{field.name}, 6);
        }
    }

    /**
     * Checks the dimension expressions of an array creation. Each given dimension must be
     * compatible with type entry 4 and is rewritten; an initializer is required when the first
     * dimension is empty and reported when dimensions are given. Example: [3][] passes, [3][][4]
     * reports dimensionAfterEmpty, and [][] needs an initializer.
     */
    public TypeReference checkSequence(ArrayAllocation allocation) {
        allocation.type.resolveType(this);
        Expression[] dimensions = allocation.arguments;
        int length;
        if ((length = dimensions.length) == 1) {
            Expression dimension;
            // A single null dimension requires an initializer.
            if ((dimension = dimensions[0]) == null) {
                if (allocation.initializer == null) {
                    allocation.reporter().missingArrayDimension();
                    throw new CheckError();
                }
                allocation.initializer.setType(allocation.type);
                // The initializer takes the allocation's type and must be assignable to it.
                resolveRefWithCheck(allocation.initializer, allocation.type);
            } else {
                if (!cachedTypes[4].isCompatibleWith(dimension.resolve(this))) {
                    dimension.reporter().notIntegral();
                }
                dimensions[0] = dimension.rewrite(this);
                if (allocation.initializer != null) {
                    allocation.initializer.reporter().initializerWithDimension();
                }
            }
            return allocation.type;
        }
        boolean sawEmpty = false;
        boolean firstEmpty = false;
        int i = -1;
        while (++i < length) {
            Expression dimension;
            if ((dimension = dimensions[i]) == null) {
                sawEmpty = true;
                if (i == 0) {
                    firstEmpty = true;
                }
                continue;
            }
            if (sawEmpty) {
                dimension.reporter().dimensionAfterEmpty();
            }
            if (!cachedTypes[4].isCompatibleWith(dimension.resolve(this))) {
                dimension.reporter().notIntegral();
            }
            dimensions[i] = dimension.rewrite(this);
        }
        if (firstEmpty) {
            if (allocation.initializer == null) {
                allocation.reporter().missingArrayDimension();
                throw new CheckError();
            }
            allocation.initializer.setType(allocation.type);
            resolveRefWithCheck(allocation.initializer, allocation.type);
        } else if (allocation.initializer != null) {
            allocation.initializer.reporter().initializerWithDimension();
        }
        return allocation.type;
    }

    /**
     * Checks an indexed read: the receiver must be an array and the index compatible with type
     * entry 4. The result is the element type, which is also stored on the reference.
     */
    public TypeReference checkArrayReference(ArrayReference reference) {
        reference.receiverType = reference.receiver.resolve(this);
        reference.receiver = reference.receiver.rewrite(this);
        if (reference.receiverType.dimensions == 0) {
            reference.receiver.reporter().notAnArray(reference.receiverType.readableName());
        }
        if (!cachedTypes[4].isCompatibleWith(reference.position.resolve(this))) {
            reference.position.reporter().notIntegral();
        }
        reference.position = reference.position.rewrite(this);
        return reference.elementType = reference.receiverType.elementType();
    }

    /**
     * Default choices that subclasses may override; here the result type is taken from the side
     * that useLeft picks.
     */
    public TypeReference selectResultType(BinaryExpression expression, TypeReference left, TypeReference right,
            boolean useLeft) {
        return useLeft ? left : right;
    }

    public TypeReference prefixResultType(PrefixExpr expression, TypeReference operandType,
            TypeReference resultType) {
        return resultType;
    }

    /**
     * A fixed rank of 5 in this class.
     */
    public int promotedRank(BinaryExpression expression, TypeReference left, TypeReference right) {
        return 5;
    }

    /**
     * Throws CheckError in this class; resolveAllocation calls it when a constructor needs an
     * enclosing instance, so a subclass that checks such allocations must override it.
     */
    public void supplyEnclosingInstance(MethodInvocation mSend) {
        throw new CheckError();
    }

    /**
     * Throws CheckError here; foldInvocation calls it whenever outerMatch is set.
     */
    public MethodInvocation privateMethodAccessor(MethodInvocation target) {
        throw new CheckError();
    }

    /**
     * Throws CheckError here; foldInvocation calls it for an instance method found in an outer
     * class when no static hop lies on the way.
     */
    public Expression outerInstance(int index) {
        throw new CheckError();
    }

    public Expression wrapOuterInstance(int index, Expression expression) {
        throw new CheckError();
    }

    /**
     * Throws CheckError here; foldInvocation calls it when resultIndex is not 0, and
     * accessorHost(field, depth) calls it for any depth.
     */
    public TypeNode enclosingTypeAt(int index) {
        throw new CheckError();
    }

    public FieldBinding createOuterThisField() {
        throw new CheckError();
    }

    public int hopsTo(TypeNode type) {
        throw new CheckError();
    }

    public FieldBinding capturedLocalField(ArrayRef site, int index) {
        throw new CheckError();
    }

    public ResultRef readOuterField(FieldBinding field, int index) {
        throw new CheckError();
    }

    public boolean isDirectlyAccessible(FieldBinding field) {
        throw new CheckError();
    }

    public ResultRef writeOuterField(FieldBinding field, int index, Expression value, TypeReference type) {
        throw new CheckError();
    }

    /**
     * Primitive and null types are reported where a reference type is needed; the type is returned
     * either way.
     */
    public TypeReference resolveReferenceType(Expression expression) {
        TypeReference type = expression.resolve(this);
        if (type.isPrimitive() || type.typeId == 10) {
            expression.reporter().referenceTypeExpected();
        }
        return type;
    }

    /**
     * This checker does not handle these visitor entries; each throws RuntimeException.
     */
    public void visitImport(ImportNode node) {
        throw new RuntimeException();
    }

    public void visitStatement(FrameState node) {
        throw new RuntimeException();
    }

    public void visitNode(BaseNode node, TypeReference type) {
        throw new RuntimeException();
    }

    public boolean isUsable(TypeNode type) {
        return type.isFinal();
    }

    /**
     * Checks a type declaration with its own scope on the stack. A nested declaration turns
     * current-ref mode off and stashes the saved frame states; a top-level one turns the mode on
     * with its this type. Members are generated first, then the member types are traversed, then
     * the members, and the previous mode and states are restored after the pop.
     */
    public void checkLocalDecl(TypeNode declaration) {
        // The NULL_TYPE marker is skipped.
        if (declaration == TypeNode.NULL_TYPE) {
            return;
        }
        FrameState outerState = null;
        FrameState innerState = null;
        boolean activeFlag = usesCurrentRef;
        if (declaration.enclosingType != null) {
            usesCurrentRef = false;
            innerState = savedInner;
            outerState = savedOuter;
            savedInner = null;
            savedOuter = null;
        } else {
            currentRef = declaration.thisRef;
            usesCurrentRef = true;
        }
        pushScope(declaration.unitScope);
        declaration.generateMembers(this);
        if (declaration.memberTypes != null) {
            int i = -1;
            int length = declaration.memberTypes.length;
            while (++i < length) {
                declaration.memberTypes[i].traverse(this);
            }
        }
        declaration.traverseMembers(this);
        popScope();
        savedInner = innerState;
        savedOuter = outerState;
        usesCurrentRef = activeFlag;
    }

    /**
     * Checks a field read through a receiver; the lookup runs only when no field is bound yet. A
     * receiver of primitive or null type is reported as having no such field, and CheckError
     * follows.
     */
    public TypeReference resolveFieldReference(NameReference reference) {
        if (reference.field == null) {
            if ((reference.receiverType = reference.receiver.resolve(this)).isPrimitive()
                    || reference.receiverType.typeId == 10) {
                reference.reporter().unknownField(reference.receiverType, reference.name);
                throw new CheckError();
            }
            reference.receiver = reference.receiver.rewrite(this);
            // Array length is recognized by comparing the interned name's reference. Its type
            // comes from arrayLengthType.
            if (reference.receiverType.dimensions > 0 && reference.name == nameTables.arrayLength) {
                reference.field = FieldBinding.ARRAY_LENGTH;
                return arrayLengthType(reference);
            }
            reference.field = resolveFieldRef(reference.receiverType, reference, currentThisRef(), true);
        }
        // An instance field read through an implicit this, where the current member has no
        // instance, is reported unless the field is synthetic.
        if (!reference.field.isStatic() && findEnclosingClassScope().lacksInstance()
                && reference.receiver.isImplicitThis() && !reference.field.flags.isSynthetic()) {
            reference.reporter().nonStaticFieldRef(reference.name);
        }
        return reference.field.type;
    }

    /**
     * Checks the field initializers and the initializer blocks of the type in declaration order,
     * once its member types are checked.
     */
    public void flushPending(TypeNode type) {
        pendingFlag = false;
        pendingExpr = null;
        type.generateCode(this);
    }

    /**
     * The type of a class literal must be a type that can be named.
     */
    public void checkReturnTarget(ReturnNode node) {
        if (node.target.typeId == 10) {
            node.target.reporter().referenceTypeExpected();
        }
    }

    /**
     * A class literal is a value of the class type, which must be found.
     */
    public void checkReturnValue(ReturnNode node) {
        ensureClassType(node);
    }
}

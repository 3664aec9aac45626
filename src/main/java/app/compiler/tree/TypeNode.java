/*
 * Models a type declaration, built either from source by the type checker or from a class-file
 * table held in classFile, and holds its fields, methods and member types. Table-based types fill
 * those arrays through resolveMembers, whose steps run in a fixed order, while source types are
 * named and registered through declareLocal and setPrefixNames and then walked by traverseMembers,
 * traverse and traverseFlow. The create methods build synthetic bodies (field readers and writers,
 * call bridges, factories and forwarding constructors), and each answers one already present under
 * the same name. Selector and field-name comparisons mostly use reference equality, so names first
 * pass through lookupEnvironment.normalizeName.
 */
package app.compiler.tree;

import app.compiler.internal.error.InvalidHierarchyException;
import app.compiler.problem.AbortException;
import app.compiler.env.LookupEnvironment;
import compiler.report.core.ErrorReporter;
import app.compiler.options.ReferenceSink;
import codegen.flow.FlowContext;
import app.compiler.tree.scope.ClassScope;
import app.compiler.tree.typecheck.LocalScope;
import app.compiler.tree.typecheck.MethodScope;
import app.tree.ThisOrSuperCall;
import typecheck.TypeChecker;
import com.base.util.CharArrayIndex;
import com.base.util.CharArrays;
import com.base.util.CharRangeCopier;

import java.util.Arrays;

public abstract class TypeNode extends FrameState implements Scope {

    /**
     * Superclass reference: read from the class file's superclass entry in initEnclosingRef, set
     * to the allocated class for an anonymous type, or else obtained once from
     * lookupEnvironment.nextScopeRef; getEnclosingChain follows its bindings upward.
     */
    public TypeReference wrapper;
    public TypeReference[] interfaces;
    public FieldBinding[] fields;
    public TypeNode[] memberTypes;
    public MethodBinding[] methods;
    public BindingFlags modifiers;
    /**
     * Unique per instance and copied to thisRef.typeId; the static block sets where numbering
     * starts.
     */
    public int id;
    public char[] sourceName;
    /**
     * Full name as segments: prefixNames followed by one last segment, which for a nested type is
     * the enclosing type's last segment, a '$' and this type's own name.
     */
    public char[][] compoundName;
    public char[] simpleName;
    /**
     * Segments before the last one of compoundName; updateCompoundName needs it set before it
     * runs.
     */
    char[][] prefixNames;
    /**
     * Class-file table this type is read from; resolveMembers(false) drops it, and getOptions
     * falls back to it when lookupEnvironment is null.
     */
    public ClassScope classFile;
    public char[] sourceFileName;
    /**
     * null for a top-level type; naming, qualifiedNameWith and both traverse methods branch on it.
     */
    public TypeNode enclosingType;
    /**
     * Type checker that supplies normalizeName, the lookup options and runIn to the code below;
     * declareLocal sets it.
     */
    public TypeChecker lookupEnvironment;
    /**
     * Scope that the synthetic methods' MethodScopes are nested in; declareLocal creates it from
     * the checker's current scope.
     */
    public LocalScope unitScope;
    /**
     * Number placed between '$' and the simple name of a type declared in a method body; 0 leaves
     * it out, as for a member type.
     */
    public int localIndex;
    /**
     * Shared placeholder type; traverse and traverseMembers return at once for it.
     */
    public static final TypeNode NULL_TYPE = new ScopeNode();

    /**
     * Reference naming this type; the constructor binds it back to this node and gives it the same
     * id.
     */
    public TypeReference thisRef;
    private static int nextId;
    private CharArrayIndex nameTable;
    // lookup results per selector, indexed through nameTable
    private MethodBinding[][] methodCache;
    /**
     * Last used slot of methodCache, -1 while it is empty.
     */
    private int cacheCount;

    public TypeNode() {
        nameTable = new CharArrayIndex();
        // methodCache starts with 50 slots and grows by 50 in findMethodsByNameCached when full.
        methodCache = new MethodBinding[50][];
        cacheCount = -1;
        (this.thisRef = new TypeReference()).binding = this;
        // ++nextId runs before the id is copied into thisRef.typeId, so both hold the new value.
        id = ++TypeNode.nextId;
        this.thisRef.typeId = id;
    }

    static {
        // NULL_TYPE is built before this block runs, while nextId is still 0, so it gets id 1 and
        // here gets the source range 0 to 0.
        TypeNode.NULL_TYPE.end = 0;
        TypeNode.NULL_TYPE.start = 0;
        // From here on the next node built gets id 51.
        TypeNode.nextId = 50;
    }

    /**
     * Grows methods by exactly one slot per call, keeping the order and putting the new method
     * last.
     */
    private void addMethod(final MethodBinding method) {
        if (this.methods == null) {
            this.methods = new MethodBinding[] { method };
        }
        else {
            final int length = this.methods.length;
            // The copy length is the local taken before the reassignment, so every old entry is
            // copied.
            System.arraycopy(this.methods, 0, this.methods = new MethodBinding[length + 1], 0, length);
            this.methods[length] = method;
        }
    }

    /**
     * Flattens member types of every depth, breadth first: array works as a queue that each
     * visited member extends with its own members. For members B and C of this type, with D inside
     * B, array grows from [B, C] to [B, C, D] and the answer is [B, C, D]. Answers null, not an
     * empty array, when there are no direct members.
     */
    public TypeNode[] getAllMemberTypes() {
        if (this.memberTypes == null) {
            return null;
        }
        // Working on a copy keeps this.memberTypes unchanged while array is extended.
        TypeNode[] array = new TypeNode[this.memberTypes.length];
        System.arraycopy(this.memberTypes, 0, array, 0, array.length);
        TypeNode[] clone = new TypeNode[this.memberTypes.length];
        int n = -1;
        int n2 = -1;
        while (++n2 < array.length) {
            final TypeNode memberType = array[n2];
            // clone starts at the direct-member count; a store past its end is caught, clone is
            // doubled keeping the n entries already stored, and the store is repeated.
            try {
                clone[++n] = memberType;
            }
            catch (ArrayIndexOutOfBoundsException ex) {
                System.arraycopy(clone, 0, clone = new TypeNode[clone.length * 2], 0, n);
                clone[n] = memberType;
            }
            if (memberType.memberTypes != null) {
                final int length = array.length;
                System.arraycopy(array, 0, array = new TypeNode[length + memberType.memberTypes.length], 0, length);
                System.arraycopy(memberType.memberTypes, 0, array, length, memberType.memberTypes.length);
            }
        }
        // n was the last filled index, so adding one gives the count copied into the exact-size
        // result.
        ++n;
        TypeNode[] array2;
        System.arraycopy(clone, 0, array2 = new TypeNode[n], 0, n);
        return array2;
    }
    
    /**
     * Walks fields, then methods, then member types with the same flow context, and always answers
     * true.
     */
    @Override
    public boolean traverseFlow(final FlowContext flowContext) {
        if (this.fields != null) {
            // found is set per field and put back after the loop, so the caller's value survives.
            final TypeReference[] found = flowContext.found;
            int i = -1;
            int length = this.fields.length;
            while (++i < length) {
                // Static fields get null; instance fields get initializerThrows(), which answers
                // null in this class, so both get null unless a subclass overrides it.
                flowContext.found = this.fields[i].isStatic() ? null : this.initializerThrows();
                this.fields[i].traverseFlow(flowContext);
            }
            flowContext.found = found;
        }
        if (this.methods != null) {
            int j = -1;
            int length2 = this.methods.length;
            while (++j < length2) {
                this.methods[j].traverseFlow(flowContext);
            }
        }
        if (this.memberTypes != null) {
            int k = -1;
            int length3 = this.memberTypes.length;
            while (++k < length3) {
                this.memberTypes[k].analyze(flowContext);
            }
        }
        // checkHierarchy only emits a verbose notice.
        if (flowContext.hasInitializerFlag()) {
            this.checkHierarchy(flowContext);
        }
        return true;
    }
    
    public abstract void generateCode(final TypeChecker checker);
    
    /**
     * Needs fields to be non-null, which traverseMembers checks first. Walks fields from last to
     * first, resolving each, and marks a field as a duplicate when a lower-index field has the
     * same name array by reference, so names must be normalized for this to find them. For fields
     * x, y, x only the one at index 2 is marked; the first of each name never is.
     */
    public void generateFields(final TypeChecker scope) {
        final FieldBinding[] fields = this.fields;
        int n = fields.length;
        while (--n >= 0) {
            int n2 = n;
            final FieldBinding fieldBinding = fields[n];
            final char[] name = fieldBinding.name;
            while (--n2 >= 0) {
                if (name == fields[n2].name) {
                    // Breaks after the first match, so a field is marked at most once; it is still
                    // resolved afterwards.
                    fieldBinding.getDeclaration().markDuplicate();
                    break;
                }
            }
            fieldBinding.resolve(scope);
        }
    }
    
    public abstract void generateMembers(final TypeChecker checker);
    
    /**
     * Registers this type in the options' known types; declareLocal later tests candidate names
     * against that set.
     */
    public void analyzeWith(final LookupEnvironment options) {
        options.knownTypes.add(this);
    }

    /**
     * Counts enclosingType links: 0 for a top-level type, 2 for C inside B inside A.
     */
    private int countEnclosingDepth() {
        if (this.enclosingType == null) {
            return 0;
        }
        TypeNode typeNode = this;
        int n;
        for (n = 0; (typeNode = typeNode.enclosingType) != null; ++n) {}
        return n;
    }
    
    /**
     * The new compoundName has prefixNames plus one segment. Top-level: that segment is
     * simpleName. Nested: it is the enclosing type's last segment, '$', localIndex when non-zero,
     * then simpleName. With enclosing segment Outer, localIndex 1 and simpleName Inner this gives
     * Outer$1Inner; with localIndex 0 it gives Outer$Inner.
     */
    public void updateCompoundName() {
        int length;
        System.arraycopy(this.prefixNames, 0, this.compoundName = new char[(length = this.prefixNames.length) + 1][], 0, length);
        if (this.enclosingType == null) {
            this.compoundName[length] = this.simpleName;
        }
        else {
            // Reads only the enclosing type's last segment, so that type's compoundName must
            // already be built.
            final char[] array = this.enclosingType.compoundName[this.enclosingType.compoundName.length - 1];
            final char[] simpleName = ((this.localIndex == 0 ? "" : String.valueOf(this.localIndex))
                    + new String(this.simpleName)).toCharArray();
            int length1;
            final char[] array2 = new char[(length1 = array.length) + 1 + simpleName.length];
            System.arraycopy(array, 0, array2, 0, length1);
            array2[length1] = '$';
            System.arraycopy(simpleName, 0, array2, length1 + 1, simpleName.length);
            // Normalized so later reference comparisons against this name can succeed.
            this.compoundName[length] = this.lookupEnvironment.normalizeName(array2);
        }
        // thisRef shares the same array, so readers of thisRef see the new name.
        this.thisRef.compoundName = this.compoundName;
    }
    
    /**
     * Order matters: the name is built first, then registered under that name in the known types,
     * then the superclass reference is supplied if still missing.
     */
    public void setPrefixNames(final char[][] prefixNames) {
        this.prefixNames = prefixNames;
        this.updateCompoundName();
        this.analyzeWith(this.lookupEnvironment.context.options);
        this.ensureEnclosingRef();
    }
    
    public void bindPrefix(final char[][] array) {
    }
    
    public static TypeNode getNullType() {
        return TypeNode.NULL_TYPE;
    }
    
    /**
     * The constructor always sets thisRef, so the simpleName fallbacks are reached only after
     * thisRef is cleared; an empty array stands for a missing name.
     */
    public char[] getSimpleNameChars() {
        if (this.thisRef != null) {
            return this.thisRef.getNameChars();
        }
        if (this.simpleName == null) {
            return new char[0];
        }
        return this.simpleName;
    }
    
    /**
     * A plain reader: operator 0, named by LocalScope.getterName of the field name.
     */
    public MethodBinding createMethodFromField(final FieldBinding fieldBinding, final boolean b) {
        return createFieldReader(LocalScope.getterName(fieldBinding.name), fieldBinding, 0, b);
    }
    
    /**
     * An accessor that gives the value of the field; with operator 3 or 4 it then adds or
     * subtracts one, as a postfix operator does.
     */
    public MethodBinding createFieldReader(final char[] name, final FieldBinding fieldBinding, final int operator,
            final boolean b) {
        // Normalized so the reference comparison below can find a reader made earlier.
        final char[] normalizeName = this.lookupEnvironment.normalizeName(name);
        // An existing method with that selector is answered as it is, even when b is false.
        if (this.methods != null) {
            int length = this.methods.length;
            while (--length >= 0) {
                if (this.methods[length].selector == normalizeName) {
                    return this.methods[length];
                }
            }
        }
        fieldBinding.resolveAccess(this.lookupEnvironment);
        final MethodBinding methodBinding = new MethodBinding(normalizeName);
        methodBinding.declaringType = this;
        // createFieldReader, createSyntheticMethod, createFactoryMethod and createAccessorMethod
        // all give their methods this same flag value.
        methodBinding.setModifiers(new BindingFlags(-1, -1, 4194312));
        methodBinding.returnType = fieldBinding.type;
        methodBinding.isVoid = false;
        methodBinding.methodScope = new MethodScope(this.unitScope, methodBinding, true);
        ParameterInfo thisParameter;
        if (!fieldBinding.isStatic()) {
            // Instance fields need the receiver passed in, so the reader takes one unnamed
            // parameter of this type; static readers take none.
            thisParameter = new ParameterInfo(-1, -1, null, this.thisRef, this.lookupEnvironment.normalizeName(new char[0]), null);
            methodBinding.parameters = new ParameterInfo[] { thisParameter };
            methodBinding.methodScope.addParameter(thisParameter);
        }
        else {
            thisParameter = null;
            methodBinding.parameters = ParameterInfo.NONE;
        }
        ValueExpr valueExpr;
        // A field with a constant value reads as that constant, with no field access and no
        // receiver.
        if (fieldBinding.constant == null) {
            final NameReference nameReference = new NameReference(-1, -1, fieldBinding.name);
            // A field of this type with the same name and static-ness is preferred over the given
            // binding.
            final FieldBinding ownField = this.findField(fieldBinding.name, fieldBinding.isStatic());
            nameReference.field = ownField != null ? ownField : fieldBinding;
            nameReference.receiverType = this.thisRef;
            if (!fieldBinding.isStatic()) {
                nameReference.receiver = new ParameterRef(-1, -1, thisParameter);
            }
            else {
                nameReference.receiver = new SelfRef(this.thisRef);
            }
            // Operator 0 gives the plain read; any other value wraps the read in a PostfixExpr
            // with that operator.
            valueExpr = new ValueExpr(-1, -1, operator == 0 ? nameReference
                    : new PostfixExpr(-1, -1, nameReference, operator, false));
        }
        else {
            valueExpr = new ValueExpr(-1, -1, fieldBinding.constant);
        }
        valueExpr.type = fieldBinding.type;
        methodBinding.frames = new FrameState[] { valueExpr };
        // Without b the method is not stored, so a later call with the same name finds nothing and
        // builds a new one.
        if (b) {
            this.addMethod(methodBinding);
        }
        return methodBinding;
    }
    
    /**
     * Builds a bridge that calls methodBinding on a receiver taken as the first parameter,
     * followed by copies of its parameters. The name joins with '$' the declaring type's
     * '$'-joined compoundName, the method's index in its declaring type's methods and its
     * selector, then applies getterName: for type [app, A], index 3 and selector run the joined
     * part is app$A$3$run. The index keeps overloads apart.
     */
    public MethodBinding createSyntheticMethod(final MethodBinding methodBinding, final boolean b) {
        final int index = Arrays.asList(methodBinding.declaringType.methods).indexOf(methodBinding);
        final char[] normalizeName = this.lookupEnvironment.normalizeName(LocalScope.getterName(CharArrays.join(
                new char[][] { CharArrays.join(methodBinding.declaringType.compoundName, '$'),
                        String.valueOf(index).toCharArray(), methodBinding.selector }, '$')));
        if (this.methods != null) {
            int length = this.methods.length;
            while (--length >= 0) {
                if (this.methods[length].selector == normalizeName) {
                    return this.methods[length];
                }
            }
        }
        final MethodBinding methodBinding2 = new MethodBinding(normalizeName);
        methodBinding2.declaringType = this;
        methodBinding2.setModifiers(new BindingFlags(-1, -1, 4194312));
        methodBinding2.returnType = methodBinding.returnType;
        methodBinding2.thrownTypes = methodBinding.thrownTypes;
        // A return type with typeId 9 counts as no result here and in the choice of body below.
        methodBinding2.isVoid = (methodBinding.returnType.typeId == 9);
        methodBinding2.methodScope = new MethodScope(this.unitScope, methodBinding2, true);
        final int n = 1 + methodBinding.parameters.length;
        final ParameterInfo[] array = new ParameterInfo[n];
        final ParameterRef[] array2 = new ParameterRef[n - 1];
        // The receiver parameter always comes first; the call below uses it as the receiver.
        final ParameterInfo parameterInfo = array[0] = new ParameterInfo(-1, -1, null, this.thisRef,
                this.lookupEnvironment.normalizeName(new char[0]), null);
        final ParameterRef parameterRef = new ParameterRef(-1, -1, parameterInfo);
        methodBinding2.methodScope.addParameter(parameterInfo);
        methodBinding2.parameters = array;
        int n2 = 0;
        // Starts at 1 because slot 0 holds the receiver; array2 lags by one since it holds only
        // the forwarded arguments.
        while (++n2 < n) {
            final ParameterInfo parameterInfo2;
            array[n2] = parameterInfo2 = new ParameterInfo(methodBinding.parameters[n2 - 1]);
            methodBinding2.methodScope.addParameter(parameterInfo2);
            array2[n2 - 1] = new ParameterRef(-1, -1, parameterInfo2);
        }
        // The call keeps the target method's source positions, while the synthetic parameters have
        // -1.
        final MethodInvocation methodInvocation = new MethodInvocation(methodBinding.start, methodBinding.end, parameterRef, methodBinding.selector, array2);
        methodInvocation.method = methodBinding;
        methodInvocation.receiverType = this.thisRef;
        // With no result the body is the bare call; otherwise it is wrapped in a ValueExpr typed
        // with the return type.
        if (methodBinding.returnType.typeId == 9) {
            methodBinding2.frames = new FrameState[] { methodInvocation };
        }
        else {
            final ValueExpr valueExpr = new ValueExpr(-1, -1, methodInvocation);
            valueExpr.type = methodBinding.returnType;
            methodBinding2.frames = new FrameState[] { valueExpr };
        }
        if (b) {
            this.addMethod(methodBinding2);
        }
        return methodBinding2;
    }
    
    /**
     * A static method that makes an instance through the private constructor, for another type
     * within the same top-level type; for an inner type it takes the enclosing instance first, for
     * a local type the captured locals last.
     */
    public MethodBinding createFactoryMethod(final MethodRef constructor) {
        // Named after the constructor's start position and selector, so each constructor gets its
        // own factory; one already present is answered instead.
        final char[] normalizeName = this.lookupEnvironment.normalizeName(LocalScope.getterName(CharArrays.join(
                new char[][] { String.valueOf(constructor.start).toCharArray(), constructor.selector }, '$')));
        // findMethodsByName first reads the class-file table when methods are not marked resolved.
        final MethodBinding[] made = this.findMethodsByName(normalizeName);
        if (made != null) {
            return made[0];
        }
        final MethodBinding methodBinding = new MethodBinding(normalizeName);
        methodBinding.declaringType = this;
        methodBinding.setModifiers(new BindingFlags(-1, -1, 4194312));
        methodBinding.returnType = this.thisRef;
        methodBinding.thrownTypes = constructor.thrownTypes;
        methodBinding.methodScope = new MethodScope(this.unitScope, methodBinding, true);
        // first is 1 only when the constructor has an outer parameter, which then leads the
        // parameter list.
        final int first = constructor.outerParameter == null ? 0 : 1;
        final int declared = constructor.parameters.length;
        // Order is outer, declared, captured: with an outer parameter, two declared and one
        // captured there are four parameters, and the allocation gets three arguments because the
        // outer one becomes its enclosing instance.
        methodBinding.parameters = new ParameterInfo[first + declared + constructor.capturedParameters.length];
        final AllocationExpression allocation = new AllocationExpression(-1, -1, this.thisRef,
                new Expression[methodBinding.parameters.length - first]);
        for (int i = 0; i < methodBinding.parameters.length; i++) {
            final ParameterInfo parameter = new ParameterInfo(i < first ? constructor.outerParameter
                    : i - first < declared ? constructor.parameters[i - first]
                    : constructor.capturedParameters[i - first - declared]);
            methodBinding.methodScope.addParameter(methodBinding.parameters[i] = parameter);
            if (i < first) {
                allocation.enclosingInstance = new ParameterRef(-1, -1, parameter);
            }
            else {
                allocation.arguments[i - first] = new ParameterRef(-1, -1, parameter);
            }
        }
        allocation.constructor = constructor;
        final ValueExpr valueExpr = new ValueExpr(-1, -1, allocation);
        valueExpr.type = this.thisRef;
        methodBinding.frames = new FrameState[] { valueExpr };
        // Always stored, unlike the accessors that take b.
        this.addMethod(methodBinding);
        return methodBinding;
    }
    
    /**
     * A constructor that passes its arguments on to the private one, for super(...) in another type
     * within the same top-level type; a last parameter of the calling type, given null, sets it
     * apart from the declared constructors.
     */
    public MethodRef createAccessConstructor(final MethodRef constructor, final TypeReference caller) {
        // The forwarding constructor keeps the private constructor's selector.
        final MethodRef access = new MethodRef(constructor.selector);
        access.declaringType = this;
        access.setBindingFlags(new BindingFlags(-1, -1, BindingFlags.ACC_SYNTHETIC));
        access.thrownTypes = constructor.thrownTypes;
        access.methodScope = new MethodScope(this.unitScope, access, true);
        final Expression[] arguments = new Expression[constructor.parameters.length];
        // One more parameter than the constructor has; the loop below forwards all but that last
        // one.
        access.parameters = new ParameterInfo[arguments.length + 1];
        for (int i = 0; i < access.parameters.length; i++) {
            access.methodScope.addParameter(access.parameters[i] = i < arguments.length
                    ? new ParameterInfo(constructor.parameters[i])
                    : new ParameterInfo(-1, -1, null, caller, this.lookupEnvironment.normalizeName(new char[0]),
                            null));
            if (i < arguments.length) {
                arguments[i] = new ParameterRef(-1, -1, access.parameters[i]);
            }
        }
        // Needs this to be a ScopeNode; when findMatch answers a constructor already present, that
        // one is returned and the new one is dropped before its outer and captured parameters are
        // set.
        final MethodCandidate made = ((ScopeNode) this).findMatch(access);
        if (made != null) {
            return (MethodRef) made;
        }
        // Outer and captured parameters get new ParameterInfo objects built from the
        // constructor's.
        access.outerParameter = constructor.outerParameter == null ? null
                : new ParameterInfo(constructor.outerParameter);
        access.outerImplicit = constructor.outerImplicit;
        access.capturedParameters = new ParameterInfo[constructor.capturedParameters.length];
        for (int i = 0; i < access.capturedParameters.length; i++) {
            access.capturedParameters[i] = new ParameterInfo(constructor.capturedParameters[i]);
        }
        // The body is a single ThisOrSuperCall whose constructor is the private one, given the
        // forwarded arguments.
        final ThisOrSuperCall call = new ThisOrSuperCall(-1, -1, null, arguments, false);
        call.constructor = constructor;
        access.frames = new FrameState[] { call };
        final ScopeNode type = (ScopeNode) this;
        // The length argument is read after methods2 is reassigned, so it equals the old length
        // and every old entry is copied; the new constructor takes the one free last slot.
        System.arraycopy(type.methods2, 0, type.methods2 = new MethodRef[type.methods2.length + 1], 0,
                type.methods2.length - 1);
        type.methods2[type.methods2.length - 1] = access;
        return access;
    }
    
    /**
     * An accessor that stores its value into the field; with a compound operator it updates the
     * field by the value, as that operator does.
     */
    public MethodBinding createAccessorMethod(final FieldBinding fieldBinding, final TypeReference typeReference,
            final int operator, final boolean b) {
        // Plain stores are named by setterName; compound ones by compoundName, which also takes
        // the operator and the value type's id, so each operator and value type gets its own
        // accessor.
        final char[] normalizeName = this.lookupEnvironment.normalizeName(operator == 0
                ? LocalScope.setterName(fieldBinding.name)
                : LocalScope.compoundName(fieldBinding.name, operator, typeReference.typeId));
        if (this.methods != null) {
            int length = this.methods.length;
            while (--length >= 0) {
                if (this.methods[length].selector == normalizeName) {
                    return this.methods[length];
                }
            }
        }
        final MethodBinding methodBinding = new MethodBinding(normalizeName);
        methodBinding.declaringType = this;
        methodBinding.setModifiers(new BindingFlags(-1, -1, 4194312));
        // A plain store answers the assigned value's type; a compound one answers the field's
        // type.
        methodBinding.returnType = operator == 0 ? typeReference : fieldBinding.type;
        methodBinding.isVoid = false;
        methodBinding.methodScope = new MethodScope(this.unitScope, methodBinding, true);
        ParameterInfo thisParameter;
        ParameterInfo setParameter;
        // Instance accessors take the receiver at index 0 and the value at index 1; static ones
        // take just the value at index 0.
        if (!fieldBinding.flags.isStatic()) {
            thisParameter = new ParameterInfo(-1, -1, null, this.thisRef, this.lookupEnvironment.normalizeName(new char[0]), null);
            thisParameter.index = 0;
            setParameter = new ParameterInfo(-1, -1, null, typeReference, this.lookupEnvironment.normalizeName(new char[0]), null);
            methodBinding.parameters = new ParameterInfo[] { thisParameter, setParameter };
            setParameter.index = 1;
            methodBinding.methodScope.addParameter(thisParameter);
            methodBinding.methodScope.addParameter(setParameter);
        }
        else {
            thisParameter = null;
            setParameter = new ParameterInfo(-1, -1, null, typeReference, this.lookupEnvironment.normalizeName(new char[0]), null);
            methodBinding.parameters = new ParameterInfo[] { setParameter };
            setParameter.index = 0;
            methodBinding.methodScope.addParameter(setParameter);
        }
        // The field reference keeps the field's source positions.
        final NameReference nameReference = new NameReference(fieldBinding.start, fieldBinding.end, fieldBinding.name);
        final FieldBinding ownField = this.findField(fieldBinding.name, fieldBinding.isStatic());
        nameReference.field = ownField != null ? ownField : fieldBinding;
        nameReference.receiverType = this.thisRef;
        // A static field is reached through its declaring type's reference, whereas
        // createFieldReader uses this type's own reference.
        if (fieldBinding.flags.isStatic()) {
            nameReference.receiver = new SelfRef(fieldBinding.declaringType.thisRef);
        }
        else {
            nameReference.receiver = new ParameterRef(-1, -1, thisParameter);
        }
        // The value parameter is the assignment's right side; the left side is set on the next
        // line.
        final Assignment assignment = new Assignment(new ParameterRef(-1, -1, setParameter));
        assignment.left = nameReference;
        // For a compound operator the same value goes into a PrefixExpr with the field and the
        // operator instead of the assignment.
        final ValueExpr valueExpr = new ValueExpr(-1, -1, operator == 0 ? assignment
                : new PrefixExpr(nameReference, assignment.right, operator));
        valueExpr.type = methodBinding.returnType;
        methodBinding.frames = new FrameState[] { valueExpr };
        if (operator != 0) {
            // Only compound bodies are checked here, inside the accessor's method scope through
            // runIn; plain stores are not checked at this point.
            this.lookupEnvironment.runIn(methodBinding.methodScope, () -> valueExpr.accept(this.lookupEnvironment));
        }
        if (b) {
            this.addMethod(methodBinding);
        }
        return methodBinding;
    }
    
    /**
     * Compares names by content, not by reference, and only among fields whose static-ness equals
     * b. Scans from the last field, so with two matches the later one wins; answers null when
     * there are no fields or no match.
     */
    public FieldBinding findField(final char[] array, final boolean b) {
        final FieldBinding[] fields;
        if ((fields = this.fields) == null) {
            return null;
        }
        int n = fields.length;
        while (--n >= 0) {
            int n2 = fields[n].name.length;
            if (b == fields[n].isStatic() && n2 == array.length) {
                // n2 ends at -1 only when every character matched; equal lengths were checked
                // first.
                while (--n2 >= 0 && fields[n].name[n2] == array[n2]) {}
                if (n2 == -1) {
                    return fields[n];
                }
            }
        }
        return null;
    }
    
    /**
     * Runs once: a wrapper already set is kept, and a new one takes this node's source positions.
     */
    public void ensureEnclosingRef() {
        if (this.wrapper == null) {
            this.wrapper = this.lookupEnvironment.nextScopeRef(this);
            this.wrapper.start = this.start;
            this.wrapper.end = this.end;
        }
    }
    
    /**
     * True when a static field has a constant and either is not deferred or has no initializer;
     * false when there are no fields.
     */
    public boolean hasUnresolvedField() {
        if (this.fields == null) {
            return false;
        }
        int length = this.fields.length;
        while (--length >= 0) {
            final FieldBinding fieldBinding = this.fields[length];
            if (fieldBinding.isStatic() && fieldBinding.constant != null && (!fieldBinding.isDeferred() || fieldBinding.initializer == null)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * No analysis happens: when the reporter is non-null and its verbosity is above 4 a notice is
     * reported, and otherwise nothing is done.
     */
    public void checkHierarchy(final FlowContext flowContext) {
        if (flowContext.env.reporter instanceof ErrorReporter) {
            final ErrorReporter problemReporter = flowContext.env.reporter;
            if (problemReporter.verbosity > 4) {
                problemReporter.report("Hierarchy Analysis not done for " + new String(this.getSimpleNameChars()));
            }
        }
    }
    
    public abstract boolean acceptVisitor(final TypeNode target);

    /**
     * The checked exceptions that an instance initializer may throw: those that every constructor
     * declares.
     */
    public TypeReference[] initializerThrows() {
        // Answers null here, which traverseFlow hands to instance fields just as it hands null to
        // static ones.
        return null;
    }
    
    public boolean isPlaceholder(final ScopeNode scopeNode) {
        return false;
    }
    
    public TypeReference[] getInterfaces() {
        return this.interfaces;
    }
    
    /**
     * These flag tests need modifiers to be set; isAccessible treats null modifiers as accessible,
     * and isAvailable tests for them.
     */
    public boolean isStaticMember() {
        return this.modifiers.isStatic();
    }
    
    public boolean isAccessible() {
        return this.modifiers == null || this.modifiers.isPublic();
    }
    
    public boolean isLocal() {
        return false;
    }
    
    public boolean isAnonymous() {
        return false;
    }
    
    public boolean isAbstract() {
        return this.modifiers.isAbstract();
    }
    
    public boolean isMemberClass() {
        return false;
    }
    
    public boolean isNested() {
        return false;
    }
    
    public boolean isFinal() {
        return this.modifiers.isFinal();
    }
    
    public boolean isSealed() {
        return false;
    }
    
    public boolean hasMarker(final int n) {
        return false;
    }
    
    /**
     * Top-level types answer compoundName itself. Nested ones split the last segment at each '$'
     * and copy each part through copier: [app, Outer$1Inner] becomes [app, Outer, 1Inner].
     */
    public char[][] qualifiedNameWith(final CharRangeCopier copier) {
        if (this.enclosingType == null) {
            return this.compoundName;
        }
        final char[][] originalParts = this.compoundName;
        final char[][] array = CharArrays.split(originalParts[originalParts.length - 1], '$');
        int length;
        final char[][] array2 = new char[(length = array.length) + originalParts.length - 1][];
        System.arraycopy(originalParts, 0, array2, 0, originalParts.length - 1);
        for (int i = 0; i < length; ++i) {
            final char[] array3 = array[i];
            final char[] copied = copier.copyCharRange(array3, 0, array3.length);
            array2[originalParts.length - 1 + i] = copied;
        }
        return array2;
    }
    
    /**
     * The flag keeps the table from being read again; setModifiers sets it for types built without
     * a table.
     */
    public void ensureFieldsInitialized() {
        if (this.modifiers.isFieldsResolved()) {
            return;
        }
        this.createFieldsFromTable();
        this.modifiers.markFieldsResolved();
    }
    
    /**
     * Answers what findMethodsByName would, but keeps the answer per selector array, null answers
     * included, so a later call with the same array skips the scan; nameTable.lookup answering 0
     * counts as not cached.
     */
    public MethodBinding[] findMethodsByNameCached(final char[] array) {
        if (!this.modifiers.isMethodsResolved()) {
            this.createMethodsFromTable();
        }
        if (this.methods == null) {
            return null;
        }
        int i;
        if ((i = this.nameTable.lookup(array)) != 0) {
            return this.methodCache[i];
        }
        final MethodBinding[] array2 = new MethodBinding[i = this.methods.length];
        int n = 0;
        while (--i >= 0) {
            MethodBinding methodBinding;
            if ((methodBinding = this.methods[i]).selector == array) {
                array2[n++] = methodBinding;
            }
        }
        MethodBinding[] array3;
        if (n == 0) {
            array3 = null;
        }
        else {
            System.arraycopy(array2, 0, array3 = new MethodBinding[n], 0, n);
        }
        // cacheCount moves on before the store; past the end, the catch grows methodCache by 50
        // slots, copies the cacheCount entries already kept and stores at that index.
        try {
            this.methodCache[++this.cacheCount] = array3;
        }
        catch (IndexOutOfBoundsException ex) {
            System.arraycopy(this.methodCache, 0, this.methodCache = new MethodBinding[this.cacheCount + 50][], 0, this.cacheCount);
            this.methodCache[this.cacheCount] = array3;
        }
        // The selector maps to the slot just filled.
        this.nameTable.put(array, this.cacheCount);
        return array3;
    }

    /**
     * Collects methods whose selector is the same array, from last to first: for methods a, b, c
     * where a and c share the selector the answer is [c, a]. Answers null, not an empty array,
     * when none match or methods is null.
     */
    public MethodBinding[] findMethodsByName(final char[] array) {
        if (!this.modifiers.isMethodsResolved()) {
            this.createMethodsFromTable();
        }
        if (this.methods == null) {
            return null;
        }
        final MethodBinding[] array2 = new MethodBinding[this.methods.length];
        int n = 0;
        int i = this.methods.length;
        while (--i >= 0) {
            MethodBinding methodBinding;
            if ((methodBinding = this.methods[i]).selector == array) {
                array2[n++] = methodBinding;
            }
        }
        if (n == 0) {
            return null;
        }
        MethodBinding[] array3;
        System.arraycopy(array2, 0, array3 = new MethodBinding[n], 0, n);
        return array3;
    }
    
    @Override
    public void setModifiers(final BindingFlags bindingFlags) {
        // null becomes empty flags; both resolved marks are then set, so later lookups on this
        // type do not read a class-file table.
        if (bindingFlags == null) {
            this.modifiers = new BindingFlags(-1, -1, 0);
        }
        else {
            this.modifiers = bindingFlags;
        }
        this.modifiers.markFieldsResolved();
        this.modifiers.markMethodsResolved();
    }
    
    public boolean isLocalType() {
        return false;
    }
    
    public char[][] getPrefixNamesList() {
        return this.prefixNames;
    }
    
    public void setPrefixNamesOnly(final char[][] prefixNames) {
        this.prefixNames = prefixNames;
    }
    
    /**
     * When fields is still null after reading the table, the method returns before setting the
     * resolved mark.
     */
    public void resolveFields() {
        this.createFieldsFromTable();
        if (this.fields == null) {
            return;
        }
        for (int i = 0; i < this.fields.length; ++i) {
            // Each field is loaded with its position, the same index createFieldsFromTable gave
            // it.
            this.classFile.loadField(this.fields[i], i);
        }
        this.modifiers.markFieldsResolved();
    }
    
    /**
     * Builds one binding per entry of fieldIndices, named from that entry and given its position,
     * replacing any earlier array; a table with no entries leaves fields as it was.
     */
    private void createFieldsFromTable() {
        final int[] fieldIndices;
        final int length;
        if ((length = (fieldIndices = this.classFile.fieldIndices).length) == 0) {
            return;
        }
        this.fields = new FieldBinding[length];
        int n = length;
        while (--n >= 0) {
            (this.fields[n] = new FieldBinding(n, this.classFile.readChars(fieldIndices[n], 2))).declaringType = this;
        }
    }
    
    public void resolveAll() {
        this.resolveMembers(true);
    }
    
    /**
     * The steps run in this order: flags, name, registration under that name, fields, methods,
     * interfaces, superclass. With b false classFile is dropped afterwards, and calls that read
     * the table, such as createFieldsFromTable, then throw NullPointerException.
     */
    public void resolveMembers(final boolean b) {
        this.initModifiers();
        this.initCompoundName();
        this.analyzeWith(this.classFile.options);
        this.resolveFields();
        this.createMethods();
        this.createTypeParameters();
        this.initEnclosingRef();
        if (!b) {
            this.classFile = null;
        }
    }
    
    /**
     * Fills interfaces from the class file's interface entries; a null index array leaves
     * interfaces as it was.
     */
    public void createTypeParameters() {
        final int[] interfaceIndices;
        if ((interfaceIndices = this.classFile.interfaceIndices) != null) {
            this.interfaces = new TypeReference[interfaceIndices.length];
            int length = interfaceIndices.length;
            while (--length >= 0) {
                this.interfaces[length] = new TypeReference(this.classFile.readNames(interfaceIndices[length], 1), (int[][]) null);
            }
        }
    }
    
    /**
     * Signatures are resolved only after every entry has a binding.
     */
    public void createMethods() {
        this.createMethodsFromTable();
        if (this.methods != null) {
            for (int i = 0; i < this.methods.length; ++i) {
                this.methods[i].resolveSignature();
            }
        }
    }
    
    /**
     * Rebuilds methods from the table, dropping any methods added earlier such as accessors.
     * Entries whose name is initName, matched by reference, become MethodRefs and the others
     * MethodBindings. Both arrays fill from the end while the table is walked from the end, so
     * table order is kept: for entries m0, i0, m1 with i0 an initializer entry, methods becomes
     * [m0, m1] and the pending list [i0].
     */
    public void createMethodsFromTable() {
        MethodRef[] array = null;
        final int[] methodIndices;
        final int length;
        this.methods = new MethodBinding[length = (methodIndices = this.classFile.methodIndices).length];
        int n = length;
        int n2 = length;
        int n3 = length;
        while (--n3 >= 0) {
            final char[] chars = this.classFile.readChars(methodIndices[n3], 2);
            final char[] chars2 = this.classFile.readChars(methodIndices[n3], 4);
            MethodCandidate methodCandidate;
            // initializer entries are kept apart from ordinary methods
            if (chars == this.classFile.names.initName) {
                if (array == null) {
                    array = new MethodRef[length];
                }
                --n;
                methodCandidate = (array[n] = new MethodRef(chars));
            }
            else {
                final MethodBinding[] methods = this.methods;
                --n2;
                methodCandidate = (methods[n2] = new MethodBinding(chars));
            }
            methodCandidate.descriptor = chars2;
            methodCandidate.declaringType = this;
            // start is given the entry's table index.
            methodCandidate.start = n3;
        }
        // n2 counts down from length, so length - n2 is the number of ordinary methods; none
        // leaves methods null.
        if (length - n2 == 0) {
            this.methods = null;
        }
        else {
            System.arraycopy(this.methods, n2, this.methods = new MethodBinding[length - n2], 0, length - n2);
        }
        if (array != null) {
            final MethodRef[] pending;
            System.arraycopy(array, n, pending = new MethodRef[length - n], 0, length - n);
            // Initializer entries go to setPendingTypes, which does nothing in this class.
            this.setPendingTypes(pending);
        }
        this.modifiers.markMethodsResolved();
    }
    
    public void initModifiers() {
        // Always adds 0x20000 to the class-file flags and clears ACC_SUPER when set; the result
        // replaces any earlier flags.
        int n = this.classFile.modifiers | 0x20000;
        if ((n & BindingFlags.ACC_SUPER) > 0) {
            n ^= BindingFlags.ACC_SUPER;
        }
        this.modifiers = new BindingFlags(-1, -1, n);
    }
    
    /**
     * prefixNames takes all segments but the last; simpleName is the last segment after its final
     * '$', if any: [app, Outer$Inner] gives prefixNames [app] and simpleName Inner, while
     * compoundName keeps Outer$Inner.
     */
    public void initCompoundName() {
        this.compoundName = this.classFile.readNames(this.classFile.nameIndex, 1);
        int length;
        System.arraycopy(this.compoundName, 0, this.prefixNames = new char[(length = this.compoundName.length - 1)][], 0, length);
        this.simpleName = this.compoundName[length];
        final int b;
        if ((b = String.valueOf(this.simpleName).lastIndexOf('$')) >= 0) {
            this.simpleName = this.classFile.nameTable.copyCharRange(this.simpleName, b + 1, this.simpleName.length);
        }
        this.thisRef.compoundName = this.compoundName;
    }
    
    /**
     * A superclass index of 0 means no entry and leaves wrapper null; a wrapper already set is
     * kept.
     */
    public void initEnclosingRef() {
        if (this.wrapper == null && this.classFile.superclassIndex != 0) {
            this.wrapper = new TypeReference(this.classFile.readNames(this.classFile.superclassIndex, 1), (int[][]) null);
        }
    }
    
    public void setPendingTypes(final MethodRef[] array) {
    }
    
    public void bindPrefixNames(final int n) {
    }
    
    /**
     * Follows wrapper bindings from the superclass up to the first node with id 12, which ends the
     * answer: if the superclass B has wrapper binding C with id 12 the chain is [B, C]. Any null
     * link on the way becomes InvalidHierarchyException.
     */
    public TypeNode[] getEnclosingChain() {
        try {
            TypeNode[] clone = new TypeNode[10];
            int i = -1;
            TypeNode typeNode = this.wrapper.binding;
            while (typeNode.id != 12) {
                try {
                    clone[++i] = typeNode;
                }
                catch (IndexOutOfBoundsException ex) {
                    System.arraycopy(clone, 0, clone = new TypeNode[i + 10], 0, i);
                    clone[i] = typeNode;
                }
                typeNode = typeNode.wrapper.binding;
            }
            TypeNode[] chain;
            // i + 1 nodes were stored, and the stopping node goes after them.
            System.arraycopy(clone, 0, chain = new TypeNode[i + 2], 0, i + 1);
            chain[i + 1] = typeNode;
            return chain;
        }
        catch (NullPointerException ex2) {
            throw new InvalidHierarchyException();
        }
    }
    
    @Override
    public void accept(final TypeChecker typeChecker) {
        // The type is named and registered by declareLocal before the current class scope declares
        // it and checkLocalDecl checks it.
        this.declareLocal(typeChecker);
        typeChecker.getCurrentClassScope().declareType(this);
        typeChecker.checkLocalDecl(this);
    }

    /**
     * Makes a type declared in a method body a type of the class around it, with the first number
     * that no other type of that name has, seen from the scope it is declared in, without an
     * enclosing instance in a static context or in the arguments of this(...) or super(...).
     */
    public void declareLocal(final TypeChecker typeChecker) {
        // Set first, since the naming and registration below use it for normalizeName and the
        // options.
        this.lookupEnvironment = typeChecker;
        this.enclosingType = typeChecker.currentThisRef().binding;
        // With no enclosing instance available the type is made static.
        if (typeChecker.findEnclosingClassScope().lacksInstance()) {
            this.modifiers.modifiers |= BindingFlags.ACC_STATIC;
        }
        this.unitScope = new typecheck.ClassScope(this, typeChecker.currentScope());
        this.prefixNames = this.enclosingType.getPrefixNamesList();
        // localIndex only grows, so a fresh node first tries 1; each name already known moves to
        // the next number, for instance Outer$1Inner taken gives Outer$2Inner.
        do {
            ++this.localIndex;
            this.updateCompoundName();
        } while (this.getOptions().knownTypes.lookup(this.compoundName) != null);
        // Rebuilds the same name and registers it, so a later declaration of the same simple name
        // skips this number.
        this.setPrefixNames(this.prefixNames);
        typeChecker.attachLocalClasses(this);
        typeChecker.environment.unit.localTypes.add(this);
        ((ScopeNode) this).ensureMethod();
    }
    
    /**
     * Method bindings are visited before fields.
     */
    public void visitFields(final TypeChecker typeChecker) {
        if (this.methods != null) {
            int i = -1;
            int length = this.methods.length;
            while (++i < length) {
                this.methods[i].accept(typeChecker);
            }
        }
        if (this.fields != null) {
            int i = -1;
            int length = this.fields.length;
            while (++i < length) {
                typeChecker.acceptField(this.fields[i]);
            }
        }
    }
    
    /**
     * Walks fields, then member types recursively, then the checker's pending work for this type,
     * then method bodies, inside this type's scope. A top-level type makes its thisRef the current
     * reference; a nested one only turns usesCurrentRef off. usesCurrentRef is put back
     * afterwards, but currentRef is not.
     */
    public void traverseMembers(final TypeChecker typeChecker) {
        if (this == TypeNode.NULL_TYPE) {
            return;
        }
        final boolean usesCurrentRef = typeChecker.usesCurrentRef;
        if (this.enclosingType != null) {
            typeChecker.usesCurrentRef = false;
        }
        else {
            typeChecker.currentRef = this.thisRef;
            typeChecker.usesCurrentRef = true;
        }
        // This push is matched by the popScope at the end of the method.
        typeChecker.pushScope(this.unitScope);
        if (this.fields != null) {
            this.generateFields(typeChecker);
        }
        if (this.memberTypes != null) {
            int i = -1;
            int length = this.memberTypes.length;
            while (++i < length) {
                this.memberTypes[i].traverseMembers(typeChecker);
            }
        }
        typeChecker.flushPending(this);
        this.visitMethods(typeChecker);
        typeChecker.popScope();
        typeChecker.usesCurrentRef = usesCurrentRef;
    }
    
    /**
     * Same scope and current-reference handling as traverseMembers, but runs generateMembers and
     * then member types.
     */
    public void traverse(final TypeChecker typeChecker) {
        if (this == TypeNode.NULL_TYPE) {
            return;
        }
        final boolean usesCurrentRef = typeChecker.usesCurrentRef;
        if (this.enclosingType != null) {
            typeChecker.usesCurrentRef = false;
        }
        else {
            typeChecker.currentRef = this.thisRef;
            typeChecker.usesCurrentRef = true;
        }
        typeChecker.pushScope(this.unitScope);
        this.generateMembers(typeChecker);
        if (this.memberTypes != null) {
            int i = -1;
            int length2 = this.memberTypes.length;
            while (++i < length2) {
                this.memberTypes[i].traverse(typeChecker);
            }
        }
        typeChecker.popScope();
        typeChecker.usesCurrentRef = usesCurrentRef;
    }
    
    public void visitMethods(final TypeChecker typeChecker) {
        if (this.methods != null) {
            int i = -1;
            int length = this.methods.length;
            while (++i < length) {
                this.methods[i].resolveBody(typeChecker);
            }
        }
    }
    
    /**
     * Adds to the sink every type for which markIfNew answers false: those the table lists, field
     * types, parameter types and non-primitive return types, skipping any type where isNone holds.
     */
    public void collectReferencedTypes(final LookupEnvironment compilerOptions, final ReferenceSink referenceSink) {
        final TypeReference[] typeRefs = this.classFile.readTypeRefs();
        int length = typeRefs.length;
        while (--length >= 0) {
            TypeReference typeReference;
            if (!compilerOptions.markIfNew(typeReference = typeRefs[length])) {
                referenceSink.add(typeReference);
            }
        }
        // Replaces modifiers and rebuilds methods and fields from the table, so classFile must
        // still be present.
        this.initModifiers();
        this.createMethods();
        this.resolveFields();
        if (this.fields != null) {
            for (int n = this.fields.length; --n >= 0;) {
                TypeReference type = this.fields[n].type;
                if (type.isNone()) {
                    continue;
                }
                if (type.isArray()) {
                    // An array field type is checked as a reference built from its compoundName.
                    type = new TypeReference(type.compoundName);
                }
                if (!compilerOptions.markIfNew(type)) {
                    referenceSink.add(type);
                }
            }
        }
        if (this.methods != null) {
            for (int n2 = this.methods.length; --n2 >= 0;) {
                final MethodCandidate methodCandidate = this.methods[n2];
                final ParameterInfo[] parameters = methodCandidate.parameters;
                int length2 = parameters.length;
                while (--length2 >= 0) {
                    final TypeReference type2 = parameters[length2].type;
                    if (!type2.isNone() && !compilerOptions.markIfNew(type2)) {
                        referenceSink.add(type2);
                    }
                }
                final TypeReference returnType = methodCandidate.returnType;
                if (!returnType.isPrimitive() && !returnType.isNone() && !compilerOptions.markIfNew(returnType)) {
                    referenceSink.add(returnType);
                }
            }
        }
    }
    
    /**
     * A type with a checker uses the checker's options; otherwise classFile must be set.
     */
    public LookupEnvironment getOptions() {
        if (this.lookupEnvironment != null) {
            return this.lookupEnvironment.context.options;
        }
        return this.classFile.options;
    }

    public abstract boolean hasKind(final int kind);

    public abstract void setCachedState(final int state);

    public boolean isClass() {
        return !this.modifiers.isInterface();
    }

    public boolean isAvailable() {
        return this.modifiers != null;
    }

    public boolean isSubclassOf(final TypeNode type) {
        // Unless type is this node it must be a ScopeNode; isPlaceholder answers false in this
        // class, so only identity counts here.
        return this == type || this.isPlaceholder((ScopeNode) type);
    }

    public boolean needsMembers() {
        return !this.modifiers.isFieldsResolved();
    }

    public void completeClass() {
        // Only a type still holding its table is resolved, and resolveAll keeps the table.
        if (this.classFile != null) {
            this.resolveAll();
        }
    }

    /**
     * Checks the body of an anonymous type, which extends the allocated type, or implements it
     * where it is an interface. An explicit enclosing instance becomes the first argument, which
     * the constructor passes on to super(...); the answer is the types of the arguments then.
     */
    public TypeReference[] resolveAnonymous(final TypeChecker typeChecker, final AllocationExpression allocation,
            TypeReference[] argTypes) {
        // An interface becomes the only implemented interface; a class becomes the superclass.
        if (allocation.type.isInterface()) {
            this.interfaces = new TypeReference[] { allocation.type };
        }
        else {
            this.wrapper = allocation.type;
        }
        this.declareLocal(typeChecker);
        // declareLocal may fill wrapper through ensureEnclosingRef in the interface case, so
        // identity with the allocated type, not a null test, selects the class case.
        if (this.wrapper == allocation.type) {
            final MethodRef constructor = ((ScopeNode) this).methods2[0];
            // Finds the superclass constructor that the arguments select; the anonymous
            // constructor copies its parameters.
            final MethodRef inherited = typeChecker.resolveMethodCall(true, allocation.type, allocation, argTypes,
                    typeChecker.currentThisRef());
            final ParameterInfo[] parameters = inherited.parameters;
            final Expression[] arguments = new Expression[parameters.length];
            // first is 1 only when an enclosing instance was written and the chosen constructor
            // takes an outer parameter.
            final int first = allocation.enclosingInstance == null || inherited.outerParameter == null ? 0 : 1;
            constructor.parameters = new ParameterInfo[first + parameters.length];
            constructor.methodScope = new MethodScope(this.unitScope, constructor, true);
            constructor.thrownTypes = inherited.thrownTypes;
            // For new o.Inner(x) {} where Inner's constructor has an outer parameter and one int,
            // the constructor gets [outer, int], its super call gets qualifier outer and arguments
            // [int], the allocation arguments become [o, x] and argTypes gains the outer type in
            // front.
            for (int i = 0; i < constructor.parameters.length; ++i) {
                final ParameterInfo parameter = new ParameterInfo(i < first ? inherited.outerParameter
                        : parameters[i - first]);
                constructor.methodScope.addParameter(constructor.parameters[i] = parameter);
                if (i < first) {
                    ((ThisOrSuperCall) constructor.frames[0]).qualifier = new ParameterRef(-1, -1, parameter);
                }
                else {
                    arguments[i - first] = new ParameterRef(-1, -1, parameter);
                }
            }
            ((ThisOrSuperCall) constructor.frames[0]).arguments = arguments;
            if (first > 0) {
                final Expression[] all = new Expression[allocation.arguments.length + 1];
                System.arraycopy(allocation.arguments, 0, all, 1, allocation.arguments.length);
                all[0] = allocation.enclosingInstance;
                allocation.arguments = all;
                allocation.enclosingInstance = null;
                // The length argument is read after argTypes is reassigned, so it equals the old
                // length and every old type is copied, from index 1 on.
                System.arraycopy(argTypes, 0, argTypes = new TypeReference[argTypes.length + 1], 1,
                        argTypes.length - 1);
                argTypes[0] = inherited.outerParameter.type;
            }
        }
        // checkLocalDecl runs in both cases, after the constructor has been set up.
        typeChecker.checkLocalDecl(this);
        return argTypes;
    }
}

/*
 * Looks up and caches method bindings on three types of the CompilerContext: currentTypeRef
 * (getStringBufferType), throwableTypeRef (baseTypes[11]) and objectTypeRef (getBaseType).
 * resolveAll fills the caches in a fixed order: anyCatch, exceptionTable, directTypes, catchTypes.
 * directBindingFor and catchBindingFor then map a TypeReference's typeId to a slot of those
 * arrays, so they can only be used after resolveAll. Each lookup fetches candidates by an interned
 * name, resolves their parameters, and keeps the match nearest the end of the candidate array.
 * Failures for anyCatch, exceptionTable and catchTypes go through a ResolutionFailure built on
 * typeTable; a missing directTypes slot is left null. The accessors ending in At read typeTable
 * entries, so typeTable must be set before they are called.
 */
package codegen;

import compiler.driver.CompilerContext;
import compiler.problem.ResolutionFailure;
import app.compiler.tree.CastExpression;
import app.compiler.tree.Expression;
import app.compiler.tree.IdentifierNode;
import app.compiler.tree.MethodBinding;
import app.compiler.tree.MethodRef;
import app.compiler.tree.ParameterInfo;
import app.compiler.tree.ScopeNode;
import app.compiler.tree.TypeReference;
import compiler.tree.TypeTable;

/**
 * Resolves and caches method bindings found on the well-known types of the
 * compiler context.
 */

public abstract class BindingResolver {
    /**
     * Source of the entries read by isCastAt, castTypeAt, expressionAt and isNotIdentifierAt, and
     * the argument of every ResolutionFailure built here.
     */
    public TypeTable typeTable;
    public CompilerContext problemHandler;
    /**
     * Seven bindings filled by resolveCatchTypes and read by catchBindingFor.
     */
    private MethodBinding[] catchTypes;
    private MethodBinding anyCatch;

    private MethodRef exceptionTable;
    /**
     * Eight slots filled by resolveDirectTypes, in the order baseTypes 1, 6, 4, 7, 5, 8, then the
     * object type, then the throwable type.
     */
    public MethodBinding[] directTypes;
    /**
     * The interned lookup names are split by use: emptyCharsA for directTypes, emptyTypes for
     * catchTypes, emptyCharsB for anyCatch.
     */
    public final char[] emptyCharsA;
    private final char[] emptyTypes;
    public char[] emptyCharsB;

    /**
     * problemHandler must be assigned first, because copyChars interns through its nameTable.
     */
    public BindingResolver(CompilerContext context){
        problemHandler = context;
        emptyCharsA = copyChars(new char[] {});
        emptyTypes = copyChars(new char[] {});
        emptyCharsB = copyChars(new char[] {});
    }

    /**
     * Each case returns the slot that resolveDirectTypes filled from baseTypes at the same index
     * as the typeId. For example, typeId 6 gives slot 1, which holds the binding for baseTypes[6].
     * typeIds 2 and 3 share slot 2 with typeId 4. Any array type or unlisted typeId falls back to
     * slot 6, the object-typed binding.
     */
    public MethodBinding directBindingFor(TypeReference type) {
        if(type.dimensions==0){
            switch(type.typeId){
                case 1:
                    return directTypes[0];
                case 2:
                case 3:
                case 4:
                    return directTypes[2];
                case 5:
                    return directTypes[4];
                case 6:
                    return directTypes[1];
                case 7:
                    return directTypes[3];
                case 8:
                    return directTypes[5];
                case 11:
                    return directTypes[7];
            }
        }
        return directTypes[6];
    }

    abstract public void process(TypeTable table);

    public boolean isCastAt(int idx) {
        return typeTable.entries[idx] instanceof CastExpression;
    }

    /**
     * A non-cast entry yields the throwable type, and a cast whose type is not a class yields the
     * object type.
     */
    public TypeReference castTypeAt(int idx) {
        Expression expr=typeTable.entries[idx];
        if(!(expr instanceof CastExpression))
            return throwableTypeRef();
        TypeReference ref = ((CastExpression)expr).type;
        if(ref.isClass())
            return ref;
        return objectTypeRef();
    }

    /**
     * A cast entry is unwrapped to the expression being cast.
     */
    public Expression expressionAt(int idx) {
        Expression expr=typeTable.entries[idx];
        if(expr instanceof CastExpression)
            return ((CastExpression)expr).expression;
        return expr;
    }
    
    /**
     * The call order together with k fixes the slot layout that directBindingFor depends on;
     * reordering these calls breaks that mapping.
     */
    public void resolveDirectTypes() throws ResolutionFailure {
        MethodBinding[] bindings=currentTypeRef().binding.findMethodsByName(emptyCharsA);
        if(bindings==null)
            resolveIfNeeded();
        directTypes=new MethodBinding[8];
        int k=0;
        storeDirectBinding(bindings,problemHandler.baseTypes[1],k++);
        storeDirectBinding(bindings,problemHandler.baseTypes[6],k++);
        storeDirectBinding(bindings,problemHandler.baseTypes[4],k++);
        storeDirectBinding(bindings,problemHandler.baseTypes[7],k++);
        storeDirectBinding(bindings,problemHandler.baseTypes[5],k++);
        storeDirectBinding(bindings,problemHandler.baseTypes[8],k++);
        storeDirectBinding(bindings,objectTypeRef(),k++);
        storeDirectBinding(bindings,throwableTypeRef(),k++);
    }

    public void storeDirectBinding(MethodBinding[] bindings,TypeReference ref,int k){
        // keeps the single-parameter binding taking ref that is declared on the current type
        MethodBinding result=null;
        // The loop runs backwards, so when several bindings match, the one latest in the array
        // wins. With no match the slot is set to null.
        for(int i=bindings.length;--i>=0;) {
            MethodBinding binding = bindings[i];
            // Parameters can only be compared after resolution: a binding with a descriptor
            // resolves from its signature, otherwise from its declaring type's options.
            if(binding.descriptor!=null)
                binding.resolveSignature();
            else
                binding.resolveParameters(binding.declaringType.getOptions());
            ParameterInfo[] parameters = binding.parameters;
            if(parameters.length==1 && parameters[0].type.isSameType(ref) && binding.declaringType.thisRef.isSameType(currentTypeRef())) {
                result=binding;
                break;
            }
        }
        directTypes[k]=result;
    }

	/**
	 * Searches methods2 of the current type's scope for a method with exactly one parameter of the
	 * throwable type. resolveAll stores the result as exceptionTable.
	 */
	public MethodRef resolveMethodRef() throws ResolutionFailure {
		MethodRef methodRef = null;
		MethodRef[] methods;
		if ((methods = ((ScopeNode) currentTypeRef().binding).methods2) == null)
			resolveIfNeeded();
		for (int i = methods.length; --i >= 0;) {
			MethodRef method = methods[i];
			if (method.descriptor != null)
				method.resolveSignature();
			else
				method.resolveParameters(method.declaringType.getOptions());
			ParameterInfo[] parameters;
			if ((parameters = method.parameters) != null && parameters.length == 1
					&& parameters[0].type.isSameType(throwableTypeRef())) {                            
				methodRef = method;
				break;
			}
		}
		// No match is reported as unresolved, so when this returns normally its result comes from
		// the search.
		if (methodRef == null)
			resolveIfNeeded();
		return methodRef;
	}

    public MethodRef getMethodRef() throws ResolutionFailure{
        return resolveMethodRef();
    }

    /**
     * Looks for a binding with no parameters under emptyCharsB; a null parameter array also counts
     * as none. The match must be declared on the throwable type.
     */
    public void resolveAnyCatch() throws ResolutionFailure{
        MethodBinding[] bindings=currentTypeRef().binding.findMethodsByName(emptyCharsB);
        if(bindings==null)
            resolveIfNeeded();
        anyCatch= null;
        for(int i= bindings.length;--i>=0;) {
            MethodBinding binding = bindings[i];
            if(binding.descriptor!=null)
                binding.resolveSignature();
            else
                binding.resolveParameters(binding.declaringType.getOptions());
            ParameterInfo[] parameters = binding.parameters;
            if(!((parameters==null || parameters.length == 0) && binding.declaringType.thisRef.isSameType(throwableTypeRef())))
                continue;
            anyCatch=binding;
            break;
        }
        if(anyCatch==null)
            resolveIfNeeded();
    }

    /**
     * Fills seven slots in the same order as resolveDirectTypes, without the throwable slot. Each
     * empty slot is reported as missing.
     */
    public void resolveCatchTypes() throws ResolutionFailure {
        
        MethodBinding[] bindings = throwableTypeRef().binding.findMethodsByName(emptyTypes);
        if(bindings==null)
            reportMissing();
        catchTypes=new MethodBinding[7];
        int k=0;
        if((catchTypes[k++]=findBinding(bindings,problemHandler.baseTypes[1]))==null)
            reportMissing();
        if((catchTypes[k++]=findBinding(bindings,problemHandler.baseTypes[6]))==null)
            reportMissing();
        if((catchTypes[k++]=findBinding(bindings,problemHandler.baseTypes[4]))==null)
            reportMissing();
        if((catchTypes[k++]=findBinding(bindings,problemHandler.baseTypes[7]))==null)
            reportMissing();
        if((catchTypes[k++]=findBinding(bindings,problemHandler.baseTypes[5]))==null)
            reportMissing();
        if((catchTypes[k++]=findBinding(bindings,problemHandler.baseTypes[8]))==null)
            reportMissing();
        if((catchTypes[k++]=findBinding(bindings,objectTypeRef()))==null)
            reportMissing();
    }

    /**
     * Unlike storeDirectBinding, this skips bindings whose parameters are null and requires the
     * declaring type to be the throwable type. It returns null when nothing matches.
     */
    private MethodBinding findBinding(MethodBinding[] bindings,TypeReference ref) {
        MethodBinding result=null;
        for(int i=bindings.length;--i>=0;) {
            MethodBinding binding = bindings[i];
            if(binding.descriptor!=null)
                binding.resolveSignature();
            else
                binding.resolveParameters(binding.declaringType.getOptions());
            ParameterInfo[] parameters = binding.parameters;
            if(parameters==null || parameters.length !=1)
                continue;
            if(!(parameters[0].type.isSameType(ref) && binding.declaringType.thisRef.isSameType(throwableTypeRef())))
                continue;
            result=binding;
            break;
        }
        return result;
    }

    /**
     * exceptionTable is taken from getMethodRef between the other steps; each step raises its own
     * ResolutionFailure when a lookup fails.
     */
    public void resolveAll() throws ResolutionFailure{
        resolveAnyCatch();
        exceptionTable=getMethodRef();
        resolveDirectTypes();
        resolveCatchTypes();
    }

    public MethodRef currentExceptionTable(){
        return exceptionTable;
    }

    private char[] copyChars(char[] chars) {
        return problemHandler.nameTable.intern(chars, 0, chars.length);
    }

    private void reportMissing() {
        new ResolutionFailure(typeTable).raiseMissing();
    }

    public void resolveIfNeeded() {             
        new ResolutionFailure(typeTable).raiseUnresolved();
    }

    public boolean isNotIdentifierAt(int idx){
        return ! (typeTable.entries[idx] instanceof IdentifierNode);
    }

    public MethodBinding getAnyCatch() {
        return this.anyCatch;
    }

    public TypeReference objectTypeRef() {
        return problemHandler.getBaseType();
    }

    public TypeReference throwableTypeRef() {
        return problemHandler.baseTypes[11];
    }

    public TypeReference currentTypeRef() {
        return problemHandler.getStringBufferType();
    }

    /**
     * Uses the same typeId mapping as directBindingFor but has no slot for typeId 11, so that id
     * and any array type fall to slot 6.
     */
    public MethodBinding catchBindingFor(TypeReference ref) {
        if(ref.dimensions==0){
            switch(ref.typeId){
                case 1:
                    return catchTypes[0];
                case 2:
                case 3:
                case 4:
                    return catchTypes[2];
                case 5:
                    return catchTypes[4];
                case 6:
                    return catchTypes[1];
                case 7:
                    return catchTypes[3];
                case 8:
                    return catchTypes[5];
            }
        }
        return catchTypes[6];
    }
}

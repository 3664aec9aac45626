package app.compiler.frames;

import compiler.driver.CompilerContext;
import app.compiler.env.LookupEnvironment;
import app.compiler.tree.ArrayRef;
import app.compiler.tree.BindingFlags;
import app.compiler.tree.ConstantValue;
import app.compiler.tree.Expression;
import app.compiler.tree.FieldBinding;
import app.compiler.tree.MethodBinding;
import app.compiler.tree.MethodInvocation;
import app.compiler.tree.NameReference;
import app.compiler.tree.PrimitiveType;
import app.compiler.tree.ResultRef;
import app.compiler.tree.ScopeNode;
import app.compiler.tree.SelfRef;
import app.compiler.tree.TypeNode;
import app.compiler.tree.TypeReference;
import typecheck.CheckError;
import typecheck.Environment;
import app.compiler.tree.typecheck.LocalScope;
import typecheck.Scope;
import typecheck.TypeChecker;

/**
 * Overrides type checker hooks to rewrite outer-field and outer-this access as synthetic
 * invocations, and to test conversion and assignment by type id and array dimensions.
 */
public class StackMapComputer extends TypeChecker {

	public char[][] packageName;
	public StackMapComputer(CompilerContext c,Environment e){
		super(c,e);
		// The package name serves as the qualified name for the type id 12 references built below.
		packageName = c.compilationUnit.packageName;
	}
	@Override
	public TypeReference nextScopeRef(TypeNode node){ 
		TypeReference typeRef = new TypeReference(this.packageName, (int[][]) null);
		typeRef.typeId = 12;
		return typeRef; 
	} 

	@Override
	public TypeReference getCurrentTypeRef(){
		TypeReference typeRef = new TypeReference(12);
		typeRef.compoundName = this.packageName;
		return typeRef;
	}

	private MethodInvocation createOuterThisRead(char[] thisName, int depth) {
		// Reads the synthetic this field of the local type depth+1 levels out, through a generated
		// getter call.
		FieldBinding field = findFieldInScope(enclosingTypeAt(depth+1).thisRef, null, thisName, false);
		return createGetterCall(field, field.declaringType);
	}

	private MethodInvocation createGetterCall(FieldBinding field, TypeNode currentType) {	
		MethodBinding getMethod = currentType.createMethodFromField(field, true);
		// Positions of -1 mark synthetic nodes; the call starts with no arguments, and callers may
		// replace them.
		return new MethodInvocation(-1, -1, new SelfRef(currentType.thisRef), getMethod, Expression.EMPTY_ARGS);
	}

	@Override
	public MethodInvocation privateMethodAccessor(MethodInvocation target) {
		TypeNode declaringType = accessorHost(null, target.method, false,
				resultIndex > 0 ? enclosingTypeAt(resultIndex).thisRef : target.receiverType);
		MethodBinding accessor = declaringType.createSyntheticMethod(target.method, true);
		MethodInvocation call = new MethodInvocation(-1, -1, new SelfRef(declaringType.thisRef), accessor, Expression.EMPTY_ARGS);
		call.method = accessor;
		return call;
	}


	@Override
	public boolean isDirectlyAccessible(FieldBinding binding){
		if (!binding.flags.isPrivate())
			return true;
		else
			return enclosingTypeAt(0).lookupEnvironment == binding.declaringType.lookupEnvironment;
		
	}

	// 往外跳過 n 個 local scope，傳回下一個 local scope 的型別
	@Override
	public TypeNode enclosingTypeAt(int depth) {
		Scope scope = currentScope();
		// Non-local scopes are always skipped; each local scope uses up one count. depth 0 returns
		// the nearest local type, 1 the next. At least depth+1 local scopes must lie outward.
		while (!scope.isClassScope() || (--depth >= 0)) 
			scope = scope.next;
		return ((LocalScope)scope).typeNode;
	}
	@Override
	public ResultRef readOuterField(FieldBinding field, int depth) {
		// Qualified non-direct fields are read by name on the owner, qualified direct ones via a
		// generated getter, and the rest through a chain of outer-this calls.
		TypeNode host = accessorHost(field, depth);
		if (field.flags.isStatic() && host == null) {
			NameReference access = new NameReference(field.sourceStart, field.sourceEnd, field.name);
			access.receiver = new SelfRef(field.declaringType.thisRef);
			access.accept(this);
			return access;
		} 

		if (field.flags.isStatic()) {
			MethodInvocation call = createGetterCall(field, host);
			call.accept(this);
			return call;
		}

		char[] thisName = syntheticThisName();
		NameReference parent = new NameReference(field.sourceStart, field.sourceEnd, thisName);
		parent.receiver = PrimitiveType.implicitThis(field.sourceStart, field.sourceEnd);
		ResultRef receiver = parent;
		// 由內往外逐層包上存取外層 this 的呼叫
		for (int index = 0, max = depth-1; index < max; index++)  {
			MethodInvocation outerThis = createOuterThisRead(thisName, index);
			outerThis.arguments = new Expression[1];
			outerThis.arguments[0] = receiver;
			receiver = outerThis;
		}
		ResultRef resultRef;
		if (host != null) {
			MethodInvocation call = createGetterCall(field, host);
			call.arguments = new Expression[1];
			call.arguments[0] = receiver;
			resultRef = call;
		} else {
			NameReference ref = new NameReference(field.sourceStart, field.sourceEnd, field.name);
			ref.receiver = receiver;
			resultRef = ref;
		}
		resultRef.accept(this);
		return resultRef;
	}

	@Override
	public FieldBinding capturedLocalField(ArrayRef target, int depth) {
		int remaining = depth;
		Scope scope = currentScope();
		char[] name = normalizeName(LocalScope.capturedFieldName(target.name));
		// captureLocal reports how much of the remaining count a scope took; a scope taking 0 just
		// moves the search outward.
		while (remaining > 0) {
			remaining -= scope.captureLocal(target, name, remaining, depth);
			scope = scope.next;
		}
		return findFieldInClass((ScopeNode)currentThisRef().binding, name);
	}
	@Override
	public ResultRef writeOuterField(FieldBinding field, int depth, Expression param, TypeReference type) {
		Expression[] args;
		if (!field.flags.isStatic()) {
			char[] thisName = syntheticThisName();
			NameReference parent = new NameReference(field.sourceStart, field.sourceEnd, thisName);
			parent.receiver = PrimitiveType.implicitThis(field.sourceStart, field.sourceEnd);
			ResultRef receiver = parent;
			for (int index = 0, max = depth-1; index < max; index++)  {
				MethodInvocation outerThis = createOuterThisRead(thisName, index);
				outerThis.arguments = new Expression[1];
				outerThis.arguments[0] = receiver;
				receiver = outerThis;
			}
			// An unqualified setter takes the outer-this chain, then the value; a qualified one
			// takes only the value.
			args = new Expression[2];
			args[0] = receiver;
			args[1] = param;
		} else {
			args = new Expression[1];
			args[0] = param;
		}
		MethodBinding setMethod = accessorHost(field, depth).createAccessorMethod(field, type, 0, true);
		SelfRef self = new SelfRef(setMethod.declaringType.thisRef);
		// Starting at the value lets diagnostics point at the assigned expression.
		self.sourceStart = param.sourceStart;
		MethodInvocation call = new MethodInvocation(param.sourceStart, param.sourceEnd, self, setMethod, args);
		call.accept(this);
		return call;
	}

	@Override
	public Expression outerInstance(int depth) {
		NameReference head = new NameReference(-1, -1, syntheticThisName());
		head.receiver = PrimitiveType.implicitThis(-1, -1);
		return wrapOuterInstance(depth, head);
	}
	@Override
	public Expression wrapOuterInstance(int depth, Expression expr) {
		Expression result = expr;
		char[] thisName = syntheticThisName();
		// Same chain as in readOuterField; depth of 0 or 1 wraps nothing. Only the outermost result is
		// checked.
		for(int index = 0, max = depth-1; index < max; index++) {
			MethodInvocation outerThis = createOuterThisRead(thisName, index);
			outerThis.arguments = new Expression[1];
			outerThis.arguments[0] = result;
			result = outerThis;
		}
		result.check(this);
		return result;
	}
	@Override
	public FieldBinding createOuterThisField() {
		FieldBinding field = new FieldBinding(-1, -1, enclosingTypeAt(1).thisRef, syntheticThisName(), null, null);
		field.setFlags(new BindingFlags(-1, -1, 4194322));
		return field;
	}

	// 往外數 local scope，直到其型別可指派給 targetScope；找不到傳回 -1
	@Override
	public int hopsTo(TypeNode targetScope) {
		TypeReference localThisRef = targetScope.thisRef;
		Scope scope = findEnclosingClassScope();
		int hops = 0;
		boolean found = false;
		while (scope.next != null) {
			scope = scope.next; 
			if (!scope.isClassScope()) 
				continue;
			if (isAssignable(((LocalScope)scope).typeNode.thisRef, localThisRef, this.context.options)) {
				found = true;
				break;
			} else { 
				hops++;
			}
		}
		return found ? hops : -1;
	}

	@Override
	public void supplyEnclosingInstance(MethodInvocation mSend) {
		int hops = hopsTo(mSend.receiver.typeOf().binding.enclosingType);
		if (hops == -1 || isStaticHop(hops) || hops == 0 && findEnclosingClassScope().inConstructorCall) {
			mSend.reporter().noOuterInstance();
			throw new CheckError();
		}
		// A count of 0 means the nearest local type matches, so no outer-this chain is needed.
		if (hops == 0) {
			mSend.target = new PrimitiveType(mSend.sourceStart, mSend.sourceEnd);
		} else {
			mSend.target = outerInstance(hops);
		}
	}

	@Override
	public boolean isConvertible(
		TypeReference source, TypeReference target, 
		LookupEnvironment options) {
		int sourceType, destType;
		if (source.binding == null) {
			// A reference with no binding and type id 0 is resolved first, so its id is read only
			// afterwards.
			if ((sourceType = source.typeId) == 0) {
				source.resolve(options);
				sourceType = source.typeId;
			}
		} else {
			sourceType = source.typeId;
 		}
		if (target.binding == null) {
			if ((destType = target.typeId) == 0) {
				target.resolve(options);
				destType = target.typeId;
			}
		} else {
			destType = target.typeId;
 		}
		int sourceDimensions = source.dimensions;
		int destDimensions = target.dimensions;

		while (true) {
			// A source of id 10, or non-array id 12, converts to any array or any id above 9; a
			// non-array id 13 or 14 to any array. Otherwise one array dimension is removed from
			// each side per pass.
			if (((sourceType == 12) && (sourceDimensions == 0)) || (sourceType == 10))
				return (destDimensions > 0) || (destType > 9);
			if ((sourceType == 13 || sourceType == 14) && (sourceDimensions == 0) && (destDimensions > 0))
				return true;
			if (sourceDimensions <= 0 || destDimensions <= 0)
				break;
			sourceDimensions--;
			destDimensions--;
		}
		// Any leftover dimension on either side means the ranks differ.
		if (destDimensions != 0)	return false;
		if (sourceDimensions != 0)	return false;

		if (sourceType == destType)			return true;
		if (source.dimensions > 0)
			return sourceType > 9 && destType > 9 && isCastCompatible(source.binding.thisRef, target.binding.thisRef, options);
		// Ids above 9 are decided by their bindings; lower ids go through primitive narrowing.
		if ((sourceType > 9) && (destType > 9)) {
			if (source.isClass()) {
				if (target.isClass())
					return target.binding.isPlaceholder((ScopeNode)source.binding);
				else if (source.isFinalClass()) 
					return source.binding.acceptVisitor(target.binding);
				else 
					return true;
			} else {
				if (target.isClass())
					if (target.isFinalClass()) 
						return target.binding.acceptVisitor(source.binding);
					else 
						return true;
				else 
					return true;
			}
		} else {
			return isNarrowingPrimitive(sourceType, destType);
		}
	}
	@Override
	public boolean isAssignable(TypeReference source, TypeReference dest, LookupEnvironment options) {
		int sourceType, destType;
		if (source.binding == null) {
			if ((sourceType = source.typeId) == 0 || sourceType > 10) {
				source.resolve(options);
				sourceType = source.typeId;
			}
		} else {
			sourceType = source.typeId;
 		}
		if (dest.binding == null) {
			if ((destType = dest.typeId) == 0 || destType > 10) {
				dest.resolve(options);
				destType = dest.typeId;
			}
		} else {
			destType = dest.typeId;
 		}
		int sourceDimensions = source.dimensions;
		int destDimensions = dest.dimensions;

		while (true) {
			// A non-array id 12 target accepts any array or any source id above 9; a non-array id
			// 13 or 14 target accepts any array source.
			if ((destType == 12) && (destDimensions == 0))
				return (sourceDimensions > 0) || (sourceType > 9);
			if (sourceType == 10)
				return (destDimensions > 0) || (destType > 9);
			if ((destType == 13 || destType == 14) && (destDimensions == 0) && (sourceDimensions > 0))
				return true;
			if (destDimensions <= 0 || sourceDimensions <= 0)
				break;
			destDimensions--;
			sourceDimensions--;
		}
		// After matching dimensions pairwise, both ranks must be used up.
		if (sourceDimensions > 0)	return false;
		if (destDimensions > 0)	return false;
		if (sourceType == destType)			return true;
		if (source.dimensions > 0)
			return sourceType > 9 && destType > 9 && isAssignable(source.binding.thisRef, dest.binding.thisRef, options);
		if ((sourceType > 9) && (destType > 9)) {
			if (source.isClass()) {
				if (dest.isClass()) {
					return source.binding.isPlaceholder((ScopeNode)dest.binding); 
				} else {
					return source.binding.acceptVisitor(dest.binding);
				}
			} else {
				if (dest.isClass()) 
					return false;
				else 
					return source.binding.acceptVisitor(dest.binding);
			}
		} else {
			// Two primitive ids that differ are decided by isWideningPrimitive.
			return isWideningPrimitive(sourceType, destType);
		}
	}

	/**
	 * Binary numeric promotion: both operands of byte, short, char or int are computed as int,
	 * otherwise as the wider of long, float and double. Entries are packed as in the other
	 * tables: result id, right operand id from bit 4, left operand id from bit 8.
	 */
	@Override
	protected int[][] createArithmeticTable() {
		int[][] table = new int[10][10];
		for (int left = 2; left <= 8; left++) {
			for (int right = 2; right <= 8; right++) {
				int promoted = promote(left, right);
				table[left][right] = promoted | operandId(right, promoted) << 4 | operandId(left, promoted) << 8;
			}
		}
		return table;
	}

	@Override
	protected int[][] createComparisonTable() {
		int[][] table = createArithmeticTable();
		for (int left = 2; left <= 8; left++) {
			for (int right = 2; right <= 8; right++) {
				table[left][right] = table[left][right] & ~15 | 1;
			}
		}
		return table;
	}

	private static int promote(int left, int right) {
		if (left == 8 || right == 8)
			return 8;
		if (left == 7 || right == 7)
			return 7;
		if (left == 5 || right == 5)
			return 5;
		return 4;
	}

	// An operand keeps its own id where the promoted type is int, as the other tables do.
	private static int operandId(int operand, int promoted) {
		return promoted == 4 ? operand : promoted;
	}

	/**
	 * As the checker's own, but a byte, short, char or int constant may also be assigned to a
	 * byte, short or char that can hold its value.
	 */
	@Override
	public TypeReference resolveRefWithCheck(Expression expression, TypeReference expected) {
		TypeReference type = expression.resolve(this);
		if (type.typeId >= 2 && type.typeId <= 6 && type.typeId != 5 && type.dimensions == 0
				&& expected.dimensions == 0 && (expected.typeId == 2 || expected.typeId == 3 || expected.typeId == 6)) {
			if (ConstantValue.fits(expression.rewrite(this), expected.typeId))
				return type;
		}
		if (!isAssignable(type, expected, this.context.options))
			expression.reportIncompatible(type, expected, this);
		return type;
	}
}

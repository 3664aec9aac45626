package app.compiler.tree;

import app.compiler.env.LookupEnvironment;
import app.compiler.problem.AbortException;
import compiler.codegen.NodeVisitor;
import typecheck.CheckError;
import typecheck.TypeChecker;

/**
 * A type as the source names it, and once resolved the type it stands for. The type id is 1 to 10
 * for the primitive types, void and the null type, 11 for String, 12 for Object and the binding's
 * id for any other class.
 */
public class TypeReference implements ErrorContext {
	/**
	 * Indexed by type id 0 to 10; getNameChars falls back to entry 0 for any id past the end.
	 */
	private static final String[] PRIMITIVE_NAMES = { "", "boolean", "byte", "short", "int", "long", "char",
			"float", "double", "void", "null" };

	public int typeId;
	public TypeNode binding;
	public char[][] compoundName;
	public int[][] positions;
	/**
	 * The number of array dimensions, 0 for a type that is no array.
	 */
	public int dimensions;
	public int start;
	public int end;

	public TypeReference() {
	}

	public TypeReference(int typeId) {
		this.typeId = typeId;
	}

	public TypeReference(int start, int end, int typeId) {
		this(typeId);
		this.start = start;
		this.end = end;
	}

	public TypeReference(char[][] compoundName) {
		this.compoundName = compoundName;
	}

	public TypeReference(char[][] compoundName, int[][] positions) {
		this.compoundName = compoundName;
		this.positions = positions;
		// The range runs from the first part's start to the last part's end, e.g. positions {{4,
		// 8}, {9, 15}} give 4 to 15.
		if (positions != null && positions.length > 0) {
			start = positions[0][0];
			end = positions[positions.length - 1][1];
		}
	}

	public boolean isPrimitive() {
		// void (9) counts as primitive here, the null type (10) does not.
		return dimensions == 0 && typeId >= 1 && typeId <= 9;
	}

	public boolean isBaseType() {
		// Unlike isPrimitive, dimensions are ignored, so int[] has a base type too.
		return typeId >= 1 && typeId <= 9;
	}

	public boolean isNumeric() {
		// Ids 2 to 8, byte through double; boolean and void are left out.
		return dimensions == 0 && typeId >= 2 && typeId <= 8;
	}

	public boolean isArray() {
		return dimensions > 0;
	}

	public boolean isNone() {
		// Neither an id nor a name: the reference was never given a type.
		return typeId == 0 && compoundName == null;
	}

	public boolean isClass() {
		return dimensions == 0 && binding != null && binding.isClass();
	}

	public boolean isInterface() {
		// Any bound type that is not a class counts as an interface.
		return dimensions == 0 && binding != null && !binding.isClass();
	}

	/**
	 * A final class, which a cast to an interface must implement.
	 */
	public boolean isFinalClass() {
		return isClass() && binding.isFinal();
	}

	public boolean isAbstract() {
		return dimensions == 0 && binding != null && binding.isAbstract();
	}

	public boolean isInstantiable() {
		return isClass();
	}

	public boolean isSameType(TypeReference other) {
		// Only ids and dimensions are compared, so two classes are the same exactly when their
		// bindings share an id.
		return typeId == other.typeId && dimensions == other.dimensions;
	}

	/**
	 * Whether a value of the given type can be passed where this type is wanted.
	 */
	public boolean isCompatibleWith(TypeReference source) {
		if (isSameType(source))
			return true;
		// null (10) goes into any array or any class type, the ids above 10.
		if (source.typeId == 10)
			return dimensions > 0 || typeId > 10;
		// Differing dimensions pass only into plain Object, e.g. int[] or String[][] to Object.
		if (dimensions != source.dimensions)
			return typeId == 12 && dimensions == 0;
		// Where either side is primitive or null, widening is allowed only without dimensions, so
		// int[] does not go to long[].
		if (typeId <= 10 || source.typeId <= 10)
			return dimensions == 0 && TypeChecker.isWideningPrimitive(source.typeId, typeId);
		// Any class goes to Object; otherwise it is up to the source binding's isPlaceholder check
		// against this binding.
		return typeId == 12 || source.binding != null && source.binding.isPlaceholder((ScopeNode) binding);
	}

	/**
	 * Call only on an array type. The result shares the name and position arrays of this
	 * reference.
	 */
	public TypeReference elementType() {
		TypeReference element = new TypeReference(compoundName, positions);
		element.typeId = typeId;
		element.binding = binding;
		element.dimensions = dimensions - 1;
		return element;
	}

	/**
	 * The simple name: the last part of a compound name, or the keyword of a primitive id.
	 */
	public char[] getNameChars() {
		if (compoundName == null)
			return PRIMITIVE_NAMES[typeId < PRIMITIVE_NAMES.length ? typeId : 0].toCharArray();
		return compoundName[compoundName.length - 1];
	}

	public String getName() {
		return readableName();
	}

	public String readableName() {
		StringBuilder name = new StringBuilder();
		if (compoundName == null) {
			name.append(new String(getNameChars()));
		} else {
			for (char[] part : compoundName) {
				if (name.length() > 0)
					name.append('.');
				name.append(part);
			}
		}
		// The parts are joined with '.', then brackets follow, e.g. {java, lang, String} with 2
		// dimensions reads java.lang.String[][].
		return name.append(dimensionText(dimensions)).toString();
	}

	/**
	 * The brackets that the given number of dimensions is written with.
	 */
	public static String dimensionText(int dimensions) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < dimensions; i++)
			text.append("[]");
		return text.toString();
	}

	/**
	 * Keeps typeId in step with the binding; type must not be null, or reading its id throws.
	 */
	public void setBinding(TypeNode type) {
		binding = type;
		typeId = type.id;
	}

	/**
	 * Binds to the root class, the type that every class extends.
	 */
	public void setBinding(LookupEnvironment lookup) {
		setBinding(lookup.findType(lookup.context.knownNames.objectName));
	}

	public void resolve(LookupEnvironment lookup) {
		// Already bound, no name to look up (a primitive), or the id of String or Object: no
		// lookup is needed.
		if (binding != null || compoundName == null || bindWellKnown(lookup))
			return;
		TypeNode type = lookup.findType(compoundName);
		if (type == null) {
			reporter().unknownType(compoundName);
			throw new CheckError();
		}
		setBinding(type);
	}

	/**
	 * A reference made with the id of String or Object stands for that class, whatever its name.
	 */
	private boolean bindWellKnown(LookupEnvironment lookup) {
		if (typeId != 11 && typeId != 12)
			return false;
		setBinding(lookup.findType(typeId == 11 ? lookup.context.knownNames.stringName
				: lookup.context.knownNames.objectName));
		return true;
	}

	public void resolveAny(LookupEnvironment lookup) {
		resolve(lookup);
	}

	public void resolveBinding(LookupEnvironment lookup) {
		resolve(lookup);
	}

	public void resolveClass(LookupEnvironment lookup) {
		resolve(lookup);
		if (binding != null && !binding.isClass())
			reporter().classTypeExpected(getName());
	}

	public void resolveInterface(LookupEnvironment lookup) {
		resolve(lookup);
		if (binding != null && binding.isClass())
			reporter().classTypeExpected(getName());
	}

	/**
	 * Resolves the name where the checker stands, reporting a name that no type has.
	 */
	public void resolveType(TypeChecker checker) {
		if (binding != null || compoundName == null || bindWellKnown(checker.context.options))
			return;
		// The true argument is what sets this apart from resolveWith, which passes false and
		// leaves the name unreported.
		TypeNode type = checker.findType(this, true);
		if (type == null)
			throw new CheckError();
		setBinding(type);
	}

	/**
	 * Resolves the name where the checker stands; a name that no type has is thrown back to the
	 * caller unreported.
	 */
	public void resolveWith(TypeChecker checker) {
		if (binding != null || compoundName == null || bindWellKnown(checker.context.options))
			return;
		TypeNode type = checker.findType(this, false);
		if (type == null)
			throw new AbortException(start, end);
		setBinding(type);
	}

	public void resolveWithOuter(TypeChecker checker, TypeReference outer) {
		// Only an unbound reference is looked up, as a member type of outer.
		if (binding == null)
			setBinding(checker.findMemberType(outer, this));
	}

	/**
	 * Reads the type that a descriptor gives at i into type; returns the index after it.
	 */
	public static int readDescriptor(char[] descriptor, int i, TypeReference type) {
		// Each leading '[' adds one dimension, e.g. "[[I" at 0 gives int with 2 dimensions and
		// returns 3.
		while (descriptor[i] == '[') {
			type.dimensions++;
			i++;
		}
		switch (descriptor[i]) {
		case 'Z': type.typeId = 1; break;
		case 'B': type.typeId = 2; break;
		case 'S': type.typeId = 3; break;
		case 'I': type.typeId = 4; break;
		case 'J': type.typeId = 5; break;
		case 'C': type.typeId = 6; break;
		case 'F': type.typeId = 7; break;
		case 'D': type.typeId = 8; break;
		case 'V': type.typeId = 9; break;
		// Any other character starts an object type, from after 'L' up to ';', split at '/'.
		// "Ljava/lang/String;" at 0 gives {java, lang, String} and returns 18; typeId is left as
		// it was.
		default: {
			int end = i;
			while (descriptor[end] != ';')
				end++;
			int parts = 1;
			for (int j = i + 1; j < end; j++)
				if (descriptor[j] == '/')
					parts++;
			char[][] name = new char[parts][];
			int from = i + 1;
			for (int p = 0; p < parts; p++) {
				int to = from;
				while (to < end && descriptor[to] != '/')
					to++;
				name[p] = new char[to - from];
				System.arraycopy(descriptor, from, name[p], 0, to - from);
				from = to + 1;
			}
			type.compoundName = name;
			// The index past the ';'.
			return end + 1;
		}
		}
		return i + 1;
	}

	public void accept(NodeVisitor visitor) {
		visitor.printType(this);
	}

	/**
	 * Every call makes a new exception that spans this reference; nothing is thrown here.
	 */
	@Override
	public AbortException reporter() {
		return new AbortException(start, end);
	}
}

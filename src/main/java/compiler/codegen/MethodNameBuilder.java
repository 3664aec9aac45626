/*
 * Builds flat, escaped names for methods, types and constant fields during code generation. A
 * method name is the owner type name, "___", the escaped selector (or, for constructors, a name
 * the caller supplies), then, when needed, "__" plus the parameter part of the method descriptor
 * with '/' turned into '_'. Type names are memoized by type id in charCache through idIndex, and
 * full method names are memoized per candidate in nameCache. The type cache therefore feeds every
 * method and constant name built here.
 */
package compiler.codegen;

import app.compiler.tree.FieldBinding;
import app.compiler.tree.MethodCandidate;
import app.compiler.tree.MethodBinding;
import app.compiler.tree.MethodRef;
import app.compiler.tree.TypeReference;
import compiler.driver.CompilerContext;
import com.base.util.CharArrays;

import com.common.util.CharUtil;
import com.common.util.IntIntMap;
import com.common.util.ObjectMap;

public class MethodNameBuilder implements Scope {
	public static final String SEPARATOR = "___";

	/**
	 * Maps a type id to its slot in charCache; a lookup that gives 0 is treated as not yet cached.
	 */
	public IntIntMap idIndex = new IntIntMap();
	public char[][] charCache = new char[100][];
	public int cacheCount = -1;
	/**
	 * Keyed by the candidate object only, so the first string built for a candidate is returned on
	 * every later call.
	 */
	public ObjectMap nameCache = new ObjectMap();
	public CompilerContext environment;


	public MethodNameBuilder(CompilerContext compilerEnvironment) {
		this.environment = compilerEnvironment;
	}

	public String buildName(MethodCandidate candidate) {
		return buildNameCached(candidate, true);
	}

	/**
	 * The flag is passed to appendFullName as its includeOwner argument, so it decides whether the
	 * owner type and "___" lead the name; forceSignature is false on this path.
	 */
	public String buildNameCached(MethodCandidate candidate, boolean withSignature) {
		String cached = (String) nameCache.get(candidate);
		if (cached == null) {
			StringBuffer sb = new StringBuffer(50);
			appendName(candidate, sb, withSignature);
			nameCache.put(candidate, cached = sb.toString());
		}
		return cached;
	}

	/**
	 * Not cached; it always writes the owner prefix, and resolvedSelector replaces the selector
	 * only when the reference is a constructor.
	 */
	public String buildSourceName(MethodRef methodRef, char[] resolvedSelector) {
		StringBuffer sb = new StringBuffer(50);
		appendFullName(methodRef, sb, true, false, resolvedSelector);
		return sb.toString();
	}

	private void appendName(MethodCandidate candidate, StringBuffer sb, boolean withSignature) {
		appendFullName(candidate, sb, withSignature, false, environment.knownNames.initName);
	}

	public void appendFullName(MethodCandidate candidate, StringBuffer sb, boolean includeOwner, boolean forceSignature, char[] name) {
		if (includeOwner) {
			sb.append(nameOfType(candidate.declaringType.thisRef));
			sb.append(SEPARATOR);
		}
		sb.append(CharUtil.escapeName(candidate.isConstructor() ? name : candidate.selector));
		// Assigned inside the condition below; because || short-circuits, findMethodsByNameCached
		// runs only for non-constructors without forceSignature, and a null result means no
		// signature is added.
		MethodBinding[] methods;
		// the signature is needed for constructors and for overloaded selectors
		boolean needSignature = forceSignature || candidate.isConstructor() ||
				(
						(methods = candidate.declaringType.findMethodsByNameCached(candidate.selector)) != null &&
								methods.length != 1
				);
		if (needSignature) appendSignature(candidate, sb);
	}

	public String buildBinaryName(MethodCandidate candidate) {
		return buildNameCached(candidate, true);
	}

	/**
	 * Skips the owner prefix, the cache and the constructor-name substitution, so constructors get
	 * their raw selector here.
	 */
	public String buildBinaryNameWithSignature(MethodCandidate candidate, boolean withSignature) {
		StringBuffer sb = new StringBuffer(50);
		sb.append(CharUtil.escapeName(candidate.selector));
		if (withSignature) appendSignature(candidate, sb);
		return sb.toString();
	}

	private void appendSignature(MethodCandidate candidate, StringBuffer sb) {
		// No parameters means no suffix at all, even for constructors.
		if (candidate.parameters.length == 0) return;
		sb.append("__");
		char[] signature = environment.descriptor(candidate);
		// Keeps the characters between '(' and ')'; a descriptor "(ILjava/lang/String;)V" gives
		// "ILjava/lang/String;", which the replace below turns into "ILjava_lang_String;".
		signature = CharUtil.subarray(signature, 1, CharArrays.indexOf(signature, ')'));
		CharUtil.replace(signature, '/', '_');
		sb.append(signature);
	}

	public char[] nameOfType(TypeReference ref) {
		int index = idIndex.get(ref.typeId);
		char[] result;
		if (index == 0) {
			result = primitiveName(ref);
			try {
				// The pre-increment claims the next slot; past the end the store throws and the
				// handler grows the array.
				charCache[++cacheCount] = result;
			} catch (IndexOutOfBoundsException e) {
				// Grows to cacheCount + 200 slots and copies the filled slots; on the 101st store
				// cacheCount is 100, so the new array has 300 slots and the name goes to slot 100.
				System.arraycopy(charCache, 0, charCache = new char[cacheCount + 200][], 0, cacheCount);
				charCache[cacheCount] = result;
			}
			idIndex.put(ref.typeId, cacheCount);
		} else {
			result = charCache[index];
		}
		return result;
	}

	private char[] primitiveName(TypeReference ref) {
		// Ids 1 to 10 map to fixed names, with 10 giving INT just as 4 does; any other id is built
		// as a joined compound name.
		switch (ref.typeId) {
			case 1:
				return BOOLEAN;
			case 2:
				return BYTE;
			case 3:
				return SHORT;
			case 4:
				return INT;
			case 5:
				return LONG;
			case 6:
				return CHAR;
			case 7:
				return FLOAT;
			case 8:
				return DOUBLE;
			case 9:
				return VOID;
			case 10:
				return INT;
			default:
				return compoundName(ref);
		}
	}

	private char[] compoundName(TypeReference ref) {
		// Binds the reference lazily, since the segments below come from its binding.
		if (ref.binding == null) ref.resolveBinding(environment.options);
		int capacity = 255;
		// joins the name segments with '_', growing the buffer and retrying when it is too small
		while (true) {
			try {
				char[] buffer = new char[capacity];
				// index marks the last written char, so it starts at -1 and the copied length is
				// index + 1; segments a and bc give "a_bc" with index 3 if escapeName leaves them
				// unchanged.
				int index = -1;
				char[][] segments = ref.binding.compoundName;
				int segmentCount = segments.length;
				char[] part = CharUtil.escapeName(segments[0]);
				int partLength = part.length;
				System.arraycopy(part, 0, buffer, index + 1, partLength);
				index = index + partLength;
				int i = 0;
				while (++i < segmentCount) {
					buffer[++index] = '_';
					part = CharUtil.escapeName(segments[i]);
					partLength = part.length;
					System.arraycopy(part, 0, buffer, index + 1, partLength);
					index = index + partLength;
				}
				return environment.nameTable.copyCharRange(buffer, 0, index + 1);
			} catch (ArrayIndexOutOfBoundsException e) {
				// Each overflow restarts the whole join with 1000 more chars; nothing from the
				// failed attempt is kept.
				capacity += 1000;
			}
		}
	}

	/**
	 * A type named a_B with field index 3 gives a_B_3, interned in the name table so equal names
	 * share one array.
	 */
	public char[] buildConstantName(FieldBinding field) {
		StringBuffer sb = new StringBuffer(25);
		sb.append(nameOfType(field.declaringType.thisRef));
		sb.append("_");
		sb.append(field.index);
		return environment.nameTable.intern(sb.toString().toCharArray());
	}
}

package app.compiler.tree;

import app.compiler.debug.DebugInfo;
import app.compiler.env.LookupEnvironment;
import app.compiler.problem.AbortException;
import app.compiler.tree.typecheck.MethodScope;
import codegen.flow.FlowContext;
import codegen.flow.LocalScope;
import typecheck.TypeChecker;

/**
 * A method or a constructor. One read from a class file has its descriptor and, until they are
 * read, no flags; its body is its code in the class file (DEAD_FRAMES) or none (OPEN_FRAMES).
 * One from the source has its parameters and its body (frames), or OPEN_FRAMES where it has none.
 */
public abstract class MethodCandidate extends FrameState implements Scope, ErrorContext {
	public char[] selector;
	public char[] descriptor;
	public TypeNode declaringType;
	public BindingFlags flags;
	public ParameterInfo[] parameters;
	public ParameterInfo[] resolvedInfo;
	public TypeReference returnType;
	public TypeReference[] thrownTypes;
	public FrameState[] frames;
	public char[] javadoc;
	public DebugInfo[] debugInfos;
	public MethodScope methodScope;
	public int bodyStart;
	public int bodyEnd;

	public MethodCandidate(char[] selector) {
		this.selector = selector;
	}

	public abstract boolean isConstructor();

	public boolean isStatic() {
		// flags is null until it is set, which for a method read from a class file happens only in
		// resolveDeferred.
		return flags.isStatic();
	}

	@Override
	public void setModifiers(BindingFlags modifiers) {
		flags = modifiers;
	}

	public void setPosition(int start, int end, int bodyStart, int bodyEnd) {
		this.start = this.sourceStart = start;
		this.end = this.sourceEnd = end;
		this.bodyStart = bodyStart;
		this.bodyEnd = bodyEnd;
	}

	/**
	 * Reads the flags of a method that a class file declares; its index in the method table is
	 * kept in start.
	 */
	public void resolveDeferred() {
		// Here start holds the method's index in the class file's method table, not a source
		// position.
		flags = new BindingFlags(-1, -1, declaringType.classFile.methodModifiers(start));
		resolveSignature();
	}

	/**
	 * Parses the descriptor into the parameter types and the return type; the body is the class
	 * file's code, or none where it has no code.
	 */
	public void resolveSignature() {
		// A source method has no descriptor, and parsed parameters are kept, so a second call
		// changes nothing.
		if (descriptor == null || parameters != null)
			return;
		int count = 0;
		// Each parameter takes at least one char of the descriptor, so its length bounds the
		// count: (IJ)V has 2 parameters in 5 chars.
		TypeReference[] types = new TypeReference[descriptor.length];
		// Index 0 holds the opening '('.
		int i = 1;
		while (descriptor[i] != ')') {
			TypeReference type = new TypeReference();
			i = TypeReference.readDescriptor(descriptor, i, type);
			types[count++] = type;
		}
		parameters = new ParameterInfo[count];
		// Fills from the end, using count as the index.
		while (--count >= 0)
			parameters[count] = new ParameterInfo(-1, -1, null, types[count], null, null);
		// The return type starts just after the ')'.
		TypeReference.readDescriptor(descriptor, i + 1, returnType = new TypeReference());
		if (frames == null)
			frames = declaringType.classFile.hasCode(start) ? DEAD_FRAMES : OPEN_FRAMES;
		thrownTypes = declaringType.classFile.exceptions(start);
	}

	public void resolveSignature(TypeChecker checker) {
		// A class-file method, or one without parameters yet, takes its types from the descriptor.
		if (parameters == null || descriptor != null) {
			resolveSignature();
			return;
		}
		for (ParameterInfo parameter : parameters)
			checker.resolveIn(declaringType, parameter.type);
		if (returnType != null)
			checker.resolveIn(declaringType, returnType);
		if (thrownTypes != null)
			for (TypeReference thrown : thrownTypes)
				checker.resolveIn(declaringType, thrown);
	}

	public void resolveParameters(LookupEnvironment lookup) {
		for (ParameterInfo parameter : parameters)
			parameter.type.resolve(lookup);
		if (returnType != null)
			returnType.resolve(lookup);
	}

	public void resolveInfo() {
		resolveSignature();
		resolvedInfo = parameters;
	}

	@Override
	public void accept(TypeChecker checker) {
		checker.checkMethodModifiers(this);
	}

	/**
	 * Checks the body in a scope that holds the parameters.
	 */
	public void resolveBody(TypeChecker checker) {
		resolveSignature(checker);
		if (frames == null)
			return;
		// The scope is built once and reused each time the body is checked again.
		if (methodScope == null) {
			methodScope = new MethodScope(declaringType.unitScope, this, false);
			for (ParameterInfo parameter : parameters)
				methodScope.addParameter(parameter);
		}
		checker.pushScope(methodScope);
		for (int i = 0; i < frames.length; i++)
			frames[i] = check(frames[i], checker);
		checker.popScope();
	}

	@Override
	public boolean traverseFlow(FlowContext flow) {
		if (frames == null)
			return true;
		// The caller's flow state is saved here and restored at the end, so the caller's analysis
		// goes on unchanged.
		LocalScope saved = flow.currentInfo;
		TypeReference[] savedFound = flow.found;
		flow.currentInfo = new LocalScope();
		flow.found = thrownTypes;
		for (ParameterInfo parameter : parameters)
			flow.recordStore(parameter, true);
		flow.pushBlock(this);
		boolean reachable = analyzeBlock(frames, flow);
		flow.popBlock();
		// Only a body from the source can fall off its end; class-file, open and synthetic bodies
		// are not reported.
		boolean hasBody = frames != OPEN_FRAMES && frames != DEAD_FRAMES && frames != SYNTHETIC;
		// The error points at bodyEnd. Constructors and a non-array type of typeId 9 are exempt.
		if (reachable && hasBody && !isConstructor() && returnType != null
				&& (returnType.typeId != 9 || returnType.dimensions != 0))
			new AbortException(bodyEnd, bodyEnd).missingReturn();
		flow.markExitFrame(this);
		flow.currentInfo = saved;
		flow.found = savedFound;
		return reachable;
	}
}

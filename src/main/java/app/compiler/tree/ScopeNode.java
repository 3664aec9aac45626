/*
 * Models a type declaration whose members are split into methods, MethodRef entries named after
 * the type, field bindings, field nodes and member types. Field bindings (index) and field nodes
 * (slot) share one number sequence that generateCode follows to emit them in declaration order.
 * insertSorted keeps that sequence consistent when generateMembers prepends an outer-this field to
 * a local type or captureLocal adds a captured local. Queries such as isSealed, hasKind,
 * acceptVisitor and isPlaceholder climb the wrapper chain, binding each wrapper lazily, until a
 * type with id 12 ends it.
 */
package app.compiler.tree;

import compiler.codegen.NodeVisitor;
import app.compiler.env.LookupEnvironment;
import app.compiler.options.ReferenceSink;
import codegen.flow.FlowContext;
import typecheck.CheckError;
import typecheck.TypeChecker;

import java.util.ArrayList;
import java.util.List;

public class ScopeNode extends TypeNode {

	public FieldNode[] fields2;
	public MethodRef[] methods2;
	/**
	 * -1 until isSealed computes it, then 0 for false and 1 for true; setCachedState can preset
	 * it.
	 */
	private int cachedState = -1;
	private int idCounter = 0;

	private static final int defaultFlag = 0;
	public boolean pending;

	public ScopeNode() {
	}

	public ScopeNode(int start, int end, char[] name, TypeReference wrapper2, TypeReference[] interfaces,
			Scope[] scopes) {
		sourceStart = start;
		sourceEnd = end;
		simpleName = name;
		wrapper = wrapper2;
		this.interfaces = interfaces;
		// With null scopes every member array stays null.
		if (scopes != null) {

			// first pass: sort the members by kind and count them
			int len = scopes.length;
			int[] arr = new int[len];
			int fieldNodesLen = 0;
			int fieldsLen = 0;
			int methodRefLen = 0;
			int typesLen = 0;
			int methodsLen = 0;

			for (int i = 0; i < len; ++i) {
				Scope elem = scopes[i];

				if (elem instanceof MethodBinding) {
					arr[i] = 0;
					++methodsLen;
				} else if (elem instanceof MethodRef) {
					arr[i] = 1;
					++methodRefLen;
				} else if (elem instanceof FieldBinding) {
					arr[i] = 2;
					++fieldsLen;
				} else if (elem instanceof FieldGroup) {
					arr[i] = 5;
					// A group counts each of its items, since they are flattened into fields.
					fieldsLen += ((FieldGroup) elem).items.length;
				} else if (elem instanceof FieldNode) {
					arr[i] = 3;
					++fieldNodesLen;
				} else if (elem instanceof TypeNode) {
					if (elem != TypeNode.getNullType()) {
						arr[i] = 4;
						++typesLen;
					} else {
						// The shared null type gets -1, which no case below handles, so it is
						// dropped.
						arr[i] = -1;
					}
				}
			}

			if (methodsLen > 0) {
				methods = new MethodBinding[methodsLen];
			}
			if (typesLen > 0) {
				memberTypes = new TypeNode[typesLen];
			}
			if (methodRefLen > 0) {
				methods2 = new MethodRef[methodRefLen];
			}
			if (fieldsLen > 0) {
				fields = new FieldBinding[fieldsLen];
			}
			if (fieldNodesLen > 0) {
				fields2 = new FieldNode[fieldNodesLen];
			}
			// i fills fields, fi methods2, ti fields2, typeIndex memberTypes and idx methods,
			// while mi is the number shared by field indexes and field node slots.
			int i = 0;
			int fi = 0;
			int mi = 0;
			int ti = 0;
			int typeIndex = 0;
			int idx = 0;

			// second pass: fill the arrays; fields and field nodes share one running slot number
			for (int j = 0; j < len; ++j) {
				switch (arr[j]) {
				case 0: {
					methods[idx++] = (MethodBinding) scopes[j];
					MethodBinding method = (MethodBinding) scopes[j];
					method.declaringType = this;
					break;
				}
				case 1: {
					MethodRef method = (MethodRef) scopes[j];
					method.declaringType = this;
					methods2[fi++] = method;
					break;
				}
				case 2: {
					FieldBinding field = (FieldBinding) scopes[j];
					fields[i++] = field;
					field.declarationIndex = field.index = mi++;

					field.declaringType = this;

					break;
				}
				case 3: {
					FieldNode field = (FieldNode) scopes[j];
					fields2[ti++] = field;
					field.slot = mi++;
					break;
				}
				case 4: {
					TypeNode type = (TypeNode) scopes[j];

					memberTypes[typeIndex++] = type;
					type.enclosingType = this;
					break;
				}

				// Members a (field binding), n (field node) and group {b, c} get a.index 0, n.slot
				// 1, b.index 2 and c.index 3.
				case 5: {
					FieldGroup fieldGroup = (FieldGroup) scopes[j];
					int count = fieldGroup.items.length;

					for (int k = -1; ++k < count;) {
						FieldBinding field = (FieldBinding) fieldGroup.items[k];
						fields[i++] = field;
						field.declarationIndex = field.index = mi++;
						field.declaringType = this;
					}
				}

				}
			}
		}
	}

	/**
	 * Replaces methods2 with a single parameterless MethodRef named after the type, keeping only
	 * the public, protected and private bits of the type's modifiers; an id-12 type gets empty
	 * frames, others one frame spanning the type, and a synthetic type gets flag 128 and the
	 * synthetic frames.
	 */
	public void createDefaultMethod(TypeChecker checker) {
		MethodRef newMethod;
		if (id == 12) {
			(newMethod = new MethodRef(simpleName)).frames = FrameState.EMPTY_FRAMES;
		} else {
			(newMethod = new MethodRef(simpleName)).frames = new FrameState[] {
					FrameFactory.create(sourceStart, sourceEnd) };
		}
		newMethod.setPosition(sourceStart, sourceEnd, sourceStart, sourceEnd);
		methods2 = new MethodRef[] { newMethod };
		newMethod.setBindingFlags(new BindingFlags(sourceStart, sourceEnd, modifiers.modifiers
				& (BindingFlags.ACC_PUBLIC | BindingFlags.ACC_PROTECTED | BindingFlags.ACC_PRIVATE)));
		newMethod.declaringType = this;
		newMethod.parameters = ParameterInfo.NONE;
		newMethod.isDefault = true;
		if (modifiers.isSynthetic()) {
			newMethod.flags.flags |= 128;
			newMethod.frames = FrameState.SYNTHETIC;
		}
	}

	/**
	 * Puts the value from createOuterThisField first in fields, renumbers later slots and adds it as a
	 * parameter to every method, creating a default method if none exist.
	 */
	public void prependThisParam(TypeChecker checker) {
		FieldBinding[] newFields;
		if (fields == null) {
			newFields = new FieldBinding[0 + 1];
		} else {
			newFields = new FieldBinding[fields.length + 1];
			System.arraycopy(fields, 0, newFields, 0, 0);
			System.arraycopy(fields, 0, newFields, 0 + 1, fields.length - 0);
		}
		FieldBinding thisField;
		(thisField = newFields[0] = checker.createOuterThisField()).declaringType = this;
		fields = newFields;
		// With fields a (0) and b (2) and field node n (1), the new field takes slot 0, a becomes
		// 1, n 2 and b 3.
		insertSorted(thisField);
		thisField.kind = 0;
		if (methods2 == null) {
			createDefaultMethod(checker);
		}
		for (int i = methods2.length; --i >= 0;) {
			methods2[i].addFieldParam(thisField, null, 1, true);
		}
	}

	public void insertParam(FieldBinding param) {
		int i;
		int newLen;
		// A local type keeps fields[0], its outer-this field, in front and inserts after it, which
		// relies on prependThisParam having set fields; other types insert at position 0.
		if (isLocalType()) {
			newLen = (i = 0) + fields.length;
		} else {
			i = -1;
			newLen = fields == null ? 0 : fields.length;
		}
		FieldBinding[] newFields = new FieldBinding[newLen + 1];
		if (fields != null) {
			System.arraycopy(fields, 0, newFields, 0, i + 1);
			System.arraycopy(fields, i + 1, newFields, i + 1 + 1, newLen - i - 1);
		}
		newFields[i + 1] = param;
		if (i >= 0) {
			// For example, with fields [this (0), a (1)] the parameter lands at position 1 with
			// index 1, and insertSorted moves a to 2.
			param.index = fields[i].index + 1;
		} else {
			param.index = 0;
		}
		fields = newFields;
		insertSorted(param);
	}

	/**
	 * Gives the type the field of that name for a local of an enclosing method, once, and each
	 * constructor the parameter that sets it.
	 */
	public void captureLocal(ArrayRef local, char[] name) {
		if (findField(name, false) != null) {
			return;
		}
		FieldBinding field = new FieldBinding(-1, -1, local.type, name, null, new BindingFlags(-1, -1, 4194320));
		field.declaringType = this;
		insertParam(field);
		field.kind = 0;
		// methods2 is walked without a null check; for local types prependThisParam has already
		// created a method.
		for (MethodRef constructor : methods2) {
			constructor.addCapturedParam(field, local.name);
		}
	}

	/**
	 * A type thrown by one constructor is kept only if, for each constructor, isSubclassOf holds
	 * between it and some type that constructor throws.
	 */
	@Override
	public TypeReference[] initializerThrows() {
		List<TypeReference> allowed = new ArrayList<>();
		for (MethodRef constructor : methods2)
			if (constructor.thrownTypes != null)
				for (TypeReference type : constructor.thrownTypes)
					if (declaredByEach(type))
						allowed.add(type);
		return allowed.toArray(new TypeReference[0]);
	}

	private boolean declaredByEach(TypeReference type) {
		for (MethodRef constructor : methods2) {
			boolean declared = false;
			if (constructor.thrownTypes != null)
				for (TypeReference thrown : constructor.thrownTypes)
					declared |= type.binding.isSubclassOf(thrown.binding);
			if (!declared)
				return false;
		}
		return true;
	}

	@Override
	public boolean analyze(FlowContext flow) {
		if (methods2 != null) {
			int index = -1;
			int count = methods2.length;

			while (++index < count) {
				methods2[index].analyze(flow);
			}
		}

		if (fields2 != null) {
			// The caller's found value is saved and restored after the loop; static field nodes
			// see null, instance ones the types initializerThrows collects.
			TypeReference[] found = flow.found;
			int index = -1;
			int count = fields2.length;

			while (++index < count) {
				flow.found = fields2[index].isStatic() ? null : initializerThrows();
				fields2[index].analyze(flow);
			}
			flow.found = found;
		}

		return super.analyze(flow);
	}

	@Override
	public void generateCode(TypeChecker checker) {
		if (fields != null && fields2 != null) {
			// emit both kinds interleaved in declaration order
			int index = 0;
			// A local captured by an initializer inserts a field and shifts the later slots, so the
			// loop walks the arrays as they were and emits whichever of the next two comes first.
			FieldBinding[] fields = this.fields;
			FieldNode[] fields2 = this.fields2;
			// index now holds the fields count and i the total of both arrays, one emission per
			// step.
			int i = (index = fields.length) + fields2.length;
			int j = 0;
			int nodeIndex = 0;

			for (int k = 0; k < i; ++k) {
				if (j < index) {
					FieldBinding field = fields[j];
					// Fields a (0) and b (2) with node n (1) emit a, then n since 2 is not below
					// 1, then b once the nodes run out.
					if (nodeIndex == fields2.length || field.index < fields2[nodeIndex].slot) {
						fields[j++].generate(checker);
						continue;
					}
				}

				fields2[nodeIndex++].generate(checker);
			}
		} else {
			if (fields != null) {
				int index = -1;
				int count = fields.length;

				while (++index < count) {
					fields[index].generate(checker);
				}
			} else {
				if (fields2 != null) {
					int index = -1;
					int count = fields2.length;

					while (++index < count) {
						fields2[index].generate(checker);
					}
				}
			}
		}
	}

	@Override
	public void generateMembers(TypeChecker checker) {
		modifiers.checkTypeModifiers(this, enclosingType != null ? 1 : -1);
		// Only a type without id 12 resolves a wrapper; one with id 12 must not have one.
		if (id != 12) {
			try {
				wrapper.resolveType(checker);
			} catch (CheckError e) {
				// A failed resolve binds from the options instead, so unlink and later chain walks
				// find a binding.
				wrapper.setBinding(lookupEnvironment.context.options);
			}
			if (wrapper.isInterface()) {
				wrapper.reporter().classExtendsInterface();
			}
			unlink();
		} else {
			if (wrapper != null) {
				wrapper.reporter().superclassNotAllowed(this);
			}
		}

		TypeReference iface;
		if (interfaces != null) {
			int index = -1;
			int count = interfaces.length;

			while (++index < count) {
				(iface = interfaces[index]).resolveType(checker);
				if (iface.isClass()) {
					iface.reporter().interfaceExpected();
				}
			}
		}
		// A cycle through superinterfaces drops all of them after reaches has reported it.
		if (reaches(this)) {
			interfaces = null;
		}

		// Local types get the outer-this field, and a default method if needed, before the unit
		// scope completes.
		if (isLocalType()) {
			prependThisParam(checker);
		}
		unitScope.complete();
	}

	@Override
	public void setPrefixNames(char[][] name) {
		super.setPrefixNames(name);
	}

	@Override
	public void bindPrefix(char[][] name) {
		super.setPrefixNames(name);
	}

	public void assignMethods(MethodRef[] methods2) {
		this.methods2 = methods2;
	}

	@Override
	public void traverse(NodeVisitor visitor) {
		visitor.visitScopeNode(this);
	}

	@Override
	public void accept(NodeVisitor visitor) {
		// Null modifiers print as a class.
		if (modifiers != null && modifiers.isInterface()) {
			visitor.printInterface(this);
		} else {
			visitor.printClass(this);
		}
	}

	public void ensureMethod() {
		if (methods2 == null) {
			createDefaultMethod(lookupEnvironment);
		}
	}

	/**
	 * After prependThisParam this is the outer-this field.
	 */
	public FieldBinding firstParam() {
		return fields[0];
	}

	@Override
	public void ensureEnclosingRef() {
		if (id == 12) {
			return;
		} else {
			super.ensureEnclosingRef();
		}
	}

	@Override
	public boolean hasUnresolvedField() {
		if (super.hasUnresolvedField()) {
			return true;
		}
		if (fields2 == null) {
			return false;
		} else {
			int i = fields2.length;
			while (--i >= 0) {
				// Any static field node counts, as do the cases the supertype finds.
				if (fields2[i].isStatic()) {
					return true;
				}
			}
			return false;
		}
	}

	public boolean computeHasEffects() {
		// 0x200000 marks the result as computed, 0x100000 holds the result
		if (((modifiers.flags & 2097152) != 0)) {
			return ((modifiers.flags & 1048576) != 0) ? true : false;
		} else {
			// The computed flag is set before recursing, so a chain that comes back here reads
			// false instead of recursing forever.
			modifiers.flags |= 2097152;

			// Interfaces on this type or on any type up the wrapper chain make the result true.
			if (this.interfaces != null) {
				modifiers.flags |= 1048576;
				return true;
			}

			if (id == 12) {
				return false;
			}

			if (wrapper.binding == null) {
				this.linkParent();
			}

			boolean x;
			if (x = ((ScopeNode) wrapper.binding).computeHasEffects()) {
				modifiers.flags |= 1048576;
			}
			return x;
		}
	}

	@Override
	public boolean acceptVisitor(TypeNode target) {
		// A false result from computeHasEffects means no type on the chain has interfaces, so the
		// search is skipped.
		if (computeHasEffects()) {
			ScopeNode type = this;
			while (true) {
				TypeReference[] typeRefs;

				if ((typeRefs = type.interfaces) != null) {
					int count = typeRefs.length;
					int i = -1;

					while (++i < count) {
						TypeReference param;
						// Interface bindings are resolved on first use; a match is direct or
						// through the interface's own acceptVisitor.
						if ((param = typeRefs[i]).binding == null) {
							param.resolveInterface(getOptions());
						}
						if (param.binding == target) {
							return true;
						}
						if (param.binding.acceptVisitor(target)) {
							return true;
						}
					}
				}

				if (type.id == 12) {
					return false;
				}

				if (type.wrapper.binding == null) {
					type.linkParent();
				}

				type = (ScopeNode) type.wrapper.binding;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean isPlaceholder(ScopeNode target) {
		// Compares each wrapper binding up the chain with target; unbound wrappers are filled from
		// the class file's superclass, and a type without a class file ends the walk with false.
		ScopeNode current = this;

		while (true) {
			if (current.id == 12) {
				return false;
			}

			TypeReference wrapper;
			if ((wrapper = current.wrapper).binding == null) {
				if (current.classFile == null) {
					return false;
				}
				wrapper.setBinding(current.classFile.superclass);
			}

			if (wrapper.binding == target) {
				return true;
			}

			current = (ScopeNode) wrapper.binding;
		}
	}

	@Override
	public TypeReference[] getInterfaces() {
		return interfaces;
	}

	@Override
	public boolean isLocal() {
		return isClass();
	}

	private void linkParent() {
		// An accessible type takes the class file's superclass; otherwise the binding comes from
		// the options.
		if (this.isAccessible()) {
			this.wrapper.setBinding(classFile.superclass);
		} else {
			this.wrapper.setBinding(lookupEnvironment.context.options);
		}
	}

	@Override
	public boolean isSealed() {
		if (cachedState == -1) {
			if (id == 12) {
				cachedState = 0;
				return false;
			}

			if (wrapper.binding == null) {
				linkParent();
			}

			// The answer is inherited from the wrapper and cached.
			if (wrapper.binding.isSealed()) {
				cachedState = 1;
			} else {
				cachedState = 0;
			}
		}
		return cachedState != 0;
	}

	@Override
	public boolean hasKind(int kind) {
		// Matches this type's id or that of any type up the chain.
		if (id == kind) {
			return true;
		}
		if (id == 12) {
			return false;
		}

		if (wrapper.binding == null) {
			linkParent();
		}
		return wrapper.binding.hasKind(kind);
	}

	public int nextId() {
		// Pre-increment: the first call returns 1.
		return ++idCounter;
	}

	@Override
	public boolean isLocalType() {
		// Only a non-static member type counts as local.
		if (enclosingType == null) {
			return false;
		}
		if (modifiers.isStatic()) {
			return false;
		}
		return true;
	}

	public void unlink() {
		ScopeNode inner = (ScopeNode) wrapper.binding;
		// A chain of wrapper bindings that comes back to this type is reported as circular at each
		// type on it and cut here; so is a wrapper binding that is one of its own member types.
		ScopeNode up = inner;
		// The walk stops at this type, at an id-12 type or at an unbound wrapper.
		while (up != this && up.id != 12 && up.wrapper.binding != null) {
			up = (ScopeNode) up.wrapper.binding;
		}
		if (up == this) {
			// For A extending B extending A, reports go to A's wrapper and then B's before A's
			// wrapper is rebound from the options.
			do {
				up.wrapper.reporter().reportCircular();
			} while ((up = (ScopeNode) up.wrapper.binding) != this);
			wrapper.setBinding(lookupEnvironment.context.options);
		}

		TypeNode[] kids;
		if ((kids = getAllMemberTypes()) != null) {
			for (int i = kids.length; --i >= 0;) {
				if (kids[i] == inner) {
					wrapper.reporter().reportCircular();
				}
			}
		}

	}

	/**
	 * Whether a chain of resolved superinterfaces leads from this type to the given one; each
	 * type on it is reported as circular.
	 */
	private boolean reaches(ScopeNode target) {
		// Unresolved interfaces have no binding, match nothing and are not followed.
		int i = interfaces == null ? 0 : interfaces.length;
		while (--i >= 0) {
			TypeNode type = interfaces[i].binding;
			if (type == target || type instanceof ScopeNode && ((ScopeNode) type).reaches(target)) {
				interfaces[i].reporter().reportCircular();
				return true;
			}
		}
		return false;
	}

	// gives the inserted field its slot and shifts the slots of all members after it
	private void insertSorted(FieldBinding field) {
		int count = fields.length;
		int found = -1;
		int i = -1;
		while (++i < count) {
			if (fields[i] == field) {
				found = i;
				field.index = i == 0 ? 0 : fields[i - 1].index + 1;
				break;
			}
		}
		int j = found;
		while (++j < count) {
			fields[j].index++;
		}
		if (fields2 != null) {
			int index = field.index;
			int k = fields2.length;
			// Slots ascend in fields2, so the scan from the end stops at the first slot below the
			// inserted one.
			while (--k >= 0 && fields2[k].slot >= index) {
				fields2[k].slot++;
			}
		}
	}

	@Override
	public void createMethods() {
		super.createMethods();
		if (methods2 != null) {
			int i = -1;
			int count = methods2.length;

			while (++i < count) {
				// Each MethodRef is loaded through the class file and takes the type's simple name
				// as selector.
				classFile.loadConstructor(methods2[i]);
				methods2[i].selector = simpleName;
			}
		}
	}

	@Override
	public void setPendingTypes(MethodRef[] pendingTypes) {
		this.methods2 = pendingTypes;
		if (enclosingType == null) {
			return;
		}
	}

	@Override
	public void setCachedState(int state) {
		this.cachedState = state;
	}

	@Override
	public void visitMethods(TypeChecker checker) {
		// methods2 entries are handled before the supertype's own pass, here and in visitFields.
		if (methods2 != null) {
			int index = -1;
			int count = methods2.length;
			while (++index < count) {
				methods2[index].resolveBody(checker);
			}
		}
		super.visitMethods(checker);
	}

	@Override
	public void visitFields(TypeChecker checker) {
		if (methods2 != null) {
			int index = -1;
			int count = methods2.length;
			while (++index < count) {
				methods2[index].accept(checker);
			}
		}
		super.visitFields(checker);
	}

	public MethodCandidate findMatch(MethodCandidate candidate) {
		return findMatchIn(candidate, candidate.selector);
	}

	public MethodCandidate findMatchIn(MethodCandidate target, char[] name) {
		MethodCandidate[] methodCandidates;
		// Constructors are looked up in methods2, others by name.
		if (target.isConstructor()) {
			methodCandidates = methods2;
		} else {
			methodCandidates = findMethodsByNameCached(name);
		}

		if (methodCandidates == null) {
			return null;
		}

		int targetLen = target.parameters.length;
		ParameterInfo[] parameters2 = target.parameters;
		int o1 = methodCandidates.length;
		// Scanning from the end returns the last candidate whose parameter count and each
		// parameter type match; null when none does.
		while (--o1 >= 0) {
			MethodCandidate method;
			if ((method = methodCandidates[o1]).parameters.length == targetLen) {
				ParameterInfo[] paramsArray = method.parameters;

				int o2 = targetLen;
				while (--o2 >= 0) {
					if (!paramsArray[o2].type.isSameType(parameters2[o2].type)) {
						break;
					}
				}

				if (o2 < 0) {
					return method;
				}
			}
		}

		return null;

	}

	@Override
	public void collectReferencedTypes(LookupEnvironment options, ReferenceSink handler) {
		super.collectReferencedTypes(options, handler);
		if (methods2 != null) {
			for (int index = methods2.length; --index >= 0;) {
				ParameterInfo[] parameters = methods2[index].parameters;
				for (int index2 = parameters.length; --index2 >= 0;) {
					TypeReference type;
					// Base types are skipped, and a type goes to the handler only when markIfNew
					// returns false for it.
					if (!(type = parameters[index2].type).isBaseType() && !options.markIfNew(type)) {
						handler.add(type);
					}
				}
			}
		}
	}

	public MethodRef findEmptyMethod() {
		// Returns the last parameterless entry of methods2, or null.
		for (int i = methods2.length; --i >= 0;) {
			MethodRef method;
			if ((method = methods2[i]).parameters.length == 0) {

				return method;
			}
		}
		return null;
	}
}

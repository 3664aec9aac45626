/*
 * Builds a deduplicated constant pool and hands out one-based indices for class, field, method,
 * string, numeric and UTF-8 entries. Each public get*Index call goes to a private add* method that
 * scans its typed array for a match. Without a match, it first adds the entries the new one refers
 * to and then takes the next index from entryCount. Every new entry is also appended to
 * bootstrapMethods in creation order and its size added to size, and putBootstrapMethods writes
 * the count followed by that list. Long and double entries take two indices each.
 */
package app.classfile.writer;

import codegen.BatchCompiler;
import app.compiler.tree.ConstantValue;
import app.compiler.tree.IdentifierNode;
import app.compiler.tree.MethodInvocation;
import app.compiler.tree.NameReference;
import app.compiler.tree.TypeNode;
import app.compiler.tree.TypeReference;
import app.compiler.TypeValue;

public class ConstantPool {
	/**
	 * Last index handed out. Indices start at 1, so entryCount+1 is the count that
	 * putBootstrapMethods writes.
	 */
	int entryCount;
	ClassEntry[] classEntries;
	/**
	 * Each count field holds the index of the last used slot in its array, so -1 means empty and
	 * count+1 is the number of entries.
	 */
	int classCount;
	FieldEntry[] fieldEntries;
	int fieldCount;
	MethodEntry[] methodEntries;
	int methodCount;
	StringEntry[] stringEntries;
	int stringCount;
	NameAndTypeEntry[] nameAndTypeEntries;
	int nameAndTypeCount;
	Utf8Entry[] utf8Entries;
	int utf8Count;
	FloatEntry[] floatEntries;
	int floatCount;
	LongEntry[] longEntries;
	int longCount;
	DoubleEntry[] doubleEntries;
	int doubleCount;
	HandleEntry[] handleEntries;
	int handleCount;
	MethodTypeEntry[] methodTypeEntries;
	int methodTypeCount;
	
	public BatchCompiler owner;
	/**
	 * Holds every entry in creation order, whatever its kind; putBootstrapMethods writes this
	 * sequence.
	 */
	public BootstrapMethod[] bootstrapMethods;
	int bootstrapCount;
	/**
	 * Sum of size() over every entry added.
	 */
	private int size;
	/**
	 * Starting length of each typed array and the amount by which a full one grows.
	 */
	static final int INITIAL_CAPACITY=25;

	public ConstantPool(BatchCompiler owner){
		super();
		bootstrapMethods=new BootstrapMethod[100];
		bootstrapCount=-1;
		entryCount=0;
		classEntries=new ClassEntry[INITIAL_CAPACITY];
		classCount=-1;
		fieldEntries=new FieldEntry[INITIAL_CAPACITY];
		fieldCount=-1;
		methodEntries=new MethodEntry[INITIAL_CAPACITY];
		methodCount=-1;
		stringEntries=new StringEntry[INITIAL_CAPACITY];
		stringCount=-1;
		nameAndTypeEntries=new NameAndTypeEntry[INITIAL_CAPACITY];
		nameAndTypeCount=-1;
		utf8Entries=new Utf8Entry[INITIAL_CAPACITY];
		utf8Count=-1;
		floatEntries=new FloatEntry[INITIAL_CAPACITY];
		floatCount=-1;
		longEntries=new LongEntry[INITIAL_CAPACITY];
		longCount=-1;
		doubleEntries=new DoubleEntry[INITIAL_CAPACITY];
		doubleCount=-1;
		handleEntries=new HandleEntry[INITIAL_CAPACITY];
		handleCount=-1;
		methodTypeEntries=new MethodTypeEntry[INITIAL_CAPACITY];
		methodTypeCount=-1;
		this.owner=owner;
	}
	/**
	 * Collects the distinct resolved types behind class entries that have an enclosing type or
	 * report isNested, skipping entries with no binding. The scan runs from the newest entry back,
	 * so the result is in reverse order of addition, and duplicates are caught by identity.
	 */
	public TypeNode[] getNestedTypes(){
		TypeNode[] symbols=new TypeNode[classCount+1];
		int count=-1;
		

		TypeNode t;
		int i=classCount+1;
		while(--i>=0){
			t=classEntries[i].reference.binding;
			if(t!=null){
				if(t.enclosingType!=null || t.isNested()){
					boolean added=false;
					int j=count+1;
					while(--j>=0){
						if(symbols[j]==t){
							added=true;
							break;
						}
					}
					if(!added){
						count++;
						symbols[count]=t;
					}
				}
			}
		}
		// count was the last index used; after the increment it is the length to keep.
		count++;
		System.arraycopy(symbols, 0, symbols=new TypeNode[count], 0, count);
		return symbols;	
	}
	/**
	 * When the array is full, ++bootstrapCount already equals the old length. That many entries
	 * are copied into an array 25 longer and the new entry goes at bootstrapCount. Example: at
	 * length 100, index 100 fails and the new length is 125.
	 */
	private void addEntry(BootstrapMethod λ){
		try{
			bootstrapMethods[++bootstrapCount]=λ;
		}catch(ArrayIndexOutOfBoundsException e){
			System.arraycopy(bootstrapMethods, 0, bootstrapMethods=new BootstrapMethod[bootstrapCount+INITIAL_CAPACITY], 0, bootstrapCount);
			bootstrapMethods[bootstrapCount]=λ;
		}
		size+=λ.size();
	}
	/**
	 * Reuses an entry whose reference isSameType as t. Otherwise it names the class by internal
	 * name when there are no array dimensions and by descriptor when there are, adding that UTF-8
	 * entry first so it gets the lower index.
	 */
	private ClassEntry addClassEntry(TypeReference t){
		int i=classCount+1;
		while(--i>=0){
			if(t.isSameType(classEntries[i].reference)) return classEntries[i];
		}
		
		Utf8Entry s;
		if(t.dimensions==0) s=addUtf8Entry(owner.internalName(t));
		else s=addUtf8Entry(owner.descriptor(t));
		
		ClassEntry c=new ClassEntry(++entryCount,t,s);
		
		try{
			classEntries[++classCount]=c;
		}catch(ArrayIndexOutOfBoundsException e){
			System.arraycopy(classEntries,0,classEntries=new ClassEntry[classCount+INITIAL_CAPACITY],0,classCount);
			classEntries[classCount]=c;
		}
		addEntry(c);
		return c;
	}
	private DoubleEntry addDoubleEntry(TypeValue value){
		
		double dValue=value.doubleValue();
		
		int i=doubleCount+1;
		while(--i>=0){
			// Bit patterns are compared, so a NaN matches a stored NaN, while 0.0 and -0.0 stay
			// separate entries.
			if(Double.doubleToLongBits(dValue)==Double.doubleToLongBits(doubleEntries[i].value)) return doubleEntries[i];
		}
		
		DoubleEntry d=new DoubleEntry(++entryCount,dValue);
		
		try{
			doubleEntries[++doubleCount]=d;
		}catch(ArrayIndexOutOfBoundsException e){
			System.arraycopy(doubleEntries,0,doubleEntries=new DoubleEntry[doubleCount+INITIAL_CAPACITY],0,doubleCount);
			doubleEntries[doubleCount]=d;
		}
		// takes two slots in the pool
		entryCount++;
		addEntry(d);
		return d;
	}
	/**
	 * Matches existing entries with sameFieldAs. A new field entry first ensures its declaring
	 * class and a name/descriptor pair exist, so both get lower indices.
	 */
	private FieldEntry addFieldEntry(NameReference f){

		int i=fieldCount+1;
		while(--i>=0){
			if(f.sameFieldAs(fieldEntries[i].field)) return fieldEntries[i];
		}
		ClassEntry c=addClassEntry(f.field.declaringType.thisRef);
		HandleEntry n=addHandleEntry(f.name,owner.descriptor(f.field.type));
		FieldEntry fC=new FieldEntry(++entryCount,f,c,n);
		try{
			fieldEntries[++fieldCount]=fC;
		}catch(ArrayIndexOutOfBoundsException e){
			System.arraycopy(fieldEntries,0,fieldEntries=new FieldEntry[fieldCount+INITIAL_CAPACITY],0,fieldCount);
			fieldEntries[fieldCount]=fC;
		}
		addEntry(fC);
		return fC;
	}
	private FloatEntry addFloatEntry(TypeValue value){
		float fValue=value.floatValue();

		int i=floatCount+1;
		while(--i>=0){
			// Uses the same bit-pattern rule as for doubles.
			if(Float.floatToIntBits(fValue)==Float.floatToIntBits(floatEntries[i].value)) return floatEntries[i];
		}
		
		FloatEntry f=new FloatEntry(++entryCount,fValue);
		try{
			floatEntries[++floatCount]=f;
		}catch(ArrayIndexOutOfBoundsException e){
			System.arraycopy(floatEntries,0,floatEntries=new FloatEntry[floatCount+INITIAL_CAPACITY],0,floatCount);
			floatEntries[floatCount]=f;
		}
		addEntry(f);
		return f;
	}
	/**
	 * Keys on intValue, so two values with the same int share one entry.
	 */
	private MethodTypeEntry addMethodTypeEntry(TypeValue value){
		int dValue=value.intValue();

		int i=methodTypeCount+1;
		while(--i>=0){
			if(dValue==methodTypeEntries[i].value) return methodTypeEntries[i];
		}
		
		MethodTypeEntry d=new MethodTypeEntry(++entryCount,dValue);

		try{
			methodTypeEntries[++methodTypeCount]=d;
		}catch(ArrayIndexOutOfBoundsException e){
			System.arraycopy(methodTypeEntries,0,methodTypeEntries=new MethodTypeEntry[methodTypeCount+INITIAL_CAPACITY],0,methodTypeCount);
			methodTypeEntries[methodTypeCount]=d;
		}
		
		addEntry(d);
		return d;
	}
	/**
	 * Matches existing entries with refersTo. A new entry is built from the declaring class of the
	 * resolved method plus the invocation's selector and the method's descriptor.
	 */
	private NameAndTypeEntry addNameAndTypeEntry(MethodInvocation invocation){

		int i=nameAndTypeCount+1;
		while(--i>=0){
			if(invocation.refersTo(nameAndTypeEntries[i].method)) return nameAndTypeEntries[i];
		}
		
		ClassEntry q=addClassEntry(invocation.method.declaringType.thisRef);
		HandleEntry s=addHandleEntry(invocation.selector,owner.descriptor(invocation.method));
		NameAndTypeEntry c=new NameAndTypeEntry(++entryCount,invocation.method,q,s);
		try{
			nameAndTypeEntries[++nameAndTypeCount]=c;
		}catch(ArrayIndexOutOfBoundsException e){
			System.arraycopy(nameAndTypeEntries,0,nameAndTypeEntries=new NameAndTypeEntry[nameAndTypeCount+INITIAL_CAPACITY],0,nameAndTypeCount);
			nameAndTypeEntries[nameAndTypeCount]=c;
		}
		addEntry(c);
		return c;
	}
	private LongEntry addLongEntry(TypeValue value){

		long lValue=value.longValue();
		
		int i=longCount+1;
		while(--i>=0){
			if(lValue==longEntries[i].value) return longEntries[i];
		}
		
		LongEntry l=new LongEntry(++entryCount,lValue);
		
		try{
			longEntries[++longCount]=l;
		}catch(ArrayIndexOutOfBoundsException e){
			System.arraycopy(longEntries,0,longEntries=new LongEntry[longCount+INITIAL_CAPACITY],0,longCount);
			longEntries[longCount]=l;
		}
		// takes two slots in the pool
		entryCount++;
		addEntry(l);
		return l;
	}
	/**
	 * Shares methodEntries with addMethodEntry, so it can return an entry that addMethodEntry
	 * created if refersTo accepts it.
	 */
	private MethodEntry addInterfaceEntry(MethodInvocation invocation){

		int i=methodCount+1;
		while(--i>=0){
			if(invocation.refersTo(methodEntries[i].method)) return methodEntries[i];
		}
		
		ClassEntry q=addClassEntry(invocation.method.declaringType.thisRef);
		HandleEntry s=addHandleEntry(invocation.selector,owner.descriptor(invocation.method));
		MethodEntry c=new MethodEntry(++entryCount,invocation.method,q,s);
		try{
			methodEntries[++methodCount]=c;
		}catch(ArrayIndexOutOfBoundsException e){
			System.arraycopy(methodEntries,0,methodEntries=new MethodEntry[methodCount+INITIAL_CAPACITY],0,methodCount);
			methodEntries[methodCount]=c;
		}
		addEntry(c);
		return c;
	}
	/**
	 * The member name is always owner.knownNames.initName, paired with the descriptor of t.target.
	 * Existing entries are matched with bindsTo.
	 */
	private MethodEntry addMethodEntry(ConstantValue t){
		
		int i=methodCount+1;
		while(--i>=0){
			if(t.bindsTo(methodEntries[i].method)) return methodEntries[i];
		}
		
		ClassEntry q=addClassEntry(t.target.declaringType.thisRef);
		HandleEntry s=addHandleEntry(owner.knownNames.initName,owner.descriptor(t.target));
		MethodEntry c=new MethodEntry(++entryCount,t.target,q,s);
		try{
			methodEntries[++methodCount]=c;
		}catch(ArrayIndexOutOfBoundsException e){
			System.arraycopy(methodEntries,0,methodEntries=new MethodEntry[methodCount+INITIAL_CAPACITY],0,methodCount);
			methodEntries[methodCount]=c;
		}
		addEntry(c);
		return c;
	}
	/**
	 * Both arrays are compared by identity, so the same text held in a different char[] creates a
	 * new entry.
	 */
	private HandleEntry addHandleEntry(char[] name,char[] descriptor){
		HandleEntry handleEntry;

		int i=handleCount+1;
		while(--i>=0){
			handleEntry=handleEntries[i];
			if(handleEntry.name.value==name && handleEntry.descriptor.value==descriptor) return handleEntry;
		}
		
		Utf8Entry c0; // entry for the selector
		Utf8Entry c1; // entry for the descriptor
		c0=addUtf8Entry(name);
		c1=addUtf8Entry(descriptor);
		handleEntry=new HandleEntry(++entryCount,c0,c1);
		try{
			handleEntries[++handleCount]=handleEntry;
		}catch(ArrayIndexOutOfBoundsException e){
			System.arraycopy(handleEntries,0,handleEntries=new HandleEntry[handleCount+INITIAL_CAPACITY],0,handleCount);
			handleEntries[handleCount]=handleEntry;
		}
		addEntry(handleEntry);
		return handleEntry;
	}
	private StringEntry addStringEntry(IdentifierNode s){
		StringEntry sC;
	
		char[] sName=s.getValue();
		int i=stringCount+1;
		while(--i>=0){
			// Compares the identifier's char array by identity with each entry's UTF-8 value.
			if(sName==stringEntries[i].utf8.value) return stringEntries[i];
		}
		Utf8Entry c = addUtf8Entry(sName);
		sC=new StringEntry(++entryCount,c);
		try{
			stringEntries[++stringCount]=sC;
		}catch(ArrayIndexOutOfBoundsException e){
			System.arraycopy(stringEntries,0,stringEntries= new StringEntry[stringCount+INITIAL_CAPACITY],0,stringCount);
			stringEntries[stringCount]=sC;
		}
		addEntry(sC);
		return sC;
	}
	/**
	 * Reuses only the same char[] instance; arrays with equal contents but distinct identity each
	 * get their own entry. All the other add methods route their names through here.
	 */
	private Utf8Entry addUtf8Entry(char[] a){

		int i=utf8Count+1;
		while(--i>=0){
			if(a==utf8Entries[i].value) return utf8Entries[i];
		}
		
		Utf8Entry sC=new Utf8Entry(++entryCount,a);
		try{
			utf8Entries[++utf8Count]=sC;
		}catch(ArrayIndexOutOfBoundsException e){
			System.arraycopy(utf8Entries,0,utf8Entries=new Utf8Entry[utf8Count+INITIAL_CAPACITY],0,utf8Count);
			utf8Entries[utf8Count]=sC;
		}
		addEntry(sC);
		return sC;
	}
	public int getSize() {
		return size;
	}
	public int getClassIndex(TypeReference t){
		return addClassEntry(t).entryIndex;
	}
	public int getFloatIndex(TypeValue value){
		return addFloatEntry(value).entryIndex;
	}
	public int getFieldIndex(NameReference f){
		return addFieldEntry(f).entryIndex;
	}
	public int getMethodIndex(MethodInvocation invocation){
		// Methods whose declaring type isLocal go to methodEntries, and all others go to
		// nameAndTypeEntries.
		if(invocation.method.declaringType.isLocal()) return addInterfaceEntry(invocation).entryIndex;
		else return addNameAndTypeEntry(invocation).entryIndex;
	}
	/**
	 * Delegates to addMethodEntry and returns an index from methodEntries.
	 */
	public int getNameAndTypeIndex(ConstantValue t){
		return addMethodEntry(t).entryIndex;
	}
	public int getStringIndex(IdentifierNode s){
		return addStringEntry(s).entryIndex;
	}
	public int getUtf8Index(char[] a){
		return addUtf8Entry(a).entryIndex;
	}
	public int getMethodTypeIndex(TypeValue value){
		return addMethodTypeEntry(value).entryIndex;
	}

	public int getLongIndex(TypeValue value){
		return addLongEntry(value).entryIndex;
	}
	public int getDoubleIndex(TypeValue value){
		return addDoubleEntry(value).entryIndex;
	}
	/**
	 * Writes entryCount+1 as a two-slot big-endian count, then lets each recorded entry write
	 * itself in creation order. offset is advanced before the first write, so the caller passes
	 * the last slot already filled. The method returns what the last write returned, or the input
	 * offset plus 2 when the list is empty.
	 */
	public int putBootstrapMethods(int[] target,int offset){
		// Example: a UTF-8 name (1), the class entry naming it (2) and one long (3 and 4) leave
		// entryCount at 4, so 5 is written.
		int bootstrapIndex=entryCount+1;
		
		offset++;
		target[offset]=bootstrapIndex>>8;
		offset++;
		target[offset]=bootstrapIndex;
		
		int i=-1;
		int length=bootstrapCount+1;
		while(++i<length){
			offset=bootstrapMethods[i].write(target, offset);
		}
		return offset;
	}
}

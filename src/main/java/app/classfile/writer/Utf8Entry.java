package app.classfile.writer;

/**
 * CONSTANT_Utf8: text in the modified UTF-8 of class files, where the null character takes two
 * bytes and a supplementary character is written as its two surrogates, three bytes each.
 */
public class Utf8Entry extends BootstrapMethod {
	public final char[] value;
	private final int length;

	public Utf8Entry(int entryIndex,char[] value){
		super(entryIndex);
		this.value=value;
		int length=0;
		int i=value.length;
		while(--i>=0){
			char c=value[i];
			// Only chars 1 to 0x7F take one byte. Char 0 falls through to the two-byte case, and
			// each surrogate to the three-byte case.
			if(c>=0x0001 && c<=0x007F) length++;
			else if(c<=0x07FF) length+=2;
			else length+=3;
		}
		this.length=length;
	}
	@Override
	public int size(){
		return 3+length;
	}
	@Override
	public int write(int[] target,int offset){
		offset=put(target, offset, 1, 1);
		offset=put(target, offset, length, 2);
		int i=-1;
		int count=value.length;
		while(++i<count){
			char c=value[i];
			if(c>=0x0001 && c<=0x007F){
				offset=put(target, offset, c, 1);
			}else if(c<=0x07FF){
				// The top 5 of 11 bits, then the low 6. 0xE9 becomes C3 A9, and char 0 becomes C0
				// 80.
				offset=put(target, offset, 0xC0 | (c>>6), 1);
				offset=put(target, offset, 0x80 | (c & 0x3F), 1);
			}else{
				// A char has 16 bits, so c>>12 is at most 0xF. 0x20AC becomes E2 82 AC.
				offset=put(target, offset, 0xE0 | (c>>12), 1);
				offset=put(target, offset, 0x80 | ((c>>6) & 0x3F), 1);
				offset=put(target, offset, 0x80 | (c & 0x3F), 1);
			}
		}
		return offset;
	}
}

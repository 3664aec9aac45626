/*
 * Maps operator ids to their source text through a fixed table that a static block fills once.
 */
package app.tree;

/**
 * The text of each operator, by the id that the tree gives it in the low byte of an operator.
 */
public final class OperatorNames {
	/**
	 * Size 42 covers ids 0 to 41; unset slots such as 0, 8, 9, 17 and 34 stay null.
	 */
	private static final String[] NAMES = new String[42];

	static {
		NAMES[1] = "+";
		NAMES[2] = "-";
		NAMES[3] = "++";
		NAMES[4] = "--";
		NAMES[5] = "*";
		NAMES[6] = "/";
		NAMES[7] = "%";
		NAMES[10] = "<<";
		NAMES[11] = ">>";
		NAMES[12] = ">>>";
		NAMES[13] = "<";
		NAMES[14] = ">";
		NAMES[15] = "<=";
		NAMES[16] = ">=";
		NAMES[18] = "==";
		NAMES[19] = "!=";
		NAMES[20] = "&";
		NAMES[21] = "^";
		NAMES[22] = "|";
		NAMES[23] = "&&";
		NAMES[24] = "||";
		NAMES[25] = "&=";
		NAMES[26] = "^=";
		NAMES[27] = "|=";
		NAMES[28] = "+=";
		NAMES[29] = "-=";
		NAMES[30] = "*=";
		NAMES[31] = "<<=";
		NAMES[32] = ">>=";
		NAMES[33] = ">>>=";
		NAMES[35] = "/=";
		NAMES[36] = "%=";
		NAMES[37] = "!";
		NAMES[38] = "~";
		NAMES[39] = "?";
		NAMES[40] = "+";
		NAMES[41] = "instanceof";
	}

	private OperatorNames() {
	}

	public static void append(int operator, StringBuffer buffer) {
		// Only the low byte selects the name, so 0x105 gives id 5 and appends "*"; an unset or
		// out-of-range id throws instead of appending.
		int id = operator & 0xff;
		if (id >= NAMES.length || NAMES[id] == null)
			throw new IllegalArgumentException("no operator has the id " + id);
		buffer.append(NAMES[id]);
	}
}

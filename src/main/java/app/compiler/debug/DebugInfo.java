package app.compiler.debug;

/**
 * A note that the extended syntax keeps with a method for debugging: what it tells of, and its
 * text.
 */
public class DebugInfo {
	public static final String PREFIX = "debug ";

	public final String kind;
	public final char[] text;

	public DebugInfo(String kind, char[] text) {
		this.kind = kind;
		this.text = text;
	}

	public String getDescription() {
		return kind;
	}
}

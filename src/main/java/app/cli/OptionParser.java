package app.cli;

import java.io.PrintStream;

/**
 * Walks the command line: a token that a subclass takes as a flag or as an option with a value is
 * consumed there, any other token starting with '-' is unknown, and the rest are plain arguments.
 */
public abstract class OptionParser {
	public String unknownOption;

	public boolean parse(String[] args) {
		int i = -1;
		while (++i < args.length) {
			String token = args[i];
			if (token.startsWith("-")) {
				// A flag is tried before an option. A token that a subclass takes as both is a
				// flag, and the token after it stays a plain argument.
				if (parseFlag(token))
					continue;
				// The last token cannot be an option, since it has no value. On an unknown token
				// parsing stops, and no token after it is processed.
				if (i + 1 < args.length && parseOption(token, args[i + 1])) {
					i++;
					continue;
				}
				unknownOption = token;
				return false;
			}
			process(token);
		}
		return true;
	}

	public abstract boolean parseFlag(String token);

	public abstract boolean parseOption(String token, String value);

	public abstract void process(String argument);

	public abstract void printUsage(PrintStream out);
}

/*
 * Extends the base command-line options with a classpath, a list of source entries and three
 * boolean flags. parseFlag and parseOption first offer each token to the base class and only
 * handle tokens it rejects. A token that is neither flag nor option reaches process, which appends
 * it to sourceEntries.
 */
package codegen;

import app.compiler.CommandLineOptions;

import java.io.PrintStream;

/**
 * Wrapper for the compiler options and few utilities.
 */
public class CompilerOptions extends CommandLineOptions {
    public String classpath;
    public String[] sourceEntries;
    public boolean emptyOptionSeen = false;
    public boolean specialOption = false, sourceFileOption, lineNumberTableOption;

    public CompilerOptions() {
        super();
        // The working directory is the classpath unless an option replaces it.
        classpath = System.getProperty("user.dir");
    }

    @Override
    public boolean parseFlag(String token){
        // The base class wins for any token it accepts, so it can shadow the flags below.
        if(super.parseFlag(token))
            return true;
        if (token.equals("-special")) {
            specialOption = true;
            return true;
        }
        if (token.equals("-sourceFile")) {
            sourceFileOption = true;
            return true;
        }
        if (token.equals("-lineNumberTable")) {
            lineNumberTableOption = true;
            return true;
        }
        if (token.equals("")) {
            emptyOptionSeen = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean parseOption(String token,String tokenValue){
        if(super.parseOption(token, tokenValue))
            return true;
        // The value replaces the default classpath instead of being added to it.
        if (token.equals("-classpath") || token.equals("")) {
            classpath = tokenValue;
            return true;
        }
        return false;
    }

    @Override
    public void printUsage(PrintStream out) {
        out.print(
        "-classpath dir3\n"+
        "\tprovide the compile with the classes it can load. Both .java and\n" +
        "\t.class files are taken into account. Targetted .java files will automatically\n" +
        "\tbe compiled too.\n");
        super.printUsage(out);
        out.print(
        "-special : add the special attribute (date/time stamp, copyrights, compiler version)\n"+
        "-sourceFile : add one SourceFile attribute per generated classfile.\n"+
        "-lineNumberTable : add the optional LineNumberTable attribute to each method.\n"+
        "-maxUTF8Length : display the longest UTF8 inserted in classfiles\n");
    }

    @Override
    public void process(String token){
        addSourceEntry(token);
    }

    /**
     * Each call allocates an array one longer and copies the old entries. For example, two entries
     * plus one more give a length-3 array with the new entry last. performCompilation later
     * rejects more than one entry.
     */
    public void addSourceEntry(String arg){
        if(sourceEntries==null)
            sourceEntries =new String[]{arg};
        else {
            String[] newSourceEntries=sourceEntries;
            // The destination argument assigns the new array before the copy runs, while
            // newSourceEntries still holds the old array as the source.
            System.arraycopy(sourceEntries, 0, sourceEntries =new String[newSourceEntries.length+1], 0, newSourceEntries.length);
            sourceEntries[newSourceEntries.length]=arg;
        }
    }

}

/*
 * Holds the compiler's command-line settings and their defaults, and fills them from arguments
 * handed over by the OptionParser base. parseFlag takes arguments with no value and parseOption
 * takes key and value pairs. Each returns true only for a key it recognises, so it sets nothing
 * and returns false for any other key. Subclasses must supply process.
 */
package app.compiler;

import java.io.File;
import java.io.PrintStream;

abstract public class CommandLineOptions extends app.cli.OptionParser {
	public String outputDirectory ;
	public char[] outputName;

	public int verbosity;
	public boolean noWarning;
	public String workingDirectory;	
	public boolean optimizeSpeed;
	public boolean hierarchyAnalysis;
	public boolean sanityCheck;
	/**
	 * 0 picks the newer of a source and class file, 1 the source file, 2 the class file, as
	 * parseOption maps date, source and binary.
	 */
	public int loadMode;

	/**
	 * Both directories default to user.dir, outputName to "locals", and sanityCheck stays false.
	 */
	public CommandLineOptions(){
		verbosity = 0;
		noWarning = false;
		workingDirectory = System.getProperty("user.dir");
		optimizeSpeed = true;
		hierarchyAnalysis = true;
		outputDirectory = System.getProperty("user.dir");
		outputName = "locals".toCharArray();
		loadMode = 0;
	}
	@Override
	public void printUsage(PrintStream out){
		out.print("-verbose[e....e]\n\textra messages are printed out to the console" 
			+ " (add extra e to get more messages)\n");

		out.print("-outputDirectory dir1\n\tthe root directory where classfile are written." 
			+ " If a classfile\n");
		out.print("\tis named foo.bar.X, it will be written in the file named \n");
		out.print("\tdir1/foo/bar/X.class on a Unix file system.\n");		
		
		out.print("-workingDirectory dir2\n\tthe unnamed package is associated to this directory.\n");
		out.print("-noWarning\n\tonly output (fatals) errors.\n"); 
		out.print("-noSpeedOptimization\n\tdo not optimize the generated code for speed.\n");
		out.print("-od\n\tsimilare to -outputDirectory\n");
		out.print("-cp\n\tsimilare to -classpath\n");
		out.print("-loadMode\n\tindicate the loader policy when a dot java file and a dot class file are found in the same directory\n");
		out.print("\tsource: choose the dot java file, binary: choose the dot class file, date: choose the most recent file\n");
	}
	@Override
	public boolean parseFlag(String t) {
		// Each extra e adds one level: -verbose gives 1, -verbosee 2, up to nine e letters giving
		// 9; a longer run matches nothing and falls through to false.
		if (t.equals("-verbose")) {	this.verbosity = 1;	return true; } 
		if (t.equals("-verbosee")) {	this.verbosity = 2;	return true; }  
		if (t.equals("-verboseee")) {	this.verbosity = 3;	return true; }  
		if (t.equals("-verboseeee")) {	this.verbosity = 4;	return true; }  
		if (t.equals("-verboseeeee")) {this.verbosity = 5;	return true; } 
		if (t.equals("-verboseeeeee")) {this.verbosity = 6;	return true; } 
		if (t.equals("-verboseeeeeee")) {this.verbosity = 7;	return true; } 
		if (t.equals("-verboseeeeeeee")) {this.verbosity = 8;	return true; } 
		if (t.equals("-verboseeeeeeeee")) {this.verbosity = 9;return true; } 

		if (t.equals("-noWarning")) { this.noWarning = true;return true; } 
		if (t.equals("-noSpeedOptimization")) { this.optimizeSpeed = false;return true; } 
		// Both flags are accepted even though printUsage does not list them.
		if (t.equals("-noHierarchyAnalysis")) { this.hierarchyAnalysis = false;	return true; }
		if (t.equals("-sanityCheck")) {	this.sanityCheck = true;return true; }
		return false; 
	}
	@Override
	public boolean parseOption(String k, String a){		
		// on -od value use as a path
		if (k.equals ("-outputDirectory") || k.equals ("-od")){
			this.outputDirectory = a;
			// Drops one trailing separator, so "/tmp/out/" becomes "/tmp/out"; an empty value
			// makes charAt(-1) throw StringIndexOutOfBoundsException.
			if (this.outputDirectory.charAt(outputDirectory.length()-1) == File.separatorChar)
				this.outputDirectory = this.outputDirectory.substring(0, this.outputDirectory.length()-1);
				return true;
		}
		// on -outputName value use as a file name
		if (k.equals ("-outputName")) {
			this.outputName = a.toCharArray();
			return true;
		}
		// use the value as a path to working directory (unnamed package)
		if (k.equals ("-workingDirectory") || k.equals ("-wd")) {
			this.workingDirectory = a;
			if(this.workingDirectory.charAt(workingDirectory.length()-1) == File.separatorChar)
				this.workingDirectory = this.workingDirectory.substring(0, workingDirectory.length()-1);
			return true;
		}
		if (k.equals ("-loadMode")) {

			// An unknown value leaves loadMode unchanged, yet the option still returns true and
			// counts as consumed.
			if (a.equals("date"))
				this.loadMode = 0;
			else if (a.equals("source"))
				this.loadMode = 1;
			else if (a.equals("binary"))
				this.loadMode = 2;
			return true;
	  }
		return false ; 
	}

	@Override
	abstract public void process(String s);
}

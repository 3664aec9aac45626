/*
 * Runs a command-line compilation of one source entry. performCompilation reads the file named on
 * the command line. compile parses it, gives it the type checker from createEnvironment, registers
 * it, then compiles every registered unit from units[0] to units[lastUnitIndex]. compile assigns
 * the inherited CompilerContext fields reporter, config, options, classWriter and progress before
 * any unit runs. compileUnit then runs type checking, flow analysis and bytecode generation in
 * that order, with a fresh FlowContext and BytecodeGenerator per unit, and tells progress whether
 * the unit added errors by comparing the reporter's count with counted.
 */
package codegen;

import app.compiler.CommandLineOptions;
import compiler.driver.ClassFile;
import app.compiler.env.LookupEnvironment;
import compiler.driver.ClassWriter;
import compiler.driver.CompilerContext;
import compiler.driver.ProgressLog;
import compiler.driver.SourceUnit;
import compiler.driver.support.ClassWriterImpl;
import app.compiler.frames.StackMapComputer;
import compiler.problem.ReadFailure;
import compiler.report.core.CompileFailure;
import compiler.report.core.ErrorReporter;
import compiler.tree.CompilationUnit;
import typecheck.Environment;
import typecheck.TypeChecker;
import codegen.flow.FlowContext;
import compiler.codegen.NodeVisitor;

import java.io.File;

public class BatchCompiler extends CompilerContext {
    // The errors reported up to the end of the last unit compiled; those after it are the next one's.
    private int counted;

    /**
     * Factory hook called once per compile; the writer's settings are then used to configure the
     * main SourceUnit.
     */
    @Override
    public ClassWriter createClassWriter(){
        return new ClassWriterImpl();
    }

    public static void main(String[] args) {
        new BatchCompiler().run(args);
    }

    /**
     * performCompilation and compile cast config back to CompilerOptions, so this must stay that
     * type.
     */
    @Override
    public CommandLineOptions createOptions() {
        return new CompilerOptions();
    }

    /**
     * compile installs the result as the type checker of the main compilation unit.
     */
    @Override
    public TypeChecker createEnvironment(Environment environment) {
        return new StackMapComputer(this, environment);
    }

    @Override
    public boolean performCompilation(){
        CompilerOptions options=(CompilerOptions)config;
        // Prints usage and stops when no entry was given or more than one was.
        if(options.sourceEntries==null || options.sourceEntries.length>1) {
            options.printUsage(System.out);
            return false;
        }
        String entry=options.sourceEntries[0];
        byte[] content;
        try {
            // A read failure is reported through the current reporter and ends the run before
            // compile is reached.
            content = readSource(entry);
        }catch(ReadFailure failure){
            reporter.report(failure);
            reporter.hasErrors();
            return false;
        }
        // compile makes this fresh ErrorReporter the context's reporter, so its final hasErrors
        // covers only this compilation.
        return compile(new SourceUnit(entry,content), options,new ErrorReporter());
    }

    public boolean compile(SourceUnit target, CommandLineOptions options,ErrorReporter errorReporter) {

        // These fields must be set before anything below reads them from the context.
        reporter = errorReporter;
        config = options;
        if (options.verbosity>0) {
            progress = new ProgressLog(this, System.out, options.verbosity);
        }

        //Initialize the low level compiler.
        classWriter = createClassWriter();
        // The classpath is split on the platform separator, so "a:b" on Unix gives two lookup
        // roots.
        this.options = new LookupEnvironment(this, ((CompilerOptions)options).classpath.split(File.pathSeparator), options.loadMode);

        CompilationUnit compilationUnit=parse(target.contents, target.fileName);
        // Parse errors end the run before the unit is registered or scoped.
        if(errorReporter.hasErrors()) return false;
        SourceUnit mainUnit= target;
        mainUnit.unit =compilationUnit;
        mainUnit.configure(classWriter.settings);
        
        Environment environment=new Environment(this.options,compilationUnit);
        compilationUnit.typeChecker = createEnvironment(environment);
        // The unit must be registered before the loop, which walks units up to lastUnitIndex.
        addUnit(mainUnit);
        compilationUnit.buildScopes();

        // The bound is inclusive and is re-read on each turn, so units added while an earlier one
        // compiles are also compiled. The counter prints 1/3 for the first of three units.
        for(int i=0;i<=lastUnitIndex;i++) {
            if(options.verbosity>0)
                System.out.print((i+1)+"/"+(lastUnitIndex+1));
            SourceUnit source=units[i];
            // Errors reported while this unit compiles are attributed to its names.
            errorReporter.setSource(source.displayName, source.fileName);
            FlowContext flowContext=new FlowContext(this);
            NodeVisitor v = createSourceLocator(source.fileName);
            // compileUnit never returns null, so output.write always gets an array, which is empty
            // when the unit failed.
            ClassFile[] classes= compileUnit(source,flowContext,v);
            output.write(classes);
        }
        progress.finish();
        return !errorReporter.hasErrors();
    }

    /**
     * A CompileFailure from any phase skips only the later phases of this unit. The failure is
     * reported against the unit and an empty array is returned, so the loop moves on to the next
     * unit.
     */
    private ClassFile[] compileUnit(SourceUnit source, FlowContext flowContext, NodeVisitor visitor) {
        CompilationUnit compilationUnit=source.unit;
        ClassFile[] result = null;
        progress.begin(compilationUnit);
        boolean shouldContinue=true;
        try{
            compilationUnit.checkTypes();
            compilationUnit.analyzeFlow(flowContext);
            result =(ClassFile[])visitor.visitNode(source);
        }catch(CompileFailure failure){
            reporter.setSource(source.displayName, source.fileName);
            reporter.report(failure);
            shouldContinue =false;
        }
        // The unit counts as successful only if nothing was thrown and errorCount did not grow.
        // With counted at 2 and errorCount at 3, one new error marks it failed.
        progress.end(compilationUnit, shouldContinue && reporter.errorCount==counted);
        // This must follow the end call, so the next unit is compared against the count at its own
        // start.
        counted=reporter.errorCount;
        return result==null? new ClassFile[0] : result;
    }

    /**
     * Only the base name is kept as the source file name, so src/a/B.java gives B.java.
     */
    public NodeVisitor createSourceLocator(String sourceEntry) {
        BytecodeGenerator generator = new BytecodeGenerator(this);
        generator.sourceFileName = new File(sourceEntry).getName();
        return generator;
    }
}

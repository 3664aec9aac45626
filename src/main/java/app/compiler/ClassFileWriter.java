/*
 * Writes each compilation result's class files and other generated files under
 * config.Settings.outputRoot. It creates any missing directories and, when backup is set, keeps
 * earlier copies as .old files. write first lets the base handler take the result, then walks each
 * name array together with its byte array and skips null entries. Class files are overwritten,
 * while other files are left untouched when they already exist. An IOException while writing
 * becomes an AbortException naming the file.
 */
package app.compiler;

import app.compiler.tree.TypeNode;
import app.compiler.problem.AbortException;
import compiler.driver.CompilerContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// ClassFileWriter 將編譯結果寫成檔案
public class ClassFileWriter extends ResultHandler {

  public String separator = File.separator;
  public boolean backup;
  public String extension = ".class";

	public ClassFileWriter(CompilerContext context){
    this(context,true);
  }
	public ClassFileWriter(CompilerContext context,boolean backup){
    super(context);
    this.backup = backup;
  }
	@Override
	public void write(CompilationResult completedUnit) {
		super.write(completedUnit);

		// 將每個型別 持續寫入
		String[] classFileNames = completedUnit.getClassFileNames();
		byte[][] binaries = completedUnit.getClassFileBytes();
		String[] otherNames = completedUnit.getOtherFileNames();
		byte[][] otherbinaries = completedUnit.getOtherFileBytes();
		// Names and byte arrays are paired by index, so both arrays must share the same order.
		for(int i = 0, length = classFileNames.length; i < length; i++)
			if (binaries[i] != null){
				String fileName = config.Settings.outputRoot + separator + classFileNames[i];
				writeFile(fileName, binaries[i], false);
			}

		// 其他檔案若已存在則不覆寫
		for(int i = 0, length = otherNames.length; i < length; i++)
			if (otherbinaries[i] != null) {
				String fileName = config.Settings.outputRoot + separator + otherNames[i];
				writeFile(fileName, otherbinaries[i], true);
			}
	}
	// 將既有檔案改名為 .old，先前的 .old 依 maxDepth 往後推
	public static void backupFile(File dest,int maxDepth){
		// With maxDepth 1, as writeFile passes, X.class.old first moves to X.class.old.old
		// (deleting any copy there), then X.class becomes X.class.old, so two older generations
		// survive.
		if (dest.exists()){
			File old = new File(dest.getPath()+".old");
			if (maxDepth>0) backupFile(old,maxDepth-1);
			if (old.exists())
				old.delete();
			dest.renameTo(old);
		}
	}
	public String classFileName(final TypeNode type) {
		// Joins the compound name with the separator and adds the extension, e.g. {foo, bar, X}
		// with '/' gives foo/bar/X.class.
		return new String(com.base.util.CharArrays.join(type.compoundName, separator.charAt(0))) + extension;
	}

	// the equivalent of mkdirs
	public static void makeDirs(String dirs){
		// Creates ancestors first, recursing up to the first existing directory; mkdir results are
		// not checked.
		File f = new File(dirs);
		if (f.exists())
			return;
		String fparent = f.getParent();
		if (fparent != null) {
			makeDirs(fparent);
		}
		f.mkdir();
	}
	public void writeFile(String fileName,byte[] binaries,boolean ignoreIfExists){
		try {
			File file = new File(fileName);
			if (ignoreIfExists && file.exists())
				return;
			makeDirs(file.getParent());
			// Runs after the exists check, so a skipped file is never rotated.
			if (this.backup)
				backupFile(file,1);

			FileOutputStream newFile = null;
			// The finally block closes the stream even when write fails, and the IOException still
			// reaches the outer catch.
			try {
				newFile = new FileOutputStream(fileName);
				newFile.write(binaries);
			} finally  {
				if (newFile != null)
					newFile.close();
			}
		}catch(IOException e) {
			throw new AbortException(-1, -1).cannotWrite(fileName);
		}	
	}
}

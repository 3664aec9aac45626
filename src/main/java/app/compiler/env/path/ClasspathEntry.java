package app.compiler.env.path;

import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * One place that classes are read from: a folder, a jar, or the classes of the running Java.
 */
public class ClasspathEntry {
	public static final String RUNTIME = "jrt:/";
	public final String path;
	private ZipFile jar;
	private Path[] modules;

	public ClasspathEntry(String path) {
		this.path = path;
	}

	/**
	 * The bytes of the class with the given internal name, or null where this entry has none.
	 */
	public byte[] readClass(String internalName) {
		return read(internalName + ".class");
	}

	/**
	 * The bytes of the file with the given name relative to this entry, or null.
	 */
	public byte[] read(String relativeName) {
		try {
			// The runtime is checked first, so "jrt:/" is never read as a folder path.
			if (path.equals(RUNTIME))
				return readRuntime(relativeName);
			// The suffix test is case-sensitive, so a path ending in ".JAR" is read as a folder.
			if (path.endsWith(".jar") || path.endsWith(".zip")) {
				// The archive is opened on the first read and kept open for every later read from
				// this entry.
				if (jar == null)
					jar = new ZipFile(path);
				ZipEntry entry = jar.getEntry(relativeName);
				return entry == null ? null : jar.getInputStream(entry).readAllBytes();
			}
			Path file = Paths.get(path, relativeName);
			return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
		} catch (IOException e) {
			// An unreadable archive or file gives null, the same as a name this entry does not
			// have.
			return null;
		}
	}

	/**
	 * When the file with the given name was last changed, or 0 where this entry has none.
	 */
	public long lastModified(String relativeName) {
		// Only folders give real times. File.lastModified also gives 0 for a missing file.
		if (path.equals(RUNTIME) || path.endsWith(".jar") || path.endsWith(".zip"))
			return 0;
		return Paths.get(path, relativeName).toFile().lastModified();
	}

	private byte[] readRuntime(String relativeName) throws IOException {
		// The module list is gathered once, on the first runtime read.
		if (modules == null) {
			FileSystem runtime = FileSystems.getFileSystem(URI.create(RUNTIME));
			try (var list = Files.list(runtime.getPath("/modules"))) {
				modules = list.toArray(Path[]::new);
			}
		}
		// Modules are tried in list order and the first that has the file wins, so each miss walks
		// every module.
		for (Path module : modules) {
			Path file = module.resolve(relativeName);
			if (Files.isRegularFile(file))
				return Files.readAllBytes(file);
		}
		return null;
	}

	@Override
	public String toString() {
		return path;
	}
}

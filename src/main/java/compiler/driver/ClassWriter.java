package compiler.driver;

import config.Settings;

/**
 * The low level part of the compiler: where and how the class files of a run are written.
 */
public abstract class ClassWriter {
	/**
	 * Each writer gets its own instance.
	 */
	public final Settings settings = new Settings();
}

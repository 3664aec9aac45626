package config;

/**
 * Where this run writes its files: the root folder of the package folders that hold the class
 * files.
 */
public class Settings {
	/**
	 * Set when the class loads; a run may assign it, as the tests do.
	 */
	public static String outputRoot = System.getProperty("user.dir");
}

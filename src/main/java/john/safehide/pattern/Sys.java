package john.safehide.pattern;

/**
 * Name and version constants for the lock pattern library code.
 */
public class Sys {
	public static final String LIB_NAME = "android-lockpattern";

	public static final int LIB_VERSION_CODE = 32;

	public static final String LIB_VERSION_NAME = "3.0.1";
}

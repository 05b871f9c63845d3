/*
 * Static holder for a file path and a flag named always. The setters store values as given, with
 * no checks for null or empty paths.
 */
package jp.pelletro.mobileapp.dotpainterfree;

/**
 * Static file path and always flag. The path is null until set, and always starts false.
 */
public class SaveLocation {

	private static String path;
	private static boolean always;
	
	public static void setPath(String path) {
		SaveLocation.path = path;
	}
	
	public static void setAlways(boolean always) {
		SaveLocation.always = always;
	}
	
	public static boolean isAlways() {
		return always;
	}
	
	public static String getPath() {
		return path;
	}
}

package jp.pelletro.mobileapp.dotpainterfree;

/**
 * Static file path and dirty flag. The path is null until set, and dirty starts false.
 */
public class DocumentState {

	private static String filePath;
	private static boolean dirty;
	
	public static void setFilePath(String filePath) {
		DocumentState.filePath = filePath;
	}
	
	public static void setDirty(boolean dirty) {
		DocumentState.dirty = dirty;
	}
	
	public static boolean getDirty() {
		return dirty;
	}
	
	public static String getFilePath() {
		return filePath;
	}
}

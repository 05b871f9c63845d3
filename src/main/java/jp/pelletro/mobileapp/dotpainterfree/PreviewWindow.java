/*
 * Static on/off flag for the preview window, with a one-slot save so a caller can turn it off for
 * a while and later put back the earlier value.
 */
package jp.pelletro.mobileapp.dotpainterfree;

public class PreviewWindow {

	// Current flag
	private static boolean enabled;

	// Saved flag state
	private static boolean savedEnabled;

	static void setEnabled(boolean enabled) {
		PreviewWindow.enabled = enabled;
	}

	static boolean getEnabled() {
		return enabled;
	}

	/**
	 * Saves the flag and clears it, and restoreSaved brings it back. Calls do not nest: a second
	 * call saves false.
	 */
	public static void saveAndDisable() {
		savedEnabled = enabled;
		enabled = false;
	}

	public static void restoreSaved() {
		enabled = savedEnabled;
	}
}

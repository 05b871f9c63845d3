/*
 * Keeps the chosen index for each screen part and turns it into a size by table lookup, where a
 * larger index gives a smaller number. saveIndices and restoreIndices bracket a stretch in which
 * status and palette use a fixed middle size. The button index is never saved.
 */
package jp.pelletro.mobileapp.dotpainterfree;

/**
 * Static part sizes (status, palette, button). Each index selects from its table and must stay
 * within that table's length: 6 for statusSizes, 7 for the others.
 */
public class PartSizes {

	/**
	 * AppTestBase divides the view height by these values, so a smaller value means a taller part.
	 * For example, a height of 1200 with button index 0 gives 100 pixels.
	 */
	static final int[] statusSizes = {12, 11, 10, 9, 8, 7};
	static final int[] paletteSizes = {12, 11, 10, 9, 8, 7, 6};
	static final int[] buttonSizes = {12, 11, 10, 9, 8, 7, 6};
	static final int[] buttonTextDivisors = {13, 12, 11, 10, 9, 8, 7};

	// Status size
	private static int statusIndex;
	private static int savedStatusIndex;

	// Palette size
	private static int paletteIndex;
	private static int savedPaletteIndex;

	// Button size
	private static int buttonIndex;

	public static int getStatusIndex() {
		return statusIndex;
	}

	public static void setStatusIndex(int statusIndex) {
		PartSizes.statusIndex = statusIndex;
	}

	public static int getPaletteIndex() {
		return paletteIndex;
	}

	public static void setPaletteIndex(int paletteIndex) {
		PartSizes.paletteIndex = paletteIndex;
	}

	public static int getButtonIndex() {
		return buttonIndex;
	}

	public static void setButtonIndex(int buttonIndex) {
		PartSizes.buttonIndex = buttonIndex;
	}

	public static int getStatusSize() {
		return statusSizes[statusIndex];
	}

	public static int getPaletteSize() {
		return paletteSizes[paletteIndex];
	}

	public static int getButtonSize() {
		return buttonSizes[buttonIndex];
	}

	/**
	 * Indexed by buttonIndex, so it follows the button choice. For example, index 0 gives 13.
	 */
	public static int getButtonTextDivisor() {
		return buttonTextDivisors[buttonIndex];
	}

	/**
	 * Saves the status and palette indices and forces both to 2 (value 10). A second call before
	 * restoreIndices overwrites the saved values with 2.
	 */
	public static void saveIndices() {
		savedStatusIndex = statusIndex;
		savedPaletteIndex = paletteIndex;
		
		statusIndex = 2;
		paletteIndex = 2;
	}

	public static void restoreIndices() {
		statusIndex = savedStatusIndex;
		paletteIndex = savedPaletteIndex;
	}


}

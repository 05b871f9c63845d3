package jp.pelletro.mobileapp.dotpainterfree;

/**
 * Static brush settings. Each index selects from its table and must stay within that table's
 * length: 6 for strokeSizes, 7 for the others.
 */
public class BrushSettings {

	static final int[] strokeSizes = {12, 11, 10, 9, 8, 7};
	static final int[] sizeValues = {12, 11, 10, 9, 8, 7, 6};
	static final int[] alphaValues = {12, 11, 10, 9, 8, 7, 6};
	static final int[] extendedValues = {13, 12, 11, 10, 9, 8, 7};

	// Stroke size
	private static int strokeIndex;
	private static int savedStrokeIndex;

	// Brush size
	private static int sizeIndex;
	private static int savedSizeIndex;

	// Brush alpha
	private static int alphaIndex;

	public static int getStrokeIndex() {
		return strokeIndex;
	}

	public static void setStrokeIndex(int strokeIndex) {
		BrushSettings.strokeIndex = strokeIndex;
	}

	public static int getSizeIndex() {
		return sizeIndex;
	}

	public static void setSizeIndex(int sizeIndex) {
		BrushSettings.sizeIndex = sizeIndex;
	}

	public static int getAlphaIndex() {
		return alphaIndex;
	}

	public static void setAlphaIndex(int alphaIndex) {
		BrushSettings.alphaIndex = alphaIndex;
	}

	public static int getStrokeSize() {
		return strokeSizes[strokeIndex];
	}

	public static int getSizeValue() {
		return sizeValues[sizeIndex];
	}

	public static int getAlphaValue() {
		return alphaValues[alphaIndex];
	}

	/**
	 * Indexed by alphaIndex, so it follows the alpha choice. For example, index 0 gives 13.
	 */
	public static int getExtendedValue() {
		return extendedValues[alphaIndex];
	}

	/**
	 * Saves the stroke and size indices and forces both to 2 (value 10). A second call before
	 * restoreIndices overwrites the saved values with 2.
	 */
	public static void saveIndices() {
		savedStrokeIndex = strokeIndex;
		savedSizeIndex = sizeIndex;
		
		strokeIndex = 2;
		sizeIndex = 2;
	}

	public static void restoreIndices() {
		strokeIndex = savedStrokeIndex;
		sizeIndex = savedSizeIndex;
	}


}

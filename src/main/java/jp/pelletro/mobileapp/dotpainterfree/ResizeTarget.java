/*
 * Holds the requested resize size as two static ints that any class in the package reads and
 * writes without checks.
 */
package jp.pelletro.mobileapp.dotpainterfree;

/**
 * Static target width and height of a resize. Both start at 0 and are set independently.
 */
public class ResizeTarget {

	private static int width;
	private static int height;

	public static int getWidth() {
		return width;
	}
	public static void setWidth(int w) {
		width = w;
	}
	
	public static int getHeight() {
		return height;
	}
	public static void setHeight(int h) {
		height = h;
	}
	
}

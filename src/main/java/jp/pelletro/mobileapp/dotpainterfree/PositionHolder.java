package jp.pelletro.mobileapp.dotpainterfree;

/**
 * Static x and y pair. Both start at 0 and are set independently.
 */
public class PositionHolder {

	private static int positionX;
	private static int positionY;

	public static int getPositionX() {
		return positionX;
	}
	public static void setPositionX(int x) {
		positionX = x;
	}
	
	public static int getPositionY() {
		return positionY;
	}
	public static void setPositionY(int y) {
		positionY = y;
	}
	
}

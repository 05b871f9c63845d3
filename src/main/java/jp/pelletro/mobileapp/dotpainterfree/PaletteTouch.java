/*
 * Static store for a palette touch: the latest x and y, a cursor index, and an x value kept by
 * commit. setPosition records a touch and commit keeps its x. reset, which ImageLoadTask calls
 * after a load, zeroes the position but leaves the cursor and committed x intact.
 */
package jp.pelletro.mobileapp.dotpainterfree;

public class PaletteTouch {
	private static int x;
    private static int y;
    private static int committedX;
    private static int cursorIndex;


    /**
     * The cursor and the committed x are kept.
     */
    static void reset() {
        y = 0;
        x = 0;
    }
    
    static void setCursor(int index) {
        cursorIndex = index;
    }

    static void setPosition(int x, int y) {
        PaletteTouch.x = x;
        PaletteTouch.y = y;
    }

    static int getX() {
        return x;
    }

    static int getY() {
        return y;
    }

    static int getCursorIndex() {
        return cursorIndex;
    }

    public static int getCommittedX() {	
        return committedX;
    }

    /**
     * Only x is committed. y is not stored.
     */
    public static void commit() {
        committedX = x;
    }
	
}

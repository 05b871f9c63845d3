/*
 * Static store for the canvas width, height and grid visibility, shared app-wide;
 * SelectionState.updateSelection sets the size to one past its right and bottom edges.
 */
package jp.pelletro.mobileapp.dotpainterfree;

public class CanvasSize {
    private static int width, height; // 幅、高さ
    private static boolean gridVisible;

    public static void setSize(int w, int h) { width = w; height = h; }

    static void setGridVisible(boolean b) { gridVisible = b; }

    static boolean isGridVisible() { return gridVisible; }

    public static int getWidth() { return width; }

    public static int getHeight() { return height; }
}

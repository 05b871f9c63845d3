/*
 * Static view and selection geometry: an offset for the visible window, an anchor, and right and
 * bottom edges taken from the anchor plus DrawState's scaled size. updateSelection recomputes the
 * edges, both rectangles and the CanvasSize values together.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.graphics.Rect;

public class SelectionState {
    private static int offsetX, offsetY; // 表示範囲オフセット
    private static int anchorX, anchorY; // 基準位置
    private static int right, bottom; // 右端、下端
    private static Rect bounds, anchorRect;

    /**
     * Only the offset goes to zero; the anchor, edges and rectangles are kept.
     */
    static void reset() { offsetX = offsetY = 0; }

    static void setOffset(int x, int y) { offsetX = x; offsetY = y; }

    static void setAnchor(int x, int y) { anchorX = x; anchorY = y; }

    static int getOffsetX() { return offsetX; }

    static int getOffsetY() { return offsetY; }

    static int getAnchorX() { return anchorX; }

    static int getAnchorY() { return anchorY; }

    static int getRight() { return right; }

    static int getBottom() { return bottom; }

    static Rect getBounds() { return bounds; }

    static void updateBounds() {
        bounds = new Rect(offsetX, offsetY, offsetX + DrawState.getViewColumns(), offsetY + DrawState.getViewRows());
    }

    static Rect getAnchorRect() { return anchorRect; }

    // 選択範囲を更新
    static void updateSelection() {
        // For example, anchor (10,5) with a scaled size of 32×16 gives right 42 and bottom 21, and
        // a CanvasSize of 43×22.
        right = anchorX + DrawState.getScaledWidth();
        bottom = anchorY + DrawState.getScaledHeight();
        updateBounds();
        anchorRect = new Rect(anchorX, anchorY, right, bottom);
        CanvasSize.setSize(right + 1, bottom + 1);
    }

    static void clampToCanvas() {
        // Only the far edges are pulled in: with canvas width 64 and 20 columns, offsetX 50
        // becomes 44. bounds is not rebuilt here, so updateBounds has to follow.
        if (offsetX + DrawState.getViewColumns() > CanvasData.getWidth()) offsetX = CanvasData.getWidth() - DrawState.getViewColumns();
        if (offsetY + DrawState.getViewRows() > CanvasData.getHeight()) offsetY = CanvasData.getHeight() - DrawState.getViewRows();
    }
}

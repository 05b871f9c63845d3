package jp.pelletro.mobileapp.dotpainterfree;

/**
 * All zoom state is static, so every caller shares one zoom setting and one set of slots.
 */
public class DrawState implements UiStrings {

    // Preset zoom levels of the slots
    static final int[] ZOOM_LEVELS = new int[] { 1, 2, 4, 8, 12, 16, 20, 24, 32, 48  };
    static final boolean[] DEFAULT_ENABLED = new boolean[] { true, true, true, true,
                                                true, true, true, true, true, true };

    private static int[] slotValues;
    private static boolean[] slotEnabled;
    private static int slotIndex;
    private static boolean listMode;
    private static int zoomLevel;

    /** Visible cell count and pixel-scaled size, calculated from canvas and view bounds */
    private static int viewColumns, viewRows;
    private static int scaledWidth, scaledHeight;
    private static int viewWidth, viewHeight;

    /** Reset zoom to the first preset level */
    static void resetZoomLevel() {
        zoomLevel = ZOOM_LEVELS[0];
    }

    /** Record the view dimensions for zoom calculations */
    static void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /** Recompute visible cell count and scaled pixel size from canvas and view bounds */
    static void updateViewBounds() {
        // Columns are the canvas width, capped at the whole cells that fit in the view; e.g. a 480
        // px view at zoom 8 fits 60, so a 32-wide canvas shows 32 and a 100-wide one shows 60.
        // zoomLevel must not be zero here.
        viewColumns = (CanvasData.getWidth() <= viewWidth / zoomLevel)
            ? CanvasData.getWidth() : viewWidth / zoomLevel;
        viewRows = (CanvasData.getHeight() <= viewHeight / zoomLevel)
            ? CanvasData.getHeight() : viewHeight / zoomLevel;
        // Pixel size of the visible cells, e.g. 60 columns at zoom 8 gives 480.
        scaledWidth = viewColumns * zoomLevel;
        scaledHeight = viewRows * zoomLevel;
    }

    /** Initialize slot values from preset arrays */
    static void initSlotValues() {
        // Slot arrays are always 10 long, and every loop in this class assumes that length.
        slotValues = new int[10];
        for (int i = 0; i < 10; ++i) {
            slotValues[i] = ZOOM_LEVELS[i];
        }
    }

    /** Initialize slot validity flags from preset arrays */
    static void initSlotEnabled() {
        slotEnabled = new boolean[10];
        for (int i = 0; i < 10; ++i) {
            slotEnabled[i] = DEFAULT_ENABLED[i];
        }
    }

    /** Update the validity flag for a single slot */
    static void setSlotEnabled(boolean valid, int index) {
        slotEnabled[index] = valid;
    }

    /** Check if zoom up is allowed given current zoom state */
    static boolean canZoomIn() {
        // In list mode the limit is the highest enabled slot, or slot 0 when none is enabled.
        if (listMode) {
            int b;
            for (b = 10 - 1; b >= 0; --b) {
                if (slotEnabled[b]) {
                    break;
                }
            }
            if (b < 0) {
                b = 0;
            }
            if (b > slotIndex) {
                return true;
            }
            return false;

        }
        // Outside list mode, zoom runs from 1 to 64.
        return zoomLevel < 64;
    }

    /** Check if zoom down is allowed given current zoom state */
    static boolean canZoomOut() {
        // In list mode the limit is the lowest enabled slot, or slot 0 when none is enabled.
        if (listMode) {
            int b;
            for (b = 0; b < 10; ++b) {
                if (slotEnabled[b]) {
                    break;
                }
            }
            if (b >= 10) {
                b = 0;
            }
            if (b < slotIndex) {
                return true;
            }
            return false;

        }
        return zoomLevel > 1;
    }

    /**
     * Advance the zoom level in the given direction.
     * In list mode, cycles through enabled slots; otherwise steps through all zoom values.
     */
    static void cycleZoom(boolean forward) {
        // In list mode this loops until it reaches an enabled slot, so at least one slot must be
        // enabled.
        while (true) {
            if (listMode) {
                if (forward) {
                    slotIndex = (slotIndex + 1) % 10;
                } else {
                    // Adding 10 keeps the result non-negative: from slot 0 this gives (0 + 9) % 10
                    // = 9.
                    slotIndex = (slotIndex + 10 - 1) % 10;
                }
                if (slotEnabled[slotIndex]) {
                    zoomLevel = slotValues[slotIndex];
                    break;
                }

            } else {
                if (forward) {
                    // Stepping up from 64 gives 65 % 65 = 0, which becomes 1, so zoom wraps from
                    // 64 to 1.
                    zoomLevel = (zoomLevel + 1) % 65;
                    if (zoomLevel < 1) {
                        zoomLevel = 1;
                    }
                } else {
                    // Stepping down from 1 gives 65 % 65 = 0, which becomes 64, so zoom wraps from
                    // 1 to 64.
                    zoomLevel = (zoomLevel + 65 - 1) % 65;
                    if (zoomLevel < 1) {
                        zoomLevel = 64;
                    }
                }
                break;
            }
        }
        // Bounds must be recomputed before SelectionState clamps, so the clamp uses the new zoom.
        updateViewBounds();
        SelectionState.clampToCanvas();
    }

    /** Get total visible column count */
    static int getViewColumns() {
        return viewColumns;
    }

    /** Get total visible row count */
    static int getViewRows() {
        return viewRows;
    }

    /** Get scaled width of all visible cells in pixels */
    static int getScaledWidth() {
        return scaledWidth;
    }

    /** Get scaled height of all visible cells in pixels */
    static int getScaledHeight() {
        return scaledHeight;
    }

    /** Get the current zoom slot index */
    static int getSlotIndex() {
        return slotIndex;
    }

    /** Set the current zoom slot index */
    static void setSlotIndex(int index) {
        slotIndex = index;
    }

    /** Get the zoom value of one slot */
    static int getSlotValue(int position) {
        return slotValues[position];
    }

    /** Set the zoom value of one slot */
    static void setSlotValue(int value, int position) {
        slotValues[position] = value;
    }

    /** Get current zoom level value, for use as pixel scale factor */
    static int getZoomLevel() {
        return zoomLevel;
    }

    /** Set current zoom level value */
    static void setZoomLevel(int level) {
        zoomLevel = level;
    }

    /** Get list mode flag, whether zoom steps through the preset slots */
    public static boolean isListMode() {
        return listMode;
    }

    /** Set list mode flag */
    public static void setListMode(boolean list) {
        listMode = list;
    }

    /** Get whether a zoom slot is enabled */
    static boolean isSlotEnabled(int slot) {
        return slotEnabled[slot];
    }
}

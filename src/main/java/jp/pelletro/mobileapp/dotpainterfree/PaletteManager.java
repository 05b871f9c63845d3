/*
 * Holds a working 256-entry RGB palette and one palette per frame, all as static state, and turns
 * entries into packed ARGB ints for drawing. Entry n occupies bytes n*3 to n*3+2. initialize must
 * run first, once FrameNavigator knows the frame count, because every other method indexes the
 * arrays it allocates. Colour edits go into both the working palette and the current frame's copy,
 * while loadFrameToPalette and saveFrameFromPalette copy a whole palette between the two. The
 * palette mode picks the display name, and switching it to 1 reloads the working palette from the
 * current frame.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import java.util.Arrays;
import java.util.Locale;

class PaletteManager implements UiStrings {

    /**
     * Working palette of 768 bytes, 3 per entry; bytes are signed, so every reader masks with 0xFF
     * to get 0..255.
     */
    private static byte[] currentPalette;
    /**
     * One 768-byte palette per frame, indexed [frame][index * 3 + component]; allocated by
     * initialize.
     */
    private static byte[][] framePalettes;
    private static int colorIndex;
    private static int paletteSlot;
    private static int transparentIndex;
    private static int paletteMode;
    /**
     * Component offset added to colorIndex * 3 by setChannelScaled, so it must be 0, 1 or 2.
     */
    private static int channelIndex;
    /**
     * Opaque ARGB of the last entry (index 255), cached by updateCurrentColor.
     */
    private static int currentColor;

    // Default 256-color palette as RGB triplets
    static final byte[] defaultPalette = {
        0,0,0, -1,0,0, 0,-1,0, 0,0,-1,
        -1,-1,0, 0,-1,-1, -1,0,-1, -128,0,0,
        0,-128,0, 0,0,-128, -128,-128,0, 0,-128,-128,
        -128,0,-128, -128,-128,-128, -64,-64,-64, -1,-1,-1,
        32,32,32, -12,32,32, 32,-12,32, 32,32,-12,
        -12,-12,32, 32,-12,-12, -12,32,-12, 97,32,32,
        32,97,32, 32,32,97, 97,97,32, 32,97,97,
        97,32,97, 97,97,97, -90,-90,-90, -12,-12,-12,
        -112,-112,-112, -64,-112,-112, -112,-64,-112, -112,-112,-64,
        -64,-64,-112, -112,-64,-64, -64,-112,-64, -128,-112,-112,
        -112,-128,-112, -112,-112,-128, -128,-128,-112, -112,-128,-128,
        -128,-112,-128, 58,58,58, 122,122,122, -71,-71,-71,
        -112,-112,-112, -1,-112,-112, -112,-1,-112, -112,-112,-1,
        -1,-1,-112, -112,-1,-1, -1,-112,-1, -128,-112,-112,
        -112,-128,-112, -112,-112,-128, -128,-128,-112, -112,-128,-128,
        -128,-112,-128, 58,58,58, 122,122,122, -71,-71,-71,
        -1,-52,-52, -1,-1,-52, -52,-1,-52, -52,-1,-1,
        -52,-52,-1, -1,-52,-1, -1,-103,-103, -1,-52,-103,
        -1,-1,-103, -52,-1,-103, -103,-1,-103, -103,-1,-52,
        -103,-1,-1, -103,-52,-1, -103,-103,-1, -52,-103,-1,
        -1,-103,-1, -1,-103,-52, -52,-52,-52, -1,102,102,
        -1,-103,102, -1,-52,102, -1,-1,102, -52,-1,102,
        -103,-1,102, 102,-1,102, 102,-1,-103, 102,-1,-52,
        102,-1,-1, 102,-52,-1, 102,-103,-1, 102,102,-1,
        -103,102,-1, -52,102,-1, -1,102,-1, -1,102,-52,
        -1,102,-103, -52,-103,-103, -52,-52,-103, -103,-52,-103,
        -103,-52,-52, -103,-103,-52, -52,-103,-52, -1,51,51,
        -1,102,51, -1,-103,51, -1,-52,51, -1,-1,51,
        -52,-1,51, -103,-1,51, 102,-1,51, 51,-1,51,
        51,-1,102, 51,-1,-103, 51,-1,-52, 51,-1,-1,
        51,-52,-1, 51,-103,-1, 51,102,-1, 51,51,-1,
        102,51,-1, -103,51,-1, -52,51,-1, -1,51,-1,
        -1,51,-52, -1,51,-103, -1,51,102, -52,102,102,
        -52,-103,102, -52,-52,102, -103,-52,102, 102,-52,102,
        102,-52,-103, 102,-52,-52, 102,-103,-52, 102,102,-52,
        -103,102,-52, -52,102,-52, -52,102,-103, -103,-103,-103,
        -1,51,0, -1,102,0, -1,-103,0, -1,-52,0,
        -52,-1,0, -103,-1,0, 102,-1,0, 51,-1,0,
        0,-1,51, 0,-1,102, 0,-1,-103, 0,-1,-52,
        0,-52,-1, 0,-103,-1, 0,102,-1, 0,51,-1,
        51,0,-1, 102,0,-1, -103,0,-1, -52,0,-1,
        -1,0,-52, -1,0,-103, -1,0,102, -1,0,51,
        -52,51,51, -52,102,51, -52,-103,51, -52,-52,51,
        -103,-52,51, 102,-52,51, 51,-52,51, 51,-52,102,
        51,-52,-103, 51,-52,-52, 51,-103,-52, 51,102,-52,
        51,51,-52, 102,51,-52, -103,51,-52, -52,51,-52,
        -52,51,-103, -52,51,102, -103,102,102, -103,-103,102,
        102,-103,102, 102,-103,-103, 102,102,-103, -103,102,-103,
        -52,0,0, -52,51,0, -52,102,0, -52,-103,0,
        -52,-52,0, -103,-52,0, 102,-52,0, 51,-52,0,
        0,-52,0, 0,-52,51, 0,-52,102, 0,-52,-103,
        0,-52,-52, 0,-103,-52, 0,102,-52, 0,51,-52,
        0,0,-52, 51,0,-52, 102,0,-52, -103,0,-52,
        -52,0,-52, -52,0,-103, -52,0,102, -52,0,51,
        102,102,102, -103,51,51, -103,102,51, -103,-103,51,
        102,-103,51, 51,-103,51, 51,-103,102, 51,-103,-103,
        51,102,-103, 51,51,-103, 102,51,-103, -103,51,-103,
        -103,51,102, -103,0,0, -103,51,0, -103,102,0,
        -103,-103,0, 102,-103,0, 51,-103,0, 0,-103,0,
        0,-103,51, 0,-103,102, 0,-103,-103, 0,102,-103,
        51,102,0, 0,102,0, 0,102,51, 0,102,102,
        0,51,102, 0,0,102, 51,0,102, 102,0,102,
        102,0,51, 51,51,51, 51,0,0, 51,51,0,
        0,51,0, 0,51,51, 0,0,51, -1,-1,-1
    };

    // Localized palette names: [locale][mode]
    static final String[][] paletteNames = {
        new String[] { " \uff8a\uff9f\uff9a\uff6f\uff84(\uff78\uff9e\uff9b\uff70\uff8a\uff9e\uff99)",
                " \uff8a\uff9f\uff9a\uff6f\uff84(\uff9b\uff70\uff76\uff99)" },
        new String[] { " Palette(Global)", " Palette(Local)" }
    };

    /**
     * Returns the raw signed byte, so a stored 255 reads as -1.
     */
    static byte getFrameComponent(int frame, int component, int index) {
        return framePalettes[frame][index * 3 + component];
    }

    static int getSelectedColor() {
        // Masking stops sign extension so each byte fills only its own 8 bits, e.g. bytes -1, 0,
        // -128 pack to 0xFFFF0080.
        return 0xFF000000
                | (currentPalette[colorIndex * 3 + 0] & 0xFF) << 16
                | (currentPalette[colorIndex * 3 + 1] & 0xFF) << 8
                | currentPalette[colorIndex * 3 + 2] & 0xFF;
    }

    static int getPaletteColor(int index) {
        // Same packing as getSelectedColor for any index 0..255 of the working palette.
        return 0xFF000000
                | (currentPalette[index * 3 + 0] & 0xFF) << 16
                | (currentPalette[index * 3 + 1] & 0xFF) << 8
                | currentPalette[index * 3 + 2] & 0xFF;
    }

    static int getFrameColor(int frame, int index) {
        // Same packing, read from the given frame's palette instead of the working one.
        return 0xFF000000
                | (framePalettes[frame][index * 3 + 0] & 0xFF) << 16
                | (framePalettes[frame][index * 3 + 1] & 0xFF) << 8
                | framePalettes[frame][index * 3 + 2] & 0xFF;
    }

    static void setFrameComponent(int component, int index, byte value) {
        // Writes the working palette and the current frame's copy together, so the two stay equal
        // for this byte.
        currentPalette[index * 3 + component] = value;
        framePalettes[FrameNavigator.getCurrentFrame()][index * 3 + component] = value;
    }

    static void setPalette(byte[] source) {
        // A fresh array is allocated, so source must be at most 768 bytes; bytes past
        // source.length stay 0. Frame palettes are not touched, and currentColor is refreshed
        // afterwards.
        currentPalette = new byte[768];
        System.arraycopy(source, 0, currentPalette, 0, source.length);
        updateCurrentColor();
    }

    static void setFrame(byte[] source, int frame) {
        // Pre-filling with -1 (0xFF) makes bytes not covered by a shorter source read as 255; a
        // source longer than the frame's array throws.
        Arrays.fill(framePalettes[frame], (byte) -1);
        System.arraycopy(source, 0, framePalettes[frame], 0, source.length);
    }

    static int getColorIndex() {
        return colorIndex;
    }

    static int getPaletteColorTranslucent(int index) {
        // Alpha 0x33 is 51 of 255, about 20% opacity; the RGB packing matches getPaletteColor.
        return 0x33000000
                | (currentPalette[index * 3 + 0] & 0xFF) << 16
                | (currentPalette[index * 3 + 1] & 0xFF) << 8
                | currentPalette[index * 3 + 2] & 0xFF;
    }

    static int getFrameColorTranslucent(int frame, int index) {
        // Frame-palette variant of getPaletteColorTranslucent.
        return 0x33000000
                | (framePalettes[frame][index * 3 + 0] & 0xFF) << 16
                | (framePalettes[frame][index * 3 + 1] & 0xFF) << 8
                | framePalettes[frame][index * 3 + 2] & 0xFF;
    }

    static int getPaletteSlot() {
        return paletteSlot;
    }

    static int getCurrentComponent(int component) {
        // Unsigned 0..255 value of one component of the selected entry.
        return currentPalette[colorIndex * 3 + component] & 0xFF;
    }

    static void setChannelScaled(int slider, int maxSlider) {
        // Maps the slider position onto 0..255, truncating: slider 50 of 100 gives 127.5, stored
        // as 127. With maxSlider 0 the float division gives Infinity, which casts to
        // Integer.MAX_VALUE and clamps to 255 for a positive slider; slider 0 then gives NaN,
        // which casts to 0.
        int value = (int) (255.0F / maxSlider * slider);
        if (value < 0) {
            value = 0;
        } else if (value > 255) {
            value = 255;
        }
        // channelIndex from setChannelIndex picks the component; both palettes are written, like
        // the other edit methods.
        currentPalette[channelIndex + colorIndex * 3] = (byte) value;
        framePalettes[FrameNavigator.getCurrentFrame()][channelIndex + colorIndex * 3] = (byte) value;
    }

    static int getCurrentColor() {
        return currentColor;
    }

    static void setColorIndex(int index) {
        // Not range-checked; every getter using it reads colorIndex * 3 to +2, so it must lie in
        // 0..255.
        colorIndex = index;
    }

    static void stepComponent(int component, int direction) {
        // Direction 43 lowers the component by one and 44 raises it; any other value leaves it
        // unchanged, though it is still clamped and written back to both palettes. Stepping 255 up
        // stays 255.
        int value = currentPalette[colorIndex * 3 + component] & 0xFF;
        switch (direction) {
            case 43:
                value--;
                break;
            case 44:
                value++;
                break;
        }
        value = value < 0 ? 0 : (value > 255 ? 255 : value);
        currentPalette[colorIndex * 3 + component] = (byte) value;
        framePalettes[FrameNavigator.getCurrentFrame()][colorIndex * 3 + component] = (byte) value;
    }

    static byte getPaletteComponent(int component, int index) {
        return currentPalette[index * 3 + component];
    }

    static void updateCurrentColor() {
        // Bytes 765..767 are entry 255; call again after any change to the working palette so
        // currentColor follows it.
        currentColor = 0xFF000000
                | (currentPalette[765] & 0xFF) << 16
                | (currentPalette[766] & 0xFF) << 8
                | currentPalette[767] & 0xFF;
    }

    static void setPaletteSlot(int slot) {
        paletteSlot = slot;
    }

    static void loadFrameToPalette() {
        // Overwrites the whole working palette with the current frame's, then refreshes
        // currentColor.
        System.arraycopy(framePalettes[FrameNavigator.getCurrentFrame()], 0, currentPalette, 0, 768);
        updateCurrentColor();
    }

    static void setChannelIndex(int offset) {
        channelIndex = offset;
    }

    static void copyColor(int fromIndex, int toIndex) {
        // Copies within the working palette and within the frame's palette separately, each from
        // its own source entry; equal fromIndex and toIndex change nothing.
        for (int channel = 0; channel < 3; channel++) {
            currentPalette[toIndex * 3 + channel] = currentPalette[fromIndex * 3 + channel];
            framePalettes[FrameNavigator.getCurrentFrame()][toIndex * 3 + channel] =
                    framePalettes[FrameNavigator.getCurrentFrame()][fromIndex * 3 + channel];
        }
    }

    static void saveFrameFromPalette() {
        // Reverse of loadFrameToPalette: stores the whole working palette into the current frame.
        System.arraycopy(currentPalette, 0, framePalettes[FrameNavigator.getCurrentFrame()], 0, 768);
        updateCurrentColor();
    }

    static byte[] getFramePalette(int frame) {
        // Returns the live array, so writes by the caller change that frame's palette directly.
        return framePalettes[frame];
    }

    static void setTransparentIndex(int index) {
        transparentIndex = index;
    }

    static byte[] getCurrentPalette() {
        // Returns the live array, not a copy.
        return currentPalette;
    }

    static int getTransparentIndex() {
        return transparentIndex;
    }

    static void setPaletteMode(int mode) {
        paletteMode = mode;
    }

    static int getPaletteMode() {
        return paletteMode;
    }

    static void initialize() {
        // Each frame gets its own copy of the default palette, so later edits to one frame leave
        // the others alone. FrameNavigator.getFrameCount must already be valid here.
        currentPalette = new byte[768];
        System.arraycopy(defaultPalette, 0, currentPalette, 0, 768);
        framePalettes = new byte[FrameNavigator.getFrameCount()][768];
        int frameCount = FrameNavigator.getFrameCount();
        for (int frame = 0; frame < frameCount; frame++) {
            System.arraycopy(currentPalette, 0, framePalettes[frame], 0, 768);
        }
        colorIndex = 0;
        paletteSlot = 0;
        // -1 lies outside every entry index 0..255.
        transparentIndex = -1;
        paletteMode = 0;
        updateCurrentColor();
    }

    static void togglePaletteMode() {
        // Switching from 0 to 1 reloads the working palette from the current frame before
        // CanvasData.renderPreviousFrame redraws. Switching back keeps the working palette as it
        // is, and any mode other than 0 becomes 0.
        if (paletteMode == 0) {
            paletteMode = 1;
            loadFrameToPalette();
            CanvasData.renderPreviousFrame();
        } else {
            paletteMode = 0;
        }
        // The bitmap is rebuilt only while the tool is 18, and only after the mode change above.
        if (ToolState.getTool() == 18) {
            PixelBuffer.buildBitmap();
        }
    }

    static String getPaletteName() {
        // Row 0 is chosen only when the default locale equals Locale.JAPAN, row 1 for every other
        // locale; paletteMode selects the column, so it must be 0 or 1.
        int langIndex = Locale.getDefault().equals(Locale.JAPAN) ? 0 : 1;
        return paletteNames[langIndex][paletteMode];
    }
}

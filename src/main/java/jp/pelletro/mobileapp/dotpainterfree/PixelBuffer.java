/*
 * Holds one static block of palette-index pixels with its size, offset and transparency flag, plus
 * per-pixel marks when the selection mode is 2. Callers set width and height, then call allocate,
 * fill pixels and marks, and call buildBitmap to turn the indices into an ARGB bitmap through the
 * palette. clear recycles that bitmap and drops the arrays.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.graphics.Bitmap;

import java.util.Arrays;

public class PixelBuffer implements UiStrings {

    private static Bitmap bitmap;
    private static byte[] pixels;
    private static byte[] marks;
    private static int width;
    private static int height;
    private static int depth;
    private static int offsetX;
    private static int offsetY;
    private static boolean transparent;

    static void clear() {
        // Recycled before the reference is dropped; depth, offsets and transparent are left as
        // they were.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        pixels = null;
        marks = null;
        height = 0;
        width = 0;
    }

    static int getDepth() {
        return depth;
    }

    static int getWidth() {
    	return width;
    }

    static void allocate() {
        // Uses the current width and height, so both must be set first; marks is replaced only for
        // depth 2 and starts at 2, which buildBitmap treats as opaque.
        depth = SelectionMode.getMode();
        pixels = new byte[width * height];
        if (depth == 2) {
            marks = new byte[width * height];
            Arrays.fill(marks, (byte) 2);
          }
      }

    static int getHeight() {
    	return height;
    }

    static byte[] getPixels() {
    	return pixels;
    }

    static boolean hasPixels() {
        // True unless both sizes are zero, as after clear.
        return (width | height) != 0;
    }

    public static int getOffsetX() {
    	return offsetX;
    }

    public static void setOffsetX(int offset) {
        offsetX = offset;
    }

    public static int getOffsetY() {
    	return offsetY;
    }

    public static void setOffsetY(int offset) {
        offsetY = offset;
    }

    public static boolean isTransparent() {
    	return transparent;
    }

    public static void setTransparent(boolean transparentFlag) {
        transparent = transparentFlag;
    }
    
    static boolean buildBitmap() {
        if ( hasPixels() ) {
            int[] argb = new int[width*height];
            for(int y=0; y<height; y++){
             int yw=y*width;
             for(int x=0; x<width; x++){
               // Marks are read only at depth 2, so other depths work without the marks array; a
               // mark of 1 gives a transparent pixel.
               if((depth == 2) && marks[x + yw] == 1){		  
                 argb[x+yw] = 0;
               }else{
                 // The & 255 turns the signed byte into a 0..255 palette index.
                 argb[x+yw] = PaletteManager.getPaletteColor(pixels[x + yw] & 255);
                 // Index 255 (byte -1) becomes transparent unless layer mode A is on with the
                 // transparent flag set.
                 if(((!CanvasData.isLayerModeA())|| (!transparent)) && (pixels[x + yw] == -1)){
                   argb[x+yw] = 0; 
                 }
               }
             }
           }
           
        	bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        	bitmap.setPixels(argb, 0, width, 0, 0, width, height);
        	return true;
        }
        
        return false;
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }

    static byte getPixel(int index) {
    	return pixels[index];
    }
    
    static byte getMark(int index) {
    	return marks[index];
    }

    static void setPixel(byte b, int index) {
      pixels[index] = b;
    }

    static void setMark(int index) {
        marks[index] = 1;
    }

    static void setWidth(int value) {
        width = value;
    }

    static boolean sizeMatchesCanvas() {
        return CanvasData.getWidth() == width && CanvasData.getHeight() == height;
    }

    static void setHeight(int value) {
        height = value;
    }
}

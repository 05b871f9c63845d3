/*
 * Stores the view width and height in static fields that stay 0 until setSize runs; every reader
 * sees the values set last.
 */
package jp.pelletro.mobileapp.dotpainterfree;

public class DisplaySize {
    private static int width = 0, height = 0;

    public static int getWidth(){
        return width;
    }

    public static void setSize(int w,int h){
        width = w;
        height = h;
    }

    public static int getHeight(){
        return height;
    }
    
    /**
     * Integer division: 500 gives 5, and any width below 96 gives 0.
     */
    static int getDpWidth(){
        return width / 96;
    }
}

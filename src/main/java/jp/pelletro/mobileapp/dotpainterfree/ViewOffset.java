/*
 * Holds one view offset shared across the program in static fields, plus a saved copy. saveOffset
 * copies the live pair into the saved pair, which stays readable through its getters. resetOffset
 * sets the live pair to 0,0 and leaves the saved pair unchanged.
 */
package jp.pelletro.mobileapp.dotpainterfree;

public class ViewOffset {
    
    private static int offsetX;
    
    private static int offsetY;
    
    private static int savedOffsetX;
    private static int savedOffsetY; 
    
    static void resetOffset(){
        offsetX = offsetY = 0;
    }
    
    static void setOffset(int x, int y){
        offsetX = x;
        offsetY = y;
    }
    
    static int getOffsetX(){
        return offsetX;
    }
    
    static int getOffsetY(){
        return offsetY;
    }

    static void saveOffset(){
        savedOffsetX = offsetX;
        savedOffsetY = offsetY;
    }
    
    static int getSavedOffsetX(){
        return savedOffsetX;
    }
    
    static int getSavedOffsetY(){
        return savedOffsetY;
    }
}

package jp.pelletro.mobileapp.dotpainterfree;

public class CanvasSize2 {
    private static int canvasWidth = 0, canvasHeight = 0;

    public static int getCanvasWidth(){
        return canvasWidth;
    }

    public static void setCanvasSize(int w,int h){
        canvasWidth = w;
        canvasHeight = h;
    }

    public static int getCanvasHeight(){
        return canvasHeight;
    }
    
    /**
     * Integer division: 500 gives 5, and any width below 96 gives 0.
     */
    static int getDpWidth(){
        return canvasWidth / 96;
    }
}

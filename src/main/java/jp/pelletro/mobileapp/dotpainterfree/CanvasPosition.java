/*
 * Holds a single static canvas-placement mode with one saved slot, so a second saveMode before
 * restoreMode overwrites the value saved first.
 */
package jp.pelletro.mobileapp.dotpainterfree;

public class CanvasPosition{
    private static int mode;
	private static int savedMode;

	
	public static int getMode() {
		return mode;
	}
	
	public static void setMode(int mode) {
		CanvasPosition.mode = mode;
	}
    
	
    public static void restoreMode(){
    	mode = savedMode;
    }
    
    /**
     * This saves one level and always switches to mode 1.
     */
    public static void saveMode(){
    	savedMode = mode;
    	mode = 1;
    }
    
}

package jp.pelletro.mobileapp.dotpainterfree;

public class SelectionState2 {
	private static int startIndex;
    private static int endIndex;
    private static int committedIndex;
    private static int cursorIndex;


    /**
     * The cursor and the committed index are kept.
     */
    static void reset() {
        endIndex = 0;
        startIndex = 0;
    }
    
    static void setCursor(int index) {
        cursorIndex = index;
    }

    static void setRange(int start, int end) {
        startIndex = start;
        endIndex = end;
    }

    static int getStartIndex() {
        return startIndex;
    }

    static int getEndIndex() {
        return endIndex;
    }

    static int getCursorIndex() {
        return cursorIndex;
    }

    public static int getCommittedIndex() {	
        return committedIndex;
    }

    /**
     * Only the start of the range is committed. The end is not stored.
     */
    public static void commit() {
        committedIndex = startIndex;
    }
	
}

package jp.pelletro.mobileapp.dotpainterfree;

public class CyclicIndex {

    // Current position within a ring of 10
    private static int position;

    /**
     * Convenience method to get the current index value.
     * @return Current ring position
     */
    public static int getPosition() {
        return position;
    }

    /**
     * Convenience method to advance the current index, wrapping when necessary
     */
    public static void advance() {
        // Counts 0 to 9, returning to 0 after 9.
        position = (position + 1) % 10;
    }
}

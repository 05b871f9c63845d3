/*
 * Gives the bit length of value-1, at least one, so that many bits can number value distinct
 * entries; 0 gives 0, 2 gives 1, 5 gives 3.
 */
package jp.pelletro.mobileapp.dotpainterfree;

public class BitWidth {
    static byte bitsFor(int value) {
        byte width = 0;
        int counter = value - 1;
        if (value != 0) {
            width = 1;
            while (true) {
                counter >>= 1;
                if (counter == 0) {
                    return width;
                }
                width = (byte) (width + 1);
            }
        }
        return width;
    }
}

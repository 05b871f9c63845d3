/*
 * Static boolean that the view reads on layout and clears, so its first-layout branch runs once
 * per set.
 */
package jp.pelletro.mobileapp.dotpainterfree;

/**
 * One static flag shared by every caller, false until set.
 */
public class FirstLayoutFlag
{
    private static boolean flag;

    static void setFlag(boolean flag) {
        FirstLayoutFlag.flag = flag;
    }

    static boolean getFlag() {
        return flag;
    }
}

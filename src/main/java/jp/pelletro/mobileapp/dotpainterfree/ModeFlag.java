package jp.pelletro.mobileapp.dotpainterfree;

/**
 * One static flag shared by every caller, false until set.
 */
public class ModeFlag
{
    private static boolean flag;

    static void setFlag(boolean flag) {
        ModeFlag.flag = flag;
    }

    static boolean getFlag() {
        return flag;
    }
}

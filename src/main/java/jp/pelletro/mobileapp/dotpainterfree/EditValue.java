/*
 * Keeps one shared number, which GifWriteTask reads as the loop setting. parseEditText only checks
 * an input box: it returns 0..65535, or -1 for text that is not an integer or is out of range
 * (e.g. 70000), and stores nothing.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.widget.EditText;

/*
数値エディットボックスの文字列を解析、保持するクラス
*/
public class EditValue implements UiStrings {
    private static int value; // 数値

    public static int getValue() { return value; }

    static int parseEditText(EditText input) {
        int result = -1;
        if (NumberChecker.isInteger(input.getText().toString())) {
            result = Integer.parseInt(input.getText().toString());
            if (result < 0 || result > 0xffff) result = -1;
        }
        return result;
    }

    public static void setValue(int v) { value = v; }
}

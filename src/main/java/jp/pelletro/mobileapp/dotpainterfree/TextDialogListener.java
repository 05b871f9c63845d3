/*
 * Handles OK in the text dialog. It checks the entered text and splits it into canvas lines, reads
 * the font size, rebuilds the text paint, switches to tool 10 and reopens the options menu at the
 * text start-point list. Any failed check shows the input error through MainActivity and leaves
 * the menu closed.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.content.DialogInterface;
import android.widget.EditText;

/*
テキスト画面の決定ボタンのリスナ
*/
class TextDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final EditText textInput;
    private final EditText sizeInput;

    TextDialogListener(MainActivity a, EditText ti, EditText si) {
        activity = a;
        textInput = ti;
        sizeInput = si;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The text must pass parseLines before it is split. On failure no state changes.
        if (!CanvasData.parseLines(textInput.getText().toString())) {
            activity.showInputError();
            return;
        }
        CanvasData.splitLines(textInput.getText().toString());
        // The lines are already split at this point, even if the size later turns out invalid.
        int result = CanvasData.parseFontSize(sizeInput);
        // parseFontSize reports a bad entry with a negative value, so 0 and up are accepted.
        if (result > -1) {
            CanvasData.setFontSize(result);
            CanvasData.initTextPaint(); // TextPaintを初期化
            // Pushing the tool with sub-index 1 lets MenuCancelListener pop it later. Menu index
            // 11 selects the menu that is reopened.
            ToolState.pushTool(10); // 編集ツール
            MenuStrings.setSubIndex(1);
            MenuStrings.setMenuIndex(11);
            activity.showOptionsMenu(); // もう一度オプションメニュー
        }
        else activity.showInputError();
    }
}

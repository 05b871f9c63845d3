/*
 * Handles the size dialog's OK button: the two inputs are parsed into one packed value, and a
 * value of 0 or less shows the input error. In new-canvas mode (formMode 0), the canvas is rebuilt
 * at that size and the editing state is reset. In the other mode, an unchanged size returns at
 * once, and a different one is stored in ResizeTarget before saveResizeFile runs.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.content.DialogInterface;
import android.widget.EditText;

/*
サイズ指定の「OK」ボタンのリスナ
*/
class SizeDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final EditText widthInput;
    private final EditText heightInput;

    SizeDialogListener(MainActivity a, EditText wi, EditText hi) {
        activity = a;
        widthInput = wi;
        heightInput = hi;
    }

    public void onClick(DialogInterface dialog, int which) {
        int result = CanvasData.parseSizePair(widthInput, heightInput);
        // The width is in the upper 16 bits and the height in the lower 16; for example, 64×48
        // packs to 64<<16 | 48 = 4194352.
        if (result > 0) {
            if (activity.formMode == 0) { // 新規作成モードの時
                // キャンバスの大きさを変更
                CanvasData.setDimensions(((result >> 16) & 0xffff), (result & 0xffff));
                FrameNavigator.computeFrameCount();
                FrameNavigator.setCurrentFrame(0);
                FrameDelays.initDelays();
                // This shared value is GifWriteTask's loop setting, so a new canvas starts with
                // loop 0.
                EditValue.setValue(0);
                PaletteManager.initialize();
                CanvasData.setColor(PaletteManager.getSelectedColor());
                CanvasData.initCanvases(2); // 再作成
                FrameHistory.syncCurrentFrames();
                DotPainterView.resetTool(); // 編集
                DrawState.updateViewBounds(); // 範囲更新
                // The offset is zeroed before updateSelection runs, because its updateBounds
                // builds the view rectangle from that offset.
                SelectionState.reset(); // 選択リセット
                SelectionState.updateSelection();
                PaletteTouch.reset(); // 選択をリセット
                ViewOffset.resetOffset(); // スクロールをリセット
                activity.saveLayerButtons();
            }
            else { // リサイズモードの時
            	// 前の大きさと同じなら処理終了
            	if (((result >> 16) & 0xffff) == CanvasData.getWidth() && (result & 0xffff) == CanvasData.getHeight()) return;
                ResizeTarget.setWidth(CanvasData.parseCanvasSize(widthInput));  // キャンバスのサイズを記録しておく
                ResizeTarget.setHeight(CanvasData.parseCanvasSize(heightInput));
                activity.saveResizeFile(); // GIFリサイズ
            }
        }
        else activity.showInputError();
    }
}

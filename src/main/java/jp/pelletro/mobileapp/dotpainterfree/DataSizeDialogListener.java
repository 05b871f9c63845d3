/*
 * Handles the OK button of a number dialog. A valid entry becomes the new value, is saved, and the
 * whole document is rebuilt from scratch with a fresh frame list, palette, canvases, tool,
 * selection and scroll. An invalid entry only shows an error and leaves the document as it was.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.content.DialogInterface;
import android.widget.EditText;

/*
数値設定ダイアログの「OK」ボタンのリスナ
*/
class DataSizeDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final EditText input;

    DataSizeDialogListener(MainActivity a, EditText i) {
        activity = a;
        input = i;
    }

    public void onClick(DialogInterface dialog, int which) {
        // -1 means invalid input; any value of 0 or more is accepted.
        int result = NumberSetting.readInput(input);
        if (result > -1) {
            NumberSetting.setValue(result);
            // The size is saved first. Then the whole document is reset in the same order
            // SizeDialogListener uses for a new canvas.
            activity.saveDataSize(); // サイズを保存
            // The frame count is computed before initDelays, which sizes its delay array from
            // FrameNavigator.getFrameCount().
            FrameNavigator.computeFrameCount();
            FrameNavigator.setCurrentFrame(0);
            FrameDelays.initDelays();
            EditValue.setValue(0);
            PaletteManager.initialize();
            // The drawing colour is read only after PaletteManager.initialize, so it comes from
            // the reset palette.
            CanvasData.setColor(PaletteManager.getSelectedColor());
            CanvasData.initCanvases(2); // 再作成
            FrameHistory.syncCurrentFrames();
            DotPainterView.resetTool(); // 編集
            DrawState.updateViewBounds(); // 範囲更新
            SelectionState.reset(); // 選択リセット
            SelectionState.updateSelection();
            PaletteTouch.reset(); // 選択をリセット
            ViewOffset.resetOffset(); // スクロールをリセット
            // Labels are refreshed and the canvas redrawn, since the frame count has changed.
            activity.canvasView.updateLabels();
            activity.canvasView.refresh();
        }
        else activity.showInputError();
    }
}

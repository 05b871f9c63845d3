/*
 * Redraws the palette view, first refreshing the canvas bitmaps when the activity's frame is 0.
 */
package jp.pelletro.mobileapp.dotpainterfree;

// 再描画タスク
class PaletteRedrawTask implements Runnable {
    final PaletteEditActivity activity;

    PaletteRedrawTask(PaletteEditActivity a) {
        activity = a;
    }

    public void run() {
        if (activity.frame == 0) CanvasData.refreshBitmaps(); // ビットマップを更新
        activity.paletteView.invalidate(); // 再描画
    }
}

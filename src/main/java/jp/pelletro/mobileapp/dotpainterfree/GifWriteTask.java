/*
 * Writes GIF files on a background thread through GifEncoder, and mode picks the layout: 1 writes
 * the current frame or the frames from 0 depending on option, 2 exports all A and B frames, 3
 * writes a 96×96 palette chart, 4 writes a resized copy, and 5 writes all frames plus the history
 * frames. onPreExecute shows a spinner for every mode but 5, doInBackground runs createGif, and
 * onPostExecute passes to showResult. Each branch calls encoder.start first and close last, and
 * any IOException sets writeError and aborts the encoder instead. showResult then reports the
 * error, or opens, registers or hands on the file by mode.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.util.Locale;

/*
ファイル保存・書き出しのタスク
*/
public class GifWriteTask extends AsyncTask implements UiStrings {
    /**
     * Each string pair holds Japanese at index 0 and English at 1; index 0 is picked only when the
     * default locale equals Locale.JAPAN (ja_JP), so other Japanese locales get English.
     */
    static final String[] gifTitles = {"GIFファイル作成", "GIF file creating"};
    static final String[] resizeTitles = {"リサイズ", "Resize"};
    static final String[] waitMessages = {"お待ちください", "Please wait."};
    static final String[] canceledMessages = {"キャンセルしました", "Canceled"};
    private String fileName;
    private Context context;
    private MainActivity activity;
    private ProgressDialog progressDialog;
    /**
     * mode selects the branch in createGif and showResult. option only matters for mode 1: with 1
     * the current frame alone is written, with 2 an animation that skips frames whose delay is 0
     * or less.
     */
    private int mode, option;
    /**
     * Set on the worker thread and read in showResult; AsyncTask runs onPostExecute after
     * doInBackground has returned.
     */
    private boolean writeError; // 書き込みに失敗した

    /**
     * Leaves context and activity null; onPreExecute and showResult avoid both only when mode is
     * 5.
     */
    public GifWriteTask(int m) { mode = m; }

    /**
     * The context is cast to MainActivity, so it has to be one. option stays 0 here, so mode 1
     * starts at frame 0 and keeps every frame.
     */
    public GifWriteTask(Context c, int m) {
        context = c;
        activity = (MainActivity) context;
        mode = m;
    }

    /**
     * The only constructor that sets option, which mode 1 needs to write a single frame or an
     * animation.
     */
    public GifWriteTask(Context c, int o, int m) {
        context = c;
        activity = (MainActivity) context;
        option = o;
        mode = m;
    }

    /**
     * progressDialog is null when mode 5 skipped the dialog.
     */
    private void dismissDialog() { if (progressDialog != null) progressDialog.dismiss(); }

    // GIF作成
    protected Void createGif(String... files) {
        int a, fileIndex = -1, insert, count;
        // files[0] is the output path; it is kept in fileName because showResult passes it on.
        fileName = files[0];
        // The shared EditValue number is the loop setting; SizeDialogListener resets it to 0 when
        // a new canvas is made.
        int loop = EditValue.getValue();
        GifEncoder encoder = new GifEncoder();
        switch (mode) {
            case 1: // 書き出し
                try {
                    // Mode 1 passes 0 as the last start argument; modes 2 to 5 pass 256 and write
                    // the current palette as the file's table.
                    encoder.start(fileName, CanvasData.getWidth(), CanvasData.getHeight(), 0); // ファイルを開く
                    if (option == 1) fileIndex = FrameNavigator.getCurrentFrame();
                    else fileIndex = 0;
                    // フレームから色を読み込む
                    if (PaletteManager.getPaletteMode() == 0 || option == 1) {
                        // One global table is built when palette mode is 0 or a single frame is
                        // written. Frames from fileIndex are added until addColors reports 256 or
                        // more, or after the first frame when option is 1; with option 2, frames
                        // of delay 0 or less are not added.
                        for (a = fileIndex, count = FrameNavigator.getFrameCount(); a < count; a++) {
                            if (option == 2 && FrameDelays.getDelay(a) <= 0) continue;
                            if (encoder.addColors(a) >= 256 || option == 1) break;
                        }
                        if (option == 1) encoder.syncControlFlag();
                        // The palette size is computed after all colors are collected, and before
                        // writeLogicalScreen and writeGlobalPalette.
                        encoder.computePaletteSize();
                    }
                    encoder.writeLogicalScreen(); // 画面サイズを書き込む
                    // Without a global table (palette mode not 0 and option not 1), each frame
                    // writes its own table in the loop below.
                    if (PaletteManager.getPaletteMode() == 0 || option == 1)
                        encoder.writeGlobalPalette(); // グローバルカラーテーブルを出力
                    // Only animations get a loop extension, and loop 1 writes none. Positive
                    // values are lowered by one, so loop 3 writes 2, while loop 0 writes 0.
                    if (option == 2 && loop != 1)
                        encoder.writeLoopExtension(loop > 0 ? loop - 1 : loop); // ループの指定
                    // a restarts at the first frame of the color pass. From here on, fileIndex
                    // holds the last frame written, for crop comparisons.
                    a = fileIndex;
                    // With option 2, frames of delay 0 or less are skipped here in the same way as
                    // in the color pass.
                    for (insert = 0, count = FrameNavigator.getFrameCount(); a < count; a++) {
                        if (option == 2 && FrameDelays.getDelay(a) <= 0) continue;
                        // For animations on the global palette, each kept frame is checked for
                        // transparency. From the second kept frame on, computeCropBounds gets this
                        // frame and the one kept before it; insert counts the kept frames.
                        if (PaletteManager.getPaletteMode() == 0 && option == 2) {
                            encoder.checkTransparency(a); // 消去されている領域を調べる
                            if (insert > 0) encoder.computeCropBounds(a, fileIndex); // CropBoundsを調べる
                            insert++;
                            fileIndex = a;
                        }
                        // A local-palette frame rebuilds the color set from this frame alone, so
                        // the descriptor gets this frame's color count and its table follows the
                        // descriptor.
                        if (PaletteManager.getPaletteMode() != 0 && option != 1) {
                            encoder.resetColors(); // 色をリセット
                            int colorCount = encoder.addColors(a);
                            encoder.computePaletteSize(); // サイズ再計算
                            encoder.writeGraphicControl(FrameDelays.getDelay(a)); // グラフィックコントロール
                            encoder.writeImageDescriptor(colorCount); // イメージ記述子の出力
                            encoder.writePalette(a); // パレット出力
                        }
                        else {
                            // A descriptor with 0 relies on the global table written above.
                            encoder.writeGraphicControl(FrameDelays.getDelay(a)); // グラフィックコントロール
                            encoder.writeImageDescriptor(0); // イメージ記述子の出力
                        }
                        encoder.writeLzwCropped(a); // データを書き込む(クロップ付)
                        // Single-frame output stops after one image.
                        if (option == 1) break;
                    }
                    encoder.close(); // ファイルを閉じる
                } catch (IOException e) { writeError = true; encoder.abort(); }
                break;
            case 2: // Exportボタン
                // All A frames are written first, with their delays as control values. All B
                // frames follow with control value 0, so the file holds 2 × frame count images.
                try {
                    // Export writes loop unchanged, unlike mode 1, which lowers positive values by
                    // one.
                    encoder.start(fileName, CanvasData.getWidth(), CanvasData.getHeight(), 256); // ファイルを開く
                    encoder.computePaletteSize();
                    encoder.writeLogicalScreen(); // 画面サイズを書き込む
                    encoder.writeColorTable(PaletteManager.getCurrentPalette()); // パレットを出力
                    encoder.writeLoopExtension(loop); // ループの指定
                    encoder.writeAppExtension(); // アプリケーション固有の拡張
                    for (a = 0, count = FrameNavigator.getFrameCount(); a < count; a++) {
                        // Palette mode 0 shares the file's table. Other palette modes reset the
                        // colors and give each A frame its own 256-entry table from its frame
                        // palette.
                        if (PaletteManager.getPaletteMode() == 0) {
                            encoder.writeGraphicControl(FrameDelays.getDelay(a)); // グラフィックコントロール
                            encoder.writeImageDescriptor(0); // イメージ記述子
                        }
                        else {
                            encoder.resetColors(); // 色をリセット
                            encoder.writeGraphicControl(FrameDelays.getDelay(a)); // グラフィックコントロール
                            encoder.writeImageDescriptor(256); // イメージ記述子
                            encoder.writeColorTable(PaletteManager.getFramePalette(a)); // パレットを出力
                        }
                        encoder.writeLzwFrame(CanvasData.getFrameA(a)); // フレームデータを書き込む
                    }
                    for (a = 0, count = FrameNavigator.getFrameCount(); a < count; a++) {
                        encoder.writeGraphicControl(0); // グラフィックコントロール拡張
                        encoder.writeImageDescriptor(0); // イメージ記述子
                        encoder.writeLzwFrame(CanvasData.getFrameB(a));
                    }
                    encoder.close(); // ファイルを閉じる
                } catch (IOException e) { writeError = true; encoder.abort(); }
                break;
            case 3: // 色パターン表を作成  横16×縦16、パレットカラーは上から下に16色ずつ
                try {
                    // The chart is 96×96 pixels: 16 columns and 16 rows of 6×6 cells, one cell for
                    // each palette index.
                    encoder.start(fileName, 96, 96, 256); // ファイルを開く
                    encoder.computePaletteSize(); // サイズを計算
                    encoder.writeLogicalScreen(); // 画面サイズを書き込む
                    encoder.writeColorTable(PaletteManager.getCurrentPalette()); // パレットを出力
                    byte[] indexedPixels = new byte[96 * 96]; // パターン表のピクセルデータ配列
                    int row, index;
                    for (int y = 0; y < 96; y++) {
                        row = y * 96;
                        for (int x = 0; x < 96; x++) {
                            index = x + row;
                            // The index runs row by row over the cells as (y/6)*16 + x/6: x=13,
                            // y=20 gives 3*16+2 = 50, and the last pixel gives 255. The byte cast
                            // keeps the low 8 bits, so 128..255 are stored as negative bytes.
                            indexedPixels[index] = (byte) ((y/6 * 16) + (x/6));
                        }
                    }
                    encoder.writeGraphicControl(0); // グラフィックコントロール拡張
                    encoder.writeImageDescriptor(0); // イメージ記述子
                    encoder.writeLzwFrame(indexedPixels); // フレームデータを書き込む
                    encoder.close(); // ファイルを閉じる
                } catch (IOException e) { writeError = true; encoder.abort(); }
                break;
            case 4: // リサイズ
                // The target size comes from ResizeTarget, which SizeDialogListener sets before
                // starting the resize.
                try {
                    encoder.start(fileName, ResizeTarget.getWidth(), ResizeTarget.getHeight(), 256);
                    encoder.computePaletteSize();
                    // The resized file uses writeHeaderFromBitmap and writeImageDescriptorFull in
                    // place of the writeLogicalScreen and writeImageDescriptor calls of the other
                    // modes.
                    encoder.writeHeaderFromBitmap(); // BitmapHeader
                    encoder.writeColorTable(PaletteManager.getCurrentPalette()); // パレットを出力
                    encoder.writeLoopExtension(loop);
                    encoder.writeAppExtension(); // アプリケーション固有の拡張
                    // 出力するフレーム数
                    int maxFrames = NumberSetting.getValue() * 1024 * 1024 / (ResizeTarget.getWidth() * ResizeTarget.getHeight());
                    // The frame budget is the NumberSetting value in mebibytes divided by the
                    // pixels per frame, kept within 1..1000. For example, 8 with a 256×256 target
                    // gives 8*1048576/65536 = 128 frames.
                    if (maxFrames < 1) maxFrames = 1; // 少なくとも1フレームは出力
                    if (maxFrames > 1000) maxFrames = 1000;
                    // When maxFrames is above the original count, the extra slots become blank
                    // frames using the current palette; when it is below, the trailing frames are
                    // dropped.
                    int orgCount = FrameNavigator.getFrameCount(); // 元のフレーム数
                    // ピクセルデータ
                    for (a = 0; a < maxFrames; a++) {
                        if (PaletteManager.getPaletteMode() == 0) {
                            encoder.writeGraphicControl(FrameDelays.getDelay(a)); // グラフィックコントロール
                            encoder.writeImageDescriptorFull(0); // イメージ記述子
                        }
                        else {
                            encoder.resetColors(); // 色をリセット
                            encoder.writeGraphicControl(FrameDelays.getDelay(a)); // グラフィックコントロール
                            encoder.writeImageDescriptorFull(256); // イメージ記述子
                            // フレーム数外は現在のパレット
                            encoder.writeColorTable(a < orgCount ? PaletteManager.getFramePalette(a) : PaletteManager.getCurrentPalette()); // パレットを出力
                        }
                        if (a < orgCount) // フレーム数内の時はフレームを書き込む
                            encoder.writeLzwBitmap(CanvasData.getFrameA(a)); // フレームデータを書き込む
                        else encoder.writeLzwBlank(); // フレーム数外の時は空白フレーム
                    }
                    // The B frames follow all A frames with control value 0, using the same
                    // maxFrames count and the same blank padding.
                    for (a = 0; a < maxFrames; a++) {
                        encoder.writeGraphicControl(0); // グラフィックコントロール拡張
                        encoder.writeImageDescriptorFull(0); // イメージ記述子
                        if (a < orgCount) // フレーム数内の時はフレームを書き込む
                            encoder.writeLzwBitmap(CanvasData.getFrameB(a));
                        else encoder.writeLzwBlank(); // フレーム数外の時は空白フレーム
                    }
                    encoder.close(); // ファイルを閉じる
                } catch (IOException e) { writeError = true; encoder.abort(); }
                break;
            case 5: // 書き出し（全フレーム）
                try {
                    // Mode 5 opens the file and writes the A and B frames exactly as mode 2 does.
                    encoder.start(fileName, CanvasData.getWidth(), CanvasData.getHeight(), 256); // ファイルを開く
                    encoder.computePaletteSize(); // 色数設定
                    encoder.writeLogicalScreen(); // 画面サイズを書き込む
                    encoder.writeColorTable(PaletteManager.getCurrentPalette()); // パレットを出力
                    encoder.writeLoopExtension(loop); // ループの指定
                    encoder.writeAppExtension(); // アプリケーション固有の拡張
                    for (a = 0, count = FrameNavigator.getFrameCount(); a < count; a++) {
                        if (PaletteManager.getPaletteMode() == 0) {
                            encoder.writeGraphicControl(FrameDelays.getDelay(a)); // グラフィックコントロール
                            encoder.writeImageDescriptor(0); // イメージ記述子
                        }
                        else {
                            encoder.resetColors(); // 色をリセット
                            encoder.writeGraphicControl(FrameDelays.getDelay(a)); // グラフィックコントロール
                            encoder.writeImageDescriptor(256); // イメージ記述子
                            encoder.writeColorTable(PaletteManager.getFramePalette(a)); // パレットを出力
                        }
                        encoder.writeLzwFrame(CanvasData.getFrameA(a)); // フレームデータを書き込む
                    }
                    for (a = 0, count = FrameNavigator.getFrameCount(); a < count; a++) {
                        encoder.writeGraphicControl(0); // グラフィックコントロール拡張
                        encoder.writeImageDescriptor(0); // イメージ記述子
                        encoder.writeLzwFrame(CanvasData.getFrameB(a)); // データを書き込む
                    }
                    // After the A and B frames, every FrameHistory slot is appended, first the
                    // canvas frames and then the layer frames, each with control value 0.
                    for (a = 0, count = FrameHistory.getCapacity(); a < count; a++) {
                        encoder.writeGraphicControl(0); // グラフィックコントロール拡張
                        encoder.writeImageDescriptor(0); // イメージ記述子
                        encoder.writeLzwFrame(FrameHistory.getCanvasFrame(a));
                    }
                    for (a = 0, count = FrameHistory.getCapacity(); a < count; a++) {
                        encoder.writeGraphicControl(0); // グラフィックコントロール拡張
                        encoder.writeImageDescriptor(0); // イメージ記述子
                        encoder.writeLzwFrame(FrameHistory.getLayerFrame(a)); // データを書き込む
                    }
                    encoder.close(); // ファイルを閉じる
                } catch (IOException e) { writeError = true; encoder.abort(); }
                break;
            default:
        }
        return null;
    }

    // onPostExecute
    protected void showResult(Void r) {
        // 書き込めなかったときは知らせるだけ / a failed write is reported instead of its result
        if (writeError && context != null) {
            // The error is reported only when there is a context for the toast; without one,
            // control falls through to the mode switch.
            dismissDialog();
            // リサイズしないので今のキャンバスを表示し直す / no resize follows: the canvas is shown again
            if (mode == 4) CanvasData.restoreBitmaps();
            Toast.makeText(context.getApplicationContext(), writeErrorMessages[Locale.getDefault().equals(Locale.JAPAN) ? 0 : 1], Toast.LENGTH_SHORT).show();
            return;
        }
        // Mode 5 has no case here, so a successful full write ends with no dialog, toast or media
        // registration.
        switch (mode) {
            case 1: // 書き出し
                dismissDialog();
                // Mode 1 hands the written file and the option to the activity's web view.
                activity.openWebView(fileName, option);
                break;
            case 2: // Exportボタン
                dismissDialog();
                // Modes 2 and 3 register the file with type 1 and show its path in a toast.
                activity.registerMediaFile(fileName, 1); // GIFとして登録
                Toast.makeText(context.getApplicationContext(), fileName, Toast.LENGTH_SHORT).show();
                break;
            case 3: // 色パターン表を作成
                dismissDialog();
                activity.registerMediaFile(fileName, 1); // GIFとして登録
                Toast.makeText(context.getApplicationContext(), fileName, Toast.LENGTH_SHORT).show();
                break;
            case 4: // リサイズ
                // After a successful resize write, the activity's background task is started
                // before the dialog is dismissed.
                activity.startBackgroundTask();
                dismissDialog();
                break;
        }
    }

    // doInBackground
    @Override
    protected Object doInBackground(Object... arg0) {
        // The varargs become createGif's file list, whose first entry is the output path.
        return createGif((String[]) arg0);
    }

    // onPostExecute
    @Override
    protected void onPostExecute(Object result) {
        // The result is always null; success or failure travels in writeError.
        showResult((Void) result);
    }

    // onPreExecute
    @Override
    protected void onPreExecute() {
        // Mode 5 writes with no progress dialog, so dismissDialog finds it null.
        if (mode != 5) { // 全フレーム書き出し以外
            progressDialog = new ProgressDialog(context);
            // Resize shows its own title; the other dialog modes show the GIF-creation title.
            progressDialog.setTitle(mode == 4 ? resizeTitles[Locale.getDefault().equals(Locale.JAPAN) ? 0 : 1] : gifTitles[Locale.getDefault().equals(Locale.JAPAN) ? 0 : 1]);
            progressDialog.setMessage(waitMessages[Locale.getDefault().equals(Locale.JAPAN) ? 0 : 1]);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, so the spinner stays until showResult dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}

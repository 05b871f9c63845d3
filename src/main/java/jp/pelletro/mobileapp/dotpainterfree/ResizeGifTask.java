/*
 * Reads resize.gif from the app's private storage back in through GifDecoder on a background
 * thread, capping the frame count to a memory budget for the ResizeTarget size. The decoder steps
 * run in a fixed order: revert, setNewFrameNum, checkSignature, getMaxSize, openGif. A nonzero
 * code from either check calls finish and ends the read. When openGif returns 0, 4 or 5, the
 * loaded frames go to the canvas and the editing state is reset. onPostExecute then dismisses the
 * spinner, shows the decoder's message and saves the layer buttons.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Locale;

/*
GIFリサイズ
*/
public class ResizeGifTask extends AsyncTask implements UiStrings {
    static final String[] waitMessages = {"お待ちください", "Please wait."};
    private int resultCode; // 読み込み結果
    /**
     * Set from decoder.getMessage after getMaxSize or openGif; a failed signature check or an
     * exception leaves it null.
     */
    private String message; // メッセージ
    private Context context; // コンテキスト
    private MainActivity activity;
    private ProgressDialog progressDialog;

    public ResizeGifTask(Context c) {
        activity = (MainActivity) c;
        context = c;
    }

    private void dismissDialog() { if (progressDialog != null) progressDialog.dismiss(); }

    // GIFファイルの読み込み
    protected Void resizeGif(Void... args) {
        message = null;
        resultCode = 2;
        GifDecoder decoder;
        try {
            decoder = new GifDecoder(context.openFileInput("resize.gif"), 3, 2);
            decoder.revert(); // デコーダを初期化
            // 設定されたメモリ量に収まるようにフレーム数を決める
            decoder.setNewFrameNum(NumberSetting.getValue() * 1024 * 1024 / (ResizeTarget.getWidth() * ResizeTarget.getHeight()));
            // setNewFrameNum gets the same budget formula as GifWriteTask's resize branch (8 for a
            // 256×256 target gives 128), but the 1..1000 clamp is not applied here.
            resultCode = decoder.checkSignature(); // ヘッダをチェック
            if (resultCode != 0) {
                decoder.finish();
                return null;
            }
            resultCode = decoder.getMaxSize(); // Logical Screen Descriptorを読み取る
            if (resultCode != 0) {
                decoder.finish();
                message = decoder.getMessage(resultCode);
                return null;
            }
            resultCode = decoder.openGif(); // フレームデータを読み取る
            // finish is called before the message is read and before the canvas is touched, so on
            // this path the decoder is finished whatever openGif returned.
            decoder.finish();
            message = decoder.getMessage(resultCode);
            switch (resultCode) {
                case 0:
                case 4:
                case 5:
                    // パレットモードのときはフレームのパレットを読み込む
                    if (PaletteManager.getPaletteMode() == 1) PaletteManager.loadFrameToPalette();
                    // フレームをキャンバスに転送
                    CanvasData.refreshBitmaps();
                    // The history is synced only after the bitmaps have been refreshed from the
                    // loaded frames.
                    FrameHistory.syncCurrentFrames();
                    PaletteTouch.reset(); // 選択をリセット
                    ViewOffset.resetOffset(); // スクロールをリセット
                    DotPainterView.resetTool(); // 編集ツールを戻す
                    return null;
            }
        } catch (Exception e) {}
        return null;
    }

    // onPostExecute
    protected void showResult(Void r) {
        dismissDialog();
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        // The layer buttons are saved after every read, whether it loaded or not.
        activity.saveLayerButtons();
    }

    // doInBackground
    @Override
    protected Object doInBackground(Object... arg0) {
        return resizeGif((Void[]) arg0);
    }

    // onPostExecute
    @Override
    protected void onPostExecute(Object result) {
        showResult((Void) result);
    }

    // onPreExecute
    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(waitMessages[Locale.getDefault().equals(Locale.JAPAN) ? 0 : 1]);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}

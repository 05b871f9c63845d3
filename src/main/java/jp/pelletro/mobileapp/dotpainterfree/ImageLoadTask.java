/*
 * Opens a GIF from a content Uri in the background, decodes it with GifDecoder and, on an accepted
 * result, refreshes the shared canvas, history, palette and view state. onPreExecute shows a
 * non-cancelable spinner, doInBackground runs loadGif, and onPostExecute dismisses the spinner,
 * toasts the decoder's message and asks MainActivity to update its buttons. Decoding stops early
 * after a failed signature or screen-descriptor check, keeping that code's message.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Locale;

/*
GIF画像の読み込み・追加
*/
public class ImageLoadTask extends AsyncTask implements UiStrings {
    /**
     * Row 0 is used only when the default locale equals Locale.JAPAN (ja_JP). Any other locale,
     * including ja without a country, gets row 1.
     */
    static final String[] waitMessages = {"お待ちください", "Please wait."};
    private int resultCode; // 読み込み結果
    private String message; // メッセージ
    private Context context; // コンテキスト
    private MainActivity activity;
    private ProgressDialog progressDialog;
    /**
     * 2 replaces the document with the image, 4 puts the image into the current frame.
     */
    private int type;

    public ImageLoadTask(MainActivity a, int t) {
        activity = a;
        context = a;
        type = t;
    }

    private void dismissDialog() { if (progressDialog != null) progressDialog.dismiss(); }

    // GIFファイルの読み込み
    protected Void loadGif(Uri uri) {
        message = null;
        resultCode = 2;
        GifDecoder decoder;
        try {
            decoder = new GifDecoder(context.getContentResolver().openInputStream(uri), 1, type);
            decoder.revert(); // デコーダを初期化
            resultCode = decoder.checkSignature(); // ヘッダをチェック
            if (resultCode != 0) {
                // finish is called on every path that returns a code, before the message is read.
                decoder.finish();
                message = decoder.getMessage(resultCode);
                return null;
            }
            resultCode = decoder.getMaxSize(); // Logical Screen Descriptorを読み取る
            if (resultCode != 0) {
                decoder.finish();
                message = decoder.getMessage(resultCode);
                return null;
            }
            resultCode = decoder.openGif(); // フレームデータを読み取る
            decoder.finish();
            message = decoder.getMessage(resultCode);
            // Codes 0, 4 and 5 are accepted, as in ResizeGifTask.
            switch (resultCode) {
                case 0:
                case 4:
                case 5:
                    // パレットモードのときはフレームのパレットを読み込む
                    if (PaletteManager.getPaletteMode() == 1) PaletteManager.loadFrameToPalette();
                    // フレームをキャンバスに転送
                    CanvasData.refreshBitmaps();
                    FrameHistory.syncCurrentFrames();
                    PaletteTouch.reset(); // 選択をリセット
                    ViewOffset.resetOffset(); // スクロールをリセット
                    DotPainterView.resetTool(); // 編集ツールを戻す
                    return null;
            }
        } catch (Exception e) {}
        return null;
    }

    protected void showResult(Void r) {
        dismissDialog();
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        activity.saveLayerButtons();
        activity.saveButtonStatus(); // キャンバスを再描画

    }

    // doInBackground
    @Override
    protected Object doInBackground(Object... arg0) {
        // The first argument must be the Uri. Anything else fails this cast on the background
        // thread.
        return loadGif((Uri) arg0[0]);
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

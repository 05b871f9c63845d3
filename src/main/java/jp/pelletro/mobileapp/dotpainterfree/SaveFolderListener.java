/*
 * Resolves the save folder chosen in the dialog, creates it when absent and checks that it can be
 * written; if either fails, the write-error toast is shown and nothing else happens. The chosen
 * path then goes to SaveLocation, and it becomes the default when the check box is ticked. Mode 6
 * saves the canvas image; any other mode is exported through SessionStateHelper with the request
 * code.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/*
(「書き出し」ボタンからの)ファイル保存先指定
*/
class SaveFolderListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final RadioButton internalRadio;
    private final View rootView;
    private final RadioGroup radioGroup;
    private final CheckBox checkBox;
    private final int mode;
    private final Context context;
    private final int requestCode;

    SaveFolderListener(MainActivity a, RadioButton rb, View v, RadioGroup rg, CheckBox cb, int m, Context c, int request) {
        activity = a;
        internalRadio = rb;
        rootView = v;
        radioGroup = rg;
        checkBox = cb;
        mode = m;
        context = c;
        requestCode = request;
    }

    public void onClick(DialogInterface dialog, int which) {
        StringBuilder builder = new StringBuilder();
        // The checked button is compared with internalRadio by view identity. When they match, the
        // folder is the external storage root plus the localized prefix; otherwise it is the app's
        // own external files directory.
        if (internalRadio == rootView.findViewById(radioGroup.getCheckedRadioButtonId())) {
            builder.append (Environment.getExternalStorageDirectory().toString());
            builder.append("/" + MainActivity.fileNamePrefixes[Locale.getDefault().equals(Locale.JAPAN) ? 0 : 1]);
        } else {
            builder.append(activity.getExternalFilesDir(null).toString());
        }
        // A folder that already exists skips creation. mkdir makes one level only, so this fails
        // when the parent folder is missing.
        if (!(new File(builder.toString()).exists()) && !(new File(builder.toString()).mkdir())) {
            Toast.makeText(activity.getApplicationContext(), MainActivity.writeErrorMessages[Locale.getDefault().equals(Locale.JAPAN) ? 0 : 1], Toast.LENGTH_SHORT).show();
            return;
        }
        if (!new File(builder.toString()).canWrite()) {
            Toast.makeText(activity.getApplicationContext(), MainActivity.writeErrorMessages[Locale.getDefault().equals(Locale.JAPAN) ? 0 : 1], Toast.LENGTH_SHORT).show();
            return;
        }
        // The path is set only after both checks pass, so a failed check keeps the earlier
        // location.
        SaveLocation.setPath(builder.toString());
        if (checkBox.isChecked()) { // 「既定にする」がチェックされていた場合
            SaveLocation.setAlways(true); // フラグを立てる
            activity.saveLocation();
        }
        if (mode == 6) activity.canvasView.saveImage();
        else SessionStateHelper.exportByType(context, requestCode, mode); // 書き出し
    }
}

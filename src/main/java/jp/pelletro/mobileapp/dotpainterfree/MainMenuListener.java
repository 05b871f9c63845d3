/*
 * Forwards the chosen menu position to the canvas view's handleMenuItem after resetting the
 * MenuStrings sub-index to 0.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.content.DialogInterface;

/*
ペイント画面のオプションメニューのリスナ
*/
class MainMenuListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainMenuListener(MainActivity a) {
        activity = a;
    }

    public void onClick(DialogInterface dialog, int which) {
        MenuStrings.setSubIndex(0);
        activity.canvasView.handleMenuItem(which);
    }
}

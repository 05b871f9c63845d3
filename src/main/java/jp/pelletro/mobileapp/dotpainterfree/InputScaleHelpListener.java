/*
 * Click listener bound to one InputScaleActivity that forwards a tap on its help button to
 * showHelp.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.view.View;

/*
倍率設定画面の「ヘルプ」ボタンのリスナ
*/
class InputScaleHelpListener implements View.OnClickListener {
    final InputScaleActivity activity;

    InputScaleHelpListener(InputScaleActivity a) {
        activity = a;
    }

    /**
     * Opens help only; it neither sets a result nor finishes the screen.
     */
    public void onClick(View v) { activity.showHelp(); }
}

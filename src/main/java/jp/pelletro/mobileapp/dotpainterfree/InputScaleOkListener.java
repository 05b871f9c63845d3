/*
 * Applies the scale dialog when its OK button is pressed: after validateInput passes, the ten
 * check box states are copied into a new skips array. Each size and flag is written to the
 * matching DrawState slot, and list mode follows useCheckBox. The settings are saved before the
 * activity finishes with RESULT_OK.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.view.View;

/*
倍率設定画面の「決定」ボタンのリスナ
*/
class InputScaleOkListener implements View.OnClickListener {
    final InputScaleActivity activity;

    InputScaleOkListener(InputScaleActivity a) {
        activity = a;
    }

    public void onClick(View v) {
        // Returning here leaves every DrawState slot unchanged.
        if (!activity.validateInput()) return;
        activity.skips = new boolean[10];
        int i;
        for (i = 0; i < 10; i++) activity.skips[i] = activity.skipChecks[i].isChecked();
        for (i = 0; i < 10; i++) {
            DrawState.setSlotValue(activity.sizes[i], i);
            DrawState.setSlotEnabled(activity.skips[i], i);
        }
        DrawState.setListMode(activity.useCheckBox.isChecked());
        activity.saveSettings(); // 設定を保存
        activity.setResult(InputScaleActivity.RESULT_OK);
        activity.finish();
    }
}

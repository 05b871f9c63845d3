/*
 * Dialog click handler that only turns the activity's buttons back on, ignoring both the dialog
 * and which button was pressed.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.content.DialogInterface;

class RefreshListListener implements DialogInterface.OnClickListener {

    final FrameListActivity activity;
    RefreshListListener(FrameListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setButtonsEnabled(true);
    }

}

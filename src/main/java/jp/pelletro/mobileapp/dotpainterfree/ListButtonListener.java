/*
 * Button click handler that turns off the activity's buttons, then opens the frame dialog, so they
 * stay off until a dialog handler re-enables them.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.view.View;

class ListButtonListener implements View.OnClickListener {

    final FrameListActivity activity;
    ListButtonListener(FrameListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setButtonsEnabled(false); activity.showFrameDialog();
    }

}

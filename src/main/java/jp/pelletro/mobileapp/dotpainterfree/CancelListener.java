/*
 * Dialog click handler whose onClick does nothing, so pressing it leaves the activity and its
 * button state unchanged.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

    final FrameListActivity activity;
    CancelListener(FrameListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {

    }

}

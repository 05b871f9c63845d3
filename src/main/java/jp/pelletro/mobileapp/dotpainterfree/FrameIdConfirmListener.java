package jp.pelletro.mobileapp.dotpainterfree;

import android.content.DialogInterface;
import android.widget.EditText;

class FrameIdConfirmListener implements DialogInterface.OnClickListener {

    final FrameListActivity activity;
    FrameIdConfirmListener(FrameListActivity activity, final EditText et) {
        this.activity = activity;
        this.et = et;
    }

    final private EditText et;

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        final String str = et.getText().toString();
        int newId = FrameCounter.parseFrameIndex(str);
        // parseFrameIndex returns -1 for rejected input.
        if (-1 != newId) {
            // Counter and list are updated together, then the adapter redraws. This listener does
            // not re-enable the buttons.
            FrameCounter.setFrameCount(newId, activity.selectedPosition);
            activity.frameNumbers.set(activity.selectedPosition, newId);
            activity.adapter.notifyDataSetChanged();
        } else {
            activity.showInputError();
        }
    }

}

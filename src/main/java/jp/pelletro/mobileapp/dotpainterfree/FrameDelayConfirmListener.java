/*
 * Applies the delay typed for the selected frame when the dialog is confirmed. It writes the delay
 * both to FrameDelays and to the activity's own list, so the stored delays and the shown list
 * agree. Rejected text changes neither and shows an error.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.content.DialogInterface;
import android.widget.EditText;

class FrameDelayConfirmListener implements DialogInterface.OnClickListener {

    final FrameListActivity activity;
    FrameDelayConfirmListener(FrameListActivity activity, final EditText delayInput) {
        this.activity = activity;
        this.delayInput = delayInput;
    }

    final private EditText delayInput;

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        final String text = delayInput.getText().toString();
        int delay = FrameDelays.parseDelay(text);
        // parseDelay returns -1 for rejected input.
        if (-1 != delay) {
            // Delays and list are updated together, then the adapter redraws. This listener does
            // not re-enable the buttons.
            FrameDelays.setDelay(delay, activity.selectedPosition);
            activity.frameDelays.set(activity.selectedPosition, delay);
            activity.adapter.notifyDataSetChanged();
        } else {
            activity.showInputError();
        }
    }

}

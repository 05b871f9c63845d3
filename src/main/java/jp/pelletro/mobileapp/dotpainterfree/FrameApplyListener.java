/*
 * Dialog click handler that parses the delay text and hands it, with the from and to frame fields,
 * to the activity, showing an input error when either step fails.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.content.DialogInterface;
import android.widget.EditText;

class FrameApplyListener implements DialogInterface.OnClickListener {
    final FrameListActivity activity;
    private final  EditText delayInput;
    private final EditText toInput;
    private final EditText fromInput;

    FrameApplyListener(FrameListActivity activity, final EditText delayInput, final EditText fromInput, final EditText toInput) {
        this.activity = activity;
        this.delayInput = delayInput;
        this.fromInput = fromInput;
        this.toInput = toInput;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {

        final String text = delayInput.getText().toString();
        // A result of -1 marks text that parseDelay rejected.
        int delay = FrameDelays.parseDelay(text);
        // applyFrameInput only runs when the parsed delay is valid.
        if (-1 == delay || !activity.applyFrameInput(fromInput, toInput, delay)) {
            activity.showInputError();
        }

        // Buttons come back on whether or not the input was accepted.
        activity.setButtonsEnabled(true);
    }
}

package jp.pelletro.mobileapp.dotpainterfree;

import android.content.DialogInterface;
import android.widget.EditText;

class FrameApplyListener implements DialogInterface.OnClickListener {
    final FrameListActivity activity;
    private final  EditText et_1;
    private final EditText et_3;
    private final EditText et_2;

    FrameApplyListener(FrameListActivity activity, final EditText et_1, final EditText et_2, final EditText et_3) {
        this.activity = activity;
        this.et_1 = et_1;
        this.et_2 = et_2;
        this.et_3 = et_3;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {

        final String str = et_1.getText().toString();
        int newId = FrameCounter.parseFrameIndex(str);
        // applyFrameInput only runs when the parsed index is valid.
        if (-1 == newId || !activity.applyFrameInput(et_2, et_3, newId)) {
            activity.showInputError();
        }

        // Buttons are enabled again whether or not the input was accepted.
        activity.setButtonsEnabled(true);
    }
}

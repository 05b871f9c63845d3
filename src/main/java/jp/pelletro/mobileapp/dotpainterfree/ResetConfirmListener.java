package jp.pelletro.mobileapp.dotpainterfree;

import android.content.DialogInterface;

class ResetConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ResetConfirmListener(MainActivity a) {
        activity = a;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Sub-index 1 marks the tool pushed by PaletteDialogListener. Popping it and clearing the
        // index keeps it from being popped twice.
        if (UiStrings2.getSubIndex() == 1) {
            ToolState.popTool();
            UiStrings2.setSubIndex(0);
        }
        activity.canvasView.refresh();
    }
}

/*
 * Cancel handler for the options menu. It undoes the tool push left by TextDialogListener when one
 * is pending, and always redraws the canvas view.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.content.DialogInterface;

class MenuCancelListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MenuCancelListener(MainActivity a) {
        activity = a;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Sub-index 1 marks the tool pushed by TextDialogListener. Popping it and clearing the
        // index keeps it from being popped twice.
        if (MenuStrings.getSubIndex() == 1) {
            ToolState.popTool();
            MenuStrings.setSubIndex(0);
        }
        // Runs whether or not a tool was popped.
        activity.canvasView.refresh();
    }
}

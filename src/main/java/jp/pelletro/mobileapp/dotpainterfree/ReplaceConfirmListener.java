/*
 * Confirms the delay-replace dialog by parsing the typed text. A valid value is stored in
 * EditValue before onDelayReplaced runs, while -1 marks invalid input and shows an error instead.
 * The buttons are enabled again in both cases.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.content.DialogInterface;
import android.widget.EditText;

class ReplaceConfirmListener implements DialogInterface.OnClickListener
{

	final FrameListActivity activity;
	private final EditText input;

	ReplaceConfirmListener(
			final FrameListActivity activity,
			final EditText delayInput
	) {
		this.activity = activity;
		input = delayInput;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		final int d = EditValue.parseEditText(input);
		if (d != -1) {
			EditValue.setValue(d);
			activity.onDelayReplaced();
		} else {
			activity.showInputError();
		}
		activity.setButtonsEnabled(true);
	}

}

/*
 * Confirms the search dialog. A parsed position of 0 or more invalidates the adapter's data and
 * moves the list selection there, while -1 shows an input error. In both cases the activity's
 * buttons are enabled again.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.content.DialogInterface;
import android.widget.EditText;

class SearchConfirmListener implements DialogInterface.OnClickListener
{

	final FrameListActivity activity;
	private final EditText input;

	SearchConfirmListener(
			final FrameListActivity activity,
			final EditText inputEdit
	) {
		this.activity = activity;
		input = inputEdit;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		int pos = FrameNavigator.parseFrameNumber(input);
		if (pos > -1) {
			activity.adapter.notifyDataSetInvalidated();
			activity.listView.setSelection(pos);
		} else {
			activity.showInputError();
		}
		activity.setButtonsEnabled(true);
	}

}

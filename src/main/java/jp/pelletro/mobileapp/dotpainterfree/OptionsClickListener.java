/*
 * Handles a tap in the options list dialog: item 0 opens the search dialog, item 1 opens the
 * replace dialog, and any other index does nothing.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.content.DialogInterface;

class OptionsClickListener implements DialogInterface.OnClickListener
{

	final FrameListActivity activity;

	OptionsClickListener(
		final FrameListActivity activity
	) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		switch (which) {
			case 0:
				activity.showSearchDialog();
				break;
			case 1:
				activity.showReplaceDialog();
				break;
		}
	}

}

/*
 * Dialog button listener whose only effect is to enable the activity's buttons again when this
 * choice is tapped.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{

	final FrameListActivity activity;

	CancelClickListener(
			final FrameListActivity activity
	) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		activity.setButtonsEnabled(true);
	}
	
}

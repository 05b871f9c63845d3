/*
 * View click listener that disables the activity's buttons first, then calls onClearClick, so no
 * other button action starts meanwhile.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.view.View;

class ClearClickListener implements View.OnClickListener
{

	final FrameListActivity activity;

	ClearClickListener(
			final FrameListActivity activity
	) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v)
	{
		activity.setButtonsEnabled(false);
		activity.onClearClick();
	}
	
}

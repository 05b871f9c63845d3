/*
 * Dialog key listener that consumes Back and Search presses by returning true, so they never reach
 * the dialog's default handling; every other key returns false and is handled as usual.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.content.DialogInterface;
import android.view.KeyEvent;

class OptionKeyDismissListener implements DialogInterface.OnKeyListener
{
	final FrameListActivity activity;

	OptionKeyDismissListener(
		final FrameListActivity activity
	) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event)
	{
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_SEARCH:
				return true;

			default:
		}
		
		return false;
	}

}

/*
 * Frame list item listener that stores the tapped position in the activity's selectedPosition
 * before calling onFrameSelected, so the new position is already set when that call runs.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.view.View;
import android.widget.AdapterView;

class FrameItemClickListener implements AdapterView.OnItemClickListener
{

	final FrameListActivity activity;

	FrameItemClickListener(
			final FrameListActivity activity
	) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(
			final AdapterView parent,
			final View v,
			final int position,
			final long id
	) {
		activity.selectedPosition = position;
		activity.onFrameSelected();
	}
	
}

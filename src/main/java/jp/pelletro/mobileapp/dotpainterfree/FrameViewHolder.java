/*
 * Per-row view references, stored as the row's tag so reused rows skip findViewById.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.widget.ImageView;
import android.widget.TextView;

class FrameViewHolder
{
	final FrameListAdapter adapter;
	TextView numberView;
	ImageView thumbView;
	TextView delayView;

	FrameViewHolder(final FrameListAdapter adapter)
	{
		this.adapter = adapter;
	}
}

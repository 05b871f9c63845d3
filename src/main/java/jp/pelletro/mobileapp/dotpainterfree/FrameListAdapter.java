/*
 * Builds the frame list rows, each showing the frame's 1-based number, its delay and a thumbnail
 * sampled from the canvas. The constructor fixes one thumbnail size for all rows and the
 * canvas-to-thumbnail step ratios. getView reuses row views through FrameViewHolder tags. It keeps
 * built thumbnails in a BitmapCache keyed by list position, which is created on the first getView
 * call.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class FrameListAdapter extends ArrayAdapter
{

	final FrameListActivity activity;
	private LayoutInflater inflater;
	private BitmapCache bc;

	private int w;
	private int h;
	private float ratioW;
	private float ratioH;

	public FrameListAdapter(
			final FrameListActivity activity,
			final Context context,
			final List values
	) {
		super(context, R.layout.frame_list_item, values);
		this.activity = activity;
		inflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE
		);
		// Thumbnails fit into a quarter of the canvas width
		final int canvasWidth = DisplaySize.getWidth();
		final int maxLength = canvasWidth / 4;
		w = CanvasData.getWidth();
		h = CanvasData.getHeight();
		float scale = 1;
		// Scales the longer side to maxLength and keeps the aspect ratio; e.g. a 64x32 canvas with
		// maxLength 120 gives scale 1.875 and a 120x60 thumbnail.
		if (w > h) {
			scale = ((float)maxLength) / w;
		} else {
			scale = ((float)maxLength) / h;
		}
		// The compound multiply truncates toward zero, so a very small scale can give 0; the
		// checks below keep each side at least 1 pixel.
		w *= scale;
		h *= scale;
		if (w < 1) {
			w = 1;
		}
		if (h < 1) {
			h = 1;
		}
		// Canvas pixels per thumbnail pixel, used as the sampling step in getView; for 64x32
		// shrunk to 120x60 both are about 0.533.
		ratioW = ((float)CanvasData.getWidth()) / w;
		ratioH = ((float)CanvasData.getHeight()) / h;
	}

	@Override
	public View getView(final int pos, View convertView, final ViewGroup parent)
	{
		if (bc == null) {
			bc = new BitmapCache(20);
		}
		final FrameViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.frame_list_item, null);
			holder = new FrameViewHolder(this);
			holder.numberView = convertView.findViewById(
					R.id.frame_list_tv_num
			);
			holder.thumbView = convertView.findViewById(
					R.id.frame_list_iv_thumb
			);
			holder.delayView = convertView.findViewById(
					R.id.frame_list_tv_delay
			);
			convertView.setTag(holder);
		} else {
			holder = (FrameViewHolder)convertView.getTag();
		}
		holder.numberView.setText(String.valueOf(pos + 1));
		final Integer d = (Integer)getItem(pos);
		final StringBuilder sb = new StringBuilder();
		// The delay is printed with a trailing 0, so a stored 5 reads "50 ms", while 0 reads "0
		// ms" rather than "00 ms".
		if (d != 0) {
			sb.append(d);
		}
		sb.append("0 ms");
		holder.delayView.setText(sb.toString());
		// A thumbnail is built only on a cache miss for this position; a hit reuses the cached
		// bitmap.
		if (bc.get(pos) == null) {
			// Sample the frame's pixels down to the thumbnail size
			int pixels[] = new int[w * h];
			// Nearest-neighbour sampling: x and y grow by the ratios and are truncated to pick the
			// source pixel, and they are clamped at the canvas width and height.
			float y = 0;
			for (int j = 0; j < h; ++j) {
				float x = 0;
				final int offsetY = w * j;
				for (int i = 0; i < w; ++i) {
					final int c;
					// Palette mode 0 maps the low byte of the composite pixel through the shared
					// palette; any other mode uses the colors of frame pos.
					if (PaletteManager.getPaletteMode() == 0) {
						int index = CanvasData.getCompositePixel(
								pos,
								((int)x) +  CanvasData.getWidth() * ((int)y)
						);
						index &= 0xFF;
						c = PaletteManager.getPaletteColor(index);
					} else {
						int index = CanvasData.getCompositePixel(
								pos,
								((int)x) +  CanvasData.getWidth() * ((int)y)
						);
						index &= 0xFF;
						c = PaletteManager.getFrameColor(pos, index);
					}
					pixels[i + offsetY] = c;
					x += ratioW;
					if (x > CanvasData.getWidth()) {
						x = CanvasData.getWidth();
					}
				}
				y += ratioH;
				if (y > CanvasData.getHeight()) {
					y = CanvasData.getHeight();
				}
			}
			final Bitmap b = Bitmap.createBitmap(
					pixels,
					w,
					h, 
					Bitmap.Config.RGB_565
			);
			holder.thumbView.setImageBitmap(b);
			bc.put(pos, b);
			// The cache keeps b, while the view ends up showing the bitmap returned by this
			// createBitmap call on b.
			final Bitmap b2 = Bitmap.createBitmap(b, 0, 0, w, h, null, true);
			holder.thumbView.setImageBitmap(b2);
		} else {
			final Bitmap b = (Bitmap)bc.get(pos);
			final Bitmap b2 = Bitmap.createBitmap(b, 0, 0, w, h, null, true);
			holder.thumbView.setImageBitmap(b2);
		}
		return convertView;
	}
	
}

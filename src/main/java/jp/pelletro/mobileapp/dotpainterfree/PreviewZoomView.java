/*
 * Shows activity.frameBitmap on a light gray background, enlarged by an integer zoom level from 1
 * to 24, and moves that level one step per pinch movement of two fingers. centerImage writes the
 * offsets into the activity in unscaled bitmap units, because onDraw applies canvas.scale before
 * drawing at those offsets. Each successful change recentres the image and calls
 * activity.showScale.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

public class PreviewZoomView extends View {
	// プレビューアクティビティ参照 / preview activity reference
	final PreviewActivity activity;
	// ピンチイン・ズーム / pinch-in zoom
	private float lastSpan, currentSpan;
	private int zoomLevel = 1;
	/**
	 * Zoom limit: the enlarged canvas must fit within 18/20 of the display in both directions.
	 */
	private int maxWidth = DisplaySize.getWidth() / 20 * 18;
	private int maxHeight = DisplaySize.getHeight() / 20 * 18;

	public PreviewZoomView(PreviewActivity act, Context context) {
		super(context);
		activity = act;
		centerImage();
	}
	private void centerImage() {
		// Divided by zoomLevel because the canvas is scaled: with a display width of 800, canvas
		// width 32 and zoom 10, (800 - 320) / 2 / 10 = 24, which lands at 240 screen px.
		activity.offsetX = (DisplaySize.getWidth() - activity.canvasWidth * zoomLevel) / 2 / zoomLevel;
		activity.offsetY = (DisplaySize.getHeight() - activity.canvasHeight * zoomLevel) / 2 / zoomLevel;
	}

	// ピンチイン・ズームイベント処理 / pinch-in zoomed event processing
	private void handlePinch(MotionEvent me) {
		float px = me.getX(0) - me.getX(1);
		float py = me.getY(0) - me.getY(1);
		currentSpan = (float) Math.sqrt(px * px + py * py);

		switch (me.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
				lastSpan = currentSpan;
				break;
			case MotionEvent.ACTION_MOVE:
				// A span change of more than 40 px since the last step (0.04 * 1000) moves one
				// level; lastSpan resets after each step, so a long pinch moves several levels.
				if ((lastSpan - currentSpan) / 1000 > 0.04) {
					// 縮小した / scaled down
					lastSpan = currentSpan;
					if (changeZoom(-1))			// 最小にならない限り縮小 / scale down unless minimum
						invalidate();
				} else if ((currentSpan - lastSpan) / 1000 > 0.04) {
					// 拡大した / enlarged
					lastSpan = currentSpan;
					if (changeZoom(1))			// 最大にならない限り拡大 / Enlarge unless maximum
						invalidate();				// 再描画 / repaint
				}
				break;
		}
	}

	// ズーム値変更 / zoom value change
	private boolean changeZoom(int amount) {
		boolean success = false;
		if (amount == 1) {
			// 拡大設定 / zoom setting
			if (zoomLevel >= 24)
				return success;
			// Refuses to grow when the next level would pass a limit: a 32 px canvas on an 800 px
			// display stops at level 22, since 23 * 32 = 736 > 720.
			int canvasWidth = (zoomLevel + 1) * activity.canvasWidth;
			int canvasHeight = (zoomLevel + 1) * activity.canvasHeight;
			if (canvasWidth > maxWidth || canvasHeight > maxHeight)
				return success;
		} else {
			// 縮小設定 / reduction setting
			if (zoomLevel <= 1)
				return success;
		}
		zoomLevel += amount;
		centerImage();
		activity.showScale(zoomLevel);
		success = true;
		return success;
	}

	// 描画 / drawing
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		if (activity.frameBitmap != null) {
			// 倍率調整 / scaling
			canvas.scale(zoomLevel, zoomLevel);
			canvas.drawColor(Color.LTGRAY);
			canvas.drawBitmap(activity.frameBitmap, activity.offsetX, activity.offsetY, null);
		}
	}

	// タッチイベント / touch events
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if (me.getPointerCount() == 2) {
			handlePinch(me);
		}
		return true;
	}
}

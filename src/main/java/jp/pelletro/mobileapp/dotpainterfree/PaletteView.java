/*
 * Draws and edits a 16x16 palette. onTouchEvent stores the pointer position in PaletteTouch, and
 * hitTestRegion maps that position to a region code from 41 to 48, or -1. The down, move and up
 * handlers then act on PaletteManager, CanvasData and FrameNavigator, guided by that code and by
 * the cursor code that PaletteTouch keeps between events. The mode field is shared by the two
 * toggles, the touch-up handler and drawContent, which repaints everything from current state on
 * every onDraw. Handlers turn touch offsets into grid cells and channel rows by dividing by the
 * fixed cell and row sizes.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * Palette editing view: a preview of the current canvas, a 16x16 grid of palette colors, three
 * channel sliders with a pair of step swatches, a selected color panel and two mode toggles. Every
 * rectangle is computed once in the constructor from the DisplaySize width and height.
 */
public class PaletteView extends View {
	
	// このビューをインスタンス化した PaletteEditActivity を参照 / activity that instantiated this view
	final PaletteEditActivity activity;
	// ペイント / paint
	private Paint bitmapPaint, smallTextPaint, textPaint, fillPaint;

	// 座標変数汎用 / coordinates
	private int previewLeft, previewTop, previewRight, previewBottom;
	private int originX, rightEdgeX, bottomEdgeY;
	private int previewWidth, previewHeight;
	private int outerInset, innerInset;
	
	// パレット選択系関連変数 / variables related to palette selection
	private int gridLeft, gridTop, gridRight, gridBottom;					// グリッド座標 / grid coordinates
	private int cellWidth, cellHeight;
	private int sliderLeft, sliderTop, sliderRight, sliderBottom;			// スライドバー座標 / slider bar coordinates
	private int swatchWidth, swatchHeight;
	private int textX, textY, textSize;
	private int swatchOneLeft, swatchOneTop, swatchOneRight, swatchOneBottom;	// スウォッチ座標 / swatch coordinates
	private int swatchTwoLeft, swatchTwoTop, swatchTwoRight, swatchTwoBottom;
	private int topY, leftPanelWidth, rowHeight;
	// パレット選択系関連変数群 / group related to color selection
	private int[] rangeEnds = new int[2];																		// 選択時に範囲を塗るパレットのインデックス / palette indices to color when selected
	// パレット選択状態保持 / color selection state
	// 1:選択状態 / 1:selection state
	// 2:範囲塗りつぶし始点決定中 / 2:undecided range fill start point
	// 3:色コピー先選択中 / 3:choosing the color copy destination
	private int mode = 1;

	// チャンネル調整スライダー バー / channel adjusting slider bar
	private int sliderWidth;
	private int sliderRowHeight;
	// プレビュー描画元・描画先矩形 / preview source & destination rectangles
	private Rect sourceRect, targetRect;
	
	// プレビュー上のフレーム番号表示・メニュー項目関連 / frame number label on preview & menu items
	private Rect labelBounds;
	private int toggleLeft, toggleTop, toggleRight, modeLeft, modeTop, modeRight;		// 項目表示説明 / menu display description
	private int modeBottom, toggleBottom;
	private int firstLabelX, firstLabelY, secondLabelX, secondLabelY;
	private int labelX, labelY;
	/**
	 * Counts onDraw passes of the frame number flash: 12 means hidden, layoutLabel resets it to 0
	 * and each draw adds one, so the label stays up for 12 draws.
	 */
	private int flashFrames;																			// フラッシュ用フレーム数 / number of flash frames
	private int smallTextSize;
	
	// 色コピー関連変数 / color copy related variables
	private int heldIndex;									// 保持カラーインデックス / holding color index
	
	/**
	 * Layout is fixed here. Nothing recomputes it, so sizes follow DisplaySize as it was at
	 * construction.
	 */
	public PaletteView(PaletteEditActivity context, Context context2) {
		super(context2);
		activity = context;

		// Base spacing unit of 1/80 of the display width, e.g. 10 px on an 800 px wide display,
		// used for the margins around the grid and sliders.
		int unitSize = DisplaySize.getWidth() / 80;		// 基準サイズ設定 / standard size setting
		
		// ペイント / paint
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		leftPanelWidth = DisplaySize.getWidth() / 3 / 2;
		rowHeight = DisplaySize.getHeight() / 11;
		originX = 0;
		// Centres the selected color panel, which is rowHeight tall, in the band above the
		// toggles; that band is twice the three-quarter row height. With a 1100 px display height:
		// H/11 = 100, three-quarter row = 75, band = 150, so topY = (150 - 100) / 2 = 25 and the
		// panel spans 25 to 125.
		topY = ((int)(DisplaySize.getHeight() / 11 * (3.0 / 4.0)) * 2 - rowHeight) / 2;
		rightEdgeX = originX + leftPanelWidth;
		bottomEdgeY = topY + rowHeight;

		// チャンネル値テキスト / channel value text
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setAntiAlias(true);

		textPaint.setTextSize((int)(DisplaySize.getHeight() / 11 * (3.0 / 4.0)) * 2 * 0.33f);
		// Integer copy of the text size set above, used to step the three channel value lines and
		// to size the frame number box; 150 * 0.33 = 49.5 gives 49 in the 1100 px example.
		textSize = (int)((int)(DisplaySize.getHeight() / 11 * (3.0 / 4.0)) * 2 * 0.33f);
		textX = originX + leftPanelWidth + unitSize;
		textY = textSize - unitSize / 2;
		
		smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		smallTextPaint.setAntiAlias(true);
		smallTextPaint.setTextSize((int)(DisplaySize.getHeight() / 11 * (3.0 / 4.0)) * 0.32f);
		smallTextPaint.setColor(Color.WHITE);
		smallTextSize = (int)((int)(DisplaySize.getHeight() / 11 * (3.0 / 4.0)) * 0.32f);
		// The two toggles sit under the band, across the left third minus one unit: in the 1100 px
		// example the range toggle spans 150 to 225 and the copy toggle 225 to 300.
		toggleLeft = 0;
		toggleTop = ((int)(DisplaySize.getHeight() / 11 * (3.0 / 4.0)) * 2);
		toggleRight = DisplaySize.getWidth() / 3 - unitSize;
		toggleBottom = toggleTop + (int)(DisplaySize.getHeight() / 11 * (3.0 / 4.0));
		// Centres the first label horizontally. The label table row is 0 for the Japanese locale
		// and 1 otherwise, matching the lookup used when drawing; the Y below adds the text size
		// to the top margin to get a vertically centred baseline.
		firstLabelX = (toggleRight - toggleLeft - (int) smallTextPaint.measureText(PaletteEditActivity.labels[(Locale.getDefault().equals(Locale.JAPAN)) ? 0 : 1][0].toString())) / 2 + toggleLeft;
		firstLabelY = (toggleBottom - toggleTop - smallTextSize) / 2 + toggleTop + smallTextSize;
		modeLeft = 0;
		modeTop = toggleBottom;
		modeRight = DisplaySize.getWidth() / 3 - unitSize;
		modeBottom = modeTop + (int)(DisplaySize.getHeight() / 11 * (3.0 / 4.0));
		secondLabelX = (modeRight - modeLeft - (int) smallTextPaint.measureText(PaletteEditActivity.labels[(Locale.getDefault().equals(Locale.JAPAN)) ? 0 : 1][1].toString())) / 2 + modeLeft;
		secondLabelY = (modeBottom - modeTop - smallTextSize) / 2 + modeTop + smallTextSize;
		
		// キャンバスプレビュー左上座標・矩形設定 / set canvas preview upper left coordinates & rectangle
		previewWidth = DisplaySize.getWidth() / 3 * 2;
		previewHeight = (int)(DisplaySize.getHeight() / 11 * 3);
		
		// The preview takes the right two thirds of the width and the top three elevenths of the
		// height, so it shares its rows with the left-column panel and toggles.
		previewLeft = DisplaySize.getWidth() - previewWidth;
		previewTop = 0;
		previewRight = previewLeft + previewWidth;
		previewBottom = previewTop + previewHeight;
		// プレビュー矩形設定 / preview rectangle setting
		float scaleX = (float)previewWidth / CanvasData.getWidth();
		float scaleY = (float)previewHeight / CanvasData.getHeight();
		// Takes the smaller scale so the whole canvas fits with its aspect ratio kept. E.g. a
		// 32x32 canvas in a 532x300 preview gives min(16.625, 9.375) = 9.375, a 300x300 target
		// centred with an x offset of (532 - 300) / 2 = 116.
		float scale = (scaleX > scaleY) ? scaleY : scaleX;
		int canvasWidth = (int)(CanvasData.getWidth() * scale);
		int canvasHeight = (int)(CanvasData.getHeight() * scale);
		// Floors each side at 1 px so a very large canvas still gets a non-empty destination
		// rectangle.
		canvasWidth = (canvasWidth < 1) ? 1 : canvasWidth;
		canvasHeight = (canvasHeight < 1) ? 1 : canvasHeight;
		// These locals shadow the originX field, which stays 0 for the left panel and hit testing.
		int originX = previewLeft + (previewWidth - canvasWidth) / 2;
		int originY = previewTop + (previewHeight - canvasHeight) / 2;
		sourceRect = new Rect(0, 0, CanvasData.getWidth(), CanvasData.getHeight());
		targetRect = new Rect(originX, originY, originX + canvasWidth, originY + canvasHeight);
		
		bitmapPaint = new Paint();
		// Bitmap filtering is on only when shrinking, so enlarged dots keep hard edges.
		bitmapPaint.setFilterBitmap(scale < 1.0f);
		
		// パレットグリッド座標設定 / palette grid coordinates
		cellWidth = (DisplaySize.getWidth() - unitSize - unitSize) / 16;
		cellHeight = (int)(DisplaySize.getHeight() / 11 * (5.5f / 16f));
		
		gridLeft = (DisplaySize.getWidth() - cellWidth * 16) / 2;
		// The grid starts two units below the preview and is 16 cellHeight rows tall; the sliders
		// start two units below its bottom.
		gridTop = previewHeight + unitSize + unitSize;
		gridRight = gridLeft + cellWidth * 16;
		gridBottom = gridTop + cellHeight * 16;

		sliderWidth = (int)(DisplaySize.getWidth() / 16 * 11);
		sliderRowHeight = (int)((DisplaySize.getHeight() / 11 * 2.2) / 3);
		swatchWidth = (int)(DisplaySize.getWidth() / 16 * 2);
		swatchHeight = (int)((DisplaySize.getHeight() / 11 * 2.2) / 3);

		// Centres the slider and two swatches using the first swatch width of two sixteenths; the
		// swatches are then widened to 2.2 sixteenths below. E.g. 800 px: slider 550, sliderLeft =
		// (800 - 550 - 200) / 2 = 25, swatches at 575-685 and 685-795.
		sliderLeft = (DisplaySize.getWidth() - sliderWidth - swatchWidth * 2) / 2;
		sliderTop = gridBottom + unitSize + unitSize;
		sliderRight = sliderLeft + sliderWidth;
		sliderBottom = sliderTop + sliderRowHeight * 3;

		swatchWidth = (int)(DisplaySize.getWidth() / 16 * 2.2);
		swatchHeight = (int)((DisplaySize.getHeight() / 11 * 2.2) / 3);
		
		swatchOneLeft = sliderRight;
		swatchOneTop = sliderTop;
		swatchOneRight = swatchOneLeft + swatchWidth;
		swatchOneBottom = swatchOneTop + swatchHeight * 3;
		
		swatchTwoLeft = swatchOneRight;
		swatchTwoTop = swatchOneTop;
		swatchTwoRight = swatchTwoLeft + swatchWidth;
		swatchTwoBottom = swatchOneBottom;
		
		// 枠内側オフセット / frame inset offsets
		outerInset = sliderRowHeight / 16;
		innerInset = sliderRowHeight / 8;
		
		// 初期状態・フレーム番号非表示 / initial mode, frame number hidden
		mode = 1;
		// 12 keeps the frame number hidden until layoutLabel resets the counter; labelBounds is
		// null until then, and drawContent reads it only when the counter differs from 12.
		flashFrames = 12;
	}

	/**
	 * Returns the first region that contains the stored touch point, testing grid 41, slider 42,
	 * swatch one 43, swatch two 44, selected color panel 45, preview 46, range toggle 47 and copy
	 * toggle 48, else -1. Left and top edges are inclusive and right and bottom edges exclusive,
	 * so touching swatches never both match.
	 */
	private int hitTestRegion() {
		// タッチ座標の領域判定 / determines the region under the touch point
		int cursorX = PaletteTouch.getX();
		int cursorY = PaletteTouch.getY();
		return (cursorX >= gridLeft && cursorY >= gridTop && cursorX < gridRight && cursorY < gridBottom) ? 41 :
			(cursorX >= sliderLeft && cursorY >= sliderTop && cursorX < sliderRight && cursorY < sliderBottom) ? 42 :
			(cursorX >= swatchOneLeft && cursorY >= swatchOneTop && cursorX < swatchOneRight
				&& cursorY < swatchOneBottom) ? 43 :
			(cursorX >= swatchTwoLeft && cursorY >= swatchTwoTop && cursorX < swatchTwoRight
				&& cursorY < swatchTwoBottom) ? 44 :
			(cursorX >= originX && cursorY >= topY && cursorX < rightEdgeX && cursorY < bottomEdgeY) ? 45 :
			(cursorX >= previewLeft && cursorY >= previewTop && cursorX < previewRight && cursorY < previewBottom) ? 46 :
			(cursorX >= toggleLeft && cursorY >= toggleTop && cursorX < toggleRight && cursorY < toggleBottom) ? 47 :
			(cursorX >= modeLeft && cursorY >= modeTop && cursorX < modeRight && cursorY < modeBottom) ? 48 : -1;
	}
	private String formatThreeDigits(int value) {
		// Builds the hundreds, tens and units digits, so values from 0 to 999 print with three
		// digits: 7 gives "007", 255 gives "255".
		String s = "" + value / 100 + ((value % 100) / 10) + value % 10;
		return s;
	}

	// 描画 / drawing
	private void drawContent(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(CanvasData.getBitmapA(), sourceRect, targetRect, bitmapPaint);

		// 各セルを個別に描画 / drawing individual cells
		int cornerRadius = cellHeight / 10;
		for (int row = 0; row < 16; row++) {
			int rowTop = gridTop + row * cellHeight;
			int rowBottom = rowTop + cellHeight;
			int colorOffset = row * 16;
			for (int col = 0; col < 16; col++) {
				int cellLeft = gridLeft + col * cellWidth;
				int cellRight = cellLeft + cellWidth;
				int colorIndex = col + colorOffset;
				// 選択中の色 / selected colors
				if (colorIndex == PaletteManager.getColorIndex()) {
					fillPaint.setColor(Color.WHITE);
					canvas.drawRect(new RectF(cellLeft - 1, rowTop - 1, cellRight + 1, rowBottom + 1), fillPaint);
				}
				// 範囲塗りつぶし始点 / range filling start point
				if (mode == 2 && colorIndex == rangeEnds[0]) {
					fillPaint.setColor(Color.RED);
					canvas.drawRect(new RectF(cellLeft - 1, rowTop - 1, cellRight + 1, rowBottom + 1), fillPaint);
				}
				fillPaint.setColor(PaletteManager.getPaletteColor(colorIndex));
				canvas.drawRect(new RectF(cellLeft + 1, rowTop + 1, cellRight - 1, rowBottom - 1), fillPaint);
			}
		}

		// 選択パレット / selected palette
		fillPaint.setColor(Color.WHITE);
		// Selected color panel: a white rounded rect with the current color drawn over it, using
		// the two insets.
		canvas.drawRoundRect(
				new RectF(originX + outerInset, topY + outerInset, originX + leftPanelWidth - outerInset,
						topY + rowHeight - outerInset), cornerRadius, cornerRadius, fillPaint);
		fillPaint.setColor(PaletteManager.getSelectedColor());
		canvas.drawRoundRect(
				new RectF(originX + innerInset, topY + innerInset, originX + leftPanelWidth - innerInset,
						topY + rowHeight - innerInset), cornerRadius, cornerRadius, fillPaint);

		// スライダー背景の枠 / slider background frame
		for (int i = 0; i < 3; i++) {
			int top = sliderTop + sliderRowHeight * i;
			int bottom = top + sliderRowHeight;
			fillPaint.setColor(Color.WHITE);
			canvas.drawRoundRect(
					new RectF(sliderLeft + outerInset, top + outerInset, sliderRight - outerInset,
							bottom - outerInset), cornerRadius, cornerRadius, fillPaint);
			canvas.drawRoundRect(
					new RectF(swatchOneLeft + outerInset, top + outerInset, swatchOneLeft + swatchWidth - outerInset,
							bottom - outerInset), cornerRadius, cornerRadius, fillPaint);
			canvas.drawRoundRect(
					new RectF(swatchTwoLeft + outerInset, top + outerInset, swatchTwoLeft + swatchWidth - outerInset,
							bottom - outerInset), cornerRadius, cornerRadius, fillPaint);

			// スライダー背景 / slider background
			fillPaint.setColor(Color.BLACK);
			canvas.drawRoundRect(
					new RectF(sliderLeft + innerInset, top + innerInset, sliderRight - innerInset,
							bottom - innerInset), cornerRadius, cornerRadius, fillPaint);
			// Swatch one gets a short horizontal black bar in each row, forming a minus sign.
			canvas.drawRoundRect(
					new RectF(swatchOneLeft + swatchWidth / 2 - swatchHeight / 2 + innerInset, top + swatchHeight / 2 - swatchHeight / 12,
							swatchOneLeft + swatchWidth / 2 + swatchHeight / 2 - innerInset, bottom - swatchHeight / 2 + swatchHeight / 12), cornerRadius, cornerRadius, fillPaint);
			// Swatch two gets the same horizontal bar and, next, a vertical bar through it,
			// forming a plus sign.
			canvas.drawRoundRect(
					new RectF(swatchTwoLeft + swatchWidth / 2 - swatchHeight / 2 + innerInset,
							swatchTwoTop + swatchHeight * i + swatchHeight / 2 - swatchHeight / 12,
							swatchTwoLeft + swatchWidth / 2 + swatchHeight / 2 - innerInset,
							swatchTwoTop + swatchHeight * i + swatchHeight / 2 + swatchHeight / 12),
					cornerRadius, cornerRadius, fillPaint);
			canvas.drawRoundRect(
					new RectF(swatchTwoLeft + swatchWidth / 2 - swatchHeight / 12, top + innerInset,
							swatchTwoRight - swatchWidth / 2 + swatchHeight / 12, bottom - innerInset),
					cornerRadius, cornerRadius, fillPaint);

			// スライダークリック位置表示 / slider click position indication
			fillPaint.setColor(PaletteEditActivity.highlightColors[i]);
			// The colored fill grows with the channel value: the width between the inner insets is
			// split into 255 steps, so 0 draws an empty bar and 255 reaches sliderRight -
			// innerInset.
			canvas.drawRoundRect(new RectF(sliderLeft + innerInset, top + innerInset,
					sliderLeft + ((sliderWidth - (innerInset * 2)) / 255f
							* PaletteManager.getCurrentComponent(i)) + innerInset, bottom - innerInset),
					cornerRadius, cornerRadius, fillPaint);

			// スライダーテキスト / slider text
			textPaint.setColor(PaletteEditActivity.highlightColors[i]);
			// Values print beside the selected color panel, one line per channel, textSize apart.
			canvas.drawText(formatThreeDigits(PaletteManager.getCurrentComponent(i)), textX,
					textY + textSize * i, textPaint);
		}

		// 範囲指定メニュー枠 / range selection menu frame
		fillPaint.setColor(Color.WHITE);
		canvas.drawRoundRect(
				new RectF(toggleLeft + outerInset, toggleTop + outerInset, toggleRight - outerInset,
						toggleBottom - outerInset), cornerRadius, cornerRadius, fillPaint);
		canvas.drawRoundRect(
				new RectF(modeLeft + outerInset, modeTop + outerInset, modeRight - outerInset,
						modeBottom - outerInset), cornerRadius, cornerRadius, fillPaint);
		// The active toggle is shown in cyan: the range toggle in mode 2, the copy toggle in mode
		// 3.
		if (mode == 2)
			fillPaint.setColor(Color.CYAN);
		else
			fillPaint.setColor(Color.BLACK);
		canvas.drawRoundRect(
				new RectF(toggleLeft + innerInset, toggleTop + innerInset, toggleRight - innerInset,
						toggleBottom - innerInset), cornerRadius, cornerRadius, fillPaint);
		if (mode == 3)
			fillPaint.setColor(Color.CYAN);
		else
			fillPaint.setColor(Color.BLACK);
		canvas.drawRoundRect(
				new RectF(modeLeft + innerInset, modeTop + innerInset, modeRight - innerInset,
						modeBottom - innerInset), cornerRadius, cornerRadius, fillPaint);

		canvas.drawText(PaletteEditActivity.labels[(Locale.getDefault().equals(Locale.JAPAN)) ? 0 : 1][0],
				firstLabelX, firstLabelY, smallTextPaint);
		canvas.drawText(PaletteEditActivity.labels[(Locale.getDefault().equals(Locale.JAPAN)) ? 0 : 1][1],
				secondLabelX, secondLabelY, smallTextPaint);

		// フレーム切替後のフレーム番号表示 / frame number shown after switching frames
		if (flashFrames != 12) {
			flashFrames++;
			fillPaint.setColor(Color.BLACK);
			canvas.drawRect(labelBounds, fillPaint);
			textPaint.setColor(Color.WHITE);
			canvas.drawText(String.valueOf(FrameNavigator.getCurrentFrame() + 1), labelX, labelY, textPaint);
		}
	}

	// タッチ状態操作 / touch state operations
	private void handleTouchDown() {
		// Regions whose code is stored with setCursor keep getting move and up handling until
		// touch up clears it; swatches and toggles act once, on down.
		switch (hitTestRegion()) {
			case 41:
				// グリッド・パネル 上でタッチが始まった / touch started on grid panel
				PaletteTouch.setCursor(41);
				selectDot();
				break;
			// The slider row under the finger picks the channel, since (y - sliderTop) /
			// sliderRowHeight gives 0, 1 or 2; the horizontal offset from sliderLeft then sets its
			// value against a span of sliderWidth - 8.
			case 42:
				// スライダーにタッチ / touch slider
				PaletteTouch.setCursor(42);
				// 座標からチャンネルインデックス計算 / calculates the channel index from the coordinates
				PaletteManager.setChannelIndex((PaletteTouch.getY() - sliderTop) / sliderRowHeight);
				// スライダーで選択 0-255 / select with slider 0-255
				PaletteManager.setChannelScaled(PaletteTouch.getX() - sliderLeft, sliderWidth - 8);
				break;
			// The swatch row under the finger, 0 to 2, is passed together with the swatch code 43
			// or 44.
			case 43:
				// スワッチ1にタッチしました / touched swatch 1
				PaletteManager.stepComponent((PaletteTouch.getY() - swatchOneTop) / swatchHeight, 43);
				break;
			case 44:
				// スワッチ2にタッチしました / touched swatch 2
				PaletteManager.stepComponent((PaletteTouch.getY() - swatchTwoTop) / swatchHeight, 44);
				break;
			case 46:
				// プレビューにタッチが始まった / touch started in preview
				PaletteTouch.setCursor(46);
				// Preview touches only record the start here; the frame change is decided on
				// release in handleTouchUp.
				PaletteTouch.commit();
				break;
			case 47:
				toggleRangeSelect();
				break;
			case 48:
				toggleFillMode();
				break;
			default:
				break;
		}
	}

	private void handleTouchMove() {
		switch (PaletteTouch.getCursorIndex()) {
			case 41:
			// Cursor 48 is set by toggleFillMode. In both cases dragging selects cells, and
			// testing the region again keeps the cell math from running outside the grid.
			case 48:
				// タッチ領域チェック / touch area check
				if (hitTestRegion() == 41) {
					// 色選択 / color selection
					selectDot();
				}
				break;
			case 42:
				PaletteManager.setChannelScaled(PaletteTouch.getX() - sliderLeft, sliderWidth - 8);
				break;
			default:
				break;
		}
	}

	private void handleTouchUp() {
		// In copy mode, releasing over the grid copies the held color into the cell under the
		// finger; the mode stays 3 until the copy toggle is pressed again.
		if (mode == 3 && hitTestRegion() == 41) {
			fillHeldDot();
		}

		if (PaletteTouch.getCursorIndex() == 46) {
			// Releasing at or right of getCommittedX passes 11 to moveFrame, left of it passes 10.
			// The palette is then reloaded from the new frame when palette mode is 1, the activity
			// is flagged, and the frame number flash starts.
			FrameNavigator.moveFrame((PaletteTouch.getX() >= PaletteTouch.getCommittedX()) ? 11 : 10);
			if (PaletteManager.getPaletteMode() == 1) {
				PaletteManager.loadFrameToPalette();
			}
			activity.paletteChanged = true;
			layoutLabel();
		}

		// Clearing the cursor and position ends the gesture, so later move events match no case
		// until the next down.
		PaletteTouch.setCursor(-1);
		PaletteTouch.setPosition(-1, -1);
	}

	// グリッドから色選択 / select color from grid
	private void selectDot() {
		// Cell column and row come from the touch offset: with 48x34 cells and the grid at (16,
		// 320), a touch at (120, 400) is column 2, row 2, index 34.
		int dotX = (PaletteTouch.getX() - gridLeft) / cellWidth;
		int dotY = (PaletteTouch.getY() - gridTop) / cellHeight;
		// Nothing is updated when the cell is already selected, so dragging within one cell
		// repeats no work; otherwise the row is also passed as the palette slot and the drawing
		// color is set to the new selection.
		if (dotY * 16 + dotX != PaletteManager.getColorIndex()) {
			PaletteManager.setColorIndex(dotX + dotY * 16);
			PaletteManager.setPaletteSlot(dotY);
			CanvasData.setColor(PaletteManager.getSelectedColor());
		}
	}

	// プレビュー中央のフレーム番号表示位置設定 / lays out the frame number label in the middle of the preview
	private void layoutLabel() {
		float dim = textPaint.measureText(String.valueOf(FrameNavigator.getCurrentFrame() + 1));
		int fontSize = (int)dim;
		int pad = DisplaySize.getWidth() / 80;
		// Centres the label in the preview. labelY is first the top of the box, which is padded by
		// one unit on each side, and is then moved down to the text baseline.
		labelX = previewLeft + previewWidth / 2 - fontSize / 2;
		labelY = previewTop + previewHeight / 2 - textSize / 2;
		labelBounds = new Rect(labelX - pad, labelY - pad, labelX + fontSize + pad, labelY + textSize + pad);
		flashFrames = 0;
		labelY = labelY + textSize - pad;
	}

	/**
	 * The first press, in mode 1, records the selected index as the range start and enters mode 2.
	 * A press in any other mode takes the selected index as the other end and fills if the cell
	 * index computed from the touch point differs from it, then returns to mode 1.
	 */
	private void toggleRangeSelect() {
		if (mode == 1) {
			rangeEnds[0] = PaletteManager.getColorIndex();
			mode = 2;
		} else {
			// 範囲選択 / range selection
			int dotX = (PaletteTouch.getX() - gridLeft) / cellWidth;
			int dotY = (PaletteTouch.getY() - gridTop) / cellHeight;
			if (dotX + dotY * 16 != PaletteManager.getColorIndex()) {
				rangeEnds[1] = PaletteManager.getColorIndex();
				fillRange();
			}
			mode = 1;
		}
	}

	private void fillRange() {
		// Interpolates each channel linearly from the lower index to the higher. E.g. start 0 with
		// red 0 and end 4 with red 200: step 200 / 4 = 50, so indices 0 to 3 get 0, 50, 100, 150;
		// the loop stops before the end index, so that entry is not written.
		int start = rangeEnds[0] < rangeEnds[1] ? rangeEnds[0] : rangeEnds[1];
		int end = rangeEnds[0] < rangeEnds[1] ? rangeEnds[1] : rangeEnds[0];

		int steps = end - start;
		// Components are masked with 0xFF so they are read as 0 to 255 before the float math.
		float rValue = 0xFF & PaletteManager.getPaletteComponent(0, start);
		float gValue = 0xFF & PaletteManager.getPaletteComponent(1, start);
		float bValue = 0xFF & PaletteManager.getPaletteComponent(2, start);

		float rStep = (0xFF & PaletteManager.getPaletteComponent(0, end))
				- (0xFF & PaletteManager.getPaletteComponent(0, start));
		float gStep = (0xFF & PaletteManager.getPaletteComponent(1, end))
				- (0xFF & PaletteManager.getPaletteComponent(1, start));
		float bStep = (0xFF & PaletteManager.getPaletteComponent(2, end))
				- (0xFF & PaletteManager.getPaletteComponent(2, start));

		rStep /= steps;
		gStep /= steps;
		bStep /= steps;

		for (int i = start; i < end; i++) {
			int r = (int) rValue;
			int g = (int) gValue;
			int b = (int) bValue;
			// The clamps keep the byte cast within 0 to 255 if float accumulation drifts past a
			// bound.
			if (r > 255)
				r = 255;
			if (r < 0)
				r = 0;
			if (g > 255)
				g = 255;
			if (g < 0)
				g = 0;
			if (b > 255)
				b = 255;
			if (b < 0)
				b = 0;
			PaletteManager.setFrameComponent(0, i, (byte) r);
			PaletteManager.setFrameComponent(1, i, (byte) g);
			PaletteManager.setFrameComponent(2, i, (byte) b);

			rValue += rStep;
			gValue += gStep;
			bValue += bStep;
		}

	}

	// 色コピーモード切替 / toggles color copy mode
	private void toggleFillMode() {
		// From mode 1 the selected index is held as the copy source and mode 3 begins; from any
		// other mode the view returns to mode 1.
		if (mode == 1) {
			PaletteTouch.setCursor(48);
			heldIndex = PaletteManager.getColorIndex();
			mode = 3;
		} else {
			PaletteTouch.setCursor(-1);
			mode = 1;
		}
	}

	private void fillHeldDot() {
		int dotX = (PaletteTouch.getX() - gridLeft) / cellWidth;
		int dotY = (PaletteTouch.getY() - gridTop) / cellHeight;
		// Copying a cell onto itself is skipped.
		if (dotY * 16 + dotX != heldIndex) {
			PaletteManager.copyColor(heldIndex, dotX + dotY * 16);
		}
	}

	// ビュー描写 / view drawing
	@Override
	protected void onDraw(Canvas canvas) {
		drawContent(canvas);
	}

	// タッチイベント / touch event
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// The raw x and y are stored for every event before dispatch. The handlers read them back
		// through PaletteTouch.
		PaletteTouch.setPosition((int) me.getX(), (int) me.getY());

		switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN:
				handleTouchDown();
				break;
			case MotionEvent.ACTION_MOVE:
				handleTouchMove();
				break;
			case MotionEvent.ACTION_UP:
				handleTouchUp();
				break;
			default:
				break;
		}
		// Returning true keeps the view receiving the move and up events of the gesture.
		return true;
	}
}

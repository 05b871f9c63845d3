/*
 * Draws the whole editor and routes every touch to the editing model, which lives in static helper
 * classes shared with the dialogs and activities. onSizeChanged records the size, computes the
 * band layout, and on the first layout either creates a 32 x 32 canvas or restores a session.
 * onDraw runs layoutInfo again on every frame, then stacks the layer bitmaps, grid, preview
 * window, status, palette and buttons. onTouchEvent picks a band by the y coordinate. Canvas
 * touches run toolDown, toolMove and toolUp, and a second finger switches to scrolling. Menu and
 * dialog choices come back through handleMenuItem, keyed by the MenuStrings index of the menu that
 * was shown.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Main drawing view: a status area on top, the canvas, a palette strip and two rows of six
 * buttons. Part heights come from PartSizes and every rectangle is recomputed from the
 * DisplaySize width and height in computeBitmapLayout.
 */
public class DotPainterView extends View {

	// このビューをインスタンス化した MainActivity / activity that instantiated this view
	final MainActivity activity;

	// Tools offered by the Draw and Edit buttons. 20 stands for both transparent colour tools.
	static final int[] drawTools = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 19, 20, 22};
	/**
	 * toolUp relies on this numbering: 11 and 12 are flips, 13 to 15 are rotations.
	 */
	static final int[] editTools = {11, 12, 13, 14, 15, 16, 17, 18};
	// Copy button choices: item i selects SelectionMode i / 2, and tool 16 (copy) or 17 (cut).
	static final String[][] copyKinds = {
		{"コピー(矩形)", "切り取り(矩形)", "コピー(レイヤー)", "切り取り(レイヤー)", "コピー(投げ縄)", "切り取り(投げ縄)"},
		{"Copy (rectangle)", "Cut (rectangle)", "Copy (layer)", "Cut (layer)", "Copy (lasso)", "Cut (lasso)"}
	};

	/**
	 * The paints are created once and reconfigured before each use; every drawLabel call
	 * overwrites the text size of textPaint.
	 */
	private Paint bitmapPaint, textPaint, fillPaint, linePaint;

	// 部品の座標 / part coordinates
	private int viewWidth, viewHeight;
	/**
	 * Band edges from top to bottom: status 0..statusBottom, canvas canvasTop..canvasBottom,
	 * palette name paletteTop..nameBottom, colour cells nameBottom..buttonTop, buttons buttonTop
	 * to the bottom edge.
	 */
	private int statusBottom, canvasTop, canvasBottom, paletteTop, nameBottom, buttonTop;
	private int buttonWidth, buttonHeight, cellWidth;
	private float statusTextSize, buttonTextSize;
	/**
	 * A new rectangle is made on each layoutInfo call, and onDraw calls layoutInfo before it uses
	 * this.
	 */
	private Rect previewRect;

	// 一時モード(標準レイアウト)中 / in the temporary standard-layout mode
	private boolean standardLayout;

	public DotPainterView(MainActivity context) {
		super(context);
		activity = context;
		bitmapPaint = new Paint();
		// Dots keep hard edges when enlarged.
		bitmapPaint.setFilterBitmap(false);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * 編集ツールをペンに戻す / returns to the pen
	 */
	static void resetTool() {
		// Static, so DataSizeDialogListener can reset the tool without a view instance.
		ToolState.applyTool(0);
	}

	/**
	 * PNG出力 / PNG output: writes the current frame to files/N and shows it.
	 */
	void saveImage() {
		// The base path is the app's private files directory; the PNG is written in full before
		// the path is passed to openWebView.
		String path = SessionStateHelper.buildFramePath(activity.getFilesDir().toString());
		Bitmap bitmap = CanvasData.createBitmapFromFrame();
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
		}
		activity.openWebView(path, 3);
	}

	/**
	 * Heights: status H / strokeSize, palette H / sizeValue, and two button rows of H / alphaValue
	 * each. The canvas takes what is left.
	 */
	void computeBitmapLayout() {
		viewWidth = DisplaySize.getWidth();
		viewHeight = DisplaySize.getHeight();
		// Example with height 1200, status divisor 12, button divisor 12 and palette divisor 8:
		// statusBottom 100, buttonHeight 100, buttonTop 1000, paletteTop 850, nameBottom 900, so
		// the canvas band is 100..850.
		statusBottom = viewHeight / PartSizes.getStatusSize();
		buttonHeight = viewHeight / PartSizes.getButtonSize();
		buttonTop = viewHeight - buttonHeight * 2;
		paletteTop = buttonTop - viewHeight / PartSizes.getPaletteSize();
		// The top third of the palette band holds the palette name and the lower two thirds hold
		// the colour cells.
		nameBottom = paletteTop + (buttonTop - paletteTop) / 3;
		canvasTop = statusBottom;
		canvasBottom = paletteTop;
		// Width 720 gives buttons 120 px wide and palette cells 40 px wide.
		buttonWidth = viewWidth / 6;
		// Two arrow cells and sixteen colours.
		cellWidth = viewWidth / 18;
		statusTextSize = statusBottom / 3;
		// With buttonWidth 120 and a divisor of 10, the text size is 30.
		buttonTextSize = buttonWidth * 2.5f / PartSizes.getButtonTextDivisor();
	}

	/**
	 * キャンバス表示範囲の計算 / visible range and anchor of the canvas
	 */
	void layoutInfo() {
		// プレビューウィンドウ: 右上, 幅の1/4 / preview window: top right, a quarter of the width
		int pw = viewWidth / 4;
		// Keeps the aspect of the canvas: width 720 gives pw 180, and a 32 x 64 canvas gives ph
		// 360. Math.max keeps the divisor at 1 or more.
		int ph = pw * CanvasData.getHeight() / Math.max(CanvasData.getWidth(), 1);
		previewRect = new Rect(viewWidth - pw - 2, canvasTop + 2, viewWidth - 2, canvasTop + 2 + ph);
		DrawState.setViewSize(viewWidth, canvasBottom - canvasTop);
		DrawState.updateViewBounds();
		SelectionState.clampToCanvas();
		// Mode 0 centres the canvas; mode 1 puts it at the top left.
		if (CanvasPosition.getMode() == 0) {
			// Centring example: view 720 wide, scaled canvas 320 x 320, band 100..850, giving
			// anchor (200, 100 + 430 / 2) = (200, 315).
			SelectionState.setAnchor((viewWidth - DrawState.getScaledWidth()) / 2,
					canvasTop + (canvasBottom - canvasTop - DrawState.getScaledHeight()) / 2);
		} else {
			SelectionState.setAnchor(0, canvasTop);
		}
		SelectionState.updateSelection();
	}

	/**
	 * Rebuilds the cached strings that drawStatus and buttonLabel read. Call it after any change
	 * to the canvas, layers, previous frame, history or pen.
	 */
	void updateLabels() {
		StatusText.updateCanvasInfo();
		StatusText.updateLayerInfo();
		StatusText.updatePrevFrameInfo();
		StatusText.updateUndoRedoText();
		StatusText.updatePenText();
	}

	void refresh() {
		// This only schedules a redraw, and onDraw runs later on the UI thread.
		invalidate();
	}

	// 新規キャンバス (SizeDialogListener と同じ順序) / new canvas, in SizeDialogListener's order
	private void createCanvas(int w, int h) {
		// Called only on the first layout. Frame count follows the new dimensions because
		// initDelays sizes its array from it, and the layer button state is saved last.
		CanvasData.setDimensions(w, h);
		FrameNavigator.computeFrameCount();
		FrameNavigator.setCurrentFrame(0);
		FrameDelays.initDelays();
		EditValue.setValue(0);
		PaletteManager.initialize();
		CanvasData.setColor(PaletteManager.getSelectedColor());
		CanvasData.initCanvases(2);
		FrameHistory.syncCurrentFrames();
		resetTool();
		DrawState.updateViewBounds();
		SelectionState.reset();
		SelectionState.updateSelection();
		PaletteTouch.reset();
		ViewOffset.resetOffset();
		activity.saveLayerButtons();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The size is stored before layout because computeBitmapLayout reads DisplaySize, not w
		// and h.
		DisplaySize.setSize(w, h);
		activity.saveDisplaySize();
		computeBitmapLayout();
		// DrawState gets the band size before createCanvas calls updateViewBounds.
		DrawState.setViewSize(viewWidth, canvasBottom - canvasTop);
		// First layout after start: a new 32 x 32 canvas unless a session was restored (5).
		if (FirstLayoutFlag.getFlag()) {
			FirstLayoutFlag.setFlag(false);
			if (ScreenState.getState() != 5) {
				createCanvas(32, 32);
			} else {
				resetTool();
				CanvasData.renderPreviousFrame();
			}
		}
		// Run again after the first-layout branch so the layout and anchor match the document that
		// now exists.
		computeBitmapLayout();
		layoutInfo();
		updateLabels();
	}

	// ダイアログや他の画面から戻ったら表示を更新 / labels and redraw after a dialog or another screen
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			updateLabels();
			invalidate();
		}
	}

	/****************************************************************
	 * 描画 / drawing
	 ****************************************************************/

	private int languageIndex() {
		// Only Locale.JAPAN (ja_JP) gets index 0. Every other locale, plain ja included, gets the
		// English strings at index 1.
		return Locale.getDefault().equals(Locale.JAPAN) ? 0 : 1;
	}

	private void drawLabel(Canvas canvas, String text, int left, int top, int right, int bottom, float size) {
		if (text == null) {
			return;
		}
		textPaint.setTextSize(size);
		// 枠より広い文字は縮める / shrink text wider than its box
		float textWidth = textPaint.measureText(text);
		if (textWidth > right - left) {
			// Text is scaled to fit its box: a width of 150 in a 100 px box at size 30 becomes
			// size 20.
			size = size * (right - left) / textWidth;
			textPaint.setTextSize(size);
		}
		float x = left + (right - left - textPaint.measureText(text)) / 2;
		// x never goes left of the box. The baseline sits near the middle: a box 0..100 at size 20
		// gives 0 + 120 / 2 - 2 = 58.
		canvas.drawText(text, Math.max(x, left), top + (bottom - top + size) / 2 - 2, textPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.DKGRAY);
		// The bitmaps are null while a resize is under way.
		if (CanvasData.getBitmapA() == null || CanvasData.getMaskBitmap() == null || viewWidth == 0) {
			return;
		}
		// The canvas size may have changed in a dialog or a task since the last layout.
		layoutInfo();
		Rect src = SelectionState.getBounds();
		Rect dst = SelectionState.getAnchorRect();
		// Layers stack in this order: A, the previous-frame preview, B, then the mask. src picks
		// the visible cells and dst is their scaled screen rectangle.
		canvas.drawBitmap(CanvasData.getBitmapA(), src, dst, bitmapPaint);
		// 前フレームがあるときだけ / only when there is a previous frame
		if (CanvasData.isPreviewEnabled() && FrameNavigator.getCurrentFrame() > 0) {
			canvas.drawBitmap(CanvasData.getPreviewBitmap(), src, dst, bitmapPaint);
		}
		if (CanvasData.isOverlayEnabled()) {
			canvas.drawBitmap(CanvasData.getBitmapB(), src, dst, bitmapPaint);
		}
		canvas.drawBitmap(CanvasData.getMaskBitmap(), src, dst, bitmapPaint);
		// グリッド / grid
		if (CanvasSize.isGridVisible() && DrawState.getZoomLevel() >= 4) {
			linePaint.setColor(Color.GRAY);
			linePaint.setStrokeWidth(0);
			for (int i = 0; i <= DrawState.getViewColumns(); i++) {
				int x = dst.left + i * DrawState.getZoomLevel();
				canvas.drawLine(x, dst.top, x, SelectionState.getBottom(), linePaint);
			}
			for (int i = 0; i <= DrawState.getViewRows(); i++) {
				int y = dst.top + i * DrawState.getZoomLevel();
				canvas.drawLine(dst.left, y, SelectionState.getRight(), y, linePaint);
			}
		}
		// プレビューウィンドウ / preview window: the whole canvas with the visible range
		if (PreviewWindow.getEnabled()) {
			fillPaint.setColor(Color.BLACK);
			canvas.drawRect(previewRect, fillPaint);
			// A null source draws the whole bitmap scaled into previewRect. The previous-frame
			// layer is not drawn here.
			canvas.drawBitmap(CanvasData.getBitmapA(), null, previewRect, bitmapPaint);
			if (CanvasData.isOverlayEnabled()) {
				canvas.drawBitmap(CanvasData.getBitmapB(), null, previewRect, bitmapPaint);
			}
			canvas.drawBitmap(CanvasData.getMaskBitmap(), null, previewRect, bitmapPaint);
			linePaint.setColor(Color.WHITE);
			canvas.drawRect(previewRect, linePaint);
		}
		// Status, palette and buttons come after the canvas so they sit on top of it.
		drawStatus(canvas);
		drawPalette(canvas);
		drawButtons(canvas);
	}

	private void drawStatus(Canvas canvas) {
		fillPaint.setColor(Color.BLACK);
		canvas.drawRect(0, 0, viewWidth, statusBottom, fillPaint);
		int third = viewWidth / 3;
		int line = statusBottom / 2;
		textPaint.setTextSize(statusTextSize);
		canvas.drawText(ToolState.getToolName(), 4, line - 4, textPaint);
		// The frame is shown 1-based, so index 0 of 4 frames reads 1/4.
		canvas.drawText("x" + DrawState.getZoomLevel() + "  " + (FrameNavigator.getCurrentFrame() + 1) + "/"
				+ FrameNavigator.getFrameCount() + "  " + CanvasData.getWidth() + "x" + CanvasData.getHeight(),
				third + 4, line - 4, textPaint);
		for (int i = 0; i < 3; i++) {
			// The three lower labels line up with the thirds that touchStatus maps to the layer
			// toggles.
			drawLabel(canvas, StatusText.getInfoText(i), third * i, line, third * (i + 1), statusBottom, statusTextSize);
		}
	}

	private void drawPalette(Canvas canvas) {
		fillPaint.setColor(Color.BLACK);
		canvas.drawRect(0, paletteTop, viewWidth, buttonTop, fillPaint);
		drawLabel(canvas, PaletteManager.getPaletteName() + "  " + (PaletteManager.getPaletteSlot() + 1) + "/16",
				0, paletteTop, viewWidth, nameBottom, (nameBottom - paletteTop) * 0.8f);
		drawLabel(canvas, "<", 0, nameBottom, cellWidth, buttonTop, (buttonTop - nameBottom) * 0.6f);
		drawLabel(canvas, ">", cellWidth * 17, nameBottom, cellWidth * 18, buttonTop, (buttonTop - nameBottom) * 0.6f);
		for (int i = 0; i < 16; i++) {
			// Slot 2 shows colours 32..47. Cell i is drawn in column i + 1 because column 0 holds
			// the "<" arrow.
			int index = PaletteManager.getPaletteSlot() * 16 + i;
			int left = cellWidth * (i + 1);
			// 選択中の色は白枠 / the selected colour gets a white frame
			if (index == PaletteManager.getColorIndex()) {
				fillPaint.setColor(Color.WHITE);
				canvas.drawRect(left, nameBottom, left + cellWidth, buttonTop, fillPaint);
			}
			// The inset grows with width: 720 px gives 7 + 1 = 8, leaving room for the white frame
			// of the selected cell to show.
			int inset = DisplaySize.getDpWidth() + 1;
			fillPaint.setColor(PaletteManager.getPaletteColor(index));
			canvas.drawRect(left + inset, nameBottom + inset, left + cellWidth - inset, buttonTop - inset, fillPaint);
		}
	}

	private String buttonLabel(int id) {
		// Buttons 3, 4 and 6 show changing undo, redo and pen text; the others use the menu label
		// for their id.
		switch (id) {
			case 3:
				return StatusText.getUndoText();
			case 4:
				return StatusText.getRedoText();
			case 6:
				return StatusText.getPenText();
			default:
				return StatusText.getMenuLabel(id);
		}
	}

	private void drawButtons(Canvas canvas) {
		for (int id = 0; id < 12; id++) {
			// Ids 0-5 form the top row and 6-11 the bottom row, so id 8 is at column 2 of row 1. A
			// light grey rim frames a dark blue face.
			int left = buttonWidth * (id % 6);
			int top = buttonTop + buttonHeight * (id / 6);
			fillPaint.setColor(Color.LTGRAY);
			canvas.drawRect(left + 1, top + 1, left + buttonWidth - 1, top + buttonHeight - 1, fillPaint);
			fillPaint.setColor(Color.rgb(40, 60, 100));
			canvas.drawRect(left + 3, top + 3, left + buttonWidth - 3, top + buttonHeight - 3, fillPaint);
			drawLabel(canvas, buttonLabel(id), left, top, left + buttonWidth, top + buttonHeight, buttonTextSize);
		}
	}

	/****************************************************************
	 * タッチ / touch
	 ****************************************************************/

	// 画面座標からセルへ / screen to cell through the zoom, the anchor and the offset
	private int cellX(float x) {
		// Example: anchor 200, zoom 8, offset 0, touch at x 225 gives floor(25 / 8) = 3. floor
		// makes x 195 give -1 instead of 0, so insideCanvas rejects it.
		return (int) Math.floor((x - SelectionState.getAnchorX()) / DrawState.getZoomLevel()) + SelectionState.getOffsetX();
	}

	private int cellY(float y) {
		return (int) Math.floor((y - SelectionState.getAnchorY()) / DrawState.getZoomLevel()) + SelectionState.getOffsetY();
	}

	private boolean insideCanvas(int x, int y) {
		return x >= 0 && y >= 0 && x < CanvasData.getWidth() && y < CanvasData.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		switch (me.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				int x = (int) me.getX();
				int y = (int) me.getY();
				if (y >= canvasTop && y < canvasBottom) {
					// The first finger's id is kept so moves follow that finger even after others
					// touch down.
					TouchState.setTouchId(me.getPointerId(0));
					ViewOffset.setOffset(cellX(me.getX()), cellY(me.getY()));
					toolDown();
				} else if (y < statusBottom) {
					touchStatus(x, y);
				} else if (y >= nameBottom && y < buttonTop) {
					touchPaletteCell(x);
				} else if (y >= paletteTop && y < nameBottom) {
					// パレット名: グローバル/ローカル切替 / palette name toggles global and local mode
					PaletteManager.togglePaletteMode();
					CanvasData.setColor(PaletteManager.getSelectedColor());
					CanvasData.refreshBitmaps();
				} else if (y >= buttonTop) {
					// Row and column are capped so leftover pixels still hit a button: width 725
					// with buttonWidth 120 and x 722 gives 6, capped to 5.
					touchButton(Math.min((y - buttonTop) / buttonHeight, 1) * 6 + Math.min(x / buttonWidth, 5));
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// 二本目の指: 描画を取りやめてスクロール / a second finger cancels the stroke and scrolls
				if (IntStack.peek() != 2) {
					// Clearing the touch id stops the first finger's stroke. Value 2 on IntStack
					// marks scroll mode until the last finger lifts.
					TouchState.setTouchId(-1);
					IntStack.push(2);
					StatusText.pushMode(2);
					// Uses pointer index 1, the second finger, in screen pixels divided by zoom
					// rather than in cells.
					ViewOffset.setOffset((int) (me.getX(1) / DrawState.getZoomLevel()), (int) (me.getY(1) / DrawState.getZoomLevel()));
					ViewOffset.saveOffset();
					// 表示範囲をプレビューウィンドウに示す / the visible range shows in the preview window
					CanvasData.initSelectionPaints();
					CanvasData.drawSelectionRect();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// With one finger left, moves fall to the drawing branch, but the touch id is
				// already -1, so nothing is drawn.
				if (IntStack.peek() == 2 && me.getPointerCount() > 1) {
					ViewOffset.setOffset((int) (me.getX(1) / DrawState.getZoomLevel()), (int) (me.getY(1) / DrawState.getZoomLevel()));
					if (SelectionClamp.clampSelection()) {
						layoutInfo();
						CanvasData.drawSelectionRect();
					}
					// Saved on every move, so the next move is measured from this one.
					ViewOffset.saveOffset();
				} else if (TouchState.getTouchId() != -1) {
					// findPointerIndex returns -1 once that finger is gone, and the move is then
					// ignored.
					int index = me.findPointerIndex(TouchState.getTouchId());
					if (index != -1) {
						ViewOffset.setOffset(cellX(me.getX(index)), cellY(me.getY(index)));
						toolMove();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// ACTION_UP comes only when the last finger lifts, so scroll mode ends here and
				// the previous status mode returns.
				if (IntStack.peek() == 2) {
					IntStack.restore();
					StatusText.restoreMode();
					CanvasData.clearMask();
					CanvasData.releaseSelectionPaints();
				} else if (TouchState.getTouchId() != -1) {
					ViewOffset.setOffset(cellX(me.getX()), cellY(me.getY()));
					toolUp();
					// Pairs with initOverlayPaints in toolDown.
					CanvasData.releaseOverlayPaints();
				}
				// Cleared on every up or cancel so an old id cannot drive the next gesture.
				TouchState.setTouchId(-1);
				break;
			default:
				break;
		}
		// Every event is consumed and redrawn, including taps outside the canvas.
		invalidate();
		return true;
	}

	private void toolDown() {
		int x = ViewOffset.getOffsetX();
		int y = ViewOffset.getOffsetY();
		// Range hints and the lasso draw with the overlay paints while the finger is down.
		CanvasData.initOverlayPaints();
		ToolState.setStart(x, y);
		// Start and end are the same cell, so a shape begins as one point.
		ToolState.setEnd(x, y);
		switch (ToolState.getTool()) {
			case 0:
				// Free drawing calls handleFreeDraw with 0 and then 1 on down, and toolMove
				// repeats 1 on every move.
				CanvasData.handleFreeDraw(0);
				CanvasData.handleFreeDraw(1);
				break;
			case 1:
				if (insideCanvas(x, y)) {
					CanvasData.stampBrush();
				}
				// One-shot tools act only on down; clearing the id skips their move and up
				// handling.
				TouchState.setTouchId(-1);
				break;
			case 16:
			case 17:
				if (SelectionMode.getMode() == 1) {
					// In layer mode (1) selectCopy has already applied the copy, so the gesture is
					// dropped.
					TouchState.setTouchId(-1);
				} else {
					CanvasData.handleTool(0);
					ViewOffset.saveOffset();
				}
				break;
			case 19:
			case 20:
			case 21:
			case 22:
				pickColor(x, y);
				TouchState.setTouchId(-1);
				break;
			default:
				drawShape();
				break;
		}
	}

	private void toolMove() {
		// The end cell follows the finger, and the shape is redrawn from start to end.
		ToolState.setEnd(ViewOffset.getOffsetX(), ViewOffset.getOffsetY());
		switch (ToolState.getTool()) {
			case 0:
				CanvasData.handleFreeDraw(1);
				break;
			case 16:
			case 17:
				// The lasso compares each move with the position saved here.
				CanvasData.handleTool(1);
				ViewOffset.saveOffset();
				break;
			default:
				drawShape();
				break;
		}
	}

	// 途中経過をマスクに描く / draws the shape in progress on the mask
	private void drawShape() {
		switch (ToolState.getTool()) {
			case 2:
				CanvasData.drawLine();
				break;
			case 3:
			case 4:
				CanvasData.drawRect();
				break;
			case 5:
			case 6:
				CanvasData.drawCircle();
				break;
			case 7:
			case 8:
				CanvasData.drawOval();
				break;
			case 10:
				CanvasData.drawText();
				break;
			case 18:
				// A full-canvas buffer that is not a lasso buffer shows nothing while dragging;
				// toolUp pastes it whole.
				if (!PixelBuffer.sizeMatchesCanvas() || PixelBuffer.getDepth() == 2) {
					CanvasData.drawFloatingBuffer();
				}
				break;
			default:
				// 拡大・反転・回転は範囲を示す / scale, flips and rotations show the range
				if (ToolState.getTool() == 9 || SelectionMode.getMode() != 1) {
					CanvasData.drawRectTool();
				}
				break;
		}
	}

	private void toolUp() {
		int tool = ToolState.getTool();
		ToolState.setEnd(ViewOffset.getOffsetX(), ViewOffset.getOffsetY());
		switch (tool) {
			case 0:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 10:
				// Every tool that drew into the mask during the gesture ends with flattenMask.
				CanvasData.flattenMask();
				break;
			case 9:
				CanvasData.clearMask();
				clampSelectionToCanvas();
				// Pen(1) doubles the range, Pen(2) triples it.
				CanvasData.setBrushStep(CanvasData.getBrushWidth() + 2);
				CanvasData.drawThickBrush();
				break;
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
				CanvasData.clearMask();
				// In layer mode the tool number itself picks the flip or rotation. Otherwise the
				// clamped dragged range is used.
				if (SelectionMode.getMode() == 1) {
					if (tool <= 12) {
						CanvasData.flipLayer(tool);
					} else {
						CanvasData.rotateLayer(tool);
					}
				} else {
					clampSelectionToCanvas();
					if (tool <= 12) {
						CanvasData.flipSelection();
					} else {
						CanvasData.rotateSelection();
					}
				}
				break;
			case 16:
			case 17:
				// Rectangle mode (0) clears the mask and clamps the range before applying. The
				// other modes apply first, then clear the mask.
				if (SelectionMode.getMode() == 0) {
					CanvasData.clearMask();
					clampSelectionToCanvas();
					CanvasData.applyToolMode();
				} else {
					CanvasData.applyToolMode();
					CanvasData.clearMask();
				}
				break;
			case 18:
				// 投げ縄 (depth 2) は印を見る pasteBuffer へ / a lasso buffer keeps its marks
				if (PixelBuffer.sizeMatchesCanvas() && PixelBuffer.getDepth() != 2) {
					CanvasData.pasteFullBuffer();
				} else {
					CanvasData.drawFloatingBuffer();
					CanvasData.pasteBuffer();
				}
				CanvasData.clearMask();
				break;
			default:
				break;
		}
	}

	// 範囲をキャンバス内に収める / keeps the dragged range on the canvas
	private void clampSelectionToCanvas() {
		int maxX = CanvasData.getWidth() - 1;
		int maxY = CanvasData.getHeight() - 1;
		// On a 32 x 32 canvas, a drag from (-3, 5) to (40, 50) becomes (0, 5) to (31, 31).
		ToolState.setStart(Math.max(0, Math.min(maxX, ToolState.getStartX())), Math.max(0, Math.min(maxY, ToolState.getStartY())));
		ToolState.setEnd(Math.max(0, Math.min(maxX, ToolState.getEndX())), Math.max(0, Math.min(maxY, ToolState.getEndY())));
	}

	// スポイト・透過色・パレット選択 / eyedropper, transparent colour and palette select
	private void pickColor(int x, int y) {
		if (!insideCanvas(x, y)) {
			return;
		}
		// Row-major index: cell (3, 2) on a 32-wide canvas is 3 + 64 = 67.
		int index = x + CanvasData.getWidth() * y;
		int tool = ToolState.getTool();
		// The eyedropper and the transparent colour take the pixel that shows (layer B over A);
		// palette select takes the pixel of the current layer.
		byte pixel = tool == 22 ? CanvasData.getCurrentPixel(index) : CanvasData.getFramePixelB(index);
		// A layer B pixel of -1 counts as empty, so the layer A pixel beneath it is used.
		if (tool != 22 && pixel == -1) {
			pixel = CanvasData.getFramePixelA(index);
		}
		// & 0xFF turns the signed byte into 0..255, so byte -2 gives 254.
		int colorIndex = pixel & 0xFF;
		if (tool == 20 || tool == 21) {
			PaletteManager.setTransparentIndex(colorIndex);
		} else {
			PaletteManager.setColorIndex(colorIndex);
			// The palette page follows the picked colour: index 70 selects slot 4.
			PaletteManager.setPaletteSlot(colorIndex / 16);
			CanvasData.setColor(PaletteManager.getSelectedColor());
		}
	}

	private void touchStatus(int x, int y) {
		int third = viewWidth / 3;
		// In the top half, only the left third (the tool name) reacts.
		if (y < statusBottom / 2) {
			// ツール名: 標準レイアウトの一時モード / tool name: the temporary standard layout
			if (x < third) {
				toggleStandardLayout();
			}
			return;
		}
		// レイヤーボタン / layer buttons: target, layer visibility, previous frame
		switch (x / third) {
			case 0:
				CanvasData.toggleLayerMode();
				StatusText.updateCanvasInfo();
				StatusText.updateUndoRedoText();
				break;
			case 1:
				CanvasData.toggleOverlay();
				StatusText.updateLayerInfo();
				break;
			default:
				CanvasData.togglePreview();
				CanvasData.renderPreviousFrame();
				StatusText.updatePrevFrameInfo();
				break;
		}
		// Each layer toggle is saved at once.
		activity.saveLayerButtons();
	}

	/**
	 * Standard part sizes, the canvas at the top left and no preview window, until the tool name
	 * is tapped again.
	 */
	private void toggleStandardLayout() {
		// The flag makes saves and restores alternate, which matters because CanvasPosition keeps
		// only one saved mode.
		standardLayout = !standardLayout;
		if (standardLayout) {
			PartSizes.saveIndices();
			CanvasPosition.saveMode();
			PreviewWindow.saveAndDisable();
		} else {
			PartSizes.restoreIndices();
			CanvasPosition.restoreMode();
			PreviewWindow.restoreSaved();
		}
		// Layout is rebuilt in both directions because the part sizes change.
		computeBitmapLayout();
		layoutInfo();
	}

	private void touchPaletteCell(int x) {
		// Cell 0 steps back a page, and +15 mod 16 wraps 0 to 15. Cells 17 and above step forward.
		// Cell 5 on page 2 selects colour 2 * 16 + 4 = 36.
		int cell = x / cellWidth;
		if (cell == 0) {
			PaletteManager.setPaletteSlot((PaletteManager.getPaletteSlot() + 15) % 16);
		} else if (cell >= 17) {
			PaletteManager.setPaletteSlot((PaletteManager.getPaletteSlot() + 1) % 16);
		} else {
			PaletteManager.setColorIndex(PaletteManager.getPaletteSlot() * 16 + cell - 1);
			CanvasData.setColor(PaletteManager.getSelectedColor());
		}
	}

	// フレーム移動後の更新 / refresh after a frame change
	private void frameChanged() {
		// In palette mode 1 the palette is loaded from the new frame, and the drawing colour
		// follows it.
		if (PaletteManager.getPaletteMode() == 1) {
			PaletteManager.loadFrameToPalette();
			CanvasData.setColor(PaletteManager.getSelectedColor());
		}
		CanvasData.refreshBitmaps();
		CanvasData.renderPreviousFrame();
		// History is cleared, so undo starts empty on the new frame.
		FrameHistory.clear();
		FrameHistory.syncCurrentFrames();
		StatusText.updateUndoRedoText();
		if (ToolState.getTool() == 18) {
			// A pending paste rebuilds its buffer bitmap after the frame change.
			PixelBuffer.buildBitmap();
		}
	}

	private void touchButton(int id) {
		switch (id) {
			case 0:
			case 1:
				// 10 goes back, 11 forward
				FrameNavigator.moveFrame(id + 10);
				frameChanged();
				break;
			case 2:
				CanvasSize.setGridVisible(!CanvasSize.isGridVisible());
				break;
			case 3:
			case 4:
				// 13 は一つ戻す、それ以外は一つ進める
				FrameHistory.stepHistory(id + 10);
				StatusText.updateUndoRedoText();
				break;
			case 5:
				MenuStrings.setMenuIndex(0);
				activity.showOptionsMenu();
				break;
			case 6:
				CanvasData.cycleBrushWidth();
				StatusText.updatePenText();
				break;
			case 7:
				showToolList(drawTools);
				break;
			case 8:
				showToolList(editTools);
				break;
			case 9:
				// 拡大: 最大まで進めたら最小に戻る / zoom in, back to the smallest after the largest
				if (DrawState.canZoomIn()) {
					DrawState.cycleZoom(true);
				} else {
					while (DrawState.canZoomOut()) {
						DrawState.cycleZoom(false);
					}
				}
				// layoutInfo re-anchors the canvas for the new scale.
				layoutInfo();
				break;
			case 10:
				new AlertDialog.Builder(activity)
					.setItems(copyKinds[languageIndex()], new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							selectCopy(which);
						}
					})
					.show();
				break;
			case 11:
				selectPaste();
				break;
		}
	}

	private void showToolList(final int[] tools) {
		String[] names = new String[tools.length];
		for (int i = 0; i < tools.length; i++) {
			// The final tools array lets the listener map row i back to tools[i].
			names[i] = ToolState.toolNames[languageIndex()][tools[i]];
		}
		new AlertDialog.Builder(activity)
			.setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					selectTool(tools[which]);
				}
			})
			.show();
	}

	private void selectTool(int tool) {
		switch (tool) {
			case 10:
				// The text tool opens a dialog instead of being applied here.
				activity.showTextDialog();
				break;
			case 20:
				// 透過色: 未設定ならメニュー8、設定済みなら解除付きのメニュー9
				MenuStrings.setMenuIndex(PaletteManager.getTransparentIndex() == -1 ? 8 : 9);
				activity.showOptionsMenu();
				break;
			case 18:
				// Paste goes through selectPaste, which leaves the tool unchanged when the buffer
				// is empty.
				selectPaste();
				break;
			default:
				ToolState.applyTool(tool);
				break;
		}
		invalidate();
	}

	private void selectCopy(int which) {
		// Example: which 3 gives SelectionMode 1 and tool 17, cut of the whole layer.
		SelectionMode.setMode(which / 2);
		ToolState.applyTool(16 + which % 2);
		// レイヤー全体は図形なしですぐに / the whole layer needs no shape
		if (which / 2 == 1) {
			CanvasData.applyToolMode();
		}
		invalidate();
	}

	private void selectPaste() {
		if (PixelBuffer.hasPixels()) {
			ToolState.applyTool(18);
			PixelBuffer.buildBitmap();
			// The buffer is centred under the finger.
			PixelBuffer.setOffsetX(-PixelBuffer.getWidth() / 2);
			// A 10 x 6 buffer gets offset (-5, -3).
			PixelBuffer.setOffsetY(-PixelBuffer.getHeight() / 2);
		}
		invalidate();
	}

	/****************************************************************
	 * メニュー / menus
	 ****************************************************************/

	private void startSubActivity(Intent intent, int requestCode) {
		// Screen state 6 keeps MainActivity alive through its pause.
		ScreenState.setState(6);
		activity.startActivityForResult(intent, requestCode);
	}

	private void pickGif(int requestCode) {
		// requestCode 1 comes from load and append in the main menu, 2 from menu 2.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/gif");
		startSubActivity(intent, requestCode);
	}

	private void showMenu(int menuIndex) {
		MenuStrings.setMenuIndex(menuIndex);
		activity.showOptionsMenu();
	}

	void handleMenuItem(int which) {
		// Dispatches on the menu that was shown, and which is the tapped row. Submenus chain
		// through showMenu, and every choice ends in a redraw.
		switch (MenuStrings.getMenuIndex()) {
			case 0:
				handleMainMenu(which);
				break;
			case 1:
				// 1 静止画, 2 アニメーション
				activity.chooseSaveLocation(which + 1, 1);
				break;
			case 2:
				if (which == 0) {
					startSubActivity(new Intent(activity, PaletteEditActivity.class), 4);
				} else if (which == 1) {
					pickGif(2);
				} else if (which == 2) {
					activity.chooseSaveLocation(0, 3);
				}
				break;
			case 3:
				// Row r opens menu 4 + r. Rows 0-2 lead to the status, palette and button size
				// menus handled below.
				showMenu(4 + which);
				break;
			case 4:
			case 5:
			case 6:
				if (MenuStrings.getMenuIndex() == 4) {
					PartSizes.setStatusIndex(which);
				} else if (MenuStrings.getMenuIndex() == 5) {
					PartSizes.setPaletteIndex(which);
				} else {
					PartSizes.setButtonIndex(which);
				}
				activity.saveButtonSizes();
				activity.saveButtonStatus();
				break;
			case 7:
				PreviewWindow.setEnabled(which == 0);
				activity.savePreviewWindow();
				break;
			case 8:
			case 9:
				if (which == 0) {
					// Row 0 makes the current colour transparent, row 1 picks it from the canvas
					// with tool 20 or 21, and any later row clears it with -1.
					PaletteManager.setTransparentIndex(PaletteManager.getColorIndex());
				} else if (which == 1) {
					ToolState.applyTool(MenuStrings.getMenuIndex() == 8 ? 20 : 21);
				} else {
					PaletteManager.setTransparentIndex(-1);
				}
				break;
			case 10:
				// The position mode is saved, then the canvas is re-anchored at once.
				CanvasPosition.setMode(which);
				activity.saveCanvasPosition();
				layoutInfo();
				break;
			case 11:
				CanvasData.layoutText(which);
				break;
		}
		invalidate();
	}

	private void handleMainMenu(int which) {
		switch (which) {
			case 0:
			case 1:
				// Rows 0 and 1 both open the size dialog, which is told which row was tapped.
				activity.showSizeDialog(which);
				break;
			case 2:
				startSubActivity(new Intent(activity, FrameListActivity.class), 3);
				break;
			case 3:
				showMenu(1);
				break;
			case 4:
				activity.chooseSaveLocation(0, 6);
				break;
			case 5:
			case 6:
				// 読み込みは文書を置き換え(2)、追加は現在のフレームへ(4)
				activity.setImageTarget(which == 5 ? 2 : 4);
				pickGif(1);
				break;
			case 7:
				activity.chooseSaveLocation(0, 2);
				break;
			case 8:
				showMenu(2);
				break;
			case 9:
				showMenu(7);
				break;
			case 10:
				showMenu(10);
				break;
			case 11:
				startSubActivity(new Intent(activity, InputScaleActivity.class), 7);
				break;
			case 12:
				showMenu(3);
				break;
			case 13:
				activity.showDataSizeDialog();
				break;
		}
	}
}

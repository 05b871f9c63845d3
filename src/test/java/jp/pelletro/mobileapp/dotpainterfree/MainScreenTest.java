/*
 * Drives the main canvas view through the base class's taps, drags, buttons, palette cells and
 * list choices. It checks the results in the static stores that hold pixels, palette, frames and
 * tool state. Every test starts on a blank 32 x 32 canvas whose layer A cells all hold 255; pixelA
 * and pixelB read cells as signed bytes, so an empty cell shows as -1. Tools are picked by
 * position in the Draw list (button 7) or the Edit list (button 8).
 */
package jp.pelletro.mobileapp.dotpainterfree;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;

/**
 * The main screen's jobs: drawing tools, edit tools, colours, frames, layers, zoom and scroll.
 */
public class MainScreenTest extends AppTestBase {

	// Positions in the Draw and Edit lists
	void drawTool(int position) {
		// Button 7 opens the Draw list; choose picks the tool at that position.
		button(7);
		choose(position);
	}

	void editTool(int position) {
		button(8);
		choose(position);
	}

	@Test
	public void startsOnBlankCanvas() {
		assertEquals(32, CanvasData.getWidth());
		assertEquals(32, CanvasData.getHeight());
		assertEquals(0, countA(0));
		assertEquals(32 * 32, countA(255));
		assertEquals(0, ToolState.getTool());
		assertEquals("Undo(0)", StatusText.getUndoText());
	}

	@Test
	public void penStrokeUndoAndRedo() {
		paletteCell(2);
		// Strip cell 2 selects colour index 1 in the first palette slot.
		assertEquals(1, PaletteManager.getColorIndex());
		// A drag along row 2 from x 2 to 9 sets 8 cells.
		drag(2, 2, 9, 2);
		for (int x = 2; x <= 9; x++) {
			assertEquals(1, pixelA(x, 2));
		}
		assertEquals(8, countA(1));
		// Button 3 is Undo and button 4 Redo; the whole stroke is one undo step.
		button(3);
		assertEquals(0, countA(1));
		assertEquals("Redo(1)", StatusText.getRedoText());
		button(4);
		assertEquals(8, countA(1));
	}

	@Test
	public void fillCoversTheConnectedArea() {
		paletteCell(3);
		// A full-width line on row 4 cuts the canvas. The fill below covers rows 5 to 31, which is
		// 27 rows of 32, and the line's 32 cells share the colour.
		drag(0, 4, 31, 4);
		drawTool(1);
		tapCell(5, 10);
		// the line splits the canvas: only the lower part is filled
		assertEquals(32 + 32 * 27, countA(2));
		assertEquals(-1, pixelA(5, 1));
	}

	@Test
	public void shapesLandOnLayerAOnRelease() {
		paletteCell(2);
		// line, rectangle frame and fill: exact cells
		int[] expected = {6, 14, 20};
		drawTool(2);
		drag(1, 1, 6, 1);
		assertEquals(expected[0], countA(1));
		// Undo between shapes makes every count start from an empty layer.
		button(3);
		drawTool(3);
		drag(2, 2, 6, 5);
		assertEquals(expected[1], countA(1));
		assertEquals(-1, pixelA(3, 3));
		button(3);
		drawTool(4);
		drag(2, 2, 6, 5);
		assertEquals(expected[2], countA(1));
		button(3);
		// circles and ovals: a frame has fewer cells than a fill and both stay near the box
		for (int tool = 5; tool <= 7; tool += 2) {
			drawTool(tool);
			drag(2, 2, 9, 9);
			int frame = countA(1);
			button(3);
			drawTool(tool + 1);
			drag(2, 2, 9, 9);
			int fill = countA(1);
			button(3);
			assertTrue("tool " + tool, frame > 0 && frame < fill && fill <= 100);
		}
	}

	@Test
	public void scaleToolEnlargesTheRange() {
		paletteCell(2);
		tapCell(1, 1);
		drawTool(9);
		// Dragging the scale tool from (1, 1) to (2, 2) turns the single dot into 2 x 2 = 4 cells,
		// ending at (2, 2).
		drag(1, 1, 2, 2);
		assertEquals(4, countA(1));
		assertEquals(1, pixelA(2, 2));
		assertEquals(-1, pixelA(3, 3));
	}

	/** Text "T" at size 16 in colour 1, anchored at the upper left. */
	void textTool() {
		paletteCell(2);
		drawTool(10);
		// Field 0 holds the text and field 1 its size.
		fields().get(0).setText("T");
		fields().get(1).setText("16");
		ok();
		// anchor menu 11: upper left
		choose(1);
	}

	@Test
	public void textIsPlacedAtTheTouch() {
		textTool();
		assertEquals(10, ToolState.getTool());
		tapCell(4, 4);
		// With the upper-left anchor, every set cell lies at or right of and below the touched
		// cell.
		assertTrue(countA(1) > 0);
		for (int i = 0; i < 32 * 32; i++) {
			if ((CanvasData.getFrameA(0)[i] & 0xFF) == 1) {
				assertTrue(i % 32 >= 4 && i / 32 >= 4);
			}
		}
	}

	@Test
	public void blankTextKeepsTheOldTextAndLongTextIsCut() {
		textTool();
		// blank text is refused and changes nothing
		drawTool(10);
		// Only spaces and newlines.
		fields().get(0).setText("  \n \n ");
		ok();
		tapCell(4, 4);
		assertTrue(countA(1) > 0);
		drawTool(10);
		// Reopening the dialog shows the old text, so the refused input was not kept.
		assertEquals("T", fields().get(0).getText().toString());
		// 35 lines: only the lines that lineCount allows are kept
		StringBuilder text = new StringBuilder("a");
		for (int i = 1; i < 35; i++) {
			text.append("\na");
		}
		int before = countA(1);
		fields().get(0).setText(text);
		ok();
		// Confirming the long text changes no cells; reopening shows it cut from 35 lines to 31.
		assertEquals(before, countA(1));
		drawTool(10);
		assertEquals(31, fields().get(0).getText().toString().split("\n").length);
	}

	@Test
	public void flipAndRotate() {
		paletteCell(2);
		tapCell(0, 0);
		editTool(0);
		// Edit tool 0 mirrors the dragged range left to right: the dot at x 0 of the 4-wide range
		// lands at x 3.
		drag(0, 0, 3, 0);
		assertEquals(1, pixelA(3, 0));
		assertEquals(-1, pixelA(0, 0));
		editTool(1);
		drag(3, 0, 3, 2);
		// Edit tool 1 mirrors top to bottom: the dot in row 0 of the 3-high range lands in row 2.
		assertEquals(1, pixelA(3, 2));
		// whole layer: 180 degrees
		button(10);
		choose(2);
		editTool(3);
		tapCell(10, 10);
		// Turning the whole layer 180 degrees moves (3, 2) to (31 - 3, 31 - 2).
		assertEquals(1, pixelA(28, 29));
		assertEquals(1, countA(1));
		editTool(2);
		tapCell(10, 10);
		// Edit tool 2 turns a quarter: (28, 29) goes to (31 - 29, 28).
		assertEquals(1, pixelA(2, 28));
	}

	@Test
	public void copyCutAndPaste() {
		paletteCell(2);
		tapCell(1, 1);
		button(10);
		choose(0);
		// The dot sits at the centre of the 3 x 3 copy, so the paste (button 11, tool 18) puts it
		// on the tapped cell while the original stays.
		drag(0, 0, 2, 2);
		assertEquals(3, PixelBuffer.getWidth());
		button(11);
		assertEquals(18, ToolState.getTool());
		tapCell(10, 10);
		assertEquals(1, pixelA(10, 10));
		assertEquals(1, pixelA(1, 1));
		// cut empties the range
		button(10);
		choose(1);
		// Cutting (9, 9) to (11, 11) removes the pasted dot and leaves only the one at (1, 1).
		drag(9, 9, 11, 11);
		assertEquals(-1, pixelA(10, 10));
		assertEquals(1, countA(1));
	}

	@Test
	public void lassoCopiesOnlyTheTracedShape() {
		paletteCell(2);
		// The fill tool on a blank canvas colours every cell, so the lasso has pixels everywhere.
		drawTool(1);
		tapCell(0, 0);
		button(10);
		choose(4);
		// Traces the triangle (2, 2), (8, 2), (2, 8) and closes it at the start.
		touch(MotionEvent.ACTION_DOWN, screenX(2), screenY(2));
		touch(MotionEvent.ACTION_MOVE, screenX(8), screenY(2));
		touch(MotionEvent.ACTION_MOVE, screenX(2), screenY(8));
		touch(MotionEvent.ACTION_UP, screenX(2), screenY(2));
		assertEquals(2, PixelBuffer.getDepth());
		assertTrue(PixelBuffer.getWidth() > 3 && PixelBuffer.getHeight() > 3);
		// a triangle: inside copied, the corner outside the traced shape marked
		assertEquals(1, PixelBuffer.getPixel(PixelBuffer.getWidth() + 1));
		assertEquals(1, PixelBuffer.getMark(PixelBuffer.getWidth() * PixelBuffer.getHeight() - 1));
	}

	@Test
	public void lassoAcrossTheCanvasPastesOnlyTheTracedCells() {
		paletteCell(2);
		drawTool(1);
		tapCell(5, 5);
		button(10);
		choose(4);
		// the whole canvas less a notch at the bottom
		touch(MotionEvent.ACTION_DOWN, screenX(0), screenY(0));
		touch(MotionEvent.ACTION_MOVE, screenX(32), screenY(0));
		touch(MotionEvent.ACTION_MOVE, screenX(32), screenY(32));
		touch(MotionEvent.ACTION_MOVE, screenX(16), screenY(16));
		touch(MotionEvent.ACTION_MOVE, screenX(-1), screenY(32));
		touch(MotionEvent.ACTION_UP, screenX(-1), screenY(32));
		assertTrue(PixelBuffer.sizeMatchesCanvas());
		paletteCell(3);
		drawTool(1);
		tapCell(5, 5);
		// The canvas is refilled with index 2 before the paste, so traced cells turn back to 1 and
		// untraced ones stay 2.
		assertEquals(32 * 32, countA(2));
		button(11);
		tapCell(16, 16);
		assertEquals(1, pixelA(1, 1));
		assertEquals(1, pixelA(30, 30));
		// the notch was not traced
		assertEquals(2, pixelA(16, 30));
	}

	/** The layer bitmaps show what the index bytes hold. */
	static void assertBitmapsShowTheBytes() {
		// Reads both layer bitmaps, rebuilds them from the index bytes with refreshBitmaps, and
		// compares; a difference means a bitmap was left out of step with the bytes.
		int n = CanvasData.getWidth() * CanvasData.getHeight();
		int[] a = new int[n];
		int[] b = new int[n];
		CanvasData.getBitmapA().getPixels(a, 0, CanvasData.getWidth(), 0, 0, CanvasData.getWidth(), CanvasData.getHeight());
		CanvasData.getBitmapB().getPixels(b, 0, CanvasData.getWidth(), 0, 0, CanvasData.getWidth(), CanvasData.getHeight());
		CanvasData.refreshBitmaps();
		int[] shown = new int[n];
		CanvasData.getBitmapA().getPixels(shown, 0, CanvasData.getWidth(), 0, 0, CanvasData.getWidth(), CanvasData.getHeight());
		assertArrayEquals(shown, a);
		CanvasData.getBitmapB().getPixels(shown, 0, CanvasData.getWidth(), 0, 0, CanvasData.getWidth(), CanvasData.getHeight());
		assertArrayEquals(shown, b);
	}

	@Test
	public void layerCopyPastesIntoAnotherFrame() {
		paletteCell(2);
		// Six cells in row 0 of frame 0 are copied as a whole layer; pasted into frame 1, they
		// land at their own place, whatever the tapped cell.
		drag(0, 0, 5, 0);
		button(10);
		choose(2);
		button(1);
		assertEquals(1, FrameNavigator.getCurrentFrame());
		assertEquals(0, countA(1));
		button(11);
		tapCell(20, 20);
		assertEquals(6, countA(1));
		assertEquals(1, pixelA(5, 0));
		assertBitmapsShowTheBytes();
		// layer B
		status(1);
		drawTool(0);
		tapCell(9, 9);
		button(10);
		choose(2);
		button(0);
		button(11);
		tapCell(20, 20);
		assertEquals(1, pixelB(9, 9));
		assertBitmapsShowTheBytes();
		// the layer B copy into layer A keeps layer A's pixels under its empty cells
		status(1);
		button(11);
		tapCell(20, 20);
		assertEquals(1, pixelA(5, 0));
		assertBitmapsShowTheBytes();
	}

	@Test
	public void firstFrameShowsNoOnionSkin() {
		paletteCell(2);
		tapCell(3, 3);
		// status(3) turns on the previous-frame view; button 1 then button 0 go to frame 1 and
		// back to frame 0.
		status(3);
		button(1);
		button(0);
		// cut the dot away
		button(10);
		choose(1);
		drag(2, 2, 4, 4);
		assertEquals(-1, pixelA(3, 3));
		// The view is drawn into a bitmap, and the old dot cell must show the same colour as the
		// untouched cell (6, 6).
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		assertEquals(screen.getPixel((int) screenX(6), (int) screenY(6)), screen.getPixel((int) screenX(3), (int) screenY(3)));
	}

	@Test
	public void eyedropperTransparentColourAndPaletteSelect() {
		paletteCell(6);
		tapCell(3, 3);
		paletteCell(1);
		drawTool(11);
		tapCell(3, 3);
		// The eyedropper (tool 11) takes index 5 from the dot.
		assertEquals(5, PaletteManager.getColorIndex());
		// transparent colour: menu 8 while none is set
		paletteCell(1);
		drawTool(12);
		// Tool 12 opens menu 8 while no transparent colour is set and menu 9 once one is. Choice 1
		// of menu 8 takes the colour from a tap, choice 2 of menu 9 clears it to -1, and choice 0
		// of menu 8 sets index 0.
		assertEquals(8, MenuStrings.getMenuIndex());
		choose(1);
		tapCell(3, 3);
		assertEquals(5, PaletteManager.getTransparentIndex());
		drawTool(12);
		assertEquals(9, MenuStrings.getMenuIndex());
		choose(2);
		assertEquals(-1, PaletteManager.getTransparentIndex());
		drawTool(12);
		choose(0);
		assertEquals(0, PaletteManager.getTransparentIndex());
		drawTool(13);
		// Tool 13 takes the tapped cell's colour and moves to its palette slot: index 5 lies in
		// slot 0.
		tapCell(3, 3);
		assertEquals(5, PaletteManager.getColorIndex());
		assertEquals(0, PaletteManager.getPaletteSlot());
	}

	@Test
	public void framesAndLayerSwitches() {
		button(1);
		assertEquals(1, FrameNavigator.getCurrentFrame());
		button(0);
		// From frame 0, a step back wraps to the last frame.
		button(0);
		assertEquals(FrameNavigator.getFrameCount() - 1, FrameNavigator.getCurrentFrame());
		button(1);
		// target: layer B
		status(1);
		assertFalse(CanvasData.isLayerModeA());
		assertEquals("Target : layer", StatusText.getInfoText(0));
		paletteCell(2);
		tapCell(4, 4);
		assertEquals(1, pixelB(4, 4));
		assertEquals(-1, pixelA(4, 4));
		// status 2 turns the overlay off and status 3 the previous frame on; the target and
		// previous-frame switches are stored in the layerButton preferences.
		status(2);
		assertFalse(CanvasData.isOverlayEnabled());
		status(3);
		assertTrue(CanvasData.isPreviewEnabled());
		assertFalse(activity.getSharedPreferences("layerButton", Context.MODE_PRIVATE).getBoolean("target", true));
		assertTrue(activity.getSharedPreferences("layerButton", Context.MODE_PRIVATE).getBoolean("prevFrame", false));
	}

	@Test
	public void zoomScrollGridAndPenWidth() {
		assertEquals(1, DrawState.getZoomLevel());
		// Nine presses of button 9 take zoom from 1 to 48; one more wraps back to 1.
		for (int i = 0; i < 9; i++) {
			button(9);
		}
		assertEquals(48, DrawState.getZoomLevel());
		// Visible columns are the view width divided by the zoom.
		assertEquals(view.getWidth() / 48, DrawState.getViewColumns());
		// a second finger scrolls the view to the left
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		pp[0].id = 0;
		pp[1].id = 1;
		MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		pc[0].x = 10;
		pc[0].y = 200;
		pc[1].x = 300;
		pc[1].y = 200;
		touch(MotionEvent.ACTION_DOWN, 10, 200);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		// The second finger moves left by 3 cells of 48 px, and the horizontal offset becomes 3.
		pc[1].x = 300 - 48 * 3;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals(3, SelectionState.getOffsetX());
		touch(MotionEvent.ACTION_UP, 10, 200);
		assertEquals(-1, pixelA(3, 0));
		button(9);
		assertEquals(1, DrawState.getZoomLevel());
		// Button 2 shows the grid; button 6 steps the pen to width 1, shown as Pen(2).
		button(2);
		assertTrue(CanvasSize.isGridVisible());
		button(6);
		assertEquals(1, CanvasData.getBrushWidth());
		assertEquals("Pen(2)", StatusText.getPenText());
	}

	@Test
	public void paletteStripRowsAndMode() {
		// Cell 17 steps to the next slot and cell 0 steps back, wrapping from slot 0 to 15; cells
		// 1 to 16 pick slot * 16 + cell - 1, so cell 3 in slot 1 gives 18.
		paletteCell(17);
		assertEquals(1, PaletteManager.getPaletteSlot());
		paletteCell(3);
		assertEquals(18, PaletteManager.getColorIndex());
		paletteCell(0);
		paletteCell(0);
		assertEquals(15, PaletteManager.getPaletteSlot());
		// Tapping the palette name switches to per-frame palettes, shown as Palette(Local).
		paletteName();
		assertEquals(1, PaletteManager.getPaletteMode());
		assertEquals(" Palette(Local)", PaletteManager.getPaletteName());
	}
}

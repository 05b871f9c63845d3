/*
 * Opens each main menu item through the base helpers and checks what it changes or starts. The
 * checks cover canvas size, written GIF and PNG files, saved edit data and palettes, started
 * screens and pickers with their request codes, settings kept in shared preferences, and the
 * resume file written on pause. started pops the next activity the main screen launched for a
 * result, or null if none; head reads a file's first bytes so signatures compare as strings.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The items of the main menu and the screens and dialogs they open.
 */
public class MenuTest extends AppTestBase {

	void newCanvas(String w, String h) {
		menu(0);
		((EditText) dialog().findViewById(R.id.widthEditText)).setText(w);
		((EditText) dialog().findViewById(R.id.heightEditText)).setText(h);
		ok();
	}

	ShadowActivity.IntentForResult started() {
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	static String head(File f, int n) throws IOException {
		byte[] b = new byte[n];
		FileInputStream in = new FileInputStream(f);
		in.read(b);
		in.close();
		return new String(b, "ISO-8859-1");
	}

	@Test
	public void newCanvasAndItsInputError() {
		newCanvas("48", "16");
		assertEquals(48, CanvasData.getWidth());
		assertEquals(16, CanvasData.getHeight());
		// A new canvas holds only empty cells.
		assertEquals(48 * 16, countA(255));
		// An empty width is refused and the 48-wide canvas stays.
		newCanvas("", "20");
		assertEquals("Input error", ShadowToast.getTextOfLatestToast());
		assertEquals(48, CanvasData.getWidth());
	}

	@Test
	public void resizeKeepsTheDrawing() {
		paletteCell(2);
		tapCell(1, 1);
		menu(1);
		((EditText) dialog().findViewById(R.id.widthEditText)).setText("40");
		ok();
		assertEquals(40, CanvasData.getWidth());
		assertEquals(32, CanvasData.getHeight());
		assertEquals(1, pixelA(1, 1));
		assertEquals(1, countA(1));
		assertNotNull(CanvasData.getBitmapA());
		assertEquals(40, CanvasData.getBitmapA().getWidth());
		// local palettes: the smaller canvas allows more frames than there are
		newCanvas("220", "100");
		paletteName();
		paletteCell(2);
		tapCell(1, 1);
		int frames = FrameNavigator.getFrameCount();
		byte[] palette = PaletteManager.getFramePalette(1).clone();
		menu(1);
		((EditText) dialog().findViewById(R.id.widthEditText)).setText("200");
		((EditText) dialog().findViewById(R.id.heightEditText)).setText("90");
		ok();
		assertEquals(200, CanvasData.getWidth());
		assertTrue(FrameNavigator.getFrameCount() > frames);
		assertEquals(1, pixelA(1, 1));
		assertNotNull(CanvasData.getBitmapA());
		assertArrayEquals(palette, PaletteManager.getFramePalette(1));
	}

	@Test
	public void gifOutputReachesTheWebScreenAndAlwaysKeepsTheFolder() throws IOException {
		// Menu 3 choice 1 with Always ticked stores the folder flag and starts the web screen with
		// webType 2; choice 0 then gives webType 1.
		menu(3, 1);
		((CheckBox) dialog().findViewById(R.id.always_check_box)).setChecked(true);
		ok();
		Intent web = started().intent;
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(2, web.getIntExtra("webType", 0));
		assertTrue(activity.getSharedPreferences("location", Context.MODE_PRIVATE).getBoolean("flag", false));
		// the stored folder is used without the dialog
		menu(3, 0);
		assertEquals(1, started().intent.getIntExtra("webType", 0));
		// The output file in the files folder is named by CyclicIndex's position.
		assertEquals("GIF89a", head(new File(activity.getFilesDir(), "" + CyclicIndex.getPosition()), 6));
	}

	@Test
	public void writeErrorsAreReported() {
		paletteCell(2);
		tapCell(1, 1);
		// a folder where the file goes: nothing can be written there
		new File(activity.getFilesDir(), "" + (CyclicIndex.getPosition() + 1) % 10).mkdirs();
		menu(3, 0);
		ok();
		assertEquals("Can not write the file", ShadowToast.getTextOfLatestToast());
		// No screen starts after a failed write.
		assertNull(started());
		// A folder named resize.gif makes the resize fail, which keeps the old size, drawing and
		// bitmaps.
		new File(activity.getFilesDir(), "resize.gif").mkdirs();
		menu(1);
		((EditText) dialog().findViewById(R.id.widthEditText)).setText("40");
		ok();
		assertEquals("Can not write the file", ShadowToast.getTextOfLatestToast());
		assertEquals(32, CanvasData.getWidth());
		assertEquals(1, pixelA(1, 1));
		MainScreenTest.assertBitmapsShowTheBytes();
	}

	@Test
	public void pngOutputWritesTheFrame() throws IOException {
		menu(4);
		ok();
		// Menu 4 writes a PNG of the frame and starts the web screen with webType 3.
		assertEquals(3, started().intent.getIntExtra("webType", 0));
		assertEquals("\u0089PNG", head(new File(activity.getFilesDir(), "" + CyclicIndex.getPosition()), 4));
	}

	@Test
	public void editDataAndPaletteAreSavedAsGif() throws IOException {
		menu(7);
		ok();
		// Exactly one edit-data file lands in SaveLocation's data folder.
		File[] data = new File(SaveLocation.getPath(), "data").listFiles();
		assertEquals(1, data.length);
		assertEquals("GIF89a", head(data[0], 6));
		menu(8, 2);
		ok();
		File[] palette = new File(SaveLocation.getPath(), "palette").listFiles();
		assertEquals(1, palette.length);
		assertTrue(palette[0].getName().endsWith(".gif"));
		// Media entry 1 holds the saved palette's path and GIF type.
		assertEquals(palette[0].toString(), media.get(1).getAsString(MediaStore.Images.ImageColumns.DATA));
		assertEquals("image/gif", media.get(1).getAsString(MediaStore.Images.ImageColumns.MIME_TYPE));
	}

	@Test
	public void pickersAndScreensAreStarted() {
		menu(2);
		ShadowActivity.IntentForResult r = started();
		// Menu 2 opens the frame list with request 3, the code its result comes back under.
		assertEquals(3, r.requestCode);
		assertEquals(FrameListActivity.class.getName(), r.intent.getComponent().getClassName());
		// a started screen does not end the main one
		assertEquals(6, ScreenState.getState());
		// Items 5 and 6 both ask for a GIF under request 1.
		for (int item = 5; item <= 6; item++) {
			menu(item);
			r = started();
			assertEquals(1, r.requestCode);
			assertEquals(Intent.ACTION_GET_CONTENT, r.intent.getAction());
			assertEquals("image/gif", r.intent.getType());
		}
		// In the palette menu, choice 1 opens the picker (request 2) and choice 0 the edit screen.
		menu(8, 1);
		assertEquals(2, started().requestCode);
		menu(8, 0);
		assertEquals(PaletteEditActivity.class.getName(), started().intent.getComponent().getClassName());
		// Item 11 opens the scale screen with request 7.
		menu(11);
		r = started();
		assertEquals(7, r.requestCode);
		assertEquals(InputScaleActivity.class.getName(), r.intent.getComponent().getClassName());
	}

	@Test
	public void settingsAreAppliedAndSaved() {
		// the tool name switches the standard layout on and back off
		status(0);
		// status(0) toggles the standard layout: mode 1 without the preview window, then mode 0
		// with it.
		assertEquals(1, CanvasPosition.getMode());
		assertFalse(PreviewWindow.getEnabled());
		status(0);
		assertEquals(0, CanvasPosition.getMode());
		assertTrue(PreviewWindow.getEnabled());
		// Menu 9 choice 1 turns the preview window off and stores false.
		menu(9, 1);
		assertFalse(PreviewWindow.getEnabled());
		assertFalse(activity.getSharedPreferences("previewWindow", Context.MODE_PRIVATE).getBoolean("flag", true));
		// Menu 10 choice 1 sets position mode 1, moves the x anchor to 0 and stores type 1.
		menu(10, 1);
		assertEquals(1, CanvasPosition.getMode());
		assertEquals(0, SelectionState.getAnchorX());
		assertEquals(1, activity.getSharedPreferences("canvasPosition", Context.MODE_PRIVATE).getInt("type", 0));
		// Menu 12 choices 0 then 5 set the status size index to 5, which is stored and applied:
		// the y anchor becomes a seventh of the view height.
		menu(12, 0, 5);
		assertEquals(5, PartSizes.getStatusIndex());
		assertEquals(5, activity.getSharedPreferences("buttonSize", Context.MODE_PRIVATE).getInt("status", 0));
		assertEquals(view.getHeight() / 7, SelectionState.getAnchorY());
	}

	@Test
	public void dataSizeSetsTheFrameBudget() {
		newCanvas("200", "200");
		// 200 x 200 gives 26 frames at the default data size; a size of 2 doubles that to 52, and
		// 17 is refused, keeping 2.
		assertEquals(26, FrameNavigator.getFrameCount());
		menu(13);
		((EditText) dialog().findViewById(R.id.datasizeEditText)).setText("2");
		ok();
		assertEquals(52, FrameNavigator.getFrameCount());
		assertEquals(2, activity.getSharedPreferences("dataSize", Context.MODE_PRIVATE).getInt("size", 0));
		menu(13);
		((EditText) dialog().findViewById(R.id.datasizeEditText)).setText("17");
		ok();
		assertEquals("Input error", ShadowToast.getTextOfLatestToast());
		assertEquals(2, NumberSetting.getValue());
	}

	@Test
	public void scaleSettingScreenSetsTheZoomSlots() {
		InputScaleActivity scale = Robolectric.buildActivity(InputScaleActivity.class).setup().get();
		LinearLayout rows = (LinearLayout) scale.findViewById(R.id.scale_input);
		// In each row's inner layout, child 2 of the first is its check box and child 1 of the
		// second its size field.
		LinearLayout first = (LinearLayout) ((LinearLayout) rows.getChildAt(0)).getChildAt(0);
		((CheckBox) first.getChildAt(2)).setChecked(false);
		LinearLayout second = (LinearLayout) ((LinearLayout) rows.getChildAt(1)).getChildAt(0);
		((EditText) second.getChildAt(1)).setText("6");
		scale.findViewById(R.id.button_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(scale).getResultCode());
		assertEquals(6, activity.getSharedPreferences("dotSize", Context.MODE_PRIVATE).getInt("size1", 0));
		// Request 7 reloads the zoom slots: with the first unticked, slot 1 and its size 6 are in
		// use.
		activity.onActivityResult(7, Activity.RESULT_OK, null);
		assertEquals(6, DrawState.getZoomLevel());
		assertEquals(1, DrawState.getSlotIndex());
	}

	@Test
	public void paletteEditScreenPicksAColour() {
		ActivityController<PaletteEditActivity> c = Robolectric.buildActivity(PaletteEditActivity.class).setup();
		PaletteView pv = c.get().paletteView;
		int w = DisplaySize.getWidth();
		int h = DisplaySize.getHeight();
		// Rebuilds the palette grid's layout: 16 columns over the width less two units, rows of h
		// / 11 * 5.5 / 16, and the top at 3/11 of the height plus two units. The touch is the
		// middle of column 3, row 2, which gives 2 * 16 + 3 = 35 in slot 2.
		int unit = w / 80;
		int cw = (w - unit - unit) / 16;
		int ch = (int) (h / 11 * (5.5f / 16f));
		float x = (w - cw * 16) / 2 + cw * 3 + cw / 2f;
		float y = (int) (h / 11 * 3) + unit + unit + ch * 2 + ch / 2f;
		pv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		pv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(35, PaletteManager.getColorIndex());
		assertEquals(2, PaletteManager.getPaletteSlot());
		c.pause();
	}

	@Test
	public void pauseWritesResumeGifAndANewStartRestoresIt() {
		button(1);
		paletteCell(2);
		drag(2, 2, 5, 2);
		drag(2, 4, 5, 4);
		// Pausing writes resume.gif, sets the tmp flag and finishes the screen.
		controller.pause();
		assertTrue(activity.isFinishing());
		assertTrue(new File(activity.getFilesDir(), "resume.gif").exists());
		assertTrue(activity.getSharedPreferences("tmp", Context.MODE_PRIVATE).getBoolean("flag", false));
		// forget the drawing, then start again
		Arrays.fill(CanvasData.getFrameA(1), (byte) -1);
		FrameNavigator.setCurrentFrame(0);
		view = Robolectric.buildActivity(MainActivity.class).setup().get().canvasView;
		idle();
		// The new start restores frame 1, colour 1 and both strokes (8 cells), then deletes
		// resume.gif.
		assertEquals(5, ScreenState.getState());
		assertEquals(1, FrameNavigator.getCurrentFrame());
		assertEquals(1, PaletteManager.getColorIndex());
		assertEquals(8, countA(1));
		assertFalse(new File(activity.getFilesDir(), "resume.gif").exists());
		// one Undo takes back only the last stroke
		button(3);
		// 4 cells are left: the stroke on row 2.
		assertEquals(4, countA(1));
		assertEquals(1, pixelA(2, 2));
	}
}

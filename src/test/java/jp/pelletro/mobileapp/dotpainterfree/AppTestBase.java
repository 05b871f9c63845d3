/*
 * Base for Robolectric tests: boots MainActivity once per test and offers helpers that turn cell,
 * button, palette and status positions into screen coordinates and send touches there. Every
 * helper that acts on the UI ends with idle, so queued main-looper work has run before a test
 * checks state. Dialog helpers always act on the latest AlertDialog, so a test must open the right
 * dialog just before calling choose, press or fields.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts MainActivity as the host does and drives it the way a user would: touches on the view,
 * button taps and dialog clicks. Background tasks run at once so that results can be checked.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	ActivityController<MainActivity> controller;
	MainActivity activity;
	DotPainterView view;

	/** Media rows the app registered (the host's fake media store refuses the DATA column). */
	static final List<ContentValues> media = new ArrayList<ContentValues>();

	@Before
	public void startApp() {
		media.clear();
		// MediaStore inserts are recorded in media and answered with a Uri whose last segment is
		// the new count, so the first insert gets .../1. Queries return null.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Uri insert(Uri uri, ContentValues values) {
				media.add(values);
				return Uri.withAppendedPath(uri, "" + media.size());
			}

			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				return null;
			}

			public String getType(Uri uri) {
				return null;
			}

			public int delete(Uri u, String s, String[] a) {
				return 0;
			}

			public int update(Uri u, ContentValues v, String s, String[] a) {
				return 0;
			}
		});
		// Makes AsyncTask work run immediately on the calling thread instead of on a pool thread.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				r.run();
			}
		});
		// App classes keep their statics between tests; these are not loaded from preferences.
		ScreenState.setState(0);
		CanvasData.setBrushWidth(0);
		CanvasSize.setGridVisible(false);
		SelectionMode.setMode(0);
		DrawState.setSlotIndex(0);
		// setup drives the activity through create, start and resume. The statics above are reset
		// first so the activity starts from them.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		view = activity.canvasView;
		idle();
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant. The event is recycled after dispatch.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
		idle();
	}

	static float screenX(int cell) {
		// Maps a cell to the centre of its square on screen: the anchor, plus the cells past the
		// offset times the zoom, plus half a cell. With anchor 0, offset 0 and zoom 10, cell 3
		// gives 35.
		return SelectionState.getAnchorX() + (cell - SelectionState.getOffsetX()) * DrawState.getZoomLevel() + DrawState.getZoomLevel() / 2f;
	}

	static float screenY(int cell) {
		return SelectionState.getAnchorY() + (cell - SelectionState.getOffsetY()) * DrawState.getZoomLevel() + DrawState.getZoomLevel() / 2f;
	}

	/** A finger from one cell to another, in one move. */
	void drag(int x0, int y0, int x1, int y1) {
		touch(MotionEvent.ACTION_DOWN, screenX(x0), screenY(y0));
		// Uses a single MOVE straight to the end cell, so no events fall on the cells in between.
		touch(MotionEvent.ACTION_MOVE, screenX(x1), screenY(y1));
		touch(MotionEvent.ACTION_UP, screenX(x1), screenY(y1));
	}

	void tapCell(int x, int y) {
		drag(x, y, x, y);
	}

	int buttonHeight() {
		return view.getHeight() / PartSizes.getButtonSize();
	}

	int paletteTop() {
		// The palette sits directly above the two button rows and is view height / palette size
		// tall.
		return view.getHeight() - buttonHeight() * 2 - view.getHeight() / PartSizes.getPaletteSize();
	}

	/** Buttons 0..11: Prev, Next, Grid, Undo, Redo, Menu, Pen, Draw, Edit, Scale, Copy, Paste. */
	void button(int id) {
		int w = view.getWidth() / 6;
		// Buttons fill the bottom two rows, six per row: id / 6 picks the row and id % 6 the
		// column. With a 600 by 1200 view and button size 12, buttons are 100 tall, and id 7 lands
		// at x 150, y 1050.
		float y = view.getHeight() - buttonHeight() * 2 + buttonHeight() * (id / 6) + buttonHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, w * (id % 6) + w / 2f, y);
		touch(MotionEvent.ACTION_UP, w * (id % 6) + w / 2f, y);
	}

	/** Cell 0 is the previous row, 1..16 the colours, 17 the next row. */
	void paletteCell(int cell) {
		int top = paletteTop();
		int nameBottom = top + (view.getHeight() - buttonHeight() * 2 - top) / 3;
		// The width is split into 18 cells, and the touch lands 4 pixels below the first third of
		// the palette area. Only DOWN is sent.
		touch(MotionEvent.ACTION_DOWN, view.getWidth() / 18 * cell + 2, nameBottom + 4);
	}

	void paletteName() {
		touch(MotionEvent.ACTION_DOWN, view.getWidth() / 2f, paletteTop() + 2);
	}

	/** Status: part 0 tool name, 1..3 the target, layer and previous-frame switches. */
	void status(int part) {
		int statusBottom = view.getHeight() / PartSizes.getStatusSize();
		int third = view.getWidth() / 3;
		if (part == 0) {
			touch(MotionEvent.ACTION_DOWN, 4, 2);
		} else {
			// Parts 1 to 3 are thirds of the width, touched 2 pixels above the bottom of the
			// status strip.
			touch(MotionEvent.ACTION_DOWN, third * (part - 1) + 4, statusBottom - 2);
		}
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks item i of the latest list dialog. */
	static void choose(int i) {
		shadowOf(dialog()).clickOnItem(i);
		idle();
	}

	/** Menu, then the items along the path of menus. */
	void menu(int... items) {
		button(5);
		for (int i : items) {
			choose(i);
		}
	}

	static void press(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	static void ok() {
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** The edit fields of the latest dialog, in order. */
	static List<EditText> fields() {
		List<EditText> list = new ArrayList<EditText>();
		// Walks the decor view depth first, so fields come back in layout order.
		collect(dialog().getWindow().getDecorView(), list);
		return list;
	}

	private static void collect(View v, List<EditText> list) {
		if (v instanceof EditText) {
			list.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), list);
			}
		}
	}

	static byte pixelA(int x, int y) {
		// Frame bytes are stored row by row, at index x + width * y.
		return CanvasData.getFrameA(FrameNavigator.getCurrentFrame())[x + CanvasData.getWidth() * y];
	}

	static byte pixelB(int x, int y) {
		return CanvasData.getFrameB(FrameNavigator.getCurrentFrame())[x + CanvasData.getWidth() * y];
	}

	/** Count of cells of layer A that hold the index. */
	static int countA(int index) {
		int n = 0;
		for (byte b : CanvasData.getFrameA(FrameNavigator.getCurrentFrame())) {
			// Masking with 0xFF reads the byte as unsigned, so indices 128 to 255 also match.
			if ((b & 0xFF) == index) {
				n++;
			}
		}
		return n;
	}
}

/*
 * Drives the frame list screen under Robolectric and checks four things: the shared static delay
 * store, the screen's own delay list, toasts, and the result handed back to the main screen. Every
 * test opens the screen with frame 0's delay already set to 5, then works its buttons, rows and
 * dialogs. Dialog values go in through input, which fills the visible fields in order and
 * confirms, so a test's arguments must follow the dialog's field order. The last test follows the
 * preview intent into the preview screen and spreads two fingers on it.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The frame list screen: delays, search, loop count, clear, reset, edit and preview.
 */
public class FrameListTest extends AppTestBase {

	/**
	 * Set anew by open at the start of every test; no test reads it before calling open.
	 */
	FrameListActivity list;

	void open() {
		// Delay 5 for frame 0 is stored before the screen is built, so the screen's starting copy
		// holds it; the reset and range tests rely on that 5.
		FrameDelays.setDelay(5, 0);
		list = Robolectric.buildActivity(FrameListActivity.class).setup().get();
	}

	void click(int id) {
		list.findViewById(id).performClick();
		// Each click is followed by idle so the next step sees whatever the click brought up.
		idle();
	}

	void input(String... values) {
		// The i-th value fills the i-th field of the open dialog, then ok confirms; fields past
		// the given values keep what they had.
		for (int i = 0; i < values.length; i++) {
			fields().get(i).setText(values[i]);
		}
		ok();
	}

	@Test
	public void editOneDelay() {
		open();
		// Tapping row 2 opens frame 2's delay dialog.
		shadowOf(list.listView).performItemClick(2);
		input("12");
		assertEquals(12, FrameDelays.getDelay(2));
		// The screen's displayed list is checked as well, so an edit must reach both the store and
		// the list.
		assertEquals(Integer.valueOf(12), list.frameDelays.get(2));
		// A value that is not a number is refused with a toast.
		input("x");
		assertEquals("Input error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void applyARangeAndRejectABadOne() {
		open();
		click(R.id.frame_btn_set);
		// While the range dialog is open Clear is disabled; confirming the dialog enables it
		// again.
		assertFalse(list.findViewById(R.id.frame_btn_clear).isEnabled());
		// Fields are delay, first frame, last frame: delay 8 goes to frames 1 to 3 inclusive and
		// frame 4 keeps 0.
		input("8", "2", "4");
		for (int i = 1; i <= 3; i++) {
			assertEquals(8, FrameDelays.getDelay(i));
		}
		assertEquals(0, FrameDelays.getDelay(4));
		assertTrue(list.findViewById(R.id.frame_btn_clear).isEnabled());
		click(R.id.frame_btn_set);
		// A range whose first frame (4) comes after its last (2) is refused, and frame 3 keeps the
		// 8 set before.
		input("9", "4", "2");
		assertEquals("Input error", ShadowToast.getTextOfLatestToast());
		assertEquals(8, FrameDelays.getDelay(3));
		click(R.id.frame_btn_set);
		// A last frame of 1001 changes nothing either: frame 0 still has its starting 5.
		input("9", "1", "1001");
		assertEquals(5, FrameDelays.getDelay(0));
	}

	@Test
	public void searchAndLoopCount() {
		open();
		// Options choice 0 is the search; entering 30 makes row 29 the first visible row.
		click(R.id.frame_btn_options);
		choose(0);
		input("30");
		// The scroll lands only after the main looper runs, so 100 ms of looper time pass before
		// the position is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		assertEquals(29, list.listView.getFirstVisiblePosition());
		// The menu key opens the same options list; choice 1 sets the loop count, which lands in
		// EditValue and is echoed in a toast.
		list.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, null);
		choose(1);
		input("3");
		assertEquals(3, EditValue.getValue());
		assertEquals("Loop count: 3", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearAndReset() {
		open();
		// Frame 1 gets 6 only after the screen has opened, so the reset, which goes back to the
		// opened state, returns it to 0.
		FrameDelays.setDelay(6, 1);
		// Clear then OK zeroes every delay, in the store and in the screen's list.
		click(R.id.frame_btn_clear);
		ok();
		assertEquals(0, FrameDelays.countActiveFrames());
		assertEquals(Integer.valueOf(0), list.frameDelays.get(0));
		click(R.id.frame_btn_reset);
		ok();
		// the delays the screen opened with: frame 0 had 5, frame 1 nothing yet
		assertEquals(5, FrameDelays.getDelay(0));
		assertEquals(0, FrameDelays.getDelay(1));
		click(R.id.frame_btn_clear);
		// Cancelling the clear dialog keeps the delays and leaves Set enabled.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(5, FrameDelays.getDelay(0));
		assertTrue(list.findViewById(R.id.frame_btn_set).isEnabled());
	}

	@Test
	public void openAFrameForEditing() {
		open();
		shadowOf(list.listView).performItemClick(2);
		// The neutral button of a frame's dialog finishes the list with RESULT_OK; feeding that
		// intent to the main screen as request 3 makes frame 2 current.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();
		activity.onActivityResult(3, Activity.RESULT_OK, result);
		assertEquals(2, FrameNavigator.getCurrentFrame());
	}

	@Test
	public void previewOpensOnlyWithADelayedFrame() {
		open();
		// With every delay cleared, Preview only shows a toast and starts nothing.
		click(R.id.frame_btn_clear);
		ok();
		click(R.id.frame_btn_preview);
		assertEquals("No frame has a delay", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
		click(R.id.frame_btn_set);
		// Delay 10 on frames 1 to 2 gives two delayed frames, so Preview now starts its screen.
		input("10", "1", "2");
		click(R.id.frame_btn_preview);
		Intent preview = shadowOf(list).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
		// the preview animates the two frames and zooms with two fingers
		ActivityController<PreviewActivity> c = Robolectric.buildActivity(PreviewActivity.class, preview).setup();
		PreviewActivity p = c.get();
		assertEquals("2 frame", ((TextView) p.findViewById(R.id.preview_tv_frame_size)).getText().toString());
		// The two delays of 10 add up to the 0.2 sec shown.
		assertEquals("0.2 sec", ((TextView) p.findViewById(R.id.preview_tv_animated_time)).getText().toString());
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		pp[1].id = 1;
		MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		pc[1].x = 100;
		// The first pointer stays at (0, 0) while the second goes down at x 100; moving it to 150
		// widens the gap, and the scale label then reads x2.
		p.previewView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		pc[1].x = 150;
		p.previewView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals("x2", ((TextView) p.findViewById(R.id.preview_tv_scale)).getText().toString());
		c.pause();
	}
}

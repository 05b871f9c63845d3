package jp.pelletro.mobileapp.dotpainterfree;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import android.view.MotionEvent;
import android.os.SystemClock;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(32, CanvasData.getWidth());
		DotPainterView v = a.canvasView;
		System.out.println("view " + v.getWidth() + "x" + v.getHeight() + " zoom " + DrawState.getZoomLevel() + " anchor " + SelectionState.getAnchorX() + "," + SelectionState.getAnchorY());
		int z = DrawState.getZoomLevel();
		float x0 = SelectionState.getAnchorX() + 2 * z + z / 2f, y0 = SelectionState.getAnchorY() + 2 * z + z / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x0 + 7 * z, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x0 + 7 * z, y0, 0));
		byte[] f = CanvasData.getFrameA(0);
		StringBuilder sb = new StringBuilder();
		for (int y = 0; y < 5; y++) { for (int x = 0; x < 12; x++) sb.append(f[x + 32 * y] == -1 ? '.' : '#'); sb.append('\n'); }
		System.out.println(sb);
	}
}

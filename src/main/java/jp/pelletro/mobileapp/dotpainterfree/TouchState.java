/*
 * Shared pointer id that lets touch handling follow one drawing finger across events.
 */
package jp.pelletro.mobileapp.dotpainterfree;

/**
 * Static id of the pointer that is drawing; -1 means no finger is drawing.
 */
public class TouchState {

	private static int touchId = -1;

	static int getTouchId() {
		return touchId;
	}

	static void setTouchId(int touchId) {
		TouchState.touchId = touchId;
	}
}

/*
 * Static holder for the current selection mode. AppTestBase resets it to 0 before each test.
 */
package jp.pelletro.mobileapp.dotpainterfree;

/**
 * Static selection mode: 0 rectangle, 1 whole layer, 2 lasso. The field is package visible and
 * starts at 0.
 */
public class SelectionMode {

	// Current selection mode
	static int mode;

	static int getMode() {
		return mode;
	}

	static void setMode(int mode) {
		SelectionMode.mode = mode;
	}
}

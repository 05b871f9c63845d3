/*
 * A single static int, read and written across the package, marking which screen state the app is
 * in.
 */
package jp.pelletro.mobileapp.dotpainterfree;

/**
 * Static screen state that starts at 0: 5 after a restored session, 6 while the web screen is
 * open.
 */
public class ScreenState {

	private static int state;

	static int getState() {
		return state;
	}

	static void setState(int state) {
		ScreenState.state = state;
	}
}

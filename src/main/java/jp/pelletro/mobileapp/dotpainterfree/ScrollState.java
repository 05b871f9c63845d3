package jp.pelletro.mobileapp.dotpainterfree;

/**
 * Static scroll offset. The field is package visible and starts at 0.
 */
public class ScrollState {

	// Current scroll offset
	static int scrollOffset;

	static int getScrollOffset() {
		return scrollOffset;
	}

	static void setScrollOffset(int scrollOffset) {
		ScrollState.scrollOffset = scrollOffset;
	}
}

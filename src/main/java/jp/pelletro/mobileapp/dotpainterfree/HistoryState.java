package jp.pelletro.mobileapp.dotpainterfree;

/**
 * Static history index that starts at 0.
 */
public class HistoryState {

	private static int historyIndex;

	static int getHistoryIndex() {
		return historyIndex;
	}

	static void setHistoryIndex(int historyIndex) {
		HistoryState.historyIndex = historyIndex;
	}
}

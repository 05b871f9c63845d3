package jp.pelletro.mobileapp.dotpainterfree;

/**
 * Iterative 4-way flood fill that backtracks with an explicit direction stack instead of
 * recursion. Its state is static, so only one fill can run at a time.
 */
class FloodFiller {

	// 方向定数 / direction constants
	private static final byte UP = 1, RIGHT = 2, DOWN = 3, LEFT = 4;

	// 塗りつぶし処理に必要な変数群 / variables required for the area fill
	private static byte[] visited;
	private static byte[] dirStack;
	private static int stackTop, curX, curY, width, height;

	// 未訪問なら指定座標へ進み方向をスタックに積む / steps to the given pixel and pushes the direction if it is not visited yet
	private static boolean tryStep(int x, int y, byte direction) {
		// The index is pre-incremented, so slot 0 stays unused and stackTop 0 means empty.
		boolean result = true;
		if (visited[x + width * y] == 1) {
			result = false;
		} else {
			dirStack[++stackTop] = direction;
			curX = x; curY = y;
		}
		return result;
	}
	// 戻る / back
	private static void stepBack(int x, int y) {
		// Moves opposite to the stored direction. For example, UP came from y + 1, so going back
		// adds 1 to y.
		curX += x; curY += y;
		stackTop--;
	}

	// 作業配列を開放 / frees the work arrays
	private static void releaseBuffers() {
		// 訪問済み配列を開放 / frees the visited array
		visited = null;
		// バックトラックスタック開放 / frees the backtrack stack
		dirStack = null;
	}
	// 塗りつぶし / fill
	static void floodFill(int x, int y) {
		width = CanvasData.getWidth();
		height = CanvasData.getHeight();
		// ピクセル数分の訪問済み配列・バックトラック用スタック作成 / creates the visited array and the backtrack stack, one entry per pixel
		visited = new byte[width * height];
		// Two bytes per pixel. For example, a 256x256 canvas takes 128 KiB in total until
		// releaseBuffers.
		dirStack = new byte[width * height];
		stackTop = 0;
		// 塗りつぶし処理開始 / starts painting
		int targetColor = CanvasData.getCurrentPixel(width * y + x);
		fillFrom(x, y, targetColor);
		releaseBuffers();
	}
	// 開始色と同じ色の連続領域を塗る / fills the connected area of the start color
	private static void fillFrom(int x, int y, int targetColor) {
		curX = x;
		curY = y;
		// Tries up, right, down and left in that order. When none qualifies, the next pass finds
		// the current pixel visited and steps back. The loop ends at stackTop 0 with no open
		// neighbour.
		do {
			if (visited[curX + (width * curY)] == 1) {
				// 上下左右全て塗り済みならば1ステップ戻る / if the top, bottom, left, and right are all filled, go back 1 step.
				switch (dirStack[stackTop]) {
					case UP:
						stepBack(0, 1);
						break;
					case RIGHT:
						stepBack(-1, 0);
						break;
					case DOWN:
						stepBack(0, -1);
						break;
					case LEFT:
						stepBack(1, 0);
						break;
					default:
						break;
				}
			}

			visited[curX + (width * curY)] = 1;
			CanvasData.fillPixel(curX + (width * curY));
		} while (curY - 1 >= 0 && CanvasData.getCurrentPixel(curX + (width * (curY - 1))) == targetColor
				&& tryStep(curX, curY - 1, UP)
				|| curX + 1 < width && CanvasData.getCurrentPixel((curX + 1) + (width * curY)) == targetColor
				&& tryStep(curX + 1, curY, RIGHT)
				|| curY + 1 < height && CanvasData.getCurrentPixel(curX + (width * (curY + 1))) == targetColor
				&& tryStep(curX, curY + 1, DOWN)
				|| curX - 1 >= 0 && CanvasData.getCurrentPixel((curX - 1) + (width * curY)) == targetColor
				&& tryStep(curX - 1, curY, LEFT)
				|| stackTop > 0);
	}
}

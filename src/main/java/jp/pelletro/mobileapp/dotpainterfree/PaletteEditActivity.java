/*
 * Shows PaletteView and runs a background thread that posts a PaletteRedrawTask to the UI thread
 * about every 32 ms while cycling frame through 0 to 4. onPause stops the loop, writes the palette
 * back to the canvas, and when not finishing saves resume.gif and closes the screen.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;

/**
 * パレット画面の表示を行うアクティビティ.
 */
public class PaletteEditActivity extends Activity implements Runnable, UiStrings {
	PaletteView paletteView;
	boolean paletteChanged;
	int frame;

	static final int[] highlightColors = {Color.RED, Color.GREEN, Color.CYAN};
	static final String[][] labels = {{"グラデーション", "コピー"}, {"Gradation", "Copy"}};

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		paletteView = new PaletteView(this, this);
		setContentView(paletteView);
		paletteChanged = false;
		running = true;
		handler = new Handler();
		animThread = new Thread(this);
		animThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		//背景スレッド、ループの停止
		running = false;
		animThread = null;

		if (PaletteManager.getPaletteMode()== 1) {
			PaletteManager.saveFrameFromPalette();
		}
		CanvasData.setColor(PaletteManager.getSelectedColor());
		CanvasData.refreshBitmaps();
		// Undo history is cleared and re-synced only when paletteChanged is true.
		if (paletteChanged) {
			FrameHistory.clear();
			FrameHistory.syncCurrentFrames();
		}
		// With tool 18 selected, the PixelBuffer bitmap is rebuilt as well.
		if (ToolState.getTool() == 18) {
			PixelBuffer.buildBitmap();
		}
		CanvasData.renderPreviousFrame();
		if (!this.isFinishing()) {
			File cacheFile = new File(PaletteEditActivity.this.getFilesDir(), "resume.gif");
			SessionStateHelper.runTaskWithPath(cacheFile.toString(), 5);
			SessionStateHelper.saveSessionState(getApplicationContext(), true);
			finish();
		}
	}

	private Thread animThread;
	private Handler handler;
	private boolean running;

	@Override
	public void run() {
		while (running) {
			handler.post(new PaletteRedrawTask(this));
			try {
				Thread.sleep(32);
			} catch (Exception e) {}
			// frame cycles 0, 1, 2, 3, 4 and back to 0.
			frame = (frame + 1) % 5;
		}
	}

}

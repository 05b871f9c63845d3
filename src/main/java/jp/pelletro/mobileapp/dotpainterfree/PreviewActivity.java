/*
 * Plays the active animation frames as a preview. onCreate takes the active frame count, delays
 * and indices from FrameDelays, fills the info labels and starts a thread. Each loop pass renders
 * the current frame into frameBitmap, posts a PreviewRedrawTask to the UI thread and sleeps for
 * what is left of that frame's delay. At least one active frame is needed, since the frame index
 * wraps modulo frameCount.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * プレビュー画面の表示等を取り扱うアクティビティ.
 */
public class PreviewActivity extends Activity implements Runnable, UiStrings {

	PreviewZoomView previewView;

	/**
	 * キャンバス全体の幅
	 */
	int canvasWidth;
	/**
	 * キャンバス全体の高さ
	 */
	int canvasHeight;

	int offsetX;
	int offsetY;
	Bitmap frameBitmap;
	private int frameCount;
	private int[] frameDelays;
	private int[] frameIndices;
	private int currentFrame;
	private TextView scaleLabel;

	public void showScale(int level) {
		// Level 1 shows the locale's zoom label (index 0 for Japan, 1 otherwise); any other level
		// shows e.g. "x3".
		if (level == 1) {
			scaleLabel.setText(UiStrings.zoomLabels[(Locale.getDefault().equals(Locale.JAPAN)?0:1)]);
		} else {
			scaleLabel.setText("x" + level);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	};

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_main);
		frameCount = FrameDelays.countActiveFrames();
		frameDelays = FrameDelays.getActiveDelays();
		frameIndices = FrameDelays.getActiveIndices();
		canvasHeight = CanvasData.getHeight();
		canvasWidth = CanvasData.getWidth();

		previewView = new PreviewZoomView(this, this);
		LinearLayout resMain = findViewById(R.id.preview_layout);
		resMain.addView(previewView);

		//プレビュー情報の表示
		TextView tv1 = findViewById(R.id.preview_tv_resolution);
		tv1.setText(CanvasData.getWidth()+" x "+CanvasData.getHeight());
		scaleLabel = findViewById(R.id.preview_tv_scale);
		scaleLabel.setText(UiStrings.zoomLabels[(Locale.getDefault().equals(Locale.JAPAN)?0:1)]);
		TextView tv3 = findViewById(R.id.preview_tv_frame_size);
		tv3.setText(frameCount+UiStrings.frameSuffixes[(Locale.getDefault().equals(Locale.JAPAN)?0:1)]);
		TextView tv4 = findViewById(R.id.preview_tv_animated_time);
		// The total delay is divided by 100 and shown with one decimal, e.g. 250 gives 2.5.
		float animatedTime = (float)FrameDelays.getTotalDelay() / 100.0f;
		tv4.setText(String.format("%.1f", animatedTime)+UiStrings.secondSuffixes[(Locale.getDefault().equals(Locale.JAPAN)?0:1)]);

		//ビットマップの作成
		frameBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);

		//背景用スレッドの生成
		this.handler = new Handler();
		this.running = true;
		this.animThread = new Thread(this);
		animThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		//背景スレッド、ループの停止
		running = false;
		animThread = null;
		// Pausing also finishes the preview, so it is never resumed.
		finish();
	}

	private Thread animThread;
	private Handler handler;
	private volatile boolean running;
	private long frameStartTime;

	@Override
	public void run() {
		int sleepTime;
		while (running) {
			frameStartTime = System.currentTimeMillis();
			int delayTime = frameDelays[currentFrame];
			renderFrame();
			handler.post(new PreviewRedrawTask(this));
			// Render time is subtracted, e.g. a delay of 100 with 30 ms spent rendering sleeps 70
			// ms; a result of 1 or less skips the sleep.
			sleepTime = delayTime - (int)(System.currentTimeMillis() - frameStartTime);
			if (sleepTime > 1) {
				try {
					Thread.sleep(sleepTime);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Maps each palette-index byte of the frame through three palette bytes per entry, e.g. index
	 * 2 reads rgb[6], rgb[7] and rgb[8], into 0xRRGGBB pixels.
	 */
	private void renderFrame() {
		int[] renderBuf = new int[canvasWidth*canvasHeight];
		byte[] rgb;
		// Mode 0 uses one shared palette; otherwise the palette of the frame being shown.
		if (PaletteManager.getPaletteMode() == 0) {
			rgb = PaletteManager.getCurrentPalette();
		} else {
			rgb = PaletteManager.getFramePalette(frameIndices[currentFrame]);
		}
		int frame = frameIndices[currentFrame];
		for (int y = 0; y < canvasHeight; y++) {
			int idx1 = y*canvasWidth;
			for (int x = 0; x < canvasWidth; x++) {
				int cIndex = CanvasData.getPixelA(frame, x + idx1) & 0xff;
				int red   = (rgb[cIndex*3 + 0] & 0xff) << 16;
				int green = (rgb[cIndex*3 + 1] & 0xff) << 8;
				int blue  = (rgb[cIndex*3 + 2] & 0xff);
				renderBuf[x + idx1] = red|green|blue;
			}
		}
		frameBitmap.setPixels(renderBuf, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight);
		// Advances to the next active frame, wrapping to 0 after the last.
		currentFrame = (currentFrame + 1) % frameCount;
	}

}

/*
 * Renders MainActivity under Robolectric and writes one picture of its whole window, with no
 * assertion, so it fails only if startup, drawing or the file write throws.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part only: starts MainActivity, lets its first layout and drawing happen, and saves
 * the window's picture as target/main-screen.png. Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws IOException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the work still queued on the main looper, so anything posted during setup has run
		// before the window is measured and drawn.
		ShadowLooper.idleMainLooper();
		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// The path is relative to the working directory, and the target folder must already exist,
		// or FileOutputStream throws.
		File png = new File("target/main-screen.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("main screen: " + png);
	}
}

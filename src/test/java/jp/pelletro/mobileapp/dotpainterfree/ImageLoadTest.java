/*
 * Builds small GIF files byte by byte, writes them to the cache folder and hands their Uri to the
 * main screen as a picker result. Each test then checks the canvas, delays, loop count and palette
 * that loading produced. gif, header, image, table and le16 write the GIF89a layout together:
 * header and global colour table, an application extension with the loop count, then per frame a
 * graphic control extension and an image block with its LZW data. Request 1 answers Load and Add;
 * request 2 answers the palette picker. Cut files, non-GIF files, oversized files and the app's
 * own saved edit data are loaded too.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Load Image File, Add Image File and Load Palette, through the picker's result.
 */
public class ImageLoadTest extends AppTestBase {

	/**
	 * A GIF of w x h with a global table of the given colours (RGB), a loop count and one image
	 * per frame, each with its delay.
	 */
	static byte[] gif(int w, int h, int[] colours, int loop, int[] delays, byte[][] frames) {
		// All helpers append to this one stream in file order, so the trailer 0x3B must come last.
		ByteArrayOutputStream out = header(w, h, colours);
		// Application extension: introducer 0x21, label 0xFF, then an 11-byte block holding the
		// NETSCAPE2.0 name.
		out.write(new byte[] {0x21, (byte) 0xFF, 11}, 0, 3);
		out.write("NETSCAPE2.0".getBytes(), 0, 11);
		// Sub-block of 3 bytes: id 1, the loop count low byte then high byte, then the 0
		// terminator; loop 3 writes 3, 0.
		out.write(new byte[] {3, 1, (byte) loop, (byte) (loop >> 8), 0}, 0, 5);
		for (int f = 0; f < frames.length; f++) {
			// Graphic control extension per frame: size 4, flags 0, delay low and high byte,
			// transparent index 0, terminator; delay 20 writes 20, 0.
			out.write(new byte[] {0x21, (byte) 0xF9, 4, 0, (byte) delays[f], (byte) (delays[f] >> 8), 0, 0}, 0, 8);
			image(out, 0, 0, w, h, null, false, frames[f]);
		}
		out.write(0x3B);
		return out.toByteArray();
	}

	static ByteArrayOutputStream header(int w, int h, int[] colours) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Logical screen: signature, width and height little-endian, a packed byte with the global
		// table flag 0x80 and its size bits, then background index and aspect ratio, both 0.
		out.write("GIF89a".getBytes(), 0, 6);
		le16(out, w);
		le16(out, h);
		out.write(0x80 | sizeBits(colours));
		out.write(0);
		out.write(0);
		table(out, colours);
		return out;
	}

	/** The size field of a colour table of 2 << bits entries that holds the colours. */
	static int sizeBits(int[] colours) {
		// Smallest bits with 2 << bits at least the colour count: 4 colours give 1 (4 entries), 5
		// give 2 (8 entries), 256 give 7 (256 entries), and 1 or 2 colours give 0 (2 entries).
		int bits = 0;
		while ((2 << bits) < colours.length) {
			bits++;
		}
		return bits;
	}

	static void table(ByteArrayOutputStream out, int[] colours) {
		// The full 2 << bits entries are written, padded with black past the given colours,
		// because the size field can only describe powers of two; each colour goes out as R, G, B.
		for (int i = 0; i < (2 << sizeBits(colours)); i++) {
			int c = i < colours.length ? colours[i] : 0;
			out.write(c >> 16 & 0xFF);
			out.write(c >> 8 & 0xFF);
			out.write(c & 0xFF);
		}
	}

	/**
	 * One image at (left, top), with its own table when lct is given. Codes are 3 bits wide: a
	 * clear code before every two pixels keeps the LZW table from growing.
	 */
	static void image(ByteArrayOutputStream out, int left, int top, int w, int h, int[] lct, boolean interlaced, byte[] pixels) {
		// Image descriptor: separator, position, size, then flags with 0x80 and the size bits for
		// a local table and 0x40 for interlace.
		out.write(0x2C);
		le16(out, left);
		le16(out, top);
		le16(out, w);
		le16(out, h);
		out.write((lct == null ? 0 : 0x80 | sizeBits(lct)) | (interlaced ? 0x40 : 0));
		if (lct != null) {
			table(out, lct);
		}
		// LZW minimum code size 2: clear is 4, end is 5, the first free code is 6, and codes start
		// 3 bits wide.
		out.write(2);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int acc = 0, n = 0;
		// The loop runs one past the last pixel to emit the end code 5. Even i emits clear then
		// the pixel, so after each clear the decoder adds at most entry 6 and the width never
		// leaves 3 bits. Pixels must be 0 to 3, as 4 is the clear code.
		for (int i = 0; i <= pixels.length; i++) {
			int[] codes = i == pixels.length ? new int[] {5} : (i % 2 == 0 ? new int[] {4, pixels[i]} : new int[] {pixels[i]});
			for (int code : codes) {
				// Codes are packed lowest bit first and whole bytes are flushed. Pixels 1, 1:
				// clear 4 gives acc 4, n 3; pixel 1 gives 12, n 6; the next 1 gives 76, n 9, which
				// writes byte 76 and keeps 0 with n 1.
				acc |= code << n;
				n += 3;
				while (n >= 8) {
					data.write(acc & 0xFF);
					acc >>= 8;
					n -= 8;
				}
			}
		}
		// Leftover bits under a byte go out in a last, partly filled byte.
		if (n > 0) {
			data.write(acc & 0xFF);
		}
		byte[] d = data.toByteArray();
		// The data goes out as one sub-block with its length byte in front, and the 0 after it
		// ends the image data.
		out.write(d.length);
		out.write(d, 0, d.length);
		out.write(0);
	}

	static void le16(ByteArrayOutputStream out, int v) {
		out.write(v & 0xFF);
		out.write(v >> 8 & 0xFF);
	}

	/**
	 * Global indices 0 to 3 are black, red, green, blue; each frame is a 4 x 3 picture in row
	 * order, and FRAME0's middle row holds a 2, 2 pair.
	 */
	static final int[] COLOURS = {0x000000, 0xFF0000, 0x00FF00, 0x0000FF};
	static final byte[] FRAME0 = {1, 1, 1, 1, 1, 2, 2, 1, 1, 1, 1, 1};
	static final byte[] FRAME1 = {3, 0, 0, 3, 0, 3, 3, 0, 3, 0, 0, 3};

	Uri file(String name, byte[] bytes) throws IOException {
		// Written to the activity's cache folder so the loader reads it through a file Uri.
		File f = new File(activity.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
		return Uri.fromFile(f);
	}

	void pick(int request, Uri uri) {
		// Stands in as the picker's answer: request 1 for Load or Add, 2 for the palette.
		activity.onActivityResult(request, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
	}

	Uri twoFrames() throws IOException {
		// Two 4 x 3 frames with delays 10 and 20 and loop count 3.
		return file("two.gif", gif(4, 3, COLOURS, 3, new int[] {10, 20}, new byte[][] {FRAME0, FRAME1}));
	}

	@Test
	public void loadReplacesTheDocument() throws IOException {
		// Menu 5 is Load, which replaces the size, frames, delays, loop count and palette with the
		// file's.
		menu(5);
		pick(1, twoFrames());
		assertEquals("Load File Completed", ShadowToast.getTextOfLatestToast());
		assertEquals(4, CanvasData.getWidth());
		assertEquals(3, CanvasData.getHeight());
		assertArrayEquals(FRAME0, CanvasData.getFrameA(0));
		assertArrayEquals(FRAME1, CanvasData.getFrameA(1));
		assertEquals(10, FrameDelays.getDelay(0));
		assertEquals(20, FrameDelays.getDelay(1));
		// Frames past the file's last keep delay 0.
		assertEquals(0, FrameDelays.getDelay(2));
		assertEquals(3, EditValue.getValue());
		// Palette entries come back as opaque ARGB: red 0xFF0000 reads 0xFFFF0000.
		assertEquals(0xFFFF0000, PaletteManager.getPaletteColor(1));
		assertEquals(0xFF0000FF, PaletteManager.getPaletteColor(3));
		assertEquals(0, FrameNavigator.getCurrentFrame());
	}

	@Test
	public void addPutsThePictureIntoTheCurrentFrame() throws IOException {
		// A dot of index 5 goes to (20, 20) in frame 0, then button 1 makes frame 1 current before
		// Add (menu 6).
		paletteCell(6);
		tapCell(20, 20);
		button(1);
		menu(6);
		pick(1, twoFrames());
		// Add keeps the 32-wide canvas and puts the picture's first frame at the upper left of
		// frame 1; cells past its 4 columns stay empty (-1).
		assertEquals(32, CanvasData.getWidth());
		assertEquals(1, FrameNavigator.getCurrentFrame());
		assertEquals(1, pixelA(0, 0));
		assertEquals(2, pixelA(1, 1));
		assertEquals(-1, pixelA(4, 0));
		// the other frame keeps its drawing; the frame has the picture's colours
		assertEquals(5, CanvasData.getFrameA(0)[20 + 32 * 20]);
		assertEquals(0xFFFF0000, PaletteManager.getFrameColor(1, 1));
		// Add also switches to per-frame palettes (mode 1) and gives frame 1 the file's colours.
		assertEquals(1, PaletteManager.getPaletteMode());
	}

	@Test
	public void framesAtAnOffsetAndOverThePreviousFrame() throws IOException {
		// an interlaced image at (1, 1): rows stored 0, 2, 1
		ByteArrayOutputStream out = header(4, 4, COLOURS);
		// For 3 interlaced rows the passes store row 0, then row 2, then row 1, so the bytes 1, 3,
		// 2 by row land as rows 1, 2, 3 at offset (1, 1).
		image(out, 1, 1, 3, 3, null, true, new byte[] {1, 1, 1, 3, 3, 3, 2, 2, 2});
		out.write(0x3B);
		menu(5);
		pick(1, file("i.gif", out.toByteArray()));
		// Cells the image does not cover come out as 0, not empty.
		assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 1, 1, 1, 0, 2, 2, 2, 0, 3, 3, 3}, CanvasData.getFrameA(0));
		// disposal 0, then a local table and transparent index 3: the red of frame 0 shows through
		out = header(2, 1, COLOURS);
		image(out, 0, 0, 2, 1, null, false, new byte[] {1, 2});
		// Flags 1 set the transparent flag with disposal 0, and the transparent index is 3.
		out.write(new byte[] {0x21, (byte) 0xF9, 4, 1, 0, 0, 3, 0}, 0, 8);
		image(out, 0, 0, 2, 1, new int[] {0x0000FF, 0xFF0000, 0x00FF00, 0x000000}, false, new byte[] {3, 0});
		out.write(0x3B);
		pick(1, file("t.gif", out.toByteArray()));
		// Frame 1's first pixel is transparent, so frame 0's 1 shows through; the second keeps its
		// index 0 from the frame's own table.
		assertArrayEquals(new byte[] {1, 0}, CanvasData.getFrameA(1));
	}

	@Test
	public void filesThatEndEarlyStillFinishLoading() throws IOException {
		// the file ends inside the second frame's control extension
		byte[] two = gif(4, 3, COLOURS, 3, new int[] {10, 20}, new byte[][] {FRAME0, FRAME1});
		// Scans back from the end to the last graphic control extension, which opens the second
		// frame; keeping cut + 4 bytes ends the file inside it.
		int cut = two.length - 1;
		while (!(two[cut] == 0x21 && two[cut + 1] == (byte) 0xF9)) {
			cut--;
		}
		menu(5);
		pick(1, file("g.gif", Arrays.copyOf(two, cut + 4)));
		assertEquals("Load File Completed", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(FRAME0, CanvasData.getFrameA(0));
		// the file ends inside the loop extension: header, table, introducer, name, size, id
		pick(1, file("a.gif", Arrays.copyOf(two, 13 + 12 + 3 + 11 + 2)));
		assertEquals("Load File Error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void filesThatAreNotGifOrTooLargeAreRefused() throws IOException {
		menu(5);
		// Neither a PNG signature nor plain text passes the GIF check.
		pick(1, file("a.png", new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0}));
		assertEquals("Not GIF File", ShadowToast.getTextOfLatestToast());
		pick(1, file("a.txt", "hello, world".getBytes()));
		assertEquals("Not GIF File", ShadowToast.getTextOfLatestToast());
		// A width of 1001 is refused as oversized, and the blank 32 x 32 canvas stays.
		pick(1, file("big.gif", gif(1001, 1, COLOURS, 0, new int[] {0}, new byte[][] {new byte[1001]})));
		assertEquals("Oversized", ShadowToast.getTextOfLatestToast());
		assertEquals(32, CanvasData.getWidth());
		assertEquals(32 * 32, countA(255));
	}

	@Test
	public void paletteLoadTakesTheHeaderColours() throws IOException {
		int[] colours = new int[256];
		for (int i = 0; i < 256; i++) {
			// Red rises with i while blue falls, so all 256 entries differ and the table uses the
			// full 7 size bits.
			colours[i] = i << 16 | (255 - i);
		}
		// Menu 8 choice 1 opens the palette picker, answered as request 2.
		menu(8, 1);
		pick(2, file("p.gif", gif(1, 1, colours, 0, new int[] {0}, new byte[][] {new byte[1]})));
		assertEquals("Palette loaded", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 256; i++) {
			assertEquals(0xFF000000 | colours[i], PaletteManager.getPaletteColor(i));
		}
		// A non-GIF palette file gets its own failure toast.
		pick(2, file("n.txt", "no".getBytes()));
		assertEquals("Palette could not be loaded", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedEditDataLoadsBackTheSame() {
		// Layer A gets a row-1 line of index 2 from x 1 to 6 and layer B a dot of index 3 at (3,
		// 3); each status(1) toggles the target layer.
		paletteCell(3);
		drag(1, 1, 6, 1);
		status(1);
		paletteCell(4);
		tapCell(3, 3);
		status(1);
		FrameDelays.setDelay(7, 1);
		EditValue.setValue(4);
		byte[] a = CanvasData.getFrameA(0).clone();
		byte[] b = CanvasData.getFrameB(0).clone();
		// Menu 7 saves the edit data as a GIF in the data folder; the first file there is loaded
		// back.
		menu(7);
		ok();
		File saved = new File(SaveLocation.getPath(), "data").listFiles()[0];
		// a new canvas, then the saved data
		menu(0);
		ok();
		assertEquals(0, countA(2));
		menu(5);
		// Loading the app's own file brings back both layers and the delay and loop count set
		// above.
		pick(1, Uri.fromFile(saved));
		assertArrayEquals(a, CanvasData.getFrameA(0));
		assertArrayEquals(b, CanvasData.getFrameB(0));
		assertEquals(3, CanvasData.getFrameB(0)[3 + 32 * 3]);
		assertEquals(7, FrameDelays.getDelay(1));
		assertEquals(4, EditValue.getValue());
	}
}

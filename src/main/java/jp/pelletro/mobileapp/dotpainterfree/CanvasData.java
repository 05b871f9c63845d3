/*
 * Holds a paletted, two-layer pixel image for every animation frame, plus the Android bitmaps that
 * display the current frame, and runs the drawing, selection, flip, rotate, paste and text tools
 * on the layer that layerModeA picks. Each frame stores layer A and layer B as row-major byte
 * arrays of palette indexes. In these arrays -1 marks an empty cell, and an empty layer B cell
 * lets layer A show through in composites. Stroke, shape and text tools first draw onto a scratch
 * mask bitmap, and paintMaskOntoLayer then writes the current color index wherever the mask is
 * non-zero. Direct edits change the byte arrays and then rebuild or repaint the matching layer
 * bitmap, and most of them end with FrameHistory.pushFrame. All state is static and shared, so
 * setDimensions and initCanvases must run before any tool method.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.widget.EditText;

import java.util.Arrays;

/**
 * Every member is static, so the process holds one canvas at a time. The paint set-up methods must
 * run before the methods that use those paints: initOverlayPaints, initSelectionPaints and
 * initTextPaint.
 */
public class CanvasData implements UiStrings {
	/**
	 * Canvas size in cells. Every frame array is width*height bytes, and cell (x, y) sits at index
	 * x + width*y. The value is set through setDimensions, which must come before initCanvases
	 * sizes the arrays and bitmaps.
	 */
	private static int width;
	private static int height;
	/**
	 * True when tools act on layer A (framesA, layerBitmapA, canvasA) and false for layer B.
	 * Nearly every edit method branches on it, so flipping it between a preview and its commit
	 * changes which layer receives the edit.
	 */
	private static boolean layerModeA;
	/**
	 * This flag and overlayEnabled are only stored, toggled and returned here; no method in this
	 * class draws differently because of them.
	 */
	private static boolean previewEnabled;
	private static boolean overlayEnabled;
    /**
     * Block size for drawThickBrush: each selected cell is copied into a brushStep by brushStep
     * block.
     */
    private static int brushStep;

	/**
	 * Text size that initTextPaint gives to textPaint. setFontSize only stores the value, so a new
	 * size takes effect after initTextPaint runs again.
	 */
	private static int fontSize;

    /**
     * Brush width setting. cycleBrushWidth keeps it in 0..9, and drawPaint receives this value
     * plus one as its stroke width, except that 0 stays 0.
     */
    private static int brushWidth;

    /**
     * Number of text lines set by parseLines. splitLines sizes textLines from it, and getText,
     * drawText and layoutText loop over exactly this many entries.
     */
    static private int lineCount;
    static private String[] textLines;
    /**
     * Offsets computed by layoutText for the chosen anchor. drawText subtracts textOffsetX from
     * the touch x and adds textOffsetY to the touch y.
     */
    static private int textOffsetX;
    static private int textOffsetY;
    /**
     * Distance between baselines (descent minus ascent of textPaint), set by layoutText.
     */
    static private int lineHeight;

    /**
     * One byte array per frame for each layer, indexed [frame][x + width*y]. Each byte holds a
     * palette index, and -1 (255 once masked with 0xFF) marks an empty cell.
     */
    private static byte[][] framesA;
    private static byte[][] framesB;
    /**
     * Palette index written by fillPixel; stampBrush sets it before it starts the flood fill.
     */
    private static byte fillValue;
    /**
     * ARGB_8888 bitmaps of exactly width by height. The code relies on that size because getPixels
     * and setPixels always cover the whole area with width as the stride.
     */
    private static Bitmap layerBitmapA;
	private static Bitmap layerBitmapB;
    private static Bitmap previewBitmap;
	/**
	 * Scratch overlay that previews and pending strokes are drawn into. A pixel value of 0 counts
	 * as untouched when paintMaskOntoLayer commits it.
	 */
	private static Bitmap maskBitmap;
	/**
	 * Canvases bound to layerBitmapA, layerBitmapB and maskBitmap. They must be rebuilt whenever
	 * the bitmaps are replaced, as initCanvases and restoreBitmaps do.
	 */
	private static Canvas canvasA;
	private static Canvas canvasB;
	private static Canvas maskCanvas;
    /**
     * linePath holds the free-hand stroke built by handleFreeDraw. curvePath holds the lasso
     * outline built by handleCurveTool, which trimToContent later fills to choose pixels.
     */
    private static Path linePath;
    private static Path curvePath;
    /**
     * Paint for strokes and shapes on the mask and for copying the mask onto a layer bitmap. Its
     * color, style and stroke width come from setColor, setPaintStyle and the brush width methods.
     */
    private static Paint drawPaint;

    /**
     * textPaint is built by initTextPaint; the selection and overlay paints are built by their
     * init methods and set to null by the release methods. Any drawing method that uses them needs
     * them to exist at that moment.
     */
    private static Paint textPaint;
	private static Paint selectionFillPaint;
	private static Paint selectionStrokePaint;
	private static Paint overlayFillPaint;
	private static Paint overlayStrokePaint;


	static {
		// Loads the native library behind UpdataView and UpdataLayer. If the library is missing,
		// loadLibrary throws UnsatisfiedLinkError and class initialization fails before any native
		// call can run.
		System.loadLibrary("updata");
		drawPaint = new Paint();
		// Newer platforms antialias a new Paint; strokes must land on whole cells.
		drawPaint.setAntiAlias(false);

	}

    /**
     * Flood-fills the active layer from the touch point with the current color index. It then
     * rebuilds the whole layer bitmap from the bytes, because the fill can reach any cell, and
     * records the frame with FrameHistory.
     */
    static void stampBrush() {
        // fillPixel writes fillValue, so fillValue has to hold the new index before FloodFiller
        // starts.
        CanvasData.fillValue = (byte)PaletteManager.getColorIndex();
        FloodFiller.floodFill(ViewOffset.getOffsetX(), ViewOffset.getOffsetY());
        int[] argb;
        argb = new int[width * height];
        if (layerModeA) {
            UpdataView(argb, framesA[FrameNavigator.getCurrentFrame()], PaletteManager.getCurrentPalette(), CanvasData.width, CanvasData.height);
            layerBitmapA.setPixels(argb, 0, width, 0, 0, width, height);
        } else {
            UpdataLayer(argb, framesB[FrameNavigator.getCurrentFrame()], PaletteManager.getCurrentPalette(), CanvasData.width, CanvasData.height);
            layerBitmapB.setPixels(argb, 0, width, 0, 0, width, height);
        }
        FrameHistory.pushFrame();

    }

	/**
	 * An event value of 0 starts a new linePath at the touch point. A value of 1 stamps a dot,
	 * extends the path and strokes the whole path onto the mask. Any other value only saves the
	 * current offset.
	 */
	static void handleFreeDraw(int motionEvent) {
        float x0;
        float y0;

        switch (motionEvent) {
            case 0:
                linePath = new Path();
                linePath.moveTo(ViewOffset.getOffsetX(), ViewOffset.getOffsetY());
                break;
            case 1:
                // When the point has moved left since the saved offset, the segment end is pushed
                // one unit right; moving up pushes it one unit down. Example: saved (10,4) and
                // current (7,4) give lineTo(8,4).
                if (ViewOffset.getOffsetX() < ViewOffset.getSavedOffsetX()) {
                	x0 = 1;
                } else {
                	x0 = 0;
                }
                if (ViewOffset.getOffsetY() < ViewOffset.getSavedOffsetY()) {
                	y0 = 1;
                } else {
                	y0 = 0;
                }
                CanvasData.drawDot(ViewOffset.getOffsetX(), ViewOffset.getOffsetY());
                linePath.lineTo(x0 + ViewOffset.getOffsetX(), y0 + ViewOffset.getOffsetY());
                CanvasData.drawStrokePath(linePath);
		    	break;
		}
        // Saving on every event makes the next call compare against this point.
        ViewOffset.saveOffset();
	}

	static byte[] getCurrentFrameA() {
        return framesA[FrameNavigator.getCurrentFrame()];
    }

	static byte getFramePixelA(int index) {
		return framesA[FrameNavigator.getCurrentFrame()][index];
	}

	static byte[] getCurrentFrameB() {
        return framesB[FrameNavigator.getCurrentFrame()];
    }

	static byte getFramePixelB(int index) {
	    return framesB[FrameNavigator.getCurrentFrame()][index];
	}

	static byte[] getFrameA(int frame) {
        return framesA[frame];
    }

	static byte[] getFrameB(int frame) {
        return framesB[frame];
    }

	/**
	 * The two int arguments are frame indexes. Each side takes its layer B cell unless that cell
	 * is -1, in which case it uses layer A. Example: frame 0 has B = -1 and A = 3, frame 1 has B =
	 * 3; both resolve to 3, so the result is false.
	 */
	static boolean pixelsDiffer(int frameA, int frameB, int index) {
	    byte pixelA = CanvasData.framesB[frameA][index];
		if (pixelA == -1) {
		    pixelA = CanvasData.framesA[frameA][index];
		}

	    byte pixelB = CanvasData.framesB[frameB][index];
		if (pixelB == -1) {
		    pixelB = CanvasData.framesA[frameB][index];
		}

	    return pixelA != pixelB;
	}

	static byte getPixelA(int frame, int index) {
		return framesA[frame][index];
	}

    /**
     * Same composite rule for one cell: layer B wins unless it is empty (-1), and then layer A is
     * returned, which may itself be -1.
     */
    static byte getCompositePixel(int frame, int index) {
        byte pixel = framesB[frame][index];
        if (pixel == -1) {
            pixel = framesA[frame][index];
        }

        return pixel;
    }

	static byte getCurrentPixel(int index) {
		byte pixel;
		if (layerModeA) {
			pixel = framesA[FrameNavigator.getCurrentFrame()][index];
		} else {
			pixel = framesB[FrameNavigator.getCurrentFrame()][index];
		}
		return pixel;
	}

    /**
     * Both native methods are called with a fresh int array of width*height entries, which is then
     * copied into the matching layer bitmap with setPixels. UpdataView is used for layer A and
     * UpdataLayer for layer B.
     */
    static native void UpdataView(int[] bits, byte[] framePixels, byte[] palette, int frameWidth, int frameHeight);

    static native void UpdataLayer(int[] bits, byte[] framePixels, byte[] palette, int frameWidth, int frameHeight);

    /**
     * Rebuilds both layer bitmaps from the current frame. The same argb array is reused for layer
     * B only after layer A's result has already been copied into layerBitmapA.
     */
    static void refreshBitmaps() {
        int[] argb;
        argb = new int[width * height];
        UpdataView(argb, framesA[FrameNavigator.getCurrentFrame()], PaletteManager.getCurrentPalette(), CanvasData.width, CanvasData.height);
        layerBitmapA.setPixels(argb, 0, width, 0, 0, width, height);
        UpdataLayer(argb, framesB[FrameNavigator.getCurrentFrame()], PaletteManager.getCurrentPalette(), CanvasData.width, CanvasData.height);
        layerBitmapB.setPixels(argb, 0, width, 0, 0, width, height);
    }

    /**
     * Returns a new bitmap of the current frame with layer B composited over layer A and colored
     * from the current palette.
     */
    static Bitmap createBitmapFromFrame() {
    	int pixel;
    	int[] argb = new int[width * height];
    	// A transparent index of -1 means no palette index is made transparent.
    	boolean tran = PaletteManager.getTransparentIndex() == -1;
    	for (int y = 0; y < CanvasData.height; y++) {
	    	for (int x = 0; x < CanvasData.width; x++) {
	            // Masking with 0xFF turns an empty cell (-1) into 255, and that value is the cue
	            // to fall back to layer A.
	            pixel = framesB[FrameNavigator.getCurrentFrame()][x + width * y] & 0xFF;
	    		if (pixel == 255) {
	    			pixel = framesA[FrameNavigator.getCurrentFrame()][x + width * y] & 0xFF;
	    		}
	    		// Example: with transparent index 0, tran is false, so a cell of 0 becomes
	    		// 0x00FFFFFF and any other index goes through getPaletteColor. When
	    		// getTransparentIndex returns -1, every cell is colored from the palette.
	    		if ((!tran) && (pixel == PaletteManager.getTransparentIndex())) {
	    			// pixels of the transparent index become fully transparent white
	    			argb[x + CanvasData.width * y] = 0x00FFFFFF;
	    		} else {
	    			argb[x + CanvasData.width * y] = PaletteManager.getPaletteColor(pixel);
	    		}
	    	}
    	}
        return Bitmap.createBitmap(argb, CanvasData.width, CanvasData.height, Bitmap.Config.ARGB_8888);
    }

	/**
	 * Fills previewBitmap with the previous frame, composited and in translucent colors, for
	 * onion-skinning. On frame 0 the condition fails and previewBitmap keeps whatever it held
	 * before.
	 */
	static void renderPreviousFrame() {
        int[] argb;
        int currentPixel;
        if (FrameNavigator.getCurrentFrame() - 1 != -1) {
            argb = new int[width * height];
            for (int y = 0; y < CanvasData.height; y++) {
                for (int x = 0; x < CanvasData.width; x++) {
                    currentPixel = framesB[FrameNavigator.getCurrentFrame() - 1][x + width * y] & 0xFF;
                    if (currentPixel == 255) {
                        currentPixel = framesA[FrameNavigator.getCurrentFrame() - 1][x + width * y] & 0xFF;
                    }

                    // Palette mode 0 colors the cells from the current palette. Any other mode
                    // uses the colors that getFrameColorTranslucent gives for that earlier frame.
                    switch (PaletteManager.getPaletteMode()) {
                        case 0:
                            argb[x + width * y] = PaletteManager.getPaletteColorTranslucent(currentPixel);
                            break;
                        default:
                            argb[x + width * y] = PaletteManager.getFrameColorTranslucent(FrameNavigator.getCurrentFrame() - 1, currentPixel);
                            break;
                    }
                }
            }

            previewBitmap.setPixels(argb, 0, width, 0, 0, width, height);
        }
	}

	/**
	 * Copies exactly width*height bytes. A shorter source makes arraycopy throw
	 * IndexOutOfBoundsException. The bitmaps are not re-rendered here.
	 */
	static void setFrameA(int frame, byte[] bytes) {
	    System.arraycopy(bytes, 0, framesA[frame], 0, width * height);
	}

	/**
	 * Overwrites only the active layer of the current frame with FrameHistory's current snapshot,
	 * then redraws that layer's bitmap; the other layer is left as it was.
	 */
	static 	void syncDisplay() {
    	int[] argb = new int[width * height];
    	if (CanvasData.isLayerModeA()) {
            System.arraycopy(FrameHistory.getCurrentCanvas(), 0, framesA[FrameNavigator.getCurrentFrame()], 0, width * height);
        	UpdataView(argb, framesA[FrameNavigator.getCurrentFrame()], PaletteManager.getCurrentPalette(), CanvasData.width, CanvasData.height);
            layerBitmapA.setPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width, CanvasData.height);
    	} else {
            System.arraycopy(FrameHistory.getCurrentLayer(), 0, framesB[FrameNavigator.getCurrentFrame()], 0, width * height);
        	UpdataLayer(argb, framesB[FrameNavigator.getCurrentFrame()], PaletteManager.getCurrentPalette(), CanvasData.width, CanvasData.height);
            layerBitmapB.setPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width, CanvasData.height);
    	}
    }

	/**
	 * Writes fillValue into the active layer of the current frame. The index is not
	 * bounds-checked, so the caller supplies x + width*y inside the canvas.
	 */
	static void fillPixel(int index) {
		if (layerModeA) {
			framesA[FrameNavigator.getCurrentFrame()][index] = CanvasData.fillValue;
		} else {
			framesB[FrameNavigator.getCurrentFrame()][index] = CanvasData.fillValue;
		}
	}

	static void setPaintStyle(Paint.Style style) {
		drawPaint.setStyle(style);
	}

    /**
     * Clears the mask and draws a translucent box whose top-left is the SelectionState offset and
     * whose size is the view's columns by rows. The minus one makes the right and bottom edges
     * fall on the last covered cell.
     */
    static void drawSelectionRect() {
        CanvasData.clearMask();
        Rect rect = new Rect(SelectionState.getOffsetX(), SelectionState.getOffsetY(),
        		SelectionState.getOffsetX() + DrawState.getViewColumns() - 1,
        		SelectionState.getOffsetY() + DrawState.getViewRows() - 1);
        CanvasData.maskCanvas.drawRect(rect, CanvasData.selectionFillPaint);
        CanvasData.maskCanvas.drawRect(rect, CanvasData.selectionStrokePaint);
    }

	/**
	 * Mirrors the dragged rectangle in place on the active layer. Tool 11 reverses each row and
	 * tool 12 reverses the order of rows. With any other tool the cells stay, but the bitmap is
	 * still set again and the frame is still pushed.
	 */
	static void flipSelection() {
	    int startX;
        int startY;
        int width;
        int height;

        // Normalizes the drag into a top-left corner plus an inclusive size. Example: start X 5
        // and end X 2 give startX 2 and width 5 - 2 + 1 = 4.
        if (ToolState.getStartX() < ToolState.getEndX()) {
            startX = ToolState.getStartX();
        } else {
            startX = ToolState.getEndX();
        }

        if (ToolState.getStartY() < ToolState.getEndY()) {
            startY = ToolState.getStartY();
        } else {
            startY = ToolState.getEndY();
        }

        if (ToolState.getStartX() < ToolState.getEndX()) {
            width = ToolState.getEndX() - startX + 1;
        } else {
            width = ToolState.getStartX() - startX + 1;
        }

        if (ToolState.getStartY() < ToolState.getEndY()) {
            height = ToolState.getEndY() - startY + 1;
        } else {
            height = ToolState.getStartY() - startY + 1;
        }

        int cx = CanvasData.width;

        // The rectangle is copied out first, so the mirror reads the original cells rather than
        // ones it has already moved.
        byte[] buffer = new byte[width * height];

        if (layerModeA) {
		    for (int sy = 0; sy < height; sy++) {
		        for (int sx = 0; sx < width; sx++) {
					buffer[sx + width * sy] = CanvasData.framesA[FrameNavigator.getCurrentFrame()][sx + startX + cx * (sy + startY)];
		    	}
		    }
        } else {
		    for (int sy = 0; sy < height; sy++) {
		        for (int sx = 0; sx < width; sx++) {
					buffer[sx + width * sy] = CanvasData.framesB[FrameNavigator.getCurrentFrame()][sx + startX + cx * (sy + startY)];
		    	}
		    }
        }

		int[] argb = new int[CanvasData.width * CanvasData.height];

        if (layerModeA) {
			// Starting from the current bitmap keeps every pixel outside the rectangle exactly as
			// it is shown.
			layerBitmapA.getPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width , CanvasData.height);
			int dstX = 0, srcPos = 0, dstY = 0, dstP = 0;
			for (int sy = 0; sy < height; sy++) {
				switch (ToolState.getTool()) {
		        case 11:
					dstX = startX;
					dstP = cx * (sy + startY);
			        srcPos = sy * width;
			        break;
		        case 12:
					dstX = startX;
					dstY = startY + height - sy - 1;
					dstP = cx * dstY;
					srcPos = sy * width;
					break;
		        }

		        for (int sx = 0; sx < width; sx++) {
		            switch (ToolState.getTool()) {
			        case 11:
		                // Example: startX 2 and width 4 send sx 0 to column 5 and sx 3 to column
		                // 2, so column order reverses inside the rectangle.
		                if (dstX + width - sx - 1< CanvasData.width) {
							CanvasData.framesA[FrameNavigator.getCurrentFrame()][dstX + width - sx - 1+ dstP] = buffer[srcPos + sx];
							argb[dstX + width - sx - 1 + dstP] = PaletteManager.getPaletteColor(buffer[srcPos + sx] & 0xFF);
		                }
		                break;
			        case 12:
		    			// For tool 12, row sy lands on row startY + height - sy - 1. Example: with
		    			// startY 1 and height 3, row 0 goes to row 3 and row 2 goes to row 1.
		    			if (dstY < CanvasData.height) {
							CanvasData.framesA[FrameNavigator.getCurrentFrame()][dstX + sx + dstP] = buffer[srcPos + sx];
							argb[dstX + sx + dstP] = PaletteManager.getPaletteColor(buffer[srcPos + sx] & 0xFF);
		    			}
		    			break;
		            }
		    	}
			}
        } else {
			layerBitmapB.getPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width , CanvasData.height);
			int dstX = 0, srcPos = 0, dstY = 0, dstP = 0;
			for (int sy = 0; sy < height; sy++) {
				switch (ToolState.getTool()) {
		        case 11:
					dstX = startX;
					dstP = cx * (sy + startY);
			        srcPos = sy * width;
			        break;
		        case 12:
					dstX = startX;
					dstY = startY + height - sy - 1;
					dstP = cx * dstY;
					srcPos = sy * width;
					break;
		        }

		        for (int sx = 0; sx < width; sx++) {
		            switch (ToolState.getTool()) {
			        case 11:
		                if (dstX + width - sx - 1< CanvasData.width) {
							CanvasData.framesB[FrameNavigator.getCurrentFrame()][dstX + width - sx - 1+ dstP] = buffer[srcPos + sx];
							int color =	CanvasData.framesB[FrameNavigator.getCurrentFrame()][dstX + width - sx - 1+ dstP] & 0xFF;
							// On layer B an empty cell (255) becomes a fully transparent pixel so
							// layer A shows through. The layer A branch sends every index, 255
							// included, to getPaletteColor.
							if (color == 255) {
								argb[dstX + width - sx - 1 + dstP] = 0;
							} else {
				            	argb[dstX + width - sx - 1 + dstP] = PaletteManager.getPaletteColor(color);
							}
		                }
		                break;
			        case 12:
		    			if (dstY < CanvasData.height) {
							CanvasData.framesB[FrameNavigator.getCurrentFrame()][dstX + sx + dstP] = buffer[srcPos + sx];
							int color =	CanvasData.framesB[FrameNavigator.getCurrentFrame()][dstX + sx + dstP] & 0xFF;
			    			if (color == 255) {
								argb[dstX + sx + dstP] = 0;
			    			} else {
				            	argb[dstX + sx + dstP] = PaletteManager.getPaletteColor(color);
			    			}
		    			}
		    			break;
		            }
				}
			}
        }
        if (layerModeA) {
			layerBitmapA.setPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width, CanvasData.height);
        } else {
			layerBitmapB.setPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width, CanvasData.height);
        }

        FrameHistory.pushFrame();
	}

	/**
	 * Rotates the dragged rectangle about its top-left corner: tool 13 a quarter turn clockwise,
	 * tool 14 a half turn, tool 15 a quarter turn counter-clockwise. The source rectangle is
	 * emptied first, so cells a non-square result no longer covers stay empty. Targets outside the
	 * canvas are dropped.
	 */
	static void rotateSelection() {
		int startX;
		int startY;
		int width;
		int height;

		if (ToolState.getStartX() < ToolState.getEndX()) {
		    startX = ToolState.getStartX();
		} else {
		    startX = ToolState.getEndX();
		}

		if (ToolState.getStartY() < ToolState.getEndY()) {
		    startY = ToolState.getStartY();
		} else {
		    startY = ToolState.getEndY();
		}

		if (ToolState.getStartX() < ToolState.getEndX()) {
		    width = ToolState.getEndX() - startX + 1;
		} else {
		    width = ToolState.getStartX() - startX + 1;
		}

		if (ToolState.getStartY() < ToolState.getEndY()) {
		    height = ToolState.getEndY() - startY + 1;
		} else {
		    height = ToolState.getStartY() - startY + 1;
		}

		byte[] buffer = new byte[width * height];
		int[] argb = new int[CanvasData.width * CanvasData.height];

        if (layerModeA) {
			layerBitmapA.getPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width , CanvasData.height);
		    for (int sy = 0; sy < height; sy++) {
		        for (int sx = 0; sx < width; sx++) {
					buffer[sx + width * sy] = CanvasData.framesA[FrameNavigator.getCurrentFrame()][sx + startX + CanvasData.width * (sy + startY)];
					// An emptied cell becomes -1 and is shown like clearLayer shows it: the
					// current color on layer A and transparent on layer B.
					CanvasData.framesA[FrameNavigator.getCurrentFrame()][sx + startX + CanvasData.width * (sy + startY)] = -1;
					argb[sx + startX + CanvasData.width * (sy + startY)] = PaletteManager.getCurrentColor();
		    	}
		    }
        } else {
			layerBitmapB.getPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width , CanvasData.height);
		    for (int sy = 0; sy < height; sy++) {
		        for (int sx = 0; sx < width; sx++) {
					buffer[sx + width * sy] = CanvasData.framesB[FrameNavigator.getCurrentFrame()][sx + startX + CanvasData.width * (sy + startY)];
					CanvasData.framesB[FrameNavigator.getCurrentFrame()][sx + startX + CanvasData.width * (sy + startY)] = -1;
					argb[sx + startX + CanvasData.width * (sy + startY)] = 0;
		    	}
		    }
        }


        if (layerModeA) {
			int dstX = 0, srcPos = 0, dstY = 0, dstP = 0;
			    
			for (int sy = 0; sy < height; sy++) {
				switch (ToolState.getTool()) {
			    // Example for tool 13 with a 3-wide, 2-tall selection at (0,0): row 0 goes to
			    // column 1 and row 1 to column 0, while sx becomes the row. Source (2,0) lands at
			    // (1,2), so the 3x2 block becomes 2x3.
			    case 13:
			        dstX = height - sy - 1 + startX;
			        dstY = sy + startY;
			        dstP = CanvasData.width * dstY;
			        srcPos = sy * width;
			        break;
			    // Tool 14 reverses both the row order and the column order, which is a half turn
			    // in the same footprint.
			    case 14:
			        dstX = startX;
			        dstY = height - sy - 1 + startY;
			        dstP = CanvasData.width * dstY;
			        srcPos = sy * width;
			        break;
			    // For tool 15, dstP holds only the target column; the target row, startY + width -
			    // sx - 1, is multiplied by the canvas width in the inner loop.
			    case 15:
			        dstX = sy + startX;
			        dstY = dstX;
			        dstP = dstX;
			        srcPos = sy * width;
			        break;
			    }
		
			    for (int sx = 0; sx < width; sx++) {
			        switch (ToolState.getTool()) {
			        case 13:
		        		if ((dstX >= 0) && (startY + sx >= 0)) {
		                if ((dstX < CanvasData.width) && (startY + sx < CanvasData.height)) {
							CanvasData.framesA[FrameNavigator.getCurrentFrame()][dstX + CanvasData.width * (startY + sx)] = buffer[sx + srcPos];
							argb[dstX + CanvasData.width * (startY + sx)] = PaletteManager.getPaletteColor(buffer[sx + srcPos] & 0xFF);
		                }
		        		}
		                break;
			        case 14:
		        		if ((dstX + width - sx - 1 >= 0) && (dstY >= 0)) {
		                if ((dstX + width - sx - 1 < CanvasData.width) && (dstY < CanvasData.height)) {
							CanvasData.framesA[FrameNavigator.getCurrentFrame()][dstX + width - sx - 1+ dstP] = buffer[sx + srcPos];
							argb[dstX + width - sx - 1+ dstP] = PaletteManager.getPaletteColor(buffer[sx + srcPos] & 0xFF);
		                }
		        		}
		                break;
			        case 15:
		        		if ((dstY >= 0) && (startY + width - sx - 1 >= 0)) {
		                if ((dstY < CanvasData.width) && (startY + width - sx - 1 < CanvasData.height)) {
							CanvasData.framesA[FrameNavigator.getCurrentFrame()][(startY + width - sx - 1) * CanvasData.width + dstP] = buffer[sx + srcPos];
							argb[(startY + width - sx - 1) * CanvasData.width + dstP] = PaletteManager.getPaletteColor(buffer[sx + srcPos] & 0xFF);
		                }
		        		}
		                break;
			        }
			    }
			}
        } else {
			int dstX = 0, srcPos = 0, dstY = 0, dstP = 0;
			    
			for (int sy = 0; sy < height; sy++) {
				switch (ToolState.getTool()) {
			    case 13:
			        dstX = height - sy - 1 + startX;
			        dstY = sy + startY;
			        dstP = CanvasData.width * dstY;
			        srcPos = sy * width;
			        break;
			    case 14:
			        dstX = startX;
			        dstY = height - sy - 1 + startY;
			        dstP = CanvasData.width * dstY;
			        srcPos = sy * width;
			        break;
			    case 15:
			        dstX = sy + startX;
			        dstY = dstX;
			        dstP = dstX;
			        srcPos = sy * width;
			        break;
			    }
		
			    for (int sx = 0; sx < width; sx++) {
			        switch (ToolState.getTool()) {
			        case 13:
		        		if ((dstX >= 0) && (startY + sx >= 0)) {
				            if ((dstX < CanvasData.width) && (startY + sx < CanvasData.height)) {
								CanvasData.framesB[FrameNavigator.getCurrentFrame()][dstX + CanvasData.width * (startY + sx)] = buffer[sx + srcPos];
								int color =	CanvasData.framesB[FrameNavigator.getCurrentFrame()][dstX + CanvasData.width * (startY + sx)] & 0xFF;
				    			if (color == 255) {
									argb[dstX + CanvasData.width * (startY + sx)] = 0;
				    			} else {
									argb[dstX + CanvasData.width * (startY + sx)] = PaletteManager.getPaletteColor(color);
				    			}
							}
		        		}
		                break;
			        case 14:
		        		if ((dstX + width - sx - 1 >= 0) && (dstY >= 0)) {
				            if ((dstX + width - sx - 1 < CanvasData.width) && (dstY < CanvasData.height)) {
								CanvasData.framesB[FrameNavigator.getCurrentFrame()][dstX + width - sx - 1+ dstP] = buffer[sx + srcPos];
								int color =	CanvasData.framesB[FrameNavigator.getCurrentFrame()][dstX + width - sx - 1+ dstP] & 0xFF;
				    			if (color == 255) {
									argb[dstX + width - sx - 1 + dstP] = 0;
				    			} else {
									argb[dstX + width - sx - 1 + dstP] = PaletteManager.getPaletteColor(color);
				    			}
							}
		        		}
		                break;
			        case 15:
		        		if ((dstY >= 0) && (startY + width - sx - 1 >= 0)) {
				            if ((dstY < CanvasData.width) && (startY + width - sx - 1 < CanvasData.height)) {
								CanvasData.framesB[FrameNavigator.getCurrentFrame()][(startY + width - sx - 1) * CanvasData.width + dstP] = buffer[sx + srcPos];
								int color =	CanvasData.framesB[FrameNavigator.getCurrentFrame()][(startY + width - sx - 1) * CanvasData.width + dstP] & 0xFF;
				    			if (color == 255) {
									argb[(startY + width - sx - 1) * CanvasData.width + dstP] = 0;
				    			} else {
									argb[(startY + width - sx - 1) * CanvasData.width + dstP] = PaletteManager.getPaletteColor(color);
				    			}
							}
		        		}
		                break;
			        }
			    }
			}
        }
        if (layerModeA) { 
			layerBitmapA.setPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width, CanvasData.height);
        } else {
			layerBitmapB.setPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width, CanvasData.height);
        }

        FrameHistory.pushFrame();
	}

    static void applyToolMode() {
        // Selection mode 0 takes the rectangular selection, 1 the whole layer, and 2 the lasso
        // region traced in curvePath.
        switch (SelectionMode.getMode()) {
        case 0:
            cutSelection();
            break;
        case 1:
            copyLayerToBuffer();
            break;
        case 2:
            trimToContent();
            break;
        }
    }

    /**
     * Copies the dragged rectangle of the active layer into a PixelBuffer of the same size. When
     * the tool is 17 it also empties that rectangle on the layer and its bitmap and pushes the
     * frame. A plain copy pushes nothing.
     */
    static void cutSelection() {
        int startX;
        int startY;
        int width;
        int height;

        // Same normalization as flipSelection: the top-left corner plus an inclusive width and
        // height.
        if (ToolState.getStartX() < ToolState.getEndX()) {
            startX = ToolState.getStartX();
        } else {
            startX = ToolState.getEndX();
        }

        if (ToolState.getStartY() < ToolState.getEndY()) {
            startY = ToolState.getStartY();
        } else {
            startY = ToolState.getEndY();
        }

        if (ToolState.getStartX() < ToolState.getEndX()) {
            width = ToolState.getEndX() - startX + 1;
        } else {
            width = ToolState.getStartX() - startX + 1;
        }

        if (ToolState.getStartY() < ToolState.getEndY()) {
            height = ToolState.getEndY() - startY + 1;
        } else {
            height = ToolState.getStartY() - startY + 1;
        }

        PixelBuffer.setWidth(width);
        PixelBuffer.setHeight(height);
        PixelBuffer.allocate();
        // layerModeA is passed to PixelBuffer.setTransparent; pasteBuffer and pasteFullBuffer read
        // it back through isTransparent.
        PixelBuffer.setTransparent(layerModeA);

        if (layerModeA) {
		    for (int sy = 0; sy < PixelBuffer.getHeight(); sy++) {
		        for (int sx = 0; sx < PixelBuffer.getWidth(); sx++) {
					// The buffer index is sx + bufferWidth*sy, and the canvas index adds the
					// startX/startY offset. The dragged corners must lie inside the canvas,
					// because these indexes are not clipped.
					PixelBuffer.setPixel(CanvasData.framesA[FrameNavigator.getCurrentFrame()][sx + startX + CanvasData.width * (sy + startY)],
		    			 sx + PixelBuffer.getWidth() * sy);
		    	}
		    }
        } else {
		    for (int sy = 0; sy < PixelBuffer.getHeight(); sy++) {
		        for (int sx = 0; sx < PixelBuffer.getWidth(); sx++) {
					PixelBuffer.setPixel(CanvasData.framesB[FrameNavigator.getCurrentFrame()][sx + startX + CanvasData.width * (sy + startY)],
		    			 sx + PixelBuffer.getWidth() * sy);
		    	}
		    }
        }


        if (ToolState.getTool() == 17) {
			int[] argb = new int[CanvasData.width * CanvasData.height];

	        if (layerModeA) {
				layerBitmapA.getPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width , CanvasData.height);
			    for (int sy = 0; sy < PixelBuffer.getHeight(); sy++) {
			        for (int sx = 0; sx < PixelBuffer.getWidth(); sx++) {
						CanvasData.framesA[FrameNavigator.getCurrentFrame()][sx + startX + CanvasData.width * (sy + startY)] = -1;
						argb[sx + startX + CanvasData.width * (sy + startY)] = PaletteManager.getCurrentColor();
			    	}
			    }
				layerBitmapA.setPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width, CanvasData.height);
	        } else {
				layerBitmapB.getPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width , CanvasData.height);
			    for (int sy = 0; sy < PixelBuffer.getHeight(); sy++) {
			        for (int sx = 0; sx < PixelBuffer.getWidth(); sx++) {
						CanvasData.framesB[FrameNavigator.getCurrentFrame()][sx + startX + CanvasData.width * (sy + startY)] = -1;
						argb[sx + startX + CanvasData.width * (sy + startY)] = 0;
			    	}
			    }
				layerBitmapB.setPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width, CanvasData.height);
	        }
	        FrameHistory.pushFrame();
        }
    }

    /**
     * Uses the lasso to choose pixels. curvePath is filled black on a white mask, and the bounding
     * box of the black pixels becomes the PixelBuffer size. Cells inside the path are copied and
     * cells outside are marked. With tool 17 the chosen cells are then emptied from the layer.
     */
    static void trimToContent() {
        // render the traced outline in black onto the mask to find the enclosed pixels
        maskCanvas.drawColor(Color.WHITE);
        // These calls leave both overlay paints opaque black, so the translucent colors from
        // initOverlayPaints are gone until that method runs again.
        overlayFillPaint.setStyle(Paint.Style.FILL);
        overlayFillPaint.setColor(Color.BLACK);
        overlayStrokePaint.setStyle(Paint.Style.STROKE);
        overlayStrokePaint.setColor(Color.BLACK);
        maskCanvas.drawPath(curvePath, overlayFillPaint);
        maskCanvas.drawPath(curvePath, overlayStrokePaint);

        int[] argb = new int[CanvasData.width * CanvasData.height];
        maskBitmap.getPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width, CanvasData.height);

        // The bounding box starts inverted, with left = width and right = 0. If no black pixel is
        // found, the check below fails and nothing is copied. Example: on a 16-wide canvas with no
        // black pixel, left stays 16 and right stays 0.
        int left = CanvasData.width;
        int top = CanvasData.height;
        int right = 0;
        int bottom = 0;
        for (int sy = 0; sy < CanvasData.height; sy++) {
            int row = sy * CanvasData.width;
            for (int sx = 0; sx < CanvasData.width; sx++) {
                // Only exact opaque black counts as inside the lasso; a pixel of any other color,
                // including the white background, is outside.
                if (argb[sx + row] == Color.BLACK) {
                    if (left > sx) {
                        left = sx;
                    }
                    top = top > sy ? sy : top;
                    right = right < sx ? sx : right;
                    bottom = bottom < sy ? sy : bottom;
                }
            }
        }

        // Besides the empty case, the strict left < right and top < bottom tests also reject a
        // black area only one column wide or one row tall.
        if (left >= 0 && top >= 0 && right <= CanvasData.width - 1 && bottom <= CanvasData.height - 1 && left < right && top < bottom) {
            PixelBuffer.setWidth(right - left + 1);
            PixelBuffer.setHeight(bottom - top + 1);
            PixelBuffer.allocate();
            PixelBuffer.setTransparent(layerModeA);

            if (layerModeA) {
                for (int sy = 0; sy < PixelBuffer.getHeight(); sy++) {
                    int row = (sy + top) * CanvasData.width;
                    int pos = PixelBuffer.getWidth() * sy;
                    for (int sx = 0; sx < PixelBuffer.getWidth(); sx++) {
                        // Cells inside the filled path get the layer's byte; cells inside the box
                        // but outside the path get setMark instead.
                        if (argb[sx + left + row] == Color.BLACK) {
                            PixelBuffer.setPixel(framesA[FrameNavigator.getCurrentFrame()][sx + left + row], sx + pos);
                        } else {
                            PixelBuffer.setMark(sx + pos);
                        }
                    }
                }
            } else {
                for (int sy = 0; sy < PixelBuffer.getHeight(); sy++) {
                    int row = (sy + top) * CanvasData.width;
                    int pos = PixelBuffer.getWidth() * sy;
                    for (int sx = 0; sx < PixelBuffer.getWidth(); sx++) {
                        if (argb[sx + left + row] == Color.BLACK) {
                            PixelBuffer.setPixel(framesB[FrameNavigator.getCurrentFrame()][sx + left + row], sx + pos);
                        } else {
                            PixelBuffer.setMark(sx + pos);
                        }
                    }
                }
            }

            // Emptying is driven by PixelBuffer.getMark returning 2 for a cell. Emptied cells show
            // the current color on layer A and are transparent on layer B.
            if (ToolState.getTool() == 17) {
                if (layerModeA) {
                    layerBitmapA.getPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width, CanvasData.height);
                    for (int sy = 0; sy < PixelBuffer.getHeight(); sy++) {
                        int row = (sy + top) * CanvasData.width;
                        int pos = PixelBuffer.getWidth() * sy;
                        for (int sx = 0; sx < PixelBuffer.getWidth(); sx++) {
                            if (PixelBuffer.getMark(sx + pos) == 2) {
                                framesA[FrameNavigator.getCurrentFrame()][sx + left + row] = -1;
                                argb[sx + left + row] = PaletteManager.getCurrentColor();
                            }
                        }
                    }
                    layerBitmapA.setPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width, CanvasData.height);
                } else {
                    layerBitmapB.getPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width, CanvasData.height);
                    for (int sy = 0; sy < PixelBuffer.getHeight(); sy++) {
                        int row = (sy + top) * CanvasData.width;
                        int pos = PixelBuffer.getWidth() * sy;
                        for (int sx = 0; sx < PixelBuffer.getWidth(); sx++) {
                            if (PixelBuffer.getMark(sx + pos) == 2) {
                                framesB[FrameNavigator.getCurrentFrame()][sx + left + row] = -1;
                                argb[sx + left + row] = 0;
                            }
                        }
                    }
                    layerBitmapB.setPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width, CanvasData.height);
                }
                FrameHistory.pushFrame();
            }
        }
    }

    /**
     * Copies the whole active layer into a canvas-sized PixelBuffer. With tool 17 it then empties
     * the layer and pushes the frame.
     */
    static void copyLayerToBuffer() {
        PixelBuffer.setWidth(CanvasData.width);
        PixelBuffer.setHeight(CanvasData.height);
        PixelBuffer.allocate();
        PixelBuffer.setTransparent(layerModeA);

        if (layerModeA) {
			System.arraycopy(framesA[FrameNavigator.getCurrentFrame()], 0,
				PixelBuffer.getPixels(), 0, CanvasData.width * CanvasData.height);
	    } else {
			System.arraycopy(framesB[FrameNavigator.getCurrentFrame()], 0,
				PixelBuffer.getPixels(), 0, CanvasData.width * CanvasData.height);
	    }

        if (ToolState.getTool() == 17) {
            // clearLayer already repaints the layer bitmap, so no re-render is needed before the
            // push.
            clearLayer();
            FrameHistory.pushFrame();
        }
    }

	/**
	 * Shows the PixelBuffer image as a floating overlay at the touch offset plus the buffer's own
	 * offset. Clearing the mask first replaces any earlier preview.
	 */
	static void drawFloatingBuffer() {
	    CanvasData.clearMask();
	    CanvasData.maskCanvas.drawBitmap(PixelBuffer.getBitmap(),
	    		ViewOffset.getOffsetX() + PixelBuffer.getOffsetX(),
	    		ViewOffset.getOffsetY() + PixelBuffer.getOffsetY(),
	    		CanvasData.drawPaint);
	}

	/**
	 * Writes the PixelBuffer into the active layer with its top-left at the ToolState end point
	 * plus the buffer offset, clipped to the canvas. Example: end (5,5) and offset (-2,-2) put
	 * buffer cell (0,0) on canvas cell (3,3).
	 */
	static void pasteBuffer() {
		int startX = ToolState.getEndX() + PixelBuffer.getOffsetX();
        int startY = ToolState.getEndY() + PixelBuffer.getOffsetY();

        if (layerModeA) {
		    for (int sy = 0; sy < PixelBuffer.getHeight(); sy++) {
		        for (int sx = 0; sx < PixelBuffer.getWidth(); sx++) {
		        	if (startX + sx >= 0 && startY + sy >= 0) {
		        		if (startX + sx < CanvasData.width && startY + sy < CanvasData.height) {
				            // When the buffer depth is 2, cells marked 1 are skipped entirely.
				            if (!(PixelBuffer.getDepth() == 2 && PixelBuffer.getMark(sx + PixelBuffer.getWidth() * sy) == 1)) {
				                byte value = PixelBuffer.getPixel(sx + PixelBuffer.getWidth() * sy);
				                // On layer A an empty (-1) buffer cell overwrites the target only
				                // when isTransparent is true. The layer B branch below never
				                // writes -1 cells.
				                if (PixelBuffer.isTransparent() || value != -1) {
									CanvasData.framesA[FrameNavigator.getCurrentFrame()][sx
				                         + startX + CanvasData.width * (sy + startY)] = value;
				                }
				            }
				        }
		        	}
		    	}
		    }
		    // The layer bitmap is updated by drawing the mask over it rather than re-rendering
		    // from bytes. This relies on the mask still holding the image drawFloatingBuffer drew
		    // there.
		    CanvasData.canvasA.drawBitmap(CanvasData.maskBitmap, 0, 0, CanvasData.drawPaint);
        } else {
		    for (int sy = 0; sy < PixelBuffer.getHeight(); sy++) {
		        for (int sx = 0; sx < PixelBuffer.getWidth(); sx++) {
		        	if (startX + sx >= 0 && startY + sy >= 0) {
		        		if (startX + sx < CanvasData.width && startY + sy < CanvasData.height) {
				            if (!(PixelBuffer.getDepth() == 2 && PixelBuffer.getMark(sx + PixelBuffer.getWidth() * sy) == 1)) {
				                byte value = PixelBuffer.getPixel(sx + PixelBuffer.getWidth() * sy);
				                if (value != -1) {
								    CanvasData.framesB[FrameNavigator.getCurrentFrame()][sx
								                         + startX + CanvasData.width * (sy + startY)] = value;
				                }
				            }
			            }
			        }
		    	}
		    }
		    CanvasData.canvasB.drawBitmap(CanvasData.maskBitmap, 0, 0, CanvasData.drawPaint);
        }

        FrameHistory.pushFrame();
	}

	/**
	 * Writes a canvas-sized PixelBuffer over the whole active layer and rebuilds that layer's
	 * bitmap. The buffer is read with the canvas width as its stride, so it must have the size
	 * copyLayerToBuffer gives it.
	 */
	static void pasteFullBuffer() {
		int[] argb = new int[CanvasData.width * CanvasData.height];
		if (layerModeA) {
			for (int sy = 0; sy < CanvasData.height; sy++) {
				int row = sy * CanvasData.width;
				for (int sx = 0; sx < CanvasData.width; sx++) {
					byte value = PixelBuffer.getPixel(sx + row);
					// When isTransparent is true, a -1 buffer cell is written as well, which makes
					// the layer A cell empty.
					if (!PixelBuffer.isTransparent() && value == -1) {
						// The layer A pixel stays and is shown as it is.
						argb[sx + row] = PaletteManager.getPaletteColor(framesA[FrameNavigator.getCurrentFrame()][sx + row] & 0xFF);
					} else {
						framesA[FrameNavigator.getCurrentFrame()][sx + row] = value;
						argb[sx + row] = PaletteManager.getPaletteColor(value & 0xFF);
					}
				}
			}
			layerBitmapA.setPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width, CanvasData.height);
		} else {
			for (int sy = 0; sy < CanvasData.height; sy++) {
				int row = sy * CanvasData.width;
				for (int sx = 0; sx < CanvasData.width; sx++) {
					byte value = PixelBuffer.getPixel(sx + row);
					// A -1 buffer cell keeps the existing layer B pixel and re-renders it from the
					// palette; an empty (-1) layer B pixel stays transparent.
					if (value == -1) {
						byte old = framesB[FrameNavigator.getCurrentFrame()][sx + row];
						argb[sx + row] = old == -1 ? 0 : PaletteManager.getPaletteColor(old & 0xFF);
					} else {
						framesB[FrameNavigator.getCurrentFrame()][sx + row] = value;
						argb[sx + row] = PaletteManager.getPaletteColor(value & 0xFF);
					}
				}
			}
			layerBitmapB.setPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width, CanvasData.height);
		}
		FrameHistory.pushFrame();
	}

	static int getWidth() {
		return width;
	}

	static int getHeight() {
		return height;
	}

	static boolean isOverlayEnabled() {
        return overlayEnabled;
	}

	static void toggleOverlay() {
        overlayEnabled = !overlayEnabled;
    }

	/**
	 * Clears the mask and draws a thin preview line in overlayStrokePaint, with the same endpoint
	 * adjustment as drawLine.
	 */
	static void drawHintLine() {
        int x0;
        int x1;
        int y0;
        int y1;

        CanvasData.clearMask();

        if (ToolState.getStartX() > ToolState.getEndX()) {
        	x0 = 0;
        	x1 = 1;
        } else {
        	x0 = 1;
        	x1 = 0;
        }

        if (ToolState.getStartY() > ToolState.getEndY()) {
        	y0 = 0;
        	y1 = 1;
        } else {
        	y0 = 1;
        	y1 = 0;
        }

        CanvasData.maskCanvas.drawLine(ToolState.getStartX() + x1, ToolState.getStartY() + y1,
                                 x0 + ToolState.getEndX(), y0 + ToolState.getEndY(),
                                 CanvasData.overlayStrokePaint);
	}

	/**
	 * Previews the rectangular selection in the overlay paints. A drag with no width or no height
	 * is drawn with drawHintLine instead.
	 */
	static void drawRectTool() {
	    if (ToolState.getStartX() == ToolState.getEndX() || ToolState.getStartY() == ToolState.getEndY()) {
	        drawHintLine();
	    } else {
	        int startX;
	        int startY;
	        int endX;
	        int endY;

	        CanvasData.clearMask();

	        if (ToolState.getStartX() > ToolState.getEndX()) {
	        	startX = ToolState.getEndX();
	        } else {
	        	startX = ToolState.getStartX();
	        }

	        if (ToolState.getStartY() > ToolState.getEndY()) {
	        	startY = ToolState.getEndY();
	        } else {
	        	startY = ToolState.getStartY();
	        }

	        if (ToolState.getStartX() > ToolState.getEndX()) {
	        	endX = ToolState.getStartX();
	        } else {
	        	endX = ToolState.getEndX();
	        }

	        if (ToolState.getStartY() > ToolState.getEndY()) {
	        	endY = ToolState.getStartY();
	        } else {
	        	endY = ToolState.getEndY();
	        }

	        // Right and bottom are the larger corner coordinates, used as they are; drawRect is
	        // the method that adds 1, and only for tool 4.
	        CanvasData.maskCanvas.drawRect(startX, startY, endX, endY, CanvasData.overlayFillPaint);
	        CanvasData.maskCanvas.drawRect(startX, startY, endX, endY, CanvasData.overlayStrokePaint);
	    }
	}

	/**
	 * Enlarges the dragged rectangle by brushStep, keeping its top-left corner fixed. Each source
	 * cell fills a brushStep-square block on the active layer. The layer bitmap is then rebuilt
	 * from the bytes and the frame is pushed.
	 */
	static void drawThickBrush() {
	    int startY;
	    int startX;
	    int width;
	    int height;

	    if (ToolState.getStartX() < ToolState.getEndX()) {
	        startX = ToolState.getStartX();
	    } else {
	        startX = ToolState.getEndX();
	    }

	    if (ToolState.getStartY() < ToolState.getEndY()) {
	        startY = ToolState.getStartY();
	    } else {
	        startY = ToolState.getEndY();
	    }

	    if (ToolState.getStartX() < ToolState.getEndX()) {
	        width = ToolState.getEndX() - startX + 1;
	    } else {
	        width = ToolState.getStartX() - startX + 1;
	    }

	    if (ToolState.getStartY() < ToolState.getEndY()) {
	        height = ToolState.getEndY() - startY + 1;
	    } else {
	        height = ToolState.getStartY() - startY + 1;
	    }

	    // From here on, width and height hold exclusive end coordinates, not sizes.
	    width += startX;
	    height += startY;

        // Reads come from this snapshot, so blocks written earlier in the loop never feed later
        // cells.
        byte[] buffer = new byte[CanvasData.width  * CanvasData.height];
        int frame = FrameNavigator.getCurrentFrame();

        if (layerModeA) {        
            System.arraycopy(framesA[FrameNavigator.getCurrentFrame()], 0, buffer, 0, CanvasData.width * CanvasData.height);

		    for (int j2 = startY; j2 < height; j2++) {
		    	int j1 = j2 * CanvasData.width;
		        for (int i2 = startX; i2 < width; i2++) {

		            // Cell startX + k lands at startX + brushStep*k. Example: with brushStep 3 and
		            // startX 4, cell 4 fills 4..6 and cell 5 fills 7..9. A step of 0 gives empty
		            // loops and writes nothing; a step of 1 rewrites each cell with itself.
		            int i3 = (brushStep - 1) * (i2 -  startX);
		            int j3 = (brushStep - 1) * (j2 -  startY);

		        	for (int j5 = j2 + j3; j5 < j2 + j3 + brushStep; j5++) {
				    	int j6 = j5 * CanvasData.width;
		        		for (int i5 = i2 + i3; i5 < i2 + i3 + brushStep; i5++) {
		        			// Block cells that fall outside the canvas are skipped, so a large
		        			// step near the edge is clipped.
		        			if (i5 >= 0 && j5 >= 0 && i5 < CanvasData.width && j5 < CanvasData.height) {
								CanvasData.framesA[frame][i5 + j6] = buffer[i2 + j1];
		        			}
		        		}
		        	}
		        }
		    }
        } else {
            System.arraycopy(framesB[FrameNavigator.getCurrentFrame()], 0, buffer, 0, CanvasData.width * CanvasData.height);

		    for (int j2 = startY; j2 < height; j2++) {
		    	int j1 = j2 * CanvasData.width;
		        for (int i2 = startX; i2 < width; i2++) {

		            int i3 = (brushStep - 1) * (i2 -  startX);
		            int j3 = (brushStep - 1) * (j2 -  startY);

		        	for (int j5 = j2 + j3; j5 < j2 + j3 + brushStep; j5++) {
				    	int j6 = j5 * CanvasData.width;
		        		for (int i5 = i2 + i3; i5 < i2 + i3 + brushStep; i5++) {
		        			if (i5 >= 0 && j5 >= 0 && i5 < CanvasData.width && j5 < CanvasData.height) {
							    CanvasData.framesB[frame][i5 + j6] = buffer[i2 + j1];
		        			}
		        		}
		        	}
		        }
		    }
        }

        // The frame is pushed before the bitmap is rebuilt; only the bytes matter for the history.
        FrameHistory.pushFrame();
        int[] argb = new int[CanvasData.width * CanvasData.height];
		if (layerModeA) {        
	        UpdataView(argb, framesA[FrameNavigator.getCurrentFrame()], PaletteManager.getCurrentPalette(), CanvasData.width, CanvasData.height);
	        layerBitmapA.setPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width, CanvasData.height);
		} else {
	        UpdataLayer(argb, framesB[FrameNavigator.getCurrentFrame()], PaletteManager.getCurrentPalette(), CanvasData.width, CanvasData.height);
	        layerBitmapB.setPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width, CanvasData.height);
		}
	}

	static Bitmap getBitmapA() {
		return layerBitmapA;
	}

	static Bitmap getMaskBitmap() {
		return maskBitmap;
	}

	static Bitmap getBitmapB() {
		return layerBitmapB;
	}

	static Bitmap getPreviewBitmap() {
		return previewBitmap;
	}

    /**
     * Draws one point onto the mask with drawPaint, at the current stroke width.
     */
    static void drawDot(int x, int y) {
        maskCanvas.drawPoint(x, y, drawPaint);
    }

    /**
     * Clears the mask and draws a circle sized by the longer side of the dragged box and anchored
     * at the starting corner. It is filled or outlined according to drawPaint's style.
     */
    static void drawCircle() {
        int radius;
        float centerX;
        float centerY;

        CanvasData.clearMask();

        float startX = ToolState.getStartX();
        int endX = ToolState.getEndX();
        float startY = ToolState.getStartY();
        int endY = ToolState.getEndY();

        if (startX > endX) {
        	startX = endX;
        }
        if (startY > endY) {
        	startY = endY;
        }

        if (ToolState.getStartX() > ToolState.getEndX()) {
        	endX = ToolState.getStartX();
        } else {
        	endX = ToolState.getEndX();
        }
        // Adding one makes the extent inclusive of the last cell.
        endX++;
        int width = (int) (endX - startX);

        if (ToolState.getStartY() > ToolState.getEndY()) {
        	endY = ToolState.getStartY();
        } else {
        	endY = ToolState.getEndY();
        }
        endY++;
        int height = (int) (endY - startY);

        // Example: start (10,10) and end (4,6) give width 7 and height 5, so radius 3. Both start
        // coordinates are the larger ones, so the center is (10-3, 10-3) = (7,7).
        if (width > height) {
        	radius = width / 2;
        } else {
        	radius = height / 2;
        }

        centerX = startX + radius;
        centerY = startY + radius;

        if (ToolState.getStartX() > ToolState.getEndX()) {
        	centerX = ToolState.getStartX() - radius;
        }
        if (ToolState.getStartY() > ToolState.getEndY()) {
        	centerY = ToolState.getStartY() - radius;
        }

        CanvasData.maskCanvas.drawCircle(centerX, centerY, radius, CanvasData.drawPaint);
    }

    /**
     * Clears the mask and draws the line preview from the start point to the end point with
     * drawPaint.
     */
    static void drawLine() {
    	int x0;
    	int x1;
    	int y0;
    	int y1;

    	CanvasData.clearMask();

    	// On each axis, the endpoint with the larger coordinate gets one added. Example: start
    	// (2,5) and end (7,5) draw from (2,5) to (8,6).
    	if (ToolState.getStartX() > ToolState.getEndX()) {
    		x0 = 0;
    		x1 = 1;
    	} else {
    		x0 = 1;
    		x1 = 0;
    	}

    	if (ToolState.getStartY() > ToolState.getEndY()) {
    		y0 = 0;
    		y1 = 1;
    	} else {
    		y0 = 1;
    		y1 = 0;
    	}

    	CanvasData.maskCanvas.drawLine(ToolState.getStartX() + x1, ToolState.getStartY() + y1,
                                 x0 + ToolState.getEndX(), y0 + ToolState.getEndY(),
                                 CanvasData.drawPaint);
    }

	/**
	 * Clears the mask and draws the dragged rectangle with drawPaint.
	 */
	static void drawRect() {
	    int rstartY;
	    int rstartX;
	    int rendX;
	    int rendY;

	    CanvasData.clearMask();

	    if (ToolState.getStartX() > ToolState.getEndX()) {
	    	rstartX = ToolState.getEndX();
	    } else {
	    	rstartX = ToolState.getStartX();
	    }

	    if (ToolState.getStartY() > ToolState.getEndY()) {
	    	rstartY = ToolState.getEndY();
	    } else {
	    	rstartY = ToolState.getStartY();
	    }

		if (ToolState.getStartX() > ToolState.getEndX()) {
			rendX = ToolState.getStartX();
		} else {
			rendX = ToolState.getEndX();
		}

		if (ToolState.getStartY() > ToolState.getEndY()) {
			rendY = ToolState.getStartY();
		} else {
			rendY = ToolState.getEndY();
		}

		// For tool 4 the right and bottom edges move out by one, so a filled box covers the last
		// column and row of cells.
		if (ToolState.getTool() == 4) {
		    rendX += 1;
		    rendY += 1;
		}

        CanvasData.maskCanvas.drawRect(rstartX, rstartY, rendX, rendY, CanvasData.drawPaint);
    }

	/**
	 * Clears the mask and draws the oval inscribed in the dragged box. Example: start (2,2) and
	 * end (5,5) give RectF(2,2,6,6), four cells across.
	 */
	static void drawOval() {
	    CanvasData.clearMask();

	    float oleft;
	    if (ToolState.getStartX() > ToolState.getEndX()) {
	        oleft = ToolState.getEndX();
	    } else {
	        oleft = ToolState.getStartX();
	    }

	    float otop;
	    if (ToolState.getStartY() > ToolState.getEndY()) {
	        otop = ToolState.getEndY();
	    } else {
	        otop = ToolState.getStartY();
	    }

	    float oright;
	    if (ToolState.getStartX() > ToolState.getEndX()) {
	        oright = ToolState.getStartX();
	    } else {
	        oright = ToolState.getEndX();
	    }
	    oright++;

	    float obottom;
	    if (ToolState.getStartY() > ToolState.getEndY()) {
	        obottom = ToolState.getStartY();
	    } else {
	        obottom = ToolState.getEndY();
	    }
	    obottom++;

	    RectF oval = new RectF(oleft, otop, oright, obottom);
		CanvasData.maskCanvas.drawOval(oval, CanvasData.drawPaint);
	}

	/**
	 * Maps the width setting to a stroke width. Example: 3 gives 4. A setting of 0 gives stroke
	 * width 0, which Android draws as a one-pixel hairline.
	 */
	static void applyBrushWidth() {
		if (brushWidth != 0) {
		    drawPaint.setStrokeWidth(brushWidth + 1);
		} else {
		    drawPaint.setStrokeWidth(brushWidth);
		}
	}

	/**
	 * Builds a new textPaint from the current fontSize and the selected color, in bold.
	 * Antialiasing is off, as it is for drawPaint.
	 */
	static void initTextPaint() {
		textPaint = new Paint();
		textPaint.setAntiAlias(false);
		textPaint.setTextSize(fontSize);
		textPaint.setColor(PaletteManager.getSelectedColor());
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
	}

	/**
	 * Returns the entered number when it is an integer from 1 to 1000, and -1 otherwise. Example:
	 * "1001" and "abc" both give -1.
	 */
	static int parseCanvasSize(EditText size) {

	    int s;
	    if (NumberChecker.isInteger(size.getText().toString())) {
	    	s = Integer.parseInt(size.getText().toString());
	        if (s < 1 || s > 1000) {
	        	s = -1;
	        }
	    } else {
	    	s = -1;
	    }

	    return s;
	}

	/**
	 * Only the bitmaps are released. The canvases still refer to them until restoreBitmaps or
	 * initCanvases builds new ones.
	 */
	static void recycleBitmaps() {
        if (layerBitmapA != null) {
            layerBitmapA.recycle();
            layerBitmapA = null;
        }

        if (layerBitmapB != null) {
            layerBitmapB.recycle();
            layerBitmapB = null;
        }

        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }

        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
	}

	/**
	 * Makes the bitmaps again after recycleBitmaps when no resize follows, and shows the frames
	 * that stayed.
	 */
	static void restoreBitmaps() {
        // The frame arrays are kept, so refreshBitmaps can refill both layer bitmaps from them
        // once the canvases are bound again.
        layerBitmapA = Bitmap.createBitmap(CanvasData.width, CanvasData.height, Bitmap.Config.ARGB_8888);
        maskBitmap = Bitmap.createBitmap(CanvasData.width, CanvasData.height, Bitmap.Config.ARGB_8888);
        layerBitmapB = Bitmap.createBitmap(CanvasData.width, CanvasData.height, Bitmap.Config.ARGB_8888);
        previewBitmap = Bitmap.createBitmap(CanvasData.width, CanvasData.height, Bitmap.Config.ARGB_8888);
        canvasA = new Canvas(layerBitmapA);
        maskCanvas = new Canvas(maskBitmap);
        canvasB = new Canvas(layerBitmapB);
        refreshBitmaps();
	}

	/**
	 * Allocates fresh frame arrays for FrameNavigator's frame count, resets FrameHistory and
	 * PixelBuffer, and creates all bitmaps and canvases at the current size. width and height must
	 * already be set.
	 */
	static void initCanvases(int colorMode) {
		framesA = new byte[FrameNavigator.getFrameCount()][width * height];
		framesB = new byte[FrameNavigator.getFrameCount()][width * height];
		FrameHistory.reset();
		PixelBuffer.clear();
        layerBitmapA = Bitmap.createBitmap(CanvasData.width, CanvasData.height, Bitmap.Config.ARGB_8888);
        maskBitmap = Bitmap.createBitmap(CanvasData.width, CanvasData.height, Bitmap.Config.ARGB_8888);
        layerBitmapB = Bitmap.createBitmap(CanvasData.width, CanvasData.height, Bitmap.Config.ARGB_8888);
        previewBitmap = Bitmap.createBitmap(CanvasData.width, CanvasData.height, Bitmap.Config.ARGB_8888);
        canvasA = new Canvas(layerBitmapA);
        maskCanvas = new Canvas(maskBitmap);
        canvasB = new Canvas(layerBitmapB);

	    clearMask();

        // Mode 2 empties every frame, paints layer A in the current color and clears layer B.
        // Modes 1 and 4 only empty the frames. Any other mode leaves every cell 0, because new
        // Java arrays start zeroed.
        if (colorMode == 2) {
    	    clearAllFrames();
	        canvasA.drawColor(PaletteManager.getCurrentColor());
	        canvasB.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        if (colorMode == 1 || colorMode == 4) {
    	    clearAllFrames();
        }
	}

	static boolean isPreviewEnabled() {
		return previewEnabled;
	}

	/**
	 * Commits the mask to the active layer, then clears it so the next preview starts blank.
	 */
	static void flattenMask() {
		paintMaskOntoLayer();
		clearMask();
	}

    /**
     * Every mask pixel that is not exactly 0 becomes the current color index on the active layer.
     * The mask is then drawn over the layer bitmap so the display matches without a re-render, and
     * the frame is pushed.
     */
    static void paintMaskOntoLayer() {
        int[] bits;
        // The index is cast to a byte, so index 255 becomes -1, the same value used for empty
        // cells.
        byte currentcp = (byte) PaletteManager.getColorIndex();

        bits = new int[CanvasData.width * CanvasData.height];
		maskBitmap.getPixels(bits, 0, CanvasData.width, 0, 0,
				CanvasData.width, CanvasData.height);

		if (layerModeA) {
		    for (int y = 0; y < height; y++) {
		    	int y0 = y * CanvasData.width;
				for (int x = 0; x < width; x++) {
		            // Any pixel with non-zero alpha or color bits counts, even an almost
		            // transparent one such as 0x01000000.
		            if (bits[x + y0] != 0) {
						CanvasData.framesA[FrameNavigator.getCurrentFrame()][x + y0] = currentcp;
		            }
		        }
		    }
			CanvasData.canvasA.drawBitmap(CanvasData.maskBitmap, 0, 0,
					CanvasData.drawPaint);
		} else {
		    for (int y = 0; y < height; y++) {
		    	int y0 = y * CanvasData.width;
				for (int x = 0; x < width; x++) {
		            if (bits[x + y0] != 0) {
						CanvasData.framesB[FrameNavigator.getCurrentFrame()][x + y0] = currentcp;
		            }
		        }
		    }
			CanvasData.canvasB.drawBitmap(CanvasData.maskBitmap, 0, 0,
					CanvasData.drawPaint);
		}
		FrameHistory.pushFrame();
		
	}

	static boolean isLayerModeA() {
		return layerModeA;
	}

    /**
     * Builds the preview paints: a white fill and a black hairline outline, both at alpha 192, so
     * the layer stays visible underneath.
     */
    static void initOverlayPaints() {
        //図形の内部の色塗り用の設定
        CanvasData.overlayFillPaint = new Paint();
        CanvasData.overlayFillPaint.setStyle(Paint.Style.FILL);
        CanvasData.overlayFillPaint.setARGB(192, 255, 255, 255);
        CanvasData.overlayStrokePaint = new Paint();

        //図形の輪郭用の設定
        CanvasData.overlayStrokePaint.setStrokeWidth(0f);
        CanvasData.overlayStrokePaint.setStyle(Paint.Style.STROKE);
        CanvasData.overlayStrokePaint.setARGB(192, 0, 0, 0);
    }

    /**
     * Same settings as the overlay paints, in separate objects used only by drawSelectionRect.
     */
    static void initSelectionPaints() {
        //図形の内部の色塗り用の設定
        CanvasData.selectionFillPaint = new Paint();
        CanvasData.selectionFillPaint.setStyle(Paint.Style.FILL);
        CanvasData.selectionFillPaint.setARGB(192, 255, 255, 255);
        CanvasData.selectionStrokePaint = new Paint();

        //図形の輪郭用の設定
        CanvasData.selectionStrokePaint.setStrokeWidth(0f);
        CanvasData.selectionStrokePaint.setStyle(Paint.Style.STROKE);
        CanvasData.selectionStrokePaint.setARGB(192, 0, 0, 0);
    }

	static void releaseOverlayPaints() {
		CanvasData.overlayFillPaint = null;
		CanvasData.overlayStrokePaint = null;
	}

	static void releaseSelectionPaints() {
		CanvasData.selectionFillPaint = null;
		CanvasData.selectionStrokePaint = null;
	}

	/**
	 * Empties the active layer of the current frame. Layer A's bitmap is painted in the current
	 * color and layer B's is cleared to transparent. Nothing is pushed to history here.
	 */
	static void clearLayer() {
        if (layerModeA) {
            Arrays.fill(framesA[FrameNavigator.getCurrentFrame()], (byte)-1);
		    canvasA.drawColor(PaletteManager.getCurrentColor());
		} else {
            Arrays.fill(framesB[FrameNavigator.getCurrentFrame()], (byte)-1);
		    canvasB.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
	}

	/**
	 * PorterDuff CLEAR sets every mask pixel to 0, which paintMaskOntoLayer treats as untouched.
	 */
	static void clearMask() {
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}

	/**
	 * Builds curvePath the way handleFreeDraw builds linePath. On event 1 it wipes the mask and
	 * redraws the whole path, filled and outlined in the overlay paints, so the lasso shows as a
	 * shaded area.
	 */
	static void handleCurveTool(int motionEvent) {
		float x0;
		float y0;

	    switch (motionEvent) {
	    case 0:
	    	curvePath = new Path();
	        curvePath.moveTo(ViewOffset.getOffsetX(), ViewOffset.getOffsetY());
	        break;
	    case 1:
	        if (ViewOffset.getOffsetX() < ViewOffset.getSavedOffsetX()) {
	            x0 = 1;
	        } else {
	            x0 = 0;
	        }
	        if (ViewOffset.getOffsetY() < ViewOffset.getSavedOffsetY()) {
	            y0 = 1;
	        } else {
	            y0 = 0;
	        }
	        CanvasData.drawDot(ViewOffset.getOffsetX(), ViewOffset.getOffsetY());
	        curvePath.lineTo(x0 + ViewOffset.getOffsetX(), y0 + ViewOffset.getOffsetY());
            CanvasData.maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            CanvasData.maskCanvas.drawPath(curvePath, overlayFillPaint);
            CanvasData.maskCanvas.drawPath(curvePath, overlayStrokePaint);
	    	break;
	    }	
	}

	/**
	 * Selection mode 0 previews a rectangle and mode 2 extends the lasso; any other mode draws
	 * nothing.
	 */
	static void handleTool(int motionEvent) {
	    switch (SelectionMode.getMode()) {
	    case 0:
            drawRectTool();
            break;
	    case 2:
	    	handleCurveTool(motionEvent);
	    	break;
	    }

	}

	/**
	 * Mirrors the whole active layer: toolmode 11 left-right and toolmode 12 top-bottom. Any other
	 * value leaves the bytes as they are, but the bitmap is still set again and the frame pushed.
	 */
	static void flipLayer(int toolmode) {
        byte[] buffer = new byte[CanvasData.width * CanvasData.height];
		int[] argb = new int[CanvasData.width * CanvasData.height];

        if (layerModeA) {
            System.arraycopy(framesA[FrameNavigator.getCurrentFrame()], 0, buffer, 0, CanvasData.width * CanvasData.height);
			layerBitmapA.getPixels(argb, 0, CanvasData.width, 0, 0,
					CanvasData.width, CanvasData.height);
		} else {
            System.arraycopy(framesB[FrameNavigator.getCurrentFrame()], 0, buffer, 0, CanvasData.width * CanvasData.height);
			layerBitmapB.getPixels(argb, 0, CanvasData.width, 0, 0,
					CanvasData.width, CanvasData.height);
		}

        // Example for toolmode 11 on a width of 5: column 0 goes to column 4 and column 2 stays in
        // place.
        if (layerModeA) {
			int dstY = 0, srcPos = 0, dstPos = 0;
			for (int sy = 0; sy < CanvasData.height; sy++) {
			    switch (toolmode) {
			    case 11:
			        dstPos = CanvasData.width * sy;
			        srcPos = CanvasData.width * sy;
			        break;
			    case 12:
			        dstPos = CanvasData.width * (CanvasData.height - sy - 1);
			        srcPos = CanvasData.width * sy;
			        dstY = CanvasData.height - sy - 1;
			        break;
			    }
				for (int sx = 0; sx < CanvasData.width; sx++) {
		            switch (toolmode) {
			    	case 11:
			    		if (CanvasData.width - sx - 1 < CanvasData.width) {
							framesA[FrameNavigator.getCurrentFrame()][CanvasData.width - sx - 1 + dstPos] = buffer[sx + srcPos];
							argb[CanvasData.width - sx - 1 + dstPos] = PaletteManager.getPaletteColor(buffer[sx + srcPos] & 0xFF);
			    		}
			    		break;
			    	case 12:
			    		if (dstY < CanvasData.height) {
							framesA[FrameNavigator.getCurrentFrame()][sx + dstPos] = buffer[sx + srcPos];
							argb[sx + dstPos] = PaletteManager.getPaletteColor(buffer[sx + srcPos] & 0xFF);
			    		}
			    		break;
			    	}
		    	}
		    }
        } else {
			int dstY = 0, srcPos = 0, dstPos = 0;
			for (int sy = 0; sy < CanvasData.height; sy++) {
			    switch (toolmode) {
			    case 11:
			        dstPos = CanvasData.width * sy;
			        srcPos = CanvasData.width * sy;
			        break;
			    case 12:
			        dstPos = CanvasData.width * (CanvasData.height - sy - 1);
			        srcPos = CanvasData.width * sy;
			        dstY = CanvasData.height - sy - 1;
			        break;
			    }
				for (int sx = 0; sx < CanvasData.width; sx++) {
		            switch (toolmode) {
			    	case 11:
			    		if (CanvasData.width - sx - 1 < CanvasData.width) {
							framesB[FrameNavigator.getCurrentFrame()][CanvasData.width - sx - 1 + dstPos] = buffer[sx + srcPos];
							int color =	framesB[FrameNavigator.getCurrentFrame()][CanvasData.width - sx - 1 + dstPos] & 0xFF;
			    			if (color == 255) {
								argb[CanvasData.width - sx - 1 + dstPos] = 0;
			    			} else {
								argb[CanvasData.width - sx - 1 + dstPos] = PaletteManager.getPaletteColor(color);
			    			}
			    		}
			    		break;
			    	case 12:
			    		if (dstY < CanvasData.height) {
							framesB[FrameNavigator.getCurrentFrame()][sx + dstPos] = buffer[sx + srcPos];
							int color =	framesB[FrameNavigator.getCurrentFrame()][sx + dstPos] & 0xFF;
			    			if (color == 255) {
								argb[sx + dstPos] = 0;
			    			} else {
								argb[sx + dstPos] = PaletteManager.getPaletteColor(color);
			    			}
			    		}
			    		break;
			    	}
		    	}
			}
        }
        if (layerModeA) { 
			layerBitmapA.setPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width, CanvasData.height);
		} else {
			layerBitmapB.setPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width, CanvasData.height);
		}
        FrameHistory.pushFrame();
	}

	/**
	 * Rotates the whole active layer about the canvas's top-left corner: toolmode 13 clockwise, 14
	 * a half turn, 15 counter-clockwise. The layer is emptied first, so any cell nothing lands on
	 * stays empty.
	 */
	static void rotateLayer(int toolmode) {
		byte value;
        byte[] buffer = new byte[CanvasData.width * CanvasData.height];
		int[] argb = new int[CanvasData.width * CanvasData.height];


        if (layerModeA) {
            System.arraycopy(framesA[FrameNavigator.getCurrentFrame()], 0, buffer, 0, CanvasData.width * CanvasData.height);
            Arrays.fill(framesA[FrameNavigator.getCurrentFrame()], (byte)-1);
            Arrays.fill(argb, PaletteManager.getCurrentColor());

		} else {
            System.arraycopy(framesB[FrameNavigator.getCurrentFrame()], 0, buffer, 0, CanvasData.width * CanvasData.height);
            Arrays.fill(framesB[FrameNavigator.getCurrentFrame()], (byte)-1);
            Arrays.fill(argb, 0);
		}

		if (layerModeA) {
			int srcPos = 0, dstPos = 0, dstRow = 0;
			for (int sy = 0; sy < CanvasData.height; sy++) {
				switch (toolmode) {
			    // For a quarter turn, source (sx, sy) goes to row sx, column height - sy - 1,
			    // using width as the row stride. Every cell fits only when width equals height;
			    // targets out of range are skipped. Example on 4x4: (3,0) lands at index 15.
			    case 13:
			        dstPos = CanvasData.height - sy - 1;
			        srcPos = CanvasData.width * sy;
			        dstRow = sy;
			        break;
			    case 14:
			        dstRow = CanvasData.height - sy - 1;
			        dstPos = (CanvasData.height - sy - 1) * CanvasData.width;
			        srcPos = CanvasData.width * sy;
			        break;
			    case 15:
			        srcPos = CanvasData.width * sy;
			        dstPos = sy;
			        dstRow = sy;
			        break;
			    }
		
			    for (int sx = 0; sx < CanvasData.width; sx++) {
			        switch (toolmode) {
			    	case 13:
			    		if (dstPos >= 0 && sx >= 0 && dstPos < CanvasData.width && sx < CanvasData.height) {
			    			value = buffer[sx + srcPos];
							framesA[FrameNavigator.getCurrentFrame()][CanvasData.width * sx + dstPos] = value;
							argb[CanvasData.width * sx + dstPos] = PaletteManager.getPaletteColor(value & 0xFF);
			    		}
			            break;
			    	case 14:
			    		if (CanvasData.width - sx - 1 >= 0 && dstRow >= 0 && CanvasData.width - sx - 1 < CanvasData.width && dstRow < CanvasData.height) {
			    			value = buffer[sx + srcPos];
							framesA[FrameNavigator.getCurrentFrame()][CanvasData.width - sx - 1 + dstPos] = value;
							argb[CanvasData.width - sx - 1 + dstPos] = PaletteManager.getPaletteColor(value & 0xFF);
			    		}
			            break;
			    	case 15:
			    		// For toolmode 15, source (sx, sy) goes to row width - sx - 1, column sy.
			    		// Example on 4x4: (3,0) lands at (0,0), so the top-right corner moves to
			    		// the top-left.
			    		if (dstRow >= 0 && CanvasData.width - sx - 1 >= 0 && dstRow < CanvasData.width && CanvasData.width - sx - 1 < CanvasData.height) {
			    			value = buffer[sx + srcPos];
							framesA[FrameNavigator.getCurrentFrame()][CanvasData.width * (CanvasData.width - sx - 1) + dstPos] = value;
							argb[CanvasData.width * (CanvasData.width - sx - 1) + dstPos] = PaletteManager.getPaletteColor(value & 0xFF);
			    		}
			            break;
			    	}
		    	}
		    }
		} else {
			int srcPos = 0, dstPos = 0, dstRow = 0;
			for (int sy = 0; sy < CanvasData.height; sy++) {
			    switch (toolmode) {
			    case 13:
			        dstPos = CanvasData.height - sy - 1;
			        srcPos = CanvasData.width * sy;
			        dstRow = sy;
			        break;
			    case 14:
			        dstRow = CanvasData.height - sy - 1;
			        dstPos = (CanvasData.height - sy - 1) * CanvasData.width;
			        srcPos = CanvasData.width * sy;
			        break;
			    case 15:
			        srcPos = CanvasData.width * sy;
			        dstPos = sy;
			        dstRow = sy;
			        break;
			    }
		
			    for (int sx = 0; sx < CanvasData.width; sx++) {
			        switch (toolmode) {
			    	case 13:
			    		if (dstPos >= 0 && sx >= 0 && dstPos < CanvasData.width && sx < CanvasData.height) {
							framesB[FrameNavigator.getCurrentFrame()][CanvasData.width * sx + dstPos] = buffer[sx + srcPos];
				            int color = framesB[FrameNavigator.getCurrentFrame()][CanvasData.width * sx + dstPos] & 0xFF;
			    			if (color == 255) {
								argb[CanvasData.width * sx + dstPos] = 0;
			    			} else {
								argb[CanvasData.width * sx + dstPos] = PaletteManager.getPaletteColor(color);
			    			}
			    		}
			    		break;
			    	case 14:
			    		if (CanvasData.width - sx - 1 >= 0 && dstRow >= 0 && CanvasData.width - sx - 1 < CanvasData.width && dstRow < CanvasData.height) {
							framesB[FrameNavigator.getCurrentFrame()][CanvasData.width - sx - 1 + dstPos] = buffer[sx + srcPos];
				            int color = framesB[FrameNavigator.getCurrentFrame()][CanvasData.width - sx - 1 + dstPos] & 0xFF;
			    			if (color == 255) {
								argb[CanvasData.width - sx - 1 + dstPos] = 0;
			    			} else {
								argb[CanvasData.width - sx - 1 + dstPos] = PaletteManager.getPaletteColor(color);
			    			}
			    		}
			    		break;
			    	case 15:
			    		if (dstRow >= 0 && CanvasData.width - sx - 1 >= 0 && dstRow < CanvasData.width && CanvasData.width - sx - 1 < CanvasData.height) {
			    			framesB[FrameNavigator.getCurrentFrame()][CanvasData.width * (CanvasData.width - sx - 1) + dstPos] = buffer[sx + srcPos];
				            int color = framesB[FrameNavigator.getCurrentFrame()][CanvasData.width * (CanvasData.width - sx - 1) + dstPos] & 0xFF;
			    			if (color == 255) {
								argb[CanvasData.width * (CanvasData.width - sx - 1) + dstPos] = 0;
			    			} else {
								argb[CanvasData.width * (CanvasData.width - sx - 1) + dstPos] = PaletteManager.getPaletteColor(color);
			    			}
			    		}
			    		break;
			    	}
		    	}
			}
		}

        if (layerModeA) { 
			layerBitmapA.setPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width, CanvasData.height);
		} else {
			layerBitmapB.setPixels(argb, 0, CanvasData.width, 0, 0, CanvasData.width, CanvasData.height);
		}
        FrameHistory.pushFrame();
	}

	/**
	 * Empties both layers of every frame. The bitmaps are not repainted here.
	 */
	static void clearAllFrames() {
        for (int k = 0; k < FrameNavigator.getFrameCount(); k++) {
            Arrays.fill(framesA[k], (byte)-1);
            Arrays.fill(framesB[k], (byte)-1);
        }
    }

    /**
     * Returns both sizes packed as (w << 16) | h, or -1 when either value is not an integer from 1
     * to 1000. Example: 320 by 240 gives 20971760; s >> 16 gives back 320 and s & 0xFFFF gives
     * back 240.
     */
    static int parseSizePair(EditText width, EditText height) {
        int s = -1;

        if (NumberChecker.isInteger(width.getText().toString())) {
            int w = Integer.parseInt(width.getText().toString());
            if (w >= 1 && w <= 1000) {
                if (NumberChecker.isInteger(height.getText().toString())) {
                    int h = Integer.parseInt(height.getText().toString());
                    if (h >= 1 && h <= 1000) {
                        s = (w << 16) | h;
                    }
                }
            }
        }
        return s;
    }

    /**
     * Returns the entered size when it is an integer from 8 to 96, and -1 otherwise.
     */
    static int parseFontSize(EditText size) {

        int s;
        if (NumberChecker.isInteger(size.getText().toString())) {
            s = Integer.parseInt(size.getText().toString());
            if (s < 8 || s > 96) {
                s = -1;
            }
        } else {
            s = -1;
        }

        return s;
    }

    static void togglePreview() {
        CanvasData.previewEnabled = !CanvasData.previewEnabled;
    }

	/**
	 * Only stores the size. Arrays and bitmaps keep their old size until initCanvases runs.
	 */
	static void setDimensions(int w, int h) {
	    CanvasData.width = w;
	    CanvasData.height = h;
	}

	/**
	 * Counts lines (newlines + 1) and returns false when the text holds nothing but spaces,
	 * full-width spaces and newlines. Counting stops at the 30th newline. For example, "ab\ncd"
	 * gives lineCount 2. lineCount is set only when the text is accepted.
	 */
	static boolean parseLines(String s) {
		int nullCount = 0;
        int count = 0;
        int strLen = s.length();

		for (int i = 0; i < strLen; i++) {
			String s1 = s.substring(i, i + 1);
		
			if (s1.equals("\n")) {
				count++;
				// Breaking at count 30 makes lineCount 31 at most. Characters after that newline
				// are not checked for non-blank content.
				if (count >= 30) {
					break;
				}
			} else if (s1.equals(" ") || s1.equals("　")) {
			} else {
				nullCount++;
			}
		}
		
		if (nullCount == 0) {
			return false;
		}

	    // On false, lineCount and textLines keep the values from the previous accepted text.
	    lineCount = count + 1;

	    return true;
	}

	/**
	 * Must run only after parseLines returned true, because textLines is sized from lineCount.
	 * Lines past lineCount are dropped.
	 */
	static boolean splitLines(String s) {
		int iLpos = 0;

        int strLen = s.length();

        // Example: "ab\ncd" with lineCount 2 yields textLines {"ab", "cd"}.
        textLines = new String[lineCount];

		StringBuilder lineString = new StringBuilder();
		for (int i = 0; i < strLen; i++) {
			String s1 = s.substring(i, i + 1);
		
			if (s1.equals("\n")) {
				if (iLpos + 1 >= lineCount) {
					break; // lineCount より後の行は使わない
				}
				textLines[iLpos] = lineString.toString();
				lineString = new StringBuilder();
				iLpos++;
			} else {
				lineString.append(s1);
			}
		}

		// The last line is stored after the loop. Text ending in a newline gets an empty last
		// line: "ab\n" gives {"ab", ""}.
		textLines[iLpos] = lineString.toString();
		return true;
	}

    /**
     * Rejoins textLines with "\n" between lines, undoing splitLines. It returns an empty string
     * when lineCount is 0.
     */
    static String getText() {
		StringBuilder text = new StringBuilder();

        if (lineCount != 0) {
            for (int i = 0; i < lineCount; i++) {
                text.append(textLines[i]);
                if (i + 1 < lineCount) {
                    text.append("\n");
                }
            }
        }
        return text.toString();
    }

    static int getFontSize() {
        return fontSize;
    }

    /**
     * Clears the mask and draws each line with its baseline at touch y + textOffsetY +
     * lineHeight*i, starting at touch x - textOffsetX. layoutText must already have run for the
     * current lines and paint.
     */
    static void drawText() {
	    CanvasData.clearMask();
		for (int i = 0; i < lineCount; i++) {
			maskCanvas.drawText(textLines[i],
					 ViewOffset.getOffsetX() - textOffsetX,
					 ViewOffset.getOffsetY() + textOffsetY + lineHeight * i,
					 textPaint);
		}
    }

    /**
     * Measures the widest line and the line height, then sets the offsets for the anchor.
     * textLines must hold at least one line.
     */
    static void layoutText(int anchor) {
    	Paint.FontMetrics metrics = textPaint.getFontMetrics();

        int longestWidth = (int) textPaint.measureText(textLines[0]);
        for (int i = 1; i < lineCount; i++) {
            int w = (int) textPaint.measureText(textLines[i]);
            if (longestWidth < w) {
                longestWidth = w;
            }
        }

        // ascent is negative, so this gives the full line height. Example: ascent -18 and descent
        // 5 give 23.
        lineHeight = (int) (-metrics.ascent + metrics.descent);

        int yOffset = 0;
        if (lineCount % 2 != 0) {
        	yOffset = lineHeight / 2;
        }

		// Anchor 0 centers the block on the point; 1 and 2 hang the first baseline one line below
		// the point, from the left or right edge; 3 and 4 put the last baseline on the point.
		// Other anchors keep the previous offsets. Example for anchor 0 with 3 lines at height 20:
		// the baselines fall at y-10, y+10 and y+30.
		switch (anchor) {
		case 0:
			textOffsetX = longestWidth / 2;
			textOffsetY = -(lineHeight * (lineCount - 1)) / 2 + yOffset;
			break;
		case 2:
			textOffsetX = longestWidth - 1;
			textOffsetY = lineHeight;
			break;
		case 1:
			textOffsetX = 0;
			textOffsetY = lineHeight;
			break;
		case 3:
			textOffsetX = longestWidth - 1;
			textOffsetY = -(lineHeight * (lineCount - 1));
			break;
		case 4:
			textOffsetX = 0;
			textOffsetY = -(lineHeight * (lineCount - 1));
			break;
		}

    }

    static int getBrushWidth() {
        return brushWidth;
    }

    /**
     * Steps the setting through 0..9 and wraps 9 back to 0, applying the same stroke-width mapping
     * as applyBrushWidth.
     */
    static void cycleBrushWidth() {
        brushWidth = (brushWidth + 1) % 10;
		if (brushWidth != 0) {
		    drawPaint.setStrokeWidth(brushWidth + 1);
		} else {
		    drawPaint.setStrokeWidth(brushWidth);
		}
    }

    /**
     * Accepts any value without range checks and applies the same stroke-width mapping.
     */
    static void setBrushWidth(int w) {
        brushWidth = w;
		if (brushWidth != 0) {
		    drawPaint.setStrokeWidth(brushWidth + 1);
		} else {
		    drawPaint.setStrokeWidth(brushWidth);
		}
    }

    static void setLayerModeA(boolean b) {
        layerModeA = b;
    }

	static void toggleLayerMode() {
        layerModeA = !layerModeA;
    }

    static void setOverlayEnabled(boolean b) {
        overlayEnabled = b;
    }

	static void setPreviewEnabled(boolean b) {
        previewEnabled = b;
    }

	/**
	 * Strokes the free-hand linePath onto the mask with drawPaint.
	 */
	static void drawStrokePath(Path path) {
		maskCanvas.drawPath(linePath, drawPaint);
    }

	static void setBrushStep(int step) {
        brushStep = step;
    }

	static void setFrameB(int frame, byte[] bytes) {
		System.arraycopy(bytes, 0, framesB[frame], 0, width * height);
	}

	/**
	 * Empties the frame, then copies h rows of w bytes from src, whose row stride is srcW, into
	 * rows of stride width. Example: srcW 10 and w 8 copy src[20..27] to the start of row 2. w and
	 * h must not exceed the canvas size.
	 */
	static void copyRegionToFrameA(int frame, byte[] src, int srcW, int w, int h) {
	    Arrays.fill(framesA[frame], (byte)-1);
        for (int sy = 0; sy < h; sy++) {
    		System.arraycopy(src, srcW * sy, framesA[frame], width * sy, w);
        }
    }

	static void setFontSize(int s) {
        fontSize = s;

    }

	/**
	 * Also recolors textPaint when it exists, so text previews follow the new color without
	 * initTextPaint.
	 */
	static void setColor(int color) {
        drawPaint.setColor(color);
        if (textPaint != null) {
            textPaint.setColor(color);
        }
    }


}

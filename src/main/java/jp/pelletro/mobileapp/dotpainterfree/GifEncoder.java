package jp.pelletro.mobileapp.dotpainterfree;

import android.util.SparseArray;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** Encodes and writes GIF files from the bitmap data */
class GifEncoder implements UiStrings {

  /** Intermediate results of bitmap encoding process */
  private int[] palette;
  private int colorCount;
  private int paletteSize;
  private int lzwMinCodeSize;

  private boolean hasTransparent;
  private boolean hasGraphicControl;
  private byte transparentIndex;

  /** Maps canvas color indices to their position in the palette */
  private SparseArray colorMap;

  private int width;
  private int height;

  private int cropX;
  private int cropY;
  private int cropWidth;
  private int cropHeight;

  /** Stream to write the GIF file to */
  private FileOutputStream output;

  /**
   * Process an image from the given frame and collect its distinct color indices into the
   * palette, up to 256 of them.
   *
   * @param frameIndex Index of the frame to accumulate colors for
   * @return Color count in palette, up to a maximum of 256
   * */
  public int addColors(int frameIndex) {
    // colorMap is keyed by the signed pixel byte, while palette holds it as 0..255; e.g. byte 0xC8
    // is key -56 and palette value 200.
    byte c;
    for (int i = 0; i < height; ++i) {
      int offset = width * i;
      for (int j = 0; j < width; ++j) {
        c = CanvasData.getCompositePixel(frameIndex, j + offset);
        if (colorMap.get(c) == null) {
          // The stored value is the palette position as a byte, so positions 128 to 255 are stored
          // as negative bytes.
          colorMap.put(c, (byte) colorCount);
          palette[colorCount++] = c & 0xFF;
          if (colorCount >= 256) {
            break;
          }
        }
      }
    }

    /*
     * The PaletteManager can define one of the colors as transparent
     */
    if (PaletteManager.getTransparentIndex() != -1 && colorMap.get((byte) PaletteManager.getTransparentIndex()) != null) {
      // transparentIndex holds the transparent color's palette position, not its canvas index.
      hasTransparent = true;
      transparentIndex = (Byte) colorMap.get( (byte) PaletteManager.getTransparentIndex());
    }
    return colorCount;
  }

  /** Prepare the encoder to begin accumulating colors for a new frame */
  public void resetColors() {
    // transparentIndex and hasGraphicControl are kept across this reset.
    colorMap.clear();
    palette = new int[256];
    colorCount = 0;
    hasTransparent = false;
  }

  /**
   * Set the crop area to the bounding box of the pixels that differ between two frames.
   * Skipped while a transparent color is in use.
   *
   * @param frameIndex Index of the frame being written
   * @param otherFrameIndex Index of the frame it is compared with
   */
  public void computeCropBounds(int frameIndex, int otherFrameIndex) {
    if (!hasTransparent) {
      // minX and minY start at width-1 and height-1, and maxX and maxY at 0. Values still at these
      // starting points mean no change was found on that axis. A single change at (3, 5) gives a
      // crop at x 3, y 5, 1 by 1.
      int minX = width - 1;
      int minY = height - 1;
      cropX = 0; cropY = 0;
      cropWidth = width; cropHeight = height;
      short maxX = 0;
      int maxY = 0;
      for (short y = 0; y < height; ++y) {
        final int offset = width * y;
        for (short x = 0; x < width; ++x) {
          if (CanvasData.pixelsDiffer(frameIndex, otherFrameIndex, x + offset)) {
            minX = minX >= x ? x : minX;
            minY = minY >= y ? y : minY;
            maxX = maxX <= x ? x : maxX;
            maxY = maxY <= y ? y : maxY;
          }
        }
      }
      if (minX != width - 1 || maxX != 0) {
        cropX = minX;
        cropWidth = (short) (maxX - minX + 1);
      }
      if (minY != height - 1 || maxY != 0) {
        cropY = minY;
        cropHeight = (short) (maxY - minY + 1);
      }

      /* Changes spanning the whole frame use the full frame */
      if (minX == 0 && minY == 0 && maxX == width - 1 && maxY == height - 1) {
        cropX = 0; cropY = 0;
        cropWidth = width; cropHeight = height;
      }

      /* No changed pixels: a single pixel at the origin */
      if (minX == width - 1 && minY == height - 1 && maxX == 0 && maxY == 0) {
        cropX = 0; cropY = 0;
        cropWidth = 1; cropHeight = 1;
      }
    }
  }

  /** Prepare the encoder for a new GIF
   * @param file The GIF file to populate
   * @param width The width of the resulting GIF file
   * @param height The height of the resulting GIF file
   * @param colors The initial count of indexed colors
   * @throws FileNotFoundException when the file cannot be opened for writing
   * */
  public void start(String file, int width, int height, int colors) throws FileNotFoundException {
    // This width is the row stride for every frame read afterwards.
    this.width = width;
    this.height = height;

    /*
     * The crop area starts as the full frame
     */
    cropX = 0; cropY = 0;
    cropWidth = this.width; cropHeight = this.height;

    /*
     * Prepare array data structures to hold the color palette being produced for the GIF file.
     */
    colorCount = colors; colorMap = new SparseArray(); palette = new int[256];
    hasTransparent = false; hasGraphicControl = false; transparentIndex = 0;

    /*
     * Create output stream for the file
     */
    output = new FileOutputStream(file);
  }

  /** Close the output without the trailer after a failed write */
  public void abort() {
    try { if (output != null) output.close(); } catch (IOException x) { }
    output = null;
  }

  /** Write a color table to the output and take the transparent index from the PaletteManager */
  public void writeColorTable(byte[] bytes) throws IOException {
    // Graphic control is always marked as needed after a color table is written.
    output.write(bytes);

    hasTransparent = PaletteManager.getTransparentIndex() != -1;
    if (hasTransparent) {
      transparentIndex = (byte) PaletteManager.getTransparentIndex();
    }
    hasGraphicControl = true;
  }

  /** Copy transparency flag to graphic control flag */
  public void syncControlFlag() {
    hasGraphicControl = hasTransparent;
  }

  /**
   * Search through a frame's pixel data to see if any of the pixels match the index of the
   * transparent color, in which case a Graphic Control Extension block is required to inform
   * paint or view software of the condition.
   *
   * @param frameIndex Index of the frame to search
   */
  public void checkTransparency(int frameIndex) {

    // Stays false unless some pixel equals the transparent index, and stops at the first match.
    hasGraphicControl = false;
    if (PaletteManager.getTransparentIndex() != -1) {
      final byte transparentColor = (byte) PaletteManager.getTransparentIndex();
      for (short y = 0; y < height; ++y) {
        final int offset = width * y;
        for (short x = 0; x < width; ++x) {
          if (CanvasData.getCompositePixel(frameIndex, x + offset) ==
              transparentColor) {
            hasGraphicControl = true;
            return;
          }
        }
      }
    }
  }

  /** LZW-compress the given frame data and write it */
  public void writeLzwFrame(byte[] frameData) throws IOException {

    // The LZW data starts with the minimum code size. The clear code is 2^size and
    // end-of-information is clear + 1. Codes start one bit wider; e.g. size 4 gives clear 16, end
    // 17 and 5-bit codes.
    output.write(lzwMinCodeSize);

    short c; byte k;
    final BlockBitWriter bbw = new BlockBitWriter();
    final LzwDictionary lzwDic = new LzwDictionary();
    short current = -1;
    int clearCode = 1 << lzwMinCodeSize;
    int codeIncrement = lzwMinCodeSize + 1;
    // The largest code at the current width, e.g. 31 for 5 bits. A new entry above it widens the
    // codes.
    int maxCodePlusOne = (1 << codeIncrement) - 1;

    /* Sloppy way to reset the dictionary for this frame */
    lzwDic.reset(lzwMinCodeSize);

    /* Main loop through the pixel data, cropHeight rows of cropWidth pixels */
    bbw.writeBits(output, clearCode, codeIncrement);
    // Reads cropWidth by cropHeight from the crop origin of frameData, with width as the row
    // stride.
    for (int i = 0; i < cropHeight; ++i) {

      final int y = width * (cropY + i);
      for (int j = 0; j < cropWidth; ++j) {

        /* Search the dictionary for a match with the current image data stream */
        c = lzwDic.findEntry(current, k = frameData[j + cropX + y]);
        if (c != -1) {
          current = c; continue;
        }

        /* Increment code to reflect a newly appended value */
        bbw.writeBits(output, current, codeIncrement);
        if (lzwDic.addEntry(current, k) > maxCodePlusOne) {

          /* If the increment exceeds the code table size, increase token bit length and
           * reset dictionary, emitting a clear code */
          ++codeIncrement;
          // GIF codes are at most 12 bits wide. The clear code goes out at 12 bits, then the table
          // and width restart.
          if (codeIncrement > 12) { bbw.writeBits(output, clearCode, --codeIncrement );
                                    lzwDic.reset(lzwMinCodeSize);
                                    codeIncrement = lzwMinCodeSize + 1; }
          maxCodePlusOne = (1 << codeIncrement) - 1;
        }
        // The next string starts from the pixel alone. The mask maps negative bytes to 128..255.
        current = (short)( 0xFF & k );
      }
    }

    /* Write last index in buffer and matching code, then pad out and flush stream */
    if (current != -1) {
      // Emit the code for the string still pending.
      bbw.writeBits(output, current, codeIncrement);
    }

    // End-of-information code, then the last partial block.
    bbw.writeBits(output, clearCode + 1, codeIncrement);
    bbw.flushBlock(output);
    // A zero-length sub-block ends the image data.
    output.write('\0');
  }

  /** Compute the palette size and LZW minimum code length for the saved color count */
  public void computePaletteSize() {
    // At least 4 colors, so the code size is never below the GIF minimum of 2.
    if (colorCount < 4) { colorCount = 4; }
    paletteSize = 1 << BitWidth.bitsFor(colorCount);
    lzwMinCodeSize = BitWidth.bitsFor(paletteSize);
  }

  /** Write the color palette for the given frame index at the current point in the stream */
  public void writePalette(int frameIndex) throws IOException {
    // Sized by the power-of-two paletteSize; entries past colorCount stay zero.
    final byte[] components = new byte[paletteSize * 3];
    for (int i = 0; i < colorCount; ++i) {
      components[i * 3 + 0] = PaletteManager.getFrameComponent(frameIndex, 0, palette[i]);
      components[i * 3 + 1] = PaletteManager.getFrameComponent(frameIndex, 1, palette[i]);
      components[i * 3 + 2] = PaletteManager.getFrameComponent(frameIndex, 2, palette[i]);
    }
    output.write(components);
  }

  /**
   * Encodes a ResizeTarget X by Y area. Positions outside the canvas use byte -1, which is
   * palette index 255.
   */
  public void writeLzwBitmap(byte[] frameData) throws IOException {

    output.write(lzwMinCodeSize);

    short c; byte k;
    final BlockBitWriter lzwW = new BlockBitWriter();
    final LzwDictionary lzwDic = new LzwDictionary();
    short current = -1;
    int clearCode = 1 << lzwMinCodeSize;
    int codeIncrement = lzwMinCodeSize + 1;
    int maxCodePlusOne = (1 << codeIncrement) - 1;

    /* Sloppy way to reset the dictionary for this frame */
    lzwDic.reset(lzwMinCodeSize);

    lzwW.writeBits(output, clearCode, codeIncrement);

    /* Translate bitmap coordinates into pixel indices for this frame */
    for (int y = 0, w = ResizeTarget.getWidth(), h = ResizeTarget.getHeight(),
         rw = CanvasData.getWidth(), rh = CanvasData.getHeight(), rp = rw * rh; y < h; ++y) {

      final int rowOffset = rw * y;
      for (int x = 0; x < w; ++x) {

        /* An index of -1 is used where the position lies outside the canvas data */
        k = -1;
        // The rp check also keeps the index inside frameData when the canvas is smaller than the
        // area.
        if (x < rw && y < rh && x + rowOffset < rp) { k = frameData[x + rowOffset]; }
        c = lzwDic.findEntry(current, k);
        if (c != -1) { current = c; continue; }

        lzwW.writeBits(output, current, codeIncrement);
        if (lzwDic.addEntry(current, k) > maxCodePlusOne) {

          ++codeIncrement;
          if (codeIncrement > 12) { lzwW.writeBits(output, clearCode, --codeIncrement );
                                    lzwDic.reset(lzwMinCodeSize);
                                    codeIncrement = lzwMinCodeSize + 1; }
          maxCodePlusOne = (1 << codeIncrement) - 1;
        }
        current = (short)( 0xFF & k );
      }
    }

    /* End LZW block, flush stream */
    if (current != -1) {
      lzwW.writeBits(output, current, codeIncrement);
    }

    lzwW.writeBits(output, clearCode + 1, codeIncrement);
    lzwW.flushBlock(output);
    output.write('\0');
  }

  public void writeLzwCropped(int frameIndex) throws IOException {

    /* LZW compress color index stream of the crop area and write blocks */
    output.write(lzwMinCodeSize);

    short c; byte k;
    final BlockBitWriter lzwW = new BlockBitWriter();
    final LzwDictionary lzwDic = new LzwDictionary();
    short current = -1; int clearCode = 1 << lzwMinCodeSize;
                        int codeIncrement = lzwMinCodeSize + 1;
                        int maxCodePlusOne = (1 << codeIncrement) - 1;

    /* Sloppy way to reset the dictionary for this frame */
    lzwDic.reset(lzwMinCodeSize);

    /* Write clear code at stream beginning and proceed along pixel array */
    lzwW.writeBits(output, clearCode, codeIncrement);
    for (int i = 0; i < cropHeight; ++i) {

      // Row offset of the crop, with cropX added per pixel below.
      final int y = width * (cropY + i);
      for (int j = 0; j < cropWidth; ++j) {

        /* Search the dictionary for a match with the current image data stream */
        k = (Byte) colorMap.get( CanvasData.getCompositePixel(frameIndex, j + cropX + y));
        c = lzwDic.findEntry(current, k);
        if (c != -1) {
          current = c; continue;
        }

        /* Increment code to reflect a newly appended value */
        lzwW.writeBits(output, current, codeIncrement);
        if (lzwDic.addEntry(current, k) > maxCodePlusOne) {

          /* If the increment exceeds the code table size, increase token bit length and
           * reset dictionary, emitting a clear code */
          ++codeIncrement;
          if (codeIncrement > 12) { lzwW.writeBits(output, clearCode, --codeIncrement );
                                    lzwDic.reset(lzwMinCodeSize);
                                    codeIncrement = lzwMinCodeSize + 1; }
          maxCodePlusOne = (1 << codeIncrement) - 1;
        }
        current = (short)( 0xFF & k );
      }
    }

    if (current != -1) {
      lzwW.writeBits(output, current, codeIncrement);
    }

    lzwW.writeBits(output, clearCode + 1, codeIncrement);
    lzwW.flushBlock(output);
    output.write('\0');
  }

  /**
   * Writes a ResizeTarget-sized image whose every pixel is index 255.
   */
  public void writeLzwBlank() throws IOException {

    output.write(lzwMinCodeSize);

    short c;
    final BlockBitWriter lzwW = new BlockBitWriter();
    final LzwDictionary lzwDic = new LzwDictionary();
    short current = -1;
    int clearCode = 1 << lzwMinCodeSize;
    int codeIncrement = lzwMinCodeSize + 1;
    int maxCodePlusOne = (1 << codeIncrement) - 1;

    /* Sloppy way to reset the dictionary for this frame */
    lzwDic.reset(lzwMinCodeSize);

    lzwW.writeBits(output, clearCode, codeIncrement);

    /* Write blank frame */
    for (int y = 0, w = ResizeTarget.getWidth(), h = ResizeTarget.getHeight(); y < h; ++y) {

      for (int x = 0; x < w; ++x) {

        /* Create value of -1 entries for blank */
        c = lzwDic.findEntry(current, (byte) -1);
        if (c != -1) {
          current = c; continue;
        }

        lzwW.writeBits(output, current, codeIncrement);
        if (lzwDic.addEntry(current, (byte)-1) > maxCodePlusOne) {

          ++codeIncrement;
          if (codeIncrement > 12) { lzwW.writeBits(output, clearCode, --codeIncrement );
                                    lzwDic.reset(lzwMinCodeSize);
                                    codeIncrement = lzwMinCodeSize + 1; }
          maxCodePlusOne = (1 << codeIncrement) - 1;
        }
        // 255 is the code for byte -1 after the 0xFF mask used elsewhere.
        current = 255;
      }
    }

    if (current != -1) {
      lzwW.writeBits(output, current, codeIncrement);
    }

    lzwW.writeBits(output, clearCode + 1, codeIncrement);
    lzwW.flushBlock(output);
    output.write('\0');
  }

  /** Write trailer and close */
  public void close() throws IOException {
    // ';' is the GIF trailer byte.
    output.write(';');
    output.close();
    output = null;
  }

  /** Write the Netscape Extension with animation metadata */
  public void writeLoopExtension(int loopCount) throws IOException {
    // Application extension: introducer 0x21, label 0xFF, then 11 bytes of identifier.
    final byte[] buf1 = new byte[3];
    buf1[0] = 0x21; buf1[1] = (byte) 0xFF; buf1[2] = 0x0B;
    output.write(buf1);
    output.write("NETSCAPE2.0".getBytes());
    // Sub-block of 3: id 1 and a little-endian loop count, then the terminator; e.g. 300 gives
    // 0x2C 0x01.
    final byte[] buf2 = { 3, 1, (byte)(loopCount & 0xFF), (byte)( (loopCount>>8) & 0xFF ), 0 };
    output.write(buf2);
  }

  public void writeLogicalScreen() throws IOException {

    /* Write header and image dimensions */
    output.write("GIF89a".getBytes());
    final byte[] buf = new byte[7];
    // Sizes are 16-bit little-endian, e.g. width 300 gives 0x2C 0x01.
    buf[0] = (byte)( width & 0xFF );
    buf[1] = (byte)( (width>>8) & 0xFF );
    buf[2] = (byte)( height & 0xFF );
    buf[3] = (byte)( (height>>8) & 0xFF );

    buf[4] = 0;
    // Packed byte: bit 7 global table, bits 4-6 from lzwMinCodeSize, bit 3 sort flag, bits 0-2
    // table size minus 1. E.g. size 4 gives 0xCB, a 16-entry table.
    if (colorCount > 0) {
      buf[4] |= ( (0x0007) &(lzwMinCodeSize-1) );
      buf[4] |= ( 0x0008 );
      buf[4] |= (((0x0007)&lzwMinCodeSize)<<4);
      buf[4] |= ( (0x0080));
    } else {
      hasGraphicControl = true;
    }

    // Background index is transparentIndex; 0 means no pixel aspect ratio.
    buf[5] = (byte) transparentIndex; buf[6] = 0;
    output.write(buf);
  }

  public void writeGraphicControl(int delayTime) throws IOException {
    byte[] gcBlock = new byte[8];
    // Graphic control extension: introducer 0x21, label 0xF9, 4 data bytes.
    gcBlock[0] = 0x21; gcBlock[1] = (byte)(0xF9); gcBlock[2] = 0x04;
    gcBlock[3] = 0;
    // The transparency bit needs both a transparent index and a frame marked as needing it.
    if (PaletteManager.getTransparentIndex() != -1 && hasGraphicControl) {
      gcBlock[3] |= 0x0001;
    }

    /* Disposal method: restore to background when a transparent index is used, else keep the frame */
    gcBlock[3] |= ( ( (hasTransparent ? 2 : 1) & 0x0007 ) << 2);
    // Delay in hundredths of a second, little-endian.
    gcBlock[4] = (byte)(delayTime & 0xFF);
    gcBlock[5] = (byte)((delayTime >> 8) & 0xFF);
    gcBlock[6] = (byte) transparentIndex;
    gcBlock[7] = 0;
    output.write(gcBlock);
  }

  public void writeHeaderFromBitmap() throws IOException {

    /* Write GIF identifier and bitmap dimensions from ResizeTarget */
    output.write("GIF89a".getBytes());
    final byte[] buf = new byte[7];
    buf[0] = (byte)( ResizeTarget.getWidth() & 0xFF );
    buf[1] = (byte)( (ResizeTarget.getWidth() >> 8) & 0xFF ); buf[2] = (byte)( ResizeTarget.getHeight() & 0xFF );
    buf[3] = (byte)( (ResizeTarget.getHeight() >> 8) & 0xFF ); buf[4] = 0;
    if (colorCount > 0) {
      buf[4] |= ( (0x0007) &(lzwMinCodeSize-1) );
      buf[4] |= ( 0x0008 );
      buf[4] |= (((0x0007)&lzwMinCodeSize)<<4);
      buf[4] |= ( (0x0080));
    } else {
      hasGraphicControl = true;
    }

    buf[5] = (byte) transparentIndex; buf[6] = 0;
    output.write(buf);
  }

  public void writeImageDescriptor(int frameIndex) throws IOException {

    final byte[] buf = new byte[10];
    // 0x2C is the image separator; the crop origin and size follow, little-endian.
    buf[0] = 0x2C; buf[1] = (byte)( cropX & 0xFF );
    buf[2] = (byte)((cropX >> 8) & 0xFF); buf[3] = (byte)(cropY & 0xFF );
    buf[4] = (byte)((cropY >> 8) & 0xFF); buf[5] = (byte)(cropWidth & 0xFF );
    buf[6] = (byte)((cropWidth >> 8) & 0xFF); buf[7] = (byte)(cropHeight & 0xFF );
    buf[8] = (byte)((cropHeight >> 8) & 0xFF); buf[9] = 0;

    /* A positive argument adds a local color table, its bit count packed in the lower three bits */
    if (frameIndex > 0) {
      buf[9] |= ( (0x0007) &(lzwMinCodeSize-1) );
      buf[9] |= ( (0x0080));
    }
    output.write(buf);
  }

  /** Write the global color palette table */
  public void writeGlobalPalette() throws IOException {
    final byte[] components = new byte[paletteSize * 3];
    for (int i = 0; i < colorCount; ++i) {
      components[i * 3 + 0] = PaletteManager.getPaletteComponent(0, palette[i]);
      components[i * 3 + 1] = PaletteManager.getPaletteComponent(1, palette[i]);
      components[i * 3 + 2] = PaletteManager.getPaletteComponent(2, palette[i]);
    }
    output.write(components);
  }

  /** StartFrame - write image descriptor block covering the full ResizeTarget size */
  public void writeImageDescriptorFull(int frameIndex) throws IOException {

    final byte[] buf = new byte[10];
    // This descriptor always starts at the origin.
    buf[0] = 0x2C; buf[1] = (byte) (0 & 0xFF);
    buf[2] = (byte)((0 >> 8) & 0xFF); buf[3] = (byte)(0 & 0xFF );
    buf[4] = (byte)((0 >> 8) & 0xFF); buf[5] = (byte)(ResizeTarget.getWidth() & 0xFF );
    buf[6] = (byte)((ResizeTarget.getWidth() >> 8) & 0xFF); buf[7] = (byte)(ResizeTarget.getHeight() & 0xFF );
    buf[8] = (byte)((ResizeTarget.getHeight() >> 8) & 0xFF); buf[9] = 0;

    /* A positive argument adds a local color table, its bit count packed in the lower three bits */
    if (frameIndex > 0) {
      buf[9] |= ( (0x0007) &(lzwMinCodeSize-1) );
      buf[9] |= ( (0x0080));
    }
    output.write(buf);
  }

  /** Write a GIF Comment Extension holding the app tag and the frame count */
  public void writeAppExtension() throws IOException {
    final byte[] buf2 = new byte[3];
    // Comment extension with one sub-block of 15 bytes: the 13-byte tag plus the 2-byte frame
    // count.
    buf2[0] = 0x21; buf2[1] = (byte) 0xFE; buf2[2] = 0x0F;
    output.write(buf2);
    output.write("PIXELART_EDIT".getBytes());

    // buf2 is reused: the frame count, little-endian, then the block terminator.
    buf2[0] = (byte)(FrameNavigator.getFrameCount() & 0xFF );
    buf2[1] = (byte)((FrameNavigator.getFrameCount() >> 8) & 0xFF); buf2[2] = 0;
    output.write(buf2);
  }

}

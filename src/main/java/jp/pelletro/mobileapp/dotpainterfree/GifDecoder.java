/*
 * Reads a GIF87a or GIF89a stream in one pass: first the logical screen size and global color
 * table, then a loop that takes one block introducer at a time, dispatches extensions and decodes
 * each image until the trailer or the end of the stream. Each image's LZW data is written straight
 * into imageData inside its frame rectangle, so pixels outside that rectangle keep the previous
 * image's indices unless disposal method 2 first refills the buffer with the background index.
 * After each decode, imageData and the color table it used are copied to savedImageData and
 * savedColorTable, so the next image can resolve its transparent pixels against a local table.
 * frameCount, together with mode, target, editNum and newFrameNum, decides whether a finished
 * image goes to layer A, layer B, the undo history or a single target frame.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * Decodes a GIF stream into one shared index buffer, imageData, with one palette index per pixel
 * at imageWidth stride. It then hands finished frames to CanvasData, PaletteManager and FrameHistory. Each
 * public reader consumes the next bytes of the stream, so the calls must run as checkSignature,
 * then getMaxSize, then openGif, then finish.
 */
class GifDecoder implements UiStrings {

    private InputStream in = null;
    private int mode;
    /**
     * Selects where decoded frames go: 2 also resets the view and the selection on the first
     * frame, and 4 routes a single frame through nextFrame.
     */
    private int target;
    private int imageWidth;
    private int imageHeight;
    private boolean hasGTC;
    private boolean hasLCT;
    private boolean changeFlag;
    private int frameLeft;
    private int frameTop;
    private int frameWidth;
    private int frameHeight;
    private int interlace;
    private int transparentColorFlag;
    private int transparentColor;
    /**
     * Kept as a signed byte so revertCanvas can fill imageData with it directly.
     */
    private byte backgroundColor;
    private int delayTime;
    private int loopCount;
    /**
     * Counts the images stored or skipped so far; it picks the destination of each image, and the
     * disposal and transparency rules apply only once it is above 0.
     */
    private int frameCount;
    private int disposalMethod;
    /**
     * Disposal method of the graphic control block before the latest one; decoding checks this one
     * because disposal says how the previous image is cleared.
     */
    private int prevDisposalMethod;
    private byte[] colorTable;
    private int colorTableSize;
    private byte[] lctData;
    private int lctSize;
    private byte[] imageData;
    private int minSymbolSize;
    private byte[] blockBuf;
    private int blockLength;
    /**
     * blockBuf holds the current data sub-block; blockLength is its unread byte count and blockPos
     * the next byte to read.
     */
    private int blockPos;
    /**
     * bitBuf keeps the last byte taken from blockBuf, and bitPos counts how many of its high bits
     * are still unused.
     */
    private int bitBuf;
    private int bitPos;
    private int symbolSize;
    /**
     * First dictionary code after the clear and end codes; codes below clearSymbol are literal
     * palette indices.
     */
    private int outSymbol;
    private int clearSymbol;
    private int eofSymbol;
    /**
     * Next free dictionary slot; a code at or above it is not yet in the table.
     */
    private int latestSymbol;
    /**
     * First pixel of the string most recently decoded, needed when a code refers to the entry
     * being built.
     */
    private int top;
    private int gifError;
    /**
     * Copy of the whole screen and its color table after the last decode, used to map transparent
     * pixels when the next image has a local table.
     */
    private byte[] savedImageData;
    private byte[] savedColorTable;
    private int savedColorTableSize;
    /**
     * Set to -1 by revert and replaced by the two bytes after a matching comment marker; when set,
     * openGif splits A and B frames at this count instead of at the frame list size.
     */
    private int editNum;
    private int newFrameNum;

    /**
     * mode sets where openGif stops: 1 stops at the frame list (or editNum*2 frames), 2 also reads
     * undo frames, and 3 stops at newFrameNum*2. target == 4 skips palette and first-frame setup
     * and stores one frame through nextFrame.
     */
    public GifDecoder(FileInputStream is, int type, int targetType) {
        in = is;
        mode = type;
        target = targetType;
    }

    /**
     * Same as the FileInputStream constructor, for any InputStream.
     */
    public GifDecoder(InputStream is, int type, int targetType) {
        in = is;
        mode = type;
        target = targetType;
    }
    
    /**
     * Bit 7 of a packed field is the color table flag in both the screen and the image descriptor;
     * for example 0xF7 gives 1.
     */
    private int checkGtcFlag(byte b){
        return (b >> 7) & 0x0001;
    }
    
    private void updateHasGtcFlag(boolean a){
        hasGTC = a;
    }
    
    /**
     * The low three bits N give 2^(N+1) entries, so the result is 2 to 256; 0xF7 has N = 7 and
     * yields 256 entries of 3 bytes each.
     */
    private int checkCtSize(byte b){
        return 1 << ((b & 0x07) + 1);
    }
    
    private void updateHasLctFlag(boolean a){
        hasLCT = a;
    }
    
    /**
     * Bit 6 of the image descriptor's packed field is the interlace flag.
     */
    private int checkInterlace(byte b){
        return (b >> 6) & 0x0001;
    }

    private String readString(int length) throws IOException {
        byte[] stringBuffer = new byte[length];
        in.read(stringBuffer);
        return new String(stringBuffer);
    }
    
    private void updateChangeFlag(boolean a){
        changeFlag = a;
    }
    
    /**
     * Bit 0 of the graphic control packed field is the transparency flag.
     */
    private int checkTransparentColorFlag(int a){
        return a & 0x0001;
    }

    /**
     * Runs for the first stored image when target isn't 4. It sizes the canvas to the logical
     * screen, resets frame count, delays and palette, loads the global table if there is one, and
     * then creates the canvases.
     */
    private void saveFirstFrame() {
        CanvasData.setDimensions(imageWidth, imageHeight);

        FrameNavigator.computeFrameCount();
        FrameDelays.initDelays();

        EditValue.setValue(loopCount);

        PaletteManager.initialize();

        if (hasGTC) {
            PaletteManager.setPalette(colorTable);
        }

        CanvasData.initCanvases(1);

        if (target == 2) {
            DrawState.updateViewBounds();
            SelectionState.reset();
            SelectionState.updateSelection();
            FrameNavigator.setCurrentFrame(0);
        }
    }

    /**
     * Stores the decoded image in layer A of the current frame, using the local table when this
     * image had one. When the file's size differs from the canvas, only the overlapping top-left
     * area is copied; for example, a 64x48 file on a 32x32 canvas copies 32x32 pixels, read at a
     * stride of 64.
     */
    private void nextFrame() {
        updateChangeFlag(true);

        frameCount++;

        if (hasLCT) {
            PaletteManager.setFrame(lctData, FrameNavigator.getCurrentFrame());
        } else {
            PaletteManager.setFrame(colorTable, FrameNavigator.getCurrentFrame());
        }

        if (CanvasData.getWidth() == imageWidth && CanvasData.getHeight() == imageHeight) {
            CanvasData.setFrameA(FrameNavigator.getCurrentFrame(), imageData);
        } else {
            int x = imageWidth > CanvasData.getWidth() ? CanvasData.getWidth() : imageWidth;
            int y = imageHeight > CanvasData.getHeight() ? CanvasData.getHeight() : imageHeight;

            CanvasData.copyRegionToFrameA(FrameNavigator.getCurrentFrame(), imageData, imageWidth, x, y);
        }
    }

    /**
     * Parses the graphic control block that follows 0x21 0xF9.
     */
    private void readGraphicControlExtension() throws IOException {
        //ブロックサイズ
        readUnsignedByte();
        //パックドフィールド
        int packedField = readUnsignedByte();

        // The old value is kept before it is overwritten, because the next image's decode must
        // know how the previous image was disposed.
        prevDisposalMethod = disposalMethod;
        // Disposal method is bits 2 to 4; for example, packed 0x09 gives disposal 2 with the
        // transparency flag set.
        disposalMethod = (packedField >> 2) & 0x0007;
        transparentColorFlag = checkTransparentColorFlag(packedField);

        //delay
        delayTime = readData();
        //透過色
        transparentColor = readUnsignedByte();
        //ブロックターミネータ (end of stream also ends it)
        while (in.read() > 0) {
        }
    }

    /**
     * Only a first sub-block of 15 bytes that starts with the 13-byte marker is used, and its next
     * two bytes become editNum. Any remaining bytes are read one at a time until a zero byte or
     * the end of the stream.
     */
    private void readCommentExtension() throws IOException {
        int blockSize = in.read();

        // A size of 0 is an empty comment whose terminator has already been read.
        if (blockSize != 0) {
            if (blockSize == 15 && readString(13).equals("PIXELART_EDIT")) {
                //GIF編集時に作成されるコメント拡張ブロック
                editNum = readData();
            }

            while (in.read() > 0) {
            }
        }
    }

    /**
     * Skips the size byte and the 11-byte application identifier, then walks the sub-blocks. A
     * 3-byte first sub-block whose first byte is 1 supplies the loop count; for example, 03 01 05
     * 00 gives loopCount 5, and other sub-blocks are skipped by their size.
     */
    private void readAppliExtensionBlock() throws IOException {
        in.skip(12);

        int counter = 0;

        while (true) {
            int blockSize = in.read();

            // A zero size byte or end of stream ends the sub-blocks.
            if (blockSize <= 0) {
                break;
            }

            counter++;

            if (counter == 1) {
                if (blockSize == 3) {
                    int terminalSymbol = in.read();

                    //ループ回数
                    if (terminalSymbol == 1) {
                        int tmpLoopCount = readData();

                        if (tmpLoopCount >= 0 && tmpLoopCount <= 65535) {
                            loopCount = tmpLoopCount;
                        }
                    }
                } else {
                    in.skip(blockSize);
                }
            } else {
                in.skip(blockSize);
            }
        }
    }

    private void readPlainTextExtension() throws IOException {
        // Thirteen bytes is the size byte plus the 12-byte text grid header. The sub-blocks that
        // follow are skipped until the zero terminator or the end of stream.
        in.skip(13);

        while (true) {
            int blockSize = in.read();

            if (blockSize > 0) {
                in.skip(blockSize);  //ブロックサイズ分バイトをとばす
            } else {
                break;  //ブロックターミネータはサイズ0のブロックなのでループを抜ける
            }
        }
    }

    /**
     * Reads an image descriptor after 0x2C and decodes its pixels into imageData. It returns false
     * when the rectangle leaves the logical screen, when the minimum code size is above 8, or when
     * decoding throws.
     */
    private boolean readAndDecodeImage() throws IOException {
        frameLeft = readData();

        if (frameLeft < 0 || frameLeft > imageWidth) {
            return false;
        }

        frameTop = readData();
        if (frameTop < 0 || frameTop > imageHeight) {
            return false;
        }

        frameWidth = readData();
        if (frameWidth < 0 || frameWidth > imageWidth) {
            return false;
        }

        frameHeight = readData();
        if (frameHeight < 0 || frameHeight > imageHeight) {
            return false;
        }

        // Each edge is checked alone above, so their sums are checked here; on a 100x100 screen,
        // left 90 with width 20 reaches 110 and is rejected.
        if (frameLeft + frameWidth > imageWidth || frameTop + frameHeight > imageHeight) {
            return false;
        }

        byte packedField = readByte();

        // Local table state is cleared for each image so that a previous image's table is not
        // applied to this one.
        updateHasLctFlag(false);

        lctSize = 0;

        lctData = null;
        if(checkGtcFlag(packedField) == 1){
            lctSize = checkCtSize(packedField);

            if (lctSize > 0 && lctSize <= 256) {
                lctData = new byte[lctSize * 3];
                in.read(lctData);
                updateHasLctFlag(true);
            }
        }

        interlace = checkInterlace(packedField);

        // LZW minimum code size; values above 8 cannot index a palette of at most 256 entries.
        minSymbolSize = in.read();

        //LZW解凍
        if (minSymbolSize >= 0 && minSymbolSize <= 8) {
            //前のフレームが背景色で塗りつぶす方式のとき
            if (frameCount > 0 && prevDisposalMethod == 2 && getTransparentColorFlag()) {
                // Fills the whole screen with the background index, not only the previous
                // rectangle, before this image is drawn.
                revertCanvas();
            }
            try {
                decodeLzw();
            } catch (Exception e) {
                // Any exception from malformed data, including an out-of-range array index, is
                // reported as a failed image.
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * openGif also calls this once, so the canvas starts filled with the background index.
     */
    private void revertCanvas() {
        Arrays.fill(imageData, backgroundColor);
    }

    /**
     * Interlaced rows arrive in four passes: rows 0, 8, 16..., then 4, 12..., then 2, 6, 10...,
     * then 1, 3, 5.... Decoding stored them in arrival order, so frameHeightRevert walks the
     * stored rows while y walks the true row for each pass; with frameHeight 5, stored rows 0 to 4
     * become true rows 0, 4, 2, 1, 3. The temporary buffer is needed because writing in place
     * would overwrite rows not yet moved.
     */
    private void convertInterlaceTableToNormal() {
        int frameHeightRevert = 0;
        // Packed at frameWidth stride; the rows are read from and copied back into the frame
        // rectangle at imageWidth stride.
        byte[] interlaceToNormal = new byte[frameWidth * frameHeight];//インターレース変換用配列

        //インターレースの配列を通常通りに上から並べる
        for (int y = 0; y < frameHeight; y += 8) {
            int offset = frameWidth * y;
            int offsetRevert = frameLeft + imageWidth * (frameTop + frameHeightRevert);
            
            for (int x = 0; x < frameWidth; x++) {
                interlaceToNormal[offset + x] = imageData[offsetRevert + x];
            }
            
            frameHeightRevert++;
        }
        
        for (int y = 4; y < frameHeight; y += 8) {
            int offset = frameWidth * y;
            int offsetRevert = frameLeft + imageWidth * (frameTop + frameHeightRevert);
            
            for (int x = 0; x < frameWidth; x++) {
                interlaceToNormal[offset + x] = imageData[offsetRevert + x];
            }
            
            frameHeightRevert++;
        }
        
        for(int y=2; y<frameHeight; y+=4){
            int offset = frameWidth * y;
            int offsetRevert = frameLeft + imageWidth * (frameTop + frameHeightRevert);
            
            for(int x=0; x<frameWidth; x++){
                interlaceToNormal[offset + x] = imageData[offsetRevert + x];
            }
            frameHeightRevert++;
        }
        
        for(int y=1; y<frameHeight; y+=2){
            int offset = frameWidth * y;
            int offsetRevert = frameLeft + imageWidth * (frameTop + frameHeightRevert);
            
            for(int x=0; x<frameWidth; x++){
                interlaceToNormal[offset + x] = imageData[offsetRevert + x];
            }
            frameHeightRevert++;
        }
        
        //画像データをコピー
        for(int y=0; y<frameHeight; y++){
            // Copies the reordered rows back into the frame rectangle at imageWidth stride.
            int offset = frameLeft + imageWidth * (frameTop + y);
            int offsetNormal = frameWidth * y;
            for(int x=0; x<frameWidth; x++){
                imageData[offset + x] = interlaceToNormal[offsetNormal + x];
            }
        }
    }
    
    /**
     * At the end of the stream read returns -1, which this turns into 0xFF.
     */
    private byte readByte() throws IOException{
        return (byte) in.read();
    }
    
    /**
     * Little-endian 16-bit value; bytes 0x40 0x01 give 320, and the masks keep the result within 0
     * to 65535.
     */
    private int readData() throws IOException{
        return (in.read() & 0xff) | ((in.read() << 8) & 0xffff);
    }

    /**
     * Returns -1 at the end of the stream, which callers use as a stop value.
     */
    private int readUnsignedByte() throws IOException{
        return in.read();
    }

    private boolean getHasGTCFlag() {
        return hasGTC;
    }

    private boolean getHasLCTFlag() {
        return hasLCT;
    }

    private boolean getAnimationFlag() {
        return changeFlag;
    }

    private boolean getTransparentColorFlag() {
        boolean bType = true;

        if (transparentColorFlag == 1) {
            bType = true;
        } else {
            bType = false;
        }

        return bType;
    }

    private boolean getInterLaceFlag() {

        boolean bType = true;

        if (interlace == 1) {
            bType = true;
        } else {
            bType = false;
        }

        return bType;
    }

    /**
     * Decodes variable-width LZW codes into the frame rectangle. prefix and suffix form the
     * dictionary from outSymbol up; each code is unwound onto stack from its last pixel back to a
     * literal and then written out in reverse. 4097 slots cover the 12-bit code limit.
     */
    private void decodeLzw() throws IOException {
        initDecodeLzw();

        // Holds the previous code, which becomes the prefix of the next dictionary entry.
        int countNum = 0;//直前のシンボル
        // Pixel position in frame order, mapped into the screen buffer when written.
        int curPos = 0;

        int[] stack = new int[4097];
        int[] prefix = new int[4097];
        int[] suffix = new int[4097];

        int imageSize = frameWidth * frameHeight;

        // For minimum size 2: clear is 4, end is 5, the first new code is 6, and codes start 3
        // bits wide.
        clearSymbol = 1 << minSymbolSize;
        eofSymbol = clearSymbol + 1;
        outSymbol = eofSymbol + 1;
        symbolSize = minSymbolSize + 1;
        // Starting at eofSymbol lets the first code after a clear fill the unused end-code slot,
        // so the first real pair lands at outSymbol.
        latestSymbol = eofSymbol;

        while (true) {
            int stackIndex = 0;

            int symbol = readSymbol();//ビットを読み取る

            if (symbol == clearSymbol) {//テーブルをリセット
                symbolSize = minSymbolSize + 1;
                latestSymbol = eofSymbol;
                continue;
            }
            if (symbol == eofSymbol) {
                break;
            }

            int p;
            // A code equal to the next free slot is the previous string plus its own first pixel:
            // top supplies that last pixel and countNum the rest.
            if (symbol >= latestSymbol) {
                //テーブルにまだないシンボル
                stack[0] = top;
                stackIndex = 1;
                p = countNum;
            } else {
                p = symbol;
            }

            // Follows the prefix links down to a literal index, pushing one suffix per step.
            while (p >= outSymbol) {
                stack[stackIndex] = suffix[p];
                p = prefix[p];
                stackIndex++;
            }

            stack[stackIndex] = p;

            //画像が埋まったら解凍を終える
            boolean imageFull = false;
            // Pops the stack from the top, which restores the string's left-to-right order.
            for (int j = stackIndex + 1 - 1; j >= 0; j--) {
                // Stops at frameWidth*frameHeight so that extra codes cannot write outside the
                // rectangle.
                if (curPos >= imageSize) {
                    imageFull = true;
                    break;
                }
                //前のフレームを残す場合、透過色の画素は書き込まない
                if (!((prevDisposalMethod == 0 || prevDisposalMethod == 1) && getTransparentColorFlag() && lctSize == 0 && stack[j] == transparentColor && frameCount > 0)) {
                    // For example, with frameWidth 10, frameLeft 3, frameTop 2, imageWidth 40 and
                    // curPos 25, this writes column 8 of row 4, index 168.
                    imageData[curPos % frameWidth + frameLeft + imageWidth * (curPos / frameWidth + frameTop)] = (byte) stack[j];
                }

                curPos++;
            }
            if (imageFull) {
                break;
            }

            // The new entry is the previous code's string followed by the first pixel of the
            // current one.
            top = p;
            suffix[latestSymbol] = p;
            prefix[latestSymbol++] = countNum;

            // Widens the code once the next free slot passes the largest value of the current
            // width, up to 12 bits; at width 3, reaching slot 8 moves to 4 bits.
            if (latestSymbol > ((1 << symbolSize) - 1) && symbolSize < 12) {
                symbolSize++;
            }

            countNum = symbol;
        }

        //透過色の置きかえ
        if ((prevDisposalMethod == 0 || prevDisposalMethod == 1) && lctSize > 0 && getTransparentColorFlag() && frameCount > 0) {
            // With the previous image kept and a local table present, the pixel loop did write
            // transparent indices. Each screen pixel holding that index takes the RGB of the
            // earlier pixel from savedColorTable and is given the lctData entry with the same RGB;
            // the last match wins, and with no match the index is left as it is.
            byte transparentColorByte = (byte) transparentColor;

            for (int i = 0; i < imageHeight; i++) {
                int pos = imageWidth * i;
                for (int k = 0; k < imageWidth; k++) {
                    if (imageData[k + pos] == transparentColorByte) {
                        int index = savedImageData[k + pos] & 0xff;
                        int differentColor = ((savedColorTable[index * 3 + 0] & 0xff) << 16) | ((savedColorTable[index * 3 + 1] & 0xff) << 8) | (savedColorTable[index * 3 + 2] & 0xff);

                        for (int l = 0; l < lctSize; l++) {
                            int colorTableColor = ((lctData[l * 3 + 0] & 0xff) << 16) | ((lctData[l * 3 + 1] & 0xff) << 8) | (lctData[l * 3 + 2] & 0xff);
                            if (colorTableColor == differentColor) {
                                imageData[k + pos] = (byte) l;
                            }
                        }
                    }
                }
            }
        }

        // Snapshot for the next image, using the local table when this image had one, at 3 bytes
        // per entry.
        savedColorTable = new byte[savedColorTableSize = (lctSize > 0 ? lctSize : colorTableSize) * 3];
        System.arraycopy(lctSize > 0 ? lctData : colorTable, 0, savedColorTable, 0, savedColorTableSize);
        savedImageData = new byte[imageWidth * imageHeight];
        System.arraycopy(imageData, 0, savedImageData, 0, imageWidth * imageHeight);
    }

    /**
     * 256 bytes holds the largest sub-block, whose size byte can be at most 255.
     */
    private void initDecodeLzw() {
        //デコードの作業用配列etc
        blockBuf = new byte[256];

        blockLength = blockPos = 0;
        bitBuf = bitPos = 0;
    }

    /**
     * Reads one code of symbolSize bits, least significant bit first, across data sub-blocks. The
     * unused high bits of bitBuf are shifted down to bit 0, and new bytes are appended above them;
     * for example, bitBuf 0xB5 with bitPos 3 gives 0b101, and a 5-bit code then needs 8 more bits
     * from the next byte.
     */
    private int readSymbol() throws IOException {
        int bit;
        int data = bitBuf >> (8 - bitPos);

        while (symbolSize > bitPos) {
            //1ブロック読みきったらまたデータブロックを読み込む
            if (blockLength == 0) {
                blockLength = in.read();

                if (blockLength > 0) {
                    in.read(blockBuf, 0, blockLength);
                    blockPos = 0;
                } else {
                    // A zero-size sub-block or the end of the stream returns the end code, which
                    // ends decodeLzw's loop.
                    return (blockLength == 0) ? eofSymbol : eofSymbol;
                }
            }

            // The whole byte is kept so that its unused high bits can be found on the next call.
            bitBuf = blockBuf[blockPos++] & 255;//& 0xff
            blockLength--;
            data |= (bitBuf << bitPos);
            bitPos += 8;
        }

        //ビットを読み取る
        bit = bitMasks[symbolSize - 1];

        //bitPosを0-7に変える
        bitPos -= symbolSize;

        // Masked with bitMasks[symbolSize - 1]; bitPos now counts the bits left over for the next
        // call.
        return (data & bit);
    }

    /**
     * Resets per-file state before openGif. editNum and newFrameNum become -1, the value openGif
     * reads as having no edit comment and no target count, and a transparentColor of -1 matches no
     * pixel index.
     */
    public void revert() {
        frameHeight = 0;
        frameWidth = 0;
        transparentColorFlag = 0;
        transparentColor = -1;
        loopCount = 0;
        interlace = 0;
        minSymbolSize = 0;
        blockBuf = null;
        editNum = -1;
        newFrameNum = -1;
        
        updateChangeFlag(false);
    }

    /**
     * In mode 3 reading stops once frameCount reaches twice this value; in files with an edit
     * comment, any value other than -1 selects the last storage branch.
     */
    public void setNewFrameNum(int frameNum) {
        newFrameNum = frameNum;
    }

    /**
     * Returns 0 for a GIF87a or GIF89a signature and 1 otherwise, including when the read fails.
     */
    public int checkSignature() {
        int result = 1;
        String readStr;

        try {
            readStr = readString(6);
        } catch (IOException ex) {
            return result;
        }

        if (readStr.equals("GIF89a") || readStr.equals("GIF87a")) {
            result = 0;
        }

        return result;
    }

    public String getMessage(int index) {
        // Row 0 of loadMessages is used only for the Japanese locale and row 1 for every other
        // locale.
        return loadMessages[Locale.getDefault().equals(Locale.JAPAN) ? 0 : 1][index];
    }

    /**
     * Reads the next four bytes as the logical screen width and height. It returns 0 when both lie
     * in 1 to 1000 and 3 otherwise, so 1200x800 gives 3.
     */
    public int getMaxSize() {
        int result = 3;

        try {
            imageWidth = readData();
            imageHeight = readData();
        } catch (IOException ex) {
            return result;
        }

        if (imageWidth >= 1 && imageHeight >= 1 && imageWidth <= 1000 && imageHeight <= 1000) {
            result = 0;
        }

        return result;
    }

    /**
     * Returns 2 when no image was stored, 4 when an exception follows at least one image, and 5
     * when changeFlag was set by a local-table image in layer A or by nextFrame. Otherwise it
     * returns gifError: 0, or 4 when mode 1 stopped with data left over.
     */
    public int openGif() {
        int result = 2;

        frameCount = 0;

        // Sized from the values getMaxSize read, so that call must come first.
        imageData = new byte[imageWidth * imageHeight];

        try {
            byte packedField = readByte();//パックドフィールド

            backgroundColor = readByte();//背景色

            revertCanvas();

            readUnsignedByte();//ピクセルアスペクト比

            updateHasGtcFlag(false);//グローバルカラーテーブルが無いものとする

            colorTableSize = 0;

            if(checkGtcFlag(packedField) == 1){
            	//グローバルカラーテーブルあり
                colorTableSize = checkCtSize(packedField);
                if (colorTableSize > 0 && colorTableSize <= 256) {
                    colorTable = new byte[colorTableSize * 3];
                    in.read(colorTable);
                    updateHasGtcFlag(true);
                }
            }

            // Cleared here so that only a stop in this read sets it.
            gifError = 0;

            int b = 0;

            // 0x3B is the GIF trailer, and each pass of the loop consumes one block introducer.
            while ((b = in.read()) != 0x3b && (b != -1)) {//GIFデータがなくなる、もしくはトレーラが来るまでデータを読み込む

                // At the frame limit, the byte after the current introducer must be the trailer;
                // otherwise the file is flagged with 4.
                if (mode == 1) {
                    if (editNum == -1) {
                        if (frameCount >= FrameNavigator.getFrameCount()) {
                            if (in.read() != 0x3b) {//次のものがなかったらbreak,あったらエラー
                                gifError = 4;
                            }
                            break;
                        }
                    } else if (frameCount >= editNum * 2) {
                        if (in.read() != 0x3b) {
                            gifError = 4;
                        }
                        break;
                    }
                }
                // Mode 2 reads 2n frames plus twice the history capacity, where n is the frame
                // list size; mode 3 reads twice newFrameNum.
                if ((mode == 2 && frameCount >= FrameNavigator.getFrameCount() * 2 + FrameHistory.getCapacity() * 2) || (mode == 3 && frameCount >= newFrameNum * 2)) {
                    break;
                }
                // 0x21 starts an extension, and the next byte is its label.
                if (b == 0x21) {//拡張ブロック発見
                    b = in.read();
                    switch (b) {
                        case 0xf9://グラフィックコントロール拡張ブロック
                            readGraphicControlExtension();
                            break;
                        case 0xff://アプリケーション拡張ブロック
                            readAppliExtensionBlock();
                            break;
                        case 0x01://プレインテキスト拡張ブロック
                            readPlainTextExtension();
                            break;
                        case 0xfe://コメント拡張ブロック
                            readCommentExtension();
                            break;
                        default:
                            break;
                    }
                }

                // 0x2C starts an image; a failed decode is not counted.
                if (b == 0x2c && readAndDecodeImage()) {//イメージデータ
                    if (frameCount == 0 && target != 4) {
                        saveFirstFrame();
                    }
                    // The transparent index is passed on for every stored image that sets the
                    // flag.
                    if(target != 4 && getTransparentColorFlag()) PaletteManager.setTransparentIndex(transparentColor);

                    if (getInterLaceFlag()) {
                        // Decoding wrote rows in pass order, so they are reordered before the
                        // image is stored.
                        convertInterlaceTableToNormal();
                        interlace = 0;
                    }

                    // With n = frame list size, frames 0..n-1 fill layer A and n..2n-1 fill layer
                    // B. Mode 2 then gives maxUndo frames to undo and the rest to old images. With
                    // n=4 and maxUndo 3: 0-3 A, 4-7 B, 8-10 undo, 11-13 old. Mode 2 takes this
                    // branch with an edit comment too, since resume.gif's comment equals n.
                    if (editNum == -1 || mode == 2) {
                        if (frameCount < FrameNavigator.getFrameCount() * 2) {
                            if (target != 4) {
                                if (frameCount < FrameNavigator.getFrameCount()) {//A
                                    if (getHasLCTFlag()) {
                                        PaletteManager.setFrame(lctData, frameCount);
                                        updateChangeFlag(true);//256色以上のアニメGIFかどうかを判定するためのフラグ
                                    } else {
                                        PaletteManager.setFrame(colorTable, frameCount);
                                    }
                                    if (delayTime > 0) {
                                        FrameDelays.setDelay(delayTime, frameCount);//フレームリストのリストを変更
                                        delayTime = 0;
                                    }
                                    CanvasData.setFrameA(frameCount++, imageData);
                                    continue;
                                }
                                //B
                                CanvasData.setFrameB(frameCount++ - FrameNavigator.getFrameCount(), imageData);
                                continue;
                            }
                            // With target 4, the first image inside the 2n range is stored through
                            // nextFrame and reading stops.
                            nextFrame();
                            break;
                        }
                        if (target == 2 || mode == 2) {
                        }
                        if (mode == 2) {
                            // Index of this image counted from the end of layer B.
                            int undoFrame = frameCount++ - FrameNavigator.getFrameCount() * 2;

                            if (undoFrame < FrameHistory.getCapacity()) {
                                FrameHistory.storeCanvasFrame(undoFrame, imageData);
                                continue;
                            }
                            // Images past the undo capacity go to the history's layer store.
                            FrameHistory.storeLayerFrame(undoFrame - FrameHistory.getCapacity(), imageData);
                        }
                    } else {
                        // Edit-comment files outside mode 2: images before editNum are A, and
                        // those beyond the frame list are counted but skipped. The next editNum
                        // images are B, kept up to the list size; with editNum 6 and list size 4,
                        // 0-3 are A, 4-5 are skipped, 6-9 are B, and 10-11 are dropped.
                        if (newFrameNum == -1) {
                            if (frameCount < editNum) {//A
                                if (frameCount >= FrameNavigator.getFrameCount()) {
                                    frameCount++;
                                    continue;
                                }
                                if (getHasLCTFlag()) {
                                    PaletteManager.setFrame(lctData, frameCount);
                                    updateChangeFlag(true);//256色以上のアニメGIFかどうかを判定するためのフラグ
                                } else {
                                    PaletteManager.setFrame(colorTable, frameCount);
                                }

                                if (delayTime > 0) {
                                    FrameDelays.setDelay(delayTime, frameCount);//フレームリストのリストを変更
                                    delayTime = 0;
                                }
                                CanvasData.setFrameA(frameCount++, imageData);
                                continue;
                            }
                            //B
                            int frameB = frameCount++ - editNum;
                            if (frameB < FrameNavigator.getFrameCount()) {
                                CanvasData.setFrameB(frameB, imageData);
                            }
                            continue;
                        }
                        // With newFrameNum set, A and B are split at the frame list size, as in
                        // the first branch.
                        if (frameCount < FrameNavigator.getFrameCount()) {//A
                            if (getHasLCTFlag()) {
                                PaletteManager.setFrame(lctData, frameCount);
                                updateChangeFlag(true);//256色以上のアニメGIFかどうかを判定するためのフラグ
                            } else {
                                PaletteManager.setFrame(colorTable, frameCount);
                            }
                            if (delayTime > 0) {
                                FrameDelays.setDelay(delayTime, frameCount);//フレームリストのリストを変更
                                delayTime = 0;
                            }
                            CanvasData.setFrameA(frameCount++, imageData);
                            continue;
                        }
                        //B
                        CanvasData.setFrameB(frameCount++ - FrameNavigator.getFrameCount(), imageData);
                    }
                }

            }
        } catch (Exception ex) {
            // An exception after any image is stored reports 4; before that, the result stays 2.
            if (frameCount > 0) {
                result = 4;
            }
            return result;
        }

        //読み込んだフレーム数が0の場合はエラーのまま
        if (frameCount != 0) {
            // A local color table in a stored frame switches the palette to mode 1.
            if (getAnimationFlag()) {
                gifError = 5;
                PaletteManager.setPaletteMode(1);
            }
            result = gifError;
        }

        return result;
    }

    /**
     * Closes the stream, ignores a failure to close, and drops the pixel and block buffers.
     */
    public void finish() {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ex) {
        }
        imageData = null;
        blockBuf = null;
    }
}

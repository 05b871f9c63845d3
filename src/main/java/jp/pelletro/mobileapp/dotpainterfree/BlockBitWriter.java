/*
 * Packs values of any bit width, low bit first, into a 256-byte buffer that goes out as sub-blocks
 * of one count byte plus up to 255 data bytes. writeBits sends each full sub-block itself, and
 * flushBlock must be called to write the partial last one.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import java.io.FileOutputStream;
import java.io.IOException;

class BlockBitWriter {
    private byte[] buffer = new byte[256];
    private int bytePos = 0;
    private int freeBits = 8;

    public BlockBitWriter() {
    }

    public void flushBlock(FileOutputStream stream) throws IOException {
        // A partly filled byte counts, so 2 full bytes plus 3 bits gives a count of 3.
        int usedBytes = bytePos + (freeBits == 8 ? 0 : 1);
        if (usedBytes > 0) {
            stream.write(usedBytes);
            stream.write(buffer, 0, usedBytes);
            buffer[0] = 0;
            bytePos = 0;
            freeBits = 8;
        }
    }

    public void writeBits(FileOutputStream stream, int value, int width) throws IOException {
        int remaining = width;
        int current = value;
        while (true) {
            if (bytePos == 254 && freeBits == 0 || bytePos > 254) {
                stream.write(255);
                stream.write(buffer, 0, 255);
                buffer[0] = 0;
                bytePos = 0;
                freeBits = 8;
            }
            if (remaining <= freeBits) {
                buffer[bytePos] = (byte) (buffer[bytePos]
                        | ((1 << remaining) - 1 & current) << (8 - freeBits));
                freeBits -= remaining;
                remaining = 0;
            } else {
                // With 3 free bits, 22 (10110) puts 110 at the top of this byte and 10 at the
                // bottom of the next.
                buffer[bytePos] = (byte) (buffer[bytePos]
                        | ((1 << freeBits) - 1 & current) << (8 - freeBits));
                current >>= freeBits;
                remaining -= freeBits;
                buffer[++bytePos] = 0;
                freeBits = 8;
            }
            if (remaining == 0) {
                return;
            }
        }
    }
}

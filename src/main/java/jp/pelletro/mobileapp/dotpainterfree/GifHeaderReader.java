/*
 * Reads only the start of a GIF, that is, the signature, the logical screen descriptor and, when
 * flagged, the global color table, to get a palette without decoding any image. readHeader must
 * run on a stream positioned at the start of the file, and getHeaderPalette then returns the
 * table, or null when no table was flagged.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

class GifHeaderReader implements UiStrings {

    private InputStream in = null;
    
    private byte[] headerPalette;

    public GifHeaderReader(InputStream is) {
        in = is;
    }
    
    private String readString(int length) throws IOException{
        byte[] stringBuffer = new byte[length];
        in.read(stringBuffer);
        return new String(stringBuffer);
    }
    
    private int checkGtcFlag(byte b){
        return (b >> 7) & 0x0001;
    }
    
    /**
     * The low three bits N give 2^(N+1) entries, from 2 to 256.
     */
    private int checkCtSize(byte b){
        return 1 << ((b & 0x07) + 1);
    }
    
    private byte readByte() throws IOException{
        return (byte) in.read();
    }
    
    private int readData() throws IOException{
        return (in.read() & 0xff) | ((in.read() << 8) & 0xffff);
    }
    
    private int readUnsignedByte() throws IOException{
        return in.read();
    }
    
    /**
     * Returns true for a GIF87a or GIF89a signature whose table, if any, was read in full. The
     * size, background and aspect bytes are read only to move the stream forward.
     */
    public boolean readHeader(){
        boolean readState = false;
        
        try{
            String signature = readString(6);
            
            if (signature.equals("GIF89a") || signature.equals("GIF87a")) {
                readData();//横幅
                readData();//たて幅

                byte packedByte = readByte();//パックドフィールド

                readUnsignedByte();//background color index
                readUnsignedByte();//pixel aspect ratio

                if(checkGtcFlag(packedByte) == 1){//グローバルカラーテーブルが有る場合
                    int gtcSize = checkCtSize(packedByte);//グローバルカラーテーブルのサイズチェック
                    headerPalette = new byte[(gtcSize = gtcSize > 256 ? 256 : gtcSize) * 3];
                    // 表の途中で終わるファイルは読めないものとする / a short table fails the read
                    new DataInputStream(in).readFully(headerPalette);
                }

                readState = true;
            }
        }
        catch(IOException ex){
        }
        
        return readState;
    }
    
    /**
     * Table at 3 bytes per entry.
     */
    public byte[] getHeaderPalette(){
        return headerPalette;
    }
}

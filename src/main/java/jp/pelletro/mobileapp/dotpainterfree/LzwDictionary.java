/*
 * String table for LZW compression: each entry is a prefix code plus one suffix byte, and entries
 * are found through a 9973-slot open-addressing hash. reset clears the table and adds the (1 <<
 * colorDepth) + 2 root entries, e.g. 258 for depth 8. addEntry then hands out the next code until
 * 4096 entries exist.
 */
package jp.pelletro.mobileapp.dotpainterfree;

class LzwDictionary {
    private byte[] suffixes = new byte[4096]; // 接尾文字の配列
    private short[] prefixes = new short[4096]; // 前置文字列のコードの配列
    private int[] lengths = new int[4096]; // エントリの長さの配列
    private short[] hashTable = new short[9973]; // ハッシュテーブルの配列
    private short size;

    public LzwDictionary() {}

    private int hash(short prefix, byte suffix) {
        // For example, prefix 258 and suffix 1 give (256 ^ 258) & 0xffff = 2, so slot 2. The mask
        // keeps a negative suffix byte from producing a negative index.
        return (((short)(suffix << 8) ^ prefix) & 0xffff) % 9973; // ハッシュコードの生成
    }

    // エントリを追加
    public int addEntry(short prefix, byte suffix) {
        if (size < 4096) {
            int index = hash(prefix, suffix); // インデックスを求める
            while (hashTable[index] != -1) index = (index + 2039) % 9973; // 衝突時は次の位置へ
            hashTable[index] = size; // ハッシュテーブルにエントリのインデックスを格納
            suffixes[size] = suffix;
            if (prefix == -1) {
                prefixes[size] = -1;
                lengths[size] = 1;
            }  // 前置文字列がない時
            else {
                prefixes[size] = prefix;
                // An entry's length is its prefix's length plus one, counting the bytes it stands
                // for.
                lengths[size] = lengths[prefix] + 1;
            }
            return size++;
        }
        else return 0xffff; // ディクショナリ一杯
    }

    // 辞書をリセット
    public void reset(int colorDepth) {
        size = 0; // リセット
        for (int i = 0; i < 9973; i++) hashTable[i] = -1;
        int rootSize = (1 << colorDepth) + 2; // 清掃コード+終了コードを加える
        for (int i = 0; i < rootSize; i++) addEntry((short) -1, (byte) i);
    }

    // 辞書から文字列を検索する
    public short findEntry(short prefix, byte suffix) {
        short value;
        // Roots are found without the hash: a single byte is its own code, because reset added
        // them in byte order.
        if (prefix == -1) return (short) (suffix & 0xff);
        int index = hash(prefix, suffix); // ハッシュコードを求める
        while ((value = hashTable[index]) != -1) { // ハッシュテーブル内を検索
            if (prefixes[value] == prefix && suffixes[value] == suffix) return value;
            index = (index + 2039) % 9973; // 衝突時は次の位置へ
        }
        return -1; // 該当するものがない場合は-1を返す
    }
}

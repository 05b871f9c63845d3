/*
 * Shared constants for the implementing classes: text pairs where index 0 is Japanese and 1
 * English, and bit masks.
 */
package jp.pelletro.mobileapp.dotpainterfree;

interface UiStrings {
  /**
   * bitMasks[n-1] keeps the low n bits for n from 1 to 12, e.g. bitMasks[2] is 0x7.
   */
  int bitMasks[] = {
      0x1, 0x3, 0x7, 0xf, 0x1f, 0x3f, 0x7f, 0xff, 0x1ff, 0x3ff, 0x7ff, 0xfff
  };
  /**
   * Indexed as loadMessages[language][result], with the same result column in both rows.
   */
  String loadMessages[][] = {
      {
      "ファイルを読み込みました",
      "GIFファイルではありません",
      "ファイルの読み込みに失敗しました",
      "解像度が大きすぎます",
      "読み込めないフレームがありました",
      "ローカルパレットで読み込みました"
      }, {
      "Load File Completed",
      "Not GIF File",
      "Load File Error",
      "Oversized",
      "Over Frame Number",
      "Read in the local palette"
      },
  };
  String writeErrorMessages[] = {
      "ファイルを書き込めません",
      "Can not write the file"
  };
  String fileNamePrefixes[] = {
      "dotpainter",
      "pixelartpainter"
  };
  String zoomLabels[] = {
      "等倍表示",
      "x 1"
  };
  String stillLabels[] = {
      "静止画",
      "Still"
  };
  String frameSuffixes[] = {
      "フレーム",
      " frame"
  };
  String secondSuffixes[] = {
      "秒",
      " sec"
  };
  String savingLabels[] = {
      "保存中",
      "Saving"
  };
  
}

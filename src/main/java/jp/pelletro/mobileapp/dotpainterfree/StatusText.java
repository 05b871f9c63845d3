/*
 * Formats the localized menu and info strings from CanvasData and FrameHistory state into two
 * static arrays that the getters read back. Each update method must run after the state it shows
 * has changed, as pushFrame does for the undo and redo counts. The language row is 0 only when the
 * default locale equals Locale.JAPAN exactly (ja_JP), so Japanese without a country falls back to
 * English. mode and savedMode keep a one-level save and restore.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import java.util.Locale;

/**
 * メニューボタンや情報ラベルに表示する文字列を組み立てて保持する
 */
public class StatusText implements UiStrings {

  /**
   * Only slots 3, 4 and 6 are filled in this class, by updateUndoRedoText and updatePenText; each
   * getter returns null until its update has run.
   */
  private static String[] menuTexts = new String[12];
    /**
     * Slot i is filled by its matching update method: 0 target, 1 layer, 2 previous frame.
     */
    private static String[] infoTexts = new String[3];

  private static int mode;
    private static int savedMode;

    /**
     * Row 0 is Japanese and row 1 English; the column is the button id, which matches the
     * menuTexts slot.
     */
    static final String[][] menuLabels = {
            new String[]{"前ﾌﾚｰﾑ", "次ﾌﾚｰﾑ", "グリッド", "ｱﾝﾄﾞｩ", "ﾘﾄﾞｩ",
                    "メニュー", "ペン", "描画", "編集", "拡大", "コピー", "貼り付け"},
            new String[]{"Prev", "Next", "Grid", "Undo", "Redo",
                    "Menu", "Pen", "Draw", "Edit", "Scale", "Copy", "Paste"}
    };

    static final String[][] infoPrefixes = {
            new String[]{"対象 : ", "レイヤー : ", "前フレーム : "},
            new String[]{"Target : ", "Layer : ", "PrevFrame : "}
    };

    static final String[][] targetNames = {
            new String[]{"キャンバス", "レイヤー"},
            new String[]{"canvas", "layer"}
    };

    static final String[][] layerVisibilityWords = {
            new String[]{"表示", "非表示"},
            new String[]{"on", "off"}
    };

    static final String[][] prevFrameVisibilityWords = {
            new String[]{"表示", "非表示"},
            new String[]{"on", "off"}
    };

    public static String getUndoText() {
    return menuTexts[3];
  }

    static String getMenuLabel(int id) {
        int languageIndex = Locale.getDefault().equals(Locale.JAPAN) ? 0 : 1;
        return menuLabels[languageIndex][id];
    }

    public static String getRedoText() {
    return menuTexts[4];
  }

    static String getInfoText(int id) {
        return infoTexts[id];
    }

    public static String getPenText() {
    return menuTexts[6];
    }

    static void setMode(int value) {
        mode = value;
    }

    static void restoreMode() {
        mode = savedMode;
    }

    static void pushMode(int value) {
        // A second push before restoreMode overwrites the saved mode, so only one level can be
        // restored.
        savedMode = mode;
        mode = value;
    }

    public static void updateCanvasInfo() {
        int languageIndex = Locale.getDefault().equals(Locale.JAPAN) ? 0 : 1;
        StringBuilder buffer = new StringBuilder(infoPrefixes[languageIndex][0].concat(
                targetNames[languageIndex][CanvasData.isLayerModeA() ? 0 : 1]));
        infoTexts[0] = buffer.toString();
    }

    public static void updateLayerInfo() {
        int languageIndex = Locale.getDefault().equals(Locale.JAPAN) ? 0 : 1;
        StringBuilder buffer = new StringBuilder(infoPrefixes[languageIndex][1].concat(
                layerVisibilityWords[languageIndex][CanvasData.isOverlayEnabled() ? 0 : 1]));
        infoTexts[1] = buffer.toString();
    }

    public static void updatePrevFrameInfo() {
        int languageIndex = Locale.getDefault().equals(Locale.JAPAN) ? 0 : 1;
        StringBuilder buffer = new StringBuilder(infoPrefixes[languageIndex][2].concat(
                prevFrameVisibilityWords[languageIndex][CanvasData.isPreviewEnabled() ? 0 : 1]));
        infoTexts[2] = buffer.toString();
    }

    public static void updateUndoRedoText() {
        int languageIndex = Locale.getDefault().equals(Locale.JAPAN) ? 0 : 1;
        // An English locale with the canvas target and 3 undo steps gives "Undo(3)"; the count
        // follows the same target that stepHistory moves.
        StringBuilder undoBuffer = new StringBuilder(menuLabels[languageIndex][3].concat(
                "(").concat(CanvasData.isLayerModeA()
                ? Integer.toString(FrameHistory.getCanvasUndoCount())
                : Integer.toString(FrameHistory.getLayerUndoCount())).concat(")"));
        menuTexts[3] = undoBuffer.toString();
        StringBuilder redoBuffer = new StringBuilder(menuLabels[Locale.getDefault().equals(
                Locale.JAPAN) ? 0 : 1][4].concat("(").concat(CanvasData.isLayerModeA()
                ? Integer.toString(FrameHistory.getCanvasRedoCount())
                : Integer.toString(FrameHistory.getLayerRedoCount())).concat(")"));
        menuTexts[4] = redoBuffer.toString();
    }

    public static void updatePenText() {
        int languageIndex = Locale.getDefault().equals(Locale.JAPAN) ? 0 : 1;
        StringBuilder buffer = new StringBuilder(menuLabels[languageIndex][6].concat(
                "(").concat(Integer.toString(CanvasData.getBrushWidth() + 1)).concat(")"));
        menuTexts[6] = buffer.toString();
    }

}

/*
 * Holds menu titles and item lists in Japanese and English and serves the pair chosen by one
 * shared static menu index. Callers set the index with setMenuIndex, then read getLabel for the
 * title and getItems for the choices. The language is chosen again on every read from the default
 * locale. The sub-index is a flag passed between listeners, as TextDialogListener sets 1 and
 * MenuCancelListener clears it.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import java.util.Locale;

/**
 * Row 0 is used for the Japanese locale and row 1 for all others. menuIndex selects from both
 * labelTable and itemTable, so their second-level arrays must keep the same order and count, 12
 * each.
 */
public class MenuStrings implements UiStrings {

    /**
     * Example: a Japanese default locale with menuIndex 4 gives the title ステータス and six size
     * items. English with menuIndex 11 gives Text point and five start positions.
     */
    static final String[][] labelTable =
    {
        // Japanese
        {"メニュー","プレビュー","パレット","部品サイズ変更","ステータス","パレット","ボタン","プレビューウィンドウ","透過色設定","透過色設定","キャンバス位置","テキスト始点"},
        // English
        {"Menu","Preview","Palette","Part size change","Status size","Palette size","Button size","Preview Window","Transparent color","Transparent color","Canavs Position","Text point"}
    };    

    /**
     * The Palette row keeps an empty fourth item in both languages so the lengths match. The
     * status size row has 6 options, while the palette and button rows have 7.
     */
    static final String[][][] itemTable =
    {
        // Japanese
        {
        		// メニュー
            {"新規作成","リサイズ","フレーム一覧","GIF出力","PNG出力","画像読み込み","画像追加","編集データ保存","パレット",
            		"プレビューウィンドウ","キャンバス位置","倍率設定","部品サイズ変更","データサイズ設定"},
            // プレビュー
            {"静止画","アニメーション"},
            // パレット
            {"パレット編集","パレット読み込み","パレット保存",""},
            // 部品サイズ変更
            {"ステータス","パレット","ボタン"},
            // サイズ
            {"1(小さい)","2","3","4","5","6(大きい)"},
            {"1(小さい)","2","3","4","5","6","7(大きい)"},
            {"1(小さい)","2","3","4","5","6","7(大きい)"},
            // プレビューウィンドウ
            {"表示する","表示しない"},
            // 透過色設定
            {"パレット","スポイト"},
            // 透過色設定解除モード
            {"パレット","スポイト","解除"},
            // 中心、左上
            {"中心","左上"},
            // テキスト始点
            {"中心","左上","右上","右下","左下" }
        },

        // English
        {
            // Menu
            {"New","Resize","Frame list","GIF output","PNG output","Load Image File","Add Image File","Save Edit Data","Palette",
        			"Preview Window","Canavs Position","Scale setting","Part size change","Data size setting"},
            // Preview
            {"Still","Animation"},
            // Palette
            {"Edit Palette","Load Palette","Save Palette",""},
            // Part size change
            {"Status","Palette","Button"},
            // Size
            {"1(Small)","2","3","4","5","6(Large)"},
            {"1(Small)","2","3","4","5","6","7(Large)"},
            {"1(Small)","2","3","4","5","6","7(Large)"},
            // Preview Window
            {"Show","Not Show"},
            // Eyedropper mode
            {"Palette","Eyedropper"},
            // Eyedropper mode
            {"Palette","Eyedropper","Canceled"},
            // Center, Top left
            {"Center","Top Left"},
            // Text point
            {"Center","Upper left","Upper right", "Lower right", "Lower left" }
        }
    };
     
    /**
     * Shared by every caller and must be set before getItems or getLabel. The default of 0 selects
     * the main menu.
     */
    private static int menuIndex;

    /**
     * Only stored and returned here.
     */
    private static int subIndex;
    
    public static void setMenuIndex(int menuIndex){
        MenuStrings.menuIndex = menuIndex;
    }
    
    public static CharSequence[] getItems(){
        // The row is 0 only when the default locale equals Locale.JAPAN. A menuIndex outside 0 to
        // 11 throws ArrayIndexOutOfBoundsException. The table's own String array is returned as
        // CharSequence[], not a copy. The size rows hold 6, 7 and 7 items, matching the lengths of
        // statusSizes, paletteSizes and buttonSizes in PartSizes.
        return itemTable[ Locale.getDefault().equals(Locale.JAPAN) ? 0 : 1 ][menuIndex];
    }
    
    public static String getLabel(){
        return labelTable[ Locale.getDefault().equals(Locale.JAPAN) ? 0 : 1 ][menuIndex];
    }

    public static void setSubIndex(int subIndex){
        MenuStrings.subIndex = subIndex;
    }
    
    public static int getMenuIndex(){
        return menuIndex;
    }
    
    public static int getSubIndex(){
        return subIndex;
    }
}

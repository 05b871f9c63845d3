/*
 * Keeps the current tool index with one saved slot, the start and end points, and localized tool
 * names, all in static fields. applyTool sets CanvasData's paint style, brush or overlay paints
 * and colour for a tool index before recording that index. pushTool and popTool switch tools for a
 * while and then back.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.graphics.Paint;

import java.util.Locale;

public class ToolState implements UiStrings{
	private static int startX;
	private static int startY;
	private static int endX;
	private static int endY;
	private static int toolIndex;
	private static int savedTool;

	/**
	 * Row 0 is Japanese and row 1 English; the column is the tool index used by applyTool, 0 to
	 * 22, with 20 and 21 sharing a name.
	 */
	static final String[][] toolNames= {
		new String[] { "ペン", "塗り潰し", "直線", "矩形枠", "矩形塗り潰し", "円形枠", "円形塗り潰し",
				"楕円形枠", "楕円形塗り潰し", "拡大", "テキスト", "左右反転", "上下反転",
				"90度回転", "180度回転", "270度回転", "コピー", "切り取り", "貼り付け",
				"スポイト", "透過色", "透過色", "パレット選択" },
		new String[] { "Pen", "Fill", "Line", "Rectangle frame", "Rectangle fill", "Circular frame", "Circular fill",
				"Oval frame", "Oval fill", "Scale", "Text", "Flip horizontal", "Flip vertical",
				"90° rotation", "180° rotation", "270° rotation", "Copy", "Cut", "Paste",
				"Eyedropper", "Transparent Color", "Transparent Color", "Palette Select" },
	};
	
	static int getStartX(){
		return startX;
	}
	
	static int getStartY(){
		return startY;
	}

	static int getEndX(){
		return endX;
	}

	static int getEndY(){
		return endY;
	}

	
	static void setStart(int x, int y) {
		startX = x;
		startY = y;
	}
	static void setEnd(int x, int y) {
		endX = x;
		endY = y;
	}
	
	/**
	 * ツールに応じて描画スタイルとブラシ幅を設定し、選択中のツールを切り替える
	 */
	static void applyTool(int toolNum) {
		// Indices 4, 6 and 8 fill, 10 keeps the previous style, and every other index strokes.
		switch(toolNum){
		case 6:
		case 8:
			//楕円形塗り潰し：
		case 4://矩形塗り潰し：
			CanvasData.setPaintStyle(Paint.Style.FILL);
			break;
			
		case 10://文字:
			break;
		default:
			CanvasData.setPaintStyle(Paint.Style.STROKE);
			break;
		}
		switch(toolNum){
			//ブラシ幅の影響をまぬがれる
		case 17://切り取り:
		case 11://左右反転:
		case 12://上下反転:
		case 13://90度回転:
		case 14://180度回転:
		case 15://270度回転:
		case 16://コピー:
			CanvasData.initOverlayPaints();
			break;
		case 10://文字:
			break;
		default:
			CanvasData.applyBrushWidth();
			break;
		}	
		// The colour comes from the palette's selected entry, and the tool is recorded only after
		// the paints are set.
		IntStack.setTop(1);
		CanvasData.setColor(PaletteManager.getSelectedColor());
		setTool(toolNum);	
	}
	
	
	static void pushTool(int toolIndex) {
		savedTool = ToolState.toolIndex;
		ToolState.toolIndex = toolIndex;
	}
	
	
	static int getTool() {
		return toolIndex;
	}
	
	static void setTool(int toolIndex) {
		ToolState.toolIndex = toolIndex;
	}
	
	static void popTool() {
		toolIndex = savedTool;
		// -1 means nothing is saved; a second popTool without a pushTool leaves toolIndex at -1,
		// which getToolName cannot index.
		savedTool = -1;
	}


	static String getToolName() {
		// 日本語ロケールなら0、それ以外は1
		int langCode =  Locale.getDefault().equals (Locale.JAPAN) ? 0 : 1;
		return toolNames[langCode][toolIndex];

	}
}

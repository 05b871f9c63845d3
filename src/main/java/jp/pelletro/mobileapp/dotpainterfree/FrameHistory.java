/*
 * Keeps undo history for two pixel targets as fixed rings of frame copies, all in static state
 * shared across the app. pushFrame copies the target's current frame into the next slot, and
 * stepHistory moves the slot back or forward within the undo and redo counts.
 * CanvasData.isLayerModeA picks the target on every call. allocate, reached through reset, sizes
 * both rings from the canvas area, and it must run again whenever that area changes, because each
 * copy moves width*height bytes.
 */
package jp.pelletro.mobileapp.dotpainterfree;

/**
 * Two ring buffers of frames, one for each target; isLayerModeA picks which one is used. Pos is
 * the current slot, UndoCount is how many undo steps remain, and RedoCount is how many redo
 * steps remain.
 */
public class FrameHistory implements UiStrings{
	private static int canvasPos;
	private static int layerPos;
	private static int canvasRedoCount;
	private static int canvasUndoCount;
	private static int layerRedoCount;
	private static int layerUndoCount;
	
	private static byte[][] canvasFrames;
	private static byte[][] layerFrames;
	private static int capacity;

	static void clear() {
		canvasRedoCount = 0;
		canvasUndoCount = 0;
		canvasPos = 0;
		layerRedoCount = 0;
		layerUndoCount = 0;
		layerPos = 0;
	}

	static void pushFrame(){
		if(CanvasData.isLayerModeA()){
			// UndoCount stops at capacity-1, so undo never reaches back to the slot this push
			// overwrites. A push always clears redo.
			canvasPos = (canvasPos + 1) % capacity;
			System.arraycopy(CanvasData.getCurrentFrameA(), 0, canvasFrames[canvasPos], 0, CanvasData.getWidth() * CanvasData.getHeight());
			if (canvasUndoCount < capacity - 1){ canvasUndoCount++;	}
			canvasRedoCount = 0;
		}else{
			layerPos = (layerPos + 1) % capacity;
			System.arraycopy(CanvasData.getCurrentFrameB(), 0, layerFrames[layerPos], 0, CanvasData.getWidth() * CanvasData.getHeight());
			if (layerUndoCount < capacity - 1){ layerUndoCount++; }
			layerRedoCount = 0;		
		}
		// Refreshes the Undo(n)/Redo(n) labels from the new counts.
		StatusText.updateUndoRedoText();
	}

	/**
	 * Passing capacity-1 as posStep steps back one slot while pos stays non-negative. For example,
	 * with capacity 10, (0+9)%10 gives 9.
	 */
	private static void advance(int posStep, int undoStep, int redoStep){
		if(CanvasData.isLayerModeA()){
			canvasPos = (canvasPos + posStep) % capacity;
			canvasUndoCount += undoStep;
			canvasRedoCount += redoStep;
		}else{
			layerPos = (layerPos + posStep) % capacity;
			layerUndoCount += undoStep;
			layerRedoCount += redoStep;
		}		
	}

	// 13 は一つ戻す、それ以外は一つ進める
	static void stepHistory(int keyCode){
		 if(keyCode == 13){
			 // With nothing to undo, the position and the display stay as they are.
			 if(CanvasData.isLayerModeA() ? canvasUndoCount <= 0 : layerUndoCount <= 0){return;} 
			  // Back one slot, one undo fewer, one redo more; no frame is copied, only the
			  // position moves.
			  advance(capacity -1, -1, 1);
		 }else{		 
			 if(CanvasData.isLayerModeA() ? canvasRedoCount <= 0 : layerRedoCount <= 0){return;}
			 // Forward one slot; the frame there is the one undo stepped away from, since any push
			 // in between would have zeroed the redo count.
			 advance(1, 1, -1);			 
		 }
		 CanvasData.syncDisplay(); 
	}

	static void storeCanvasFrame(int slot, byte[] pixels) {
		System.arraycopy(pixels, 0, canvasFrames[slot], 0, CanvasData.getWidth() * CanvasData.getHeight());	 
	}
	
	static void storeLayerFrame(int slot, byte[] pixels) {
		System.arraycopy(pixels, 0, layerFrames[slot], 0, CanvasData.getWidth() * CanvasData.getHeight());
	}

	static void allocate() {
		// About 1 MiB per ring, clamped to 10..100 slots: 64x64 gives 256, cut to 100; 128x128
		// gives 64; 512x512 gives 4, raised to 10.
		capacity = 1048576 / (CanvasData.getWidth() * CanvasData.getHeight());
		if(capacity < 10){
			capacity = 10;
		}else if (capacity > 100 ){
			capacity = 100;
		}
		// New slots are all zero; nothing is copied from the old rings.
		canvasFrames = new byte[capacity][CanvasData.getWidth() * CanvasData.getHeight()];
		layerFrames = new byte[capacity][CanvasData.getWidth() * CanvasData.getHeight()];
	}
	
	static void reset(){
		allocate();
		clear();
	}

	static void syncCurrentFrames() {
		// Overwrites both current slots in place without moving positions or touching counts,
		// unlike pushFrame.
		System.arraycopy(CanvasData.getCurrentFrameA(), 0, canvasFrames[canvasPos], 0, CanvasData.getWidth() * CanvasData.getHeight());
		System.arraycopy(CanvasData.getCurrentFrameB(), 0, layerFrames[layerPos], 0, CanvasData.getWidth() * CanvasData.getHeight());
	}

	static void setCanvasRedoCount(int count) {
		canvasRedoCount = count;
	}

	/**
	 * No range check: pos must stay below capacity and below the ring length.
	 */
	static void setCanvasPos(int capPos){
		canvasPos = capPos;
	}

	static int getCanvasRedoCount() {
		return canvasRedoCount;
	}

	static void setLayerRedoCount(int count) {
		layerRedoCount = count;
	}

	static int getCanvasPos() {
		return canvasPos;
	}

	public static byte[] getCanvasFrame(int canvasSlot) {
		return canvasFrames[canvasSlot];
	}

	static int getCanvasUndoCount() {
		return canvasUndoCount;
	}

	static void setCanvasUndoCount(int count) {
		canvasUndoCount = count;
	}

	static void setLayerPos(int capPos){
		layerPos = capPos;
	}

	static int getLayerRedoCount() {
		return layerRedoCount;
	}

	static void setLayerUndoCount(int count) {
		layerUndoCount = count;
	}

	public static byte[] getCurrentCanvas() {
			// Returns the stored slot array itself, so writes to it change the history.
			return canvasFrames[getCanvasPos()];
	}

	static int getLayerPos() {
		return layerPos;
	}

	public static byte[] getLayerFrame(int layerSlot) {
		return layerFrames[layerSlot];
	}

	static int getLayerUndoCount() {
		return layerUndoCount;
	}

	public static int getCapacity() {
		return capacity;
	}

	public static void setCapacity(int capacity) {
		// Changes only the modulus; the rings keep the length allocate gave them, so this value
		// must not exceed it.
		FrameHistory.capacity = capacity;
	}

	public static byte[] getCurrentLayer() {
		return layerFrames[getLayerPos()];
	}

	
}

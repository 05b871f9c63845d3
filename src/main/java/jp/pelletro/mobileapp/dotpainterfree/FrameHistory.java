package jp.pelletro.mobileapp.dotpainterfree;

/**
 * Two ring buffers of frames, one for each target; isLayerModeA picks which one is used. Pos is
 * the current slot, Count is how many undo steps remain, and UndoCount is how many redo steps
 * remain.
 */
public class FrameHistory implements UiStrings{
	private static int canvasPos;
	private static int layerPos;
	private static int canvasUndoCount;
	private static int canvasCount;
	private static int layerUndoCount;
	private static int layerCount;
	
	private static byte[][] canvasFrames;
	private static byte[][] layerFrames;
	private static int capacity;

	static void clear() {
		canvasUndoCount = 0;
		canvasCount = 0;
		canvasPos = 0;
		layerUndoCount = 0;
		layerCount = 0;
		layerPos = 0;
	}

	static void pushFrame(){
		if(CanvasData.isLayerModeA()){
			// Count stops at capacity-1, so undo never reaches back to the slot this push
			// overwrites. A push always clears redo.
			canvasPos = (canvasPos + 1) % capacity;
			System.arraycopy(CanvasData.getCurrentFrameA(), 0, canvasFrames[canvasPos], 0, CanvasData.getWidth() * CanvasData.getHeight());
			if (canvasCount < capacity - 1){ canvasCount++;	}
			canvasUndoCount = 0;
		}else{
			layerPos = (layerPos + 1) % capacity;
			System.arraycopy(CanvasData.getCurrentFrameB(), 0, layerFrames[layerPos], 0, CanvasData.getWidth() * CanvasData.getHeight());
			if (layerCount < capacity - 1){ layerCount++; }
			layerUndoCount = 0;		
		}
		StatusText.updateUndoRedoText();
	}

	/**
	 * Passing capacity-1 as capStep steps back one slot while pos stays non-negative. For example,
	 * with capacity 10, (0+9)%10 gives 9.
	 */
	private static void advance(int capStep, int posStep, int undoStep){
		if(CanvasData.isLayerModeA()){
			canvasPos = (canvasPos + capStep) % capacity;
			canvasCount += posStep;
			canvasUndoCount += undoStep;
		}else{
			layerPos = (layerPos + capStep) % capacity;
			layerCount += posStep;
			layerUndoCount += undoStep;
		}		
	}

	// 13 は一つ戻す、それ以外は一つ進める
	static void stepHistory(int keyCode){
		 if(keyCode == 13){
			 if(CanvasData.isLayerModeA() ? canvasCount <= 0 : layerCount <= 0){return;} 
			  advance(capacity -1, -1, 1);
		 }else{		 
			 if(CanvasData.isLayerModeA() ? canvasUndoCount <= 0 : layerUndoCount <= 0){return;}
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
		// This aims at about 1 MiB per stack, clamped to 10..100 frames. For 256x256,
		// 1048576/65536 gives 16 frames; for 64x64 it gives 256, clamped to 100. Width times
		// height must not be zero.
		capacity = 1048576 / (CanvasData.getWidth() * CanvasData.getHeight());
		if(capacity < 10){
			capacity = 10;
		}else if (capacity > 100 ){
			capacity = 100;
		}
		canvasFrames = new byte[capacity][CanvasData.getWidth() * CanvasData.getHeight()];
		layerFrames = new byte[capacity][CanvasData.getWidth() * CanvasData.getHeight()];
	}
	
	/**
	 * Reallocating drops every stored frame, so the counters are cleared to match.
	 */
	static void reset(){
		allocate();
		clear();
	}

	static void syncCurrentFrames() {
		System.arraycopy(CanvasData.getCurrentFrameA(), 0, canvasFrames[canvasPos], 0, CanvasData.getWidth() * CanvasData.getHeight());
		System.arraycopy(CanvasData.getCurrentFrameB(), 0, layerFrames[layerPos], 0, CanvasData.getWidth() * CanvasData.getHeight());
	}

	static void setCanvasUndoCount(int count) {
		canvasUndoCount = count;
	}

	static void setCanvasPos(int capPos){
		canvasPos = capPos;
	}

	static int getCanvasUndoCount() {
		return canvasUndoCount;
	}

	static void setLayerUndoCount(int count) {
		layerUndoCount = count;
	}

	static int getCanvasPos() {
		return canvasPos;
	}

	public static byte[] getCanvasFrame(int canvasSlot) {
		return canvasFrames[canvasSlot];
	}

	static int getCanvasCount() {
		return canvasCount;
	}

	static void setCanvasCount(int count) {
		canvasCount = count;
	}

	static void setLayerPos(int capPos){
		layerPos = capPos;
	}

	static int getLayerUndoCount() {
		return layerUndoCount;
	}

	static void setLayerCount(int count) {
		layerCount = count;
	}

	public static byte[] getCurrentCanvas() {
			return canvasFrames[getCanvasPos()];
	}

	static int getLayerPos() {
		return layerPos;
	}

	public static byte[] getLayerFrame(int layerSlot) {
		return layerFrames[layerSlot];
	}

	static int getLayerCount() {
		return layerCount;
	}

	public static int getCapacity() {
		return capacity;
	}

	public static void setCapacity(int capacity) {
		FrameHistory.capacity = capacity;
	}

	public static byte[] getCurrentLayer() {
		return layerFrames[getLayerPos()];
	}

	
}

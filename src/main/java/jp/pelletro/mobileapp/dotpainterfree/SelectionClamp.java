/*
 * Shifts the selection offset by the view scroll since the saved view offset, then clamps it so
 * that a getViewColumns by getViewRows area stays inside the canvas. The state is written and
 * updateBounds called only when the result differs, and the return value reports that.
 */
package jp.pelletro.mobileapp.dotpainterfree;

public class SelectionClamp {

	// Selection screen bounds preservation
	static boolean clampSelection() {
		// E.g. a selection x of 5 with the view moved from 10 to 13 requests 2.
		int requestedViewX = SelectionState.getOffsetX() - (ViewOffset.getOffsetX() - ViewOffset.getSavedOffsetX());
		int requestedViewY = SelectionState.getOffsetY() - (ViewOffset.getOffsetY() - ViewOffset.getSavedOffsetY());
		int viewX, viewY;
		boolean dirty = false;
		if (requestedViewX < 0)
			viewX = 0;
		else if (requestedViewX > CanvasData.getWidth() - DrawState.getViewColumns())
			viewX = CanvasData.getWidth() - DrawState.getViewColumns();
		else 
			viewX = requestedViewX;
		if (requestedViewY < 0)
			viewY = 0;
		else if (requestedViewY > CanvasData.getHeight() - DrawState.getViewRows()) 
			viewY = CanvasData.getHeight() - DrawState.getViewRows();
		else
			viewY = requestedViewY;
		if (viewX  != SelectionState.getOffsetX() || viewY != SelectionState.getOffsetY()) {
			SelectionState.setOffset(viewX, viewY);
			SelectionState.updateBounds();
			dirty = true;
		}
		return dirty;
	}
}

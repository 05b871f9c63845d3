/*
 * A Runnable that invalidates the activity's previewView so that it is redrawn.
 */
package jp.pelletro.mobileapp.dotpainterfree;

class PreviewRedrawTask implements Runnable {

	final PreviewActivity activity;

	PreviewRedrawTask(PreviewActivity act) {
		activity = act;
	}

	@Override
	public void run() {
		// 再描画 / repaint
		activity.previewView.invalidate();
	}

}

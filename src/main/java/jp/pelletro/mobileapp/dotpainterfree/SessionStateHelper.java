/*
 * Static helpers that build output names and paths, start GifWriteTask exports, and save the
 * drawing session to the private "tmp" preferences. exportByType chooses a path by type and then
 * runs a task on it. The other two runners pass a given path straight to a task.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SessionStateHelper implements UiStrings
{
	@SuppressLint("SimpleDateFormat")
	static String createTimestampName(int formatHint)
	{
		final SimpleDateFormat sdf;
		final Date d = new Date();
		if (formatHint == 1) {
			// formatHint 1 gives a .gif name and anything else gives .png; the stamp has second
			// resolution, so two calls in the same second give the same name.
			sdf = new SimpleDateFormat("yyyyMMddHHmmss'.gif'");
		} else {
			sdf = new SimpleDateFormat("yyyyMMddHHmmss'.png'");
		}
		return sdf.format(d);
	}

	static String buildFramePath(String baseDir)
	{
		// The shared CyclicIndex is advanced before it is read, so the path uses the position
		// after advancing, and later getPosition readers see that same value.
		CyclicIndex.advance();
		int pos = CyclicIndex.getPosition();

		return new StringBuilder(baseDir).append("/").append(pos).toString();

	}

	static String getFileInDirectory(String subDir, String filename)
	{
		File f1 = new File(SaveLocation.getPath(), subDir);
		// mkdir makes only subDir itself, so the SaveLocation directory must already exist for it
		// to succeed.
		if (!f1.exists()) {
			f1.mkdir();
		}

		return new File(f1, filename).toString();
	}

	static void exportByType(Context context, int id, int type) {
		String path = null;
		// Type 1 writes to the next cyclic slot in app-private storage, and 2 and 3 write
		// timestamped .gif names under data and palette; any other type leaves path null.
		switch (type) {
			case 1:
				path = buildFramePath(context.getFilesDir().toString());
				break;
			case 2:
				path = getFileInDirectory("data", createTimestampName(1));
				break;
			case 3:
				path = getFileInDirectory("palette", createTimestampName(1));
				break;
		}

		final GifWriteTask eg = new GifWriteTask(context, id, type);
		eg.execute(new String[] { path });
	}

	static void runExportTask(Context ctx, String path, int type)
	{
		final GifWriteTask eg = new GifWriteTask(ctx, type);
		eg.execute(new String[] { path });
	}

	static void saveSessionState(Context context, boolean alwaysFresh)
	{
		final SharedPreferences pref = context.getSharedPreferences(
				"tmp", Context.MODE_PRIVATE
		);
		final SharedPreferences.Editor ed = pref.edit();

		// flag records whether the full state was stored; true also stores view offsets, frame,
		// tool sizes, palette choice, undo/redo positions and display toggles.
		ed.putBoolean("flag", alwaysFresh);
		if (alwaysFresh) {
			ed.putInt("x", SelectionState.getOffsetX());
			ed.putInt("y", SelectionState.getOffsetY());

			ed.putInt("frameIndex", FrameNavigator.getCurrentFrame());

			ed.putInt("dotSizeIndex", DrawState.getSlotIndex());
			ed.putInt("scale", DrawState.getZoomLevel());

			ed.putInt("paletteIndex", PaletteManager.getColorIndex());
			ed.putInt("colorListIndex", PaletteManager.getPaletteSlot());

			ed.putInt("undoIndexView", FrameHistory.getCanvasPos());
			ed.putInt("undoNumView", FrameHistory.getCanvasUndoCount());
			ed.putInt("redoNumView", FrameHistory.getCanvasRedoCount());

			ed.putInt("undoIndexLayer", FrameHistory.getLayerPos());
			ed.putInt("undoNumLayer", FrameHistory.getLayerUndoCount());
			ed.putInt("redoNumLayer", FrameHistory.getLayerRedoCount());

			ed.putBoolean("grid", CanvasSize.isGridVisible());
			ed.putInt("strokWidth", CanvasData.getBrushWidth());
			ed.putBoolean("target", CanvasData.isLayerModeA());
			ed.putBoolean("layer", CanvasData.isOverlayEnabled());
			ed.putBoolean("prevFrame", CanvasData.isPreviewEnabled());

		} else {
			// With false, only the flag is written and resume.gif is deleted; the other keys keep
			// whatever values they held before.
			context.deleteFile("resume.gif");
		}
		// commit writes synchronously, so the values are on disk when this returns.
		ed.commit();
	}

	static void runTaskWithPath(String path, int type)
	{
		final GifWriteTask eg = new GifWriteTask(type);
		eg.execute(new String[] { path });
	}

}

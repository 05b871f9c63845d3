/*
 * Lists every frame with its delay and lets the user change delays one frame at a time, over a
 * range, all set to 0, or all put back to the values held when the screen opened. Every change is
 * written twice: once to the shared FrameDelays store and once to the frameDelays list the adapter
 * shows, followed by a notifyDataSetChanged call. Input dialogs disable the five bottom buttons,
 * and setAllDelays and onExportClick enable them again. Tapping Edit on a row returns that frame's
 * index to the caller. Leaving the screen any other way saves the session and finishes it.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * フレーム一覧画面. 各フレームの表示時間(1/100秒)を設定する.
 * A delay of 0 leaves the frame out of the animation.
 */
public class FrameListActivity extends Activity implements UiStrings {

	ListView listView;
	FrameListAdapter adapter;
	/**
	 * The delays shown by the adapter, one Integer per frame.
	 */
	List<Integer> frameDelays;
	/**
	 * 0-based index of the tapped row. onFrameSelected shows it plus one as the dialog title and
	 * returns it as the EDIT result, and showSearchDialog uses it plus one as its default.
	 */
	int selectedPosition;

	// 画面を開いた時の表示時間 / the delays this screen opened with
	private int[] openedDelays;
	/**
	 * Held so setButtonsEnabled can toggle all five together, in the order set, clear, reset,
	 * preview, options that onCreate wires up.
	 */
	private Button[] buttons;
	// Set while PreviewActivity is started, so that pause does not close this screen.
	private boolean previewing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_list_main);
		// Sized from the frame count at creation, so setAllDelays(openedDelays) has one value for
		// every list row as long as frameDelays keeps this length.
		openedDelays = new int[FrameNavigator.getFrameCount()];
		frameDelays = new ArrayList<Integer>();
		// Each delay is copied into both the snapshot and the list. The snapshot is only read
		// afterwards, so Reset always restores these opening values.
		for (int i = 0; i < openedDelays.length; i++) {
			openedDelays[i] = FrameDelays.getDelay(i);
			frameDelays.add(openedDelays[i]);
		}
		// Every later edit to frameDelays is followed by notifyDataSetChanged so the rows redraw.
		adapter = new FrameListAdapter(this, this, frameDelays);
		listView = findViewById(R.id.frame_list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new FrameItemClickListener(this));

		buttons = new Button[] {
				findViewById(R.id.frame_btn_set), findViewById(R.id.frame_btn_clear),
				findViewById(R.id.frame_btn_reset), findViewById(R.id.frame_btn_preview),
				findViewById(R.id.frame_btn_options)};
		buttons[0].setOnClickListener(new ListButtonListener(this));
		buttons[1].setOnClickListener(new ClearClickListener(this));
		buttons[2].setOnClickListener(new ResetClickListener(this));
		buttons[3].setOnClickListener(new ExportClickListener(this));
		// The options button and the menu key in onKeyDown open the same dialog.
		buttons[4].setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				showOptionsDialog();
			}
		});
	}

	void setButtonsEnabled(boolean enabled) {
		for (Button b : buttons) {
			b.setEnabled(enabled);
		}
	}

	void showInputError() {
		Toast.makeText(getApplicationContext(), R.string.input_error, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Adds a digits-only field to the layout. A negative value leaves the field empty so only the
	 * hint shows, as showFrameDialog does for the delay with -1, while 0 is written out as "0".
	 */
	private EditText numberField(LinearLayout layout, int hint, int value) {
		EditText et = new EditText(this);
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		et.setHint(hint);
		if (value >= 0) {
			et.setText(String.valueOf(value));
		}
		layout.addView(et);
		return et;
	}

	private LinearLayout formLayout() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		return layout;
	}

	/**
	 * 行をタップ: 表示時間の変更、またはそのフレームを編集する
	 */
	void onFrameSelected() {
		LinearLayout layout = formLayout();
		// Prefilled with the row's current delay.
		EditText et = numberField(layout, R.string.frame_delay, frameDelays.get(selectedPosition));
		new AlertDialog.Builder(this)
			.setTitle(String.valueOf(selectedPosition + 1))
			.setView(layout)
			.setPositiveButton(R.string.ok, new FrameDelayConfirmListener(this, et))
			.setNeutralButton(R.string.frame_edit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// MainActivity switches to this frame (request 3).
					Intent intent = new Intent();
					// The extra carries the 0-based index. finish follows setResult directly so
					// the result reaches the caller.
					intent.putExtra("EDIT", selectedPosition);
					setResult(RESULT_OK, intent);
					finish();
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.show();
	}

	/**
	 * 範囲指定で表示時間を設定するダイアログ / delay for a range of frames
	 */
	void showFrameDialog() {
		LinearLayout layout = formLayout();
		// With 8 frames the form opens with an empty delay, from 1 and to 8.
		EditText delay = numberField(layout, R.string.frame_delay, -1);
		EditText from = numberField(layout, R.string.frame_from, 1);
		EditText to = numberField(layout, R.string.frame_to, frameDelays.size());
		showInputDialog(R.string.frame_set, layout, new FrameApplyListener(this, delay, from, to));
	}

	// 入力ダイアログ: ボタンは閉じるまで無効 / buttons stay disabled until the dialog closes
	private void showInputDialog(int title, LinearLayout layout, DialogInterface.OnClickListener listener) {
		// Disabled before the dialog shows. Because the dialog is not cancelable, it closes only
		// through OK or Cancel, whose listeners handle what comes next.
		setButtonsEnabled(false);
		new AlertDialog.Builder(this)
			.setTitle(title)
			.setView(layout)
			.setCancelable(false)
			.setPositiveButton(R.string.ok, listener)
			.setNegativeButton(R.string.cancel, new RefreshListListener(this))
			.show();
	}

	/**
	 * Frame numbers are 1-based. Returns false when either number is out of range or from comes
	 * after to.
	 */
	boolean applyFrameInput(EditText fromInput, EditText toInput, int delay) {
		int from = FrameNavigator.parseFrameNumber(fromInput);
		int to = FrameNavigator.parseFrameNumber(toInput);
		// Nothing is written when either parse gives -1 or the range is reversed, as with from 5
		// and to 3.
		if (from == -1 || to == -1 || from > to) {
			return false;
		}
		// Inclusive of both ends, store first and then list, with a single adapter notification
		// after the loop.
		for (int i = from; i <= to; i++) {
			FrameDelays.setDelay(delay, i);
			frameDelays.set(i, delay);
		}
		adapter.notifyDataSetChanged();
		return true;
	}

	private void showOptionsDialog() {
		new AlertDialog.Builder(this)
			.setItems(new CharSequence[] {getString(R.string.frame_search), getString(R.string.frame_loop)},
					new OptionsClickListener(this))
			.setOnKeyListener(new OptionKeyDismissListener(this))
			.setNegativeButton(R.string.cancel, new CancelListener(this))
			.show();
	}

	void showSearchDialog() {
		LinearLayout layout = formLayout();
		EditText et = numberField(layout, R.string.frame_search, selectedPosition + 1);
		showInputDialog(R.string.frame_search, layout, new SearchConfirmListener(this, et));
	}

	/**
	 * ループ回数 / the loop count that GifWriteTask writes
	 */
	void showReplaceDialog() {
		LinearLayout layout = formLayout();
		EditText et = numberField(layout, R.string.frame_loop, EditValue.getValue());
		showInputDialog(R.string.frame_loop, layout, new ReplaceConfirmListener(this, et));
	}

	void onDelayReplaced() {
		Toast.makeText(getApplicationContext(), getString(R.string.frame_loop_set, EditValue.getValue()),
				Toast.LENGTH_SHORT).show();
	}

	// 全フレームの表示時間を0に / sets every delay to 0
	void onClearClick() {
		// Passes null, which setAllDelays turns into 0 for every frame.
		confirmDelays(R.string.frame_clear_confirm, new BackKeyDismissListener(this), new CancelClickListener(this), null);
	}

	// 開いた時の表示時間に戻す / puts back the delays this screen opened with
	void onResetClick() {
		// Passes the snapshot taken in onCreate.
		confirmDelays(R.string.frame_reset_confirm, new MenuKeyDismissListener(this), new DismissClickListener(this), openedDelays);
	}

	// 確認してから全フレームの表示時間を置き換える / asks, then replaces every delay
	private void confirmDelays(int message, DialogInterface.OnKeyListener keys,
			DialogInterface.OnClickListener cancel, final int[] delays) {
		new AlertDialog.Builder(this)
			.setMessage(message)
			.setOnKeyListener(keys)
			.setCancelable(false)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// delays is final so this anonymous listener can capture it. The OK button is
					// the only path that changes anything.
					setAllDelays(delays);
				}
			})
			.setNegativeButton(R.string.cancel, cancel)
			.show();
	}

	// null sets 0 everywhere
	private void setAllDelays(int[] delays) {
		for (int i = 0; i < frameDelays.size(); i++) {
			// Example with 3 frames: null gives 0, 0, 0, and openedDelays {10, 0, 5} writes 10, 0,
			// 5 back.
			int d = delays == null ? 0 : delays[i];
			FrameDelays.setDelay(d, i);
			frameDelays.set(i, d);
		}
		adapter.notifyDataSetChanged();
		// Buttons come back on after every bulk change.
		setButtonsEnabled(true);
	}

	/**
	 * PreviewActivity divides by the count of delayed frames, so it opens only when there is one.
	 */
	void onExportClick() {
		// Checked against the shared store, not the list.
		if (FrameDelays.countActiveFrames() > 0) {
			// Set before startActivity so the pause this causes skips the session-save path.
			previewing = true;
			startActivity(new Intent(this, PreviewActivity.class));
		} else {
			Toast.makeText(getApplicationContext(), R.string.frame_no_delay, Toast.LENGTH_SHORT).show();
		}
		// Runs in both branches.
		setButtonsEnabled(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed here and never reaches the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showOptionsDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// As the other screens: leaving without finishing writes resume.gif and closes this screen.
		if (previewing) {
			// The flag covers a single pause and is cleared, so the next pause, for example after
			// returning from preview, runs the save path again.
			previewing = false;
		} else if (!isFinishing()) {
			File cacheFile = new File(getFilesDir(), "resume.gif");
			// The task runs with the path, then the session state is saved, then the screen
			// closes.
			SessionStateHelper.runTaskWithPath(cacheFile.toString(), 5);
			SessionStateHelper.saveSessionState(getApplicationContext(), true);
			finish();
		}
	}
}

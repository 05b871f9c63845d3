/*
 * Edits ten dot-size slots: onCreate builds one inflated row per slot with its number, a size
 * field prefilled from DrawState.getSlotValue and a checkbox from DrawState.isSlotEnabled, plus
 * one list-mode checkbox. The OK and help buttons hand this activity to their listener objects.
 * validateInput parses the fields into sizes, and saveSettings writes sizes, skips and the
 * list-mode flag to the "dotSize" preferences under the keys that MainActivity.loadDotSizes reads
 * back. Both sizes and skips must be filled before saveSettings runs.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * キャンバスの倍率入力設定を行うアクティビティ.
 * ドットサイズの編集、表示の設定を行う.
 */
public class InputScaleActivity extends Activity implements UiStrings {

	private TextView[] numberViews;
	private EditText[] sizeInputs;
	CheckBox[] skipChecks;
	CheckBox useCheckBox;
	/**
	 * Parsed sizes, one per slot; each validateInput call replaces it with a new ten-element
	 * array.
	 */
	int[] sizes;
	/**
	 * saveSettings reads one entry per slot, so it needs at least ten elements.
	 */
	boolean[] skips;

	/**
	 * ボタンを押して、正しい入力値になっているか
	 * @return 入力が正しければtrue
	 */
	final boolean validateInput() {
		// ok first means at least one row is checked; with none checked, the check_error message
		// is shown and sizes stays all zero.
		boolean ok = false;
		String errorMsg = getString(R.string.check_error);
		sizes = new int[10];

		for (int i = 0; i < 10; i++) {
			if (skipChecks[i].isChecked()) {
				ok = true;
				break;
			}
		}
		if (ok) {
			errorMsg = getString(R.string.input_error);
			// Every row is parsed even after a failure, so sizes keeps each value that parsed;
			// e.g. inputs 5, "x", 150 give sizes 5, 0, 150 and the input_error toast.
			for (int i = 0; i < 10; i++) {
				sizes[i] = 0;
				if (!NumberChecker.isInteger(sizeInputs[i].getText().toString())) {
					ok = false;
					continue;
				}
				sizes[i] = Integer.parseInt(sizeInputs[i].getText().toString());
				if (sizes[i] < 1 || sizes[i] > 100) {
					ok = false;
				}
			}
		}
		if (!ok) {
			Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
		}
		return ok;
	}

	/**
	 * 倍率入力設定を保存.
	 */
	public void saveSettings() {
		SharedPreferences sp = getSharedPreferences("dotSize", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		for (int i = 0; i < 10; i++) {
			editor.putInt("size" + i, sizes[i]);
			editor.putBoolean("skip" + i, skips[i]);
		}
		editor.putBoolean("use", useCheckBox.isChecked());
		editor.commit();
	}



	/**
	 * ヘルプを表示します。
	 */
	public void showHelp() {
		 //アラートダイアログのビュー型のオブジェクトを生成
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.scale_help, null);
        //AlertDialogのBuilderの処理
        new AlertDialog.Builder(this)
           .setTitle(R.string.help)// タイトルの設定
           .setView(contentView) // 表示するViewを設定
           .setPositiveButton(R.string.ok, null) //OKボタンが押された時の処理
           .show();//AlertDialogを表示
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scale_main);
		numberViews = new TextView[10];
		sizeInputs = new EditText[10];
		skipChecks = new CheckBox[10];

		LinearLayout si = findViewById(R.id.scale_input);
		for (int i = 0; i < 10; i++) {
			LinearLayout view = (LinearLayout)getLayoutInflater().inflate(R.layout.scale_item, null);
			LinearLayout input = (LinearLayout)view.getChildAt(0);
			numberViews[i] = (TextView)input.getChildAt(0);
			numberViews[i].setText(String.valueOf(i + 1));
			sizeInputs[i] = (EditText)input.getChildAt(1);
			sizeInputs[i].setText(String.valueOf(DrawState.getSlotValue(i)));
			skipChecks[i] = (CheckBox)input.getChildAt(2);
			skipChecks[i].setChecked(DrawState.isSlotEnabled(i));
			si.addView(view);
		}
		useCheckBox = findViewById(R.id.setting_use);
		useCheckBox .setChecked(DrawState.isListMode());

		Button btnOK = findViewById(R.id.button_ok);
		Button btnHelp = findViewById(R.id.button_help);
		btnOK.setOnClickListener(new InputScaleOkListener(this));
		btnHelp.setOnClickListener(new InputScaleHelpListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a pause that is not already finishing writes resume.gif (task type 5), sets the
		// saved-session flag and closes this screen.
		if (! this.isFinishing()) {
			File cacheFile = new File(getFilesDir(), "resume.gif");
			SessionStateHelper.runTaskWithPath(cacheFile.toString(), 5);
			SessionStateHelper.saveSessionState(getApplicationContext(), true);
			finish();
		}
	}
}

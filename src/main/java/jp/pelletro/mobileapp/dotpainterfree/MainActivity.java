/*
 * Hosts the DotPainterView canvas and the app's dialogs, and loads and saves settings in several
 * SharedPreferences files. onCreate runs the load methods in a fixed order before creating the
 * view. Then, if a display size was stored and the resume flag is set, it decodes resume.gif and
 * restores the editing state from the "tmp" preferences. Each dialog passes its input views to a
 * listener object that acts on OK. onPause writes resume.gif and finishes the activity unless the
 * web screen was opened, and onActivityResult routes results from other screens by request code.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Locale;

/**
 * メインアクティビティを担当するクラス.
 * 一度だけの処理や、保存→復帰、の処理を担当する.
 *
 */
public class MainActivity extends Activity implements UiStrings {
	/**
	 * Created in onCreate; chooseSaveLocation, saveButtonStatus and applyEnabledDotSize call into
	 * it, so they must run after onCreate.
	 */
	DotPainterView canvasView;
	/**
	 * サイズ変更ダイアログの呼び出し元.
	 * 0が新規作成、それ以外がリサイズ.
	 */

	int formMode;

	/**
	 * サイズ変更処理のエントリポイント
	 * @param type 0で新規作成、それ以外でリサイズ
	 */
	public void showSizeDialog(int type){
		formMode = type;
		//アラートダイアログのビュー型のオブジェクトを生成
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.size_form, null);

        EditText editText = contentView.findViewById(R.id.widthEditText);
        // Both size fields get the decimal-number input type, then are prefilled with the current
        // canvas width and height; 1000 is passed as the limit shown in the info text.
        editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);

        editText = contentView.findViewById(R.id.heightEditText);
        editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);


        TextView minmax = contentView.findViewById(R.id.size_info_maxsize);
        minmax.setText(getString(R.string.size_min_max, 1000));
        editText = contentView.findViewById(R.id.widthEditText);
        editText.setText(String.valueOf(CanvasData.getWidth()));
        editText = contentView.findViewById(R.id.heightEditText);
        editText.setText(String.valueOf(CanvasData.getHeight()));

        //AlertDialogのBuilderの処理
        new AlertDialog.Builder(this)
           .setTitle(formMode == 0 ? R.string.new_title : R.string.resize_title)// タイトルの設定
           .setView(contentView) // 表示するViewを設定
           .setPositiveButton(R.string.ok, new SizeDialogListener(this,
        		   contentView.findViewById(R.id.widthEditText),
        		   contentView.findViewById(R.id.heightEditText))) //OKボタンが押された時の処理
           .setNegativeButton(R.string.cancel, null) //キャンセルボタンが押された時の処理
           .show();//AlertDialogを表示
	}

	/**
	 * ファイルの保存先を設定する.
	 * 保存先が記憶されているかどうかで、処理内容が異なる.
	 * 1.記憶されていない場合は保存先選択ダイアログを表示する. 2.記憶されている場合は前回保存したパスに保存する.
	 *
	 * @param saveFileType 保存するファイルの種類
	 * @param type 処理の種類
	 */
	public void chooseSaveLocation(int saveFileType, int type) {
		// Without a remembered location a dialog offers two folders; with one, the save or export
		// runs at once.
		if (!SaveLocation.isAlways()) {
			//アラートダイアログのビュー型のオブジェクトを生成
	        LayoutInflater inflater = LayoutInflater.from(this);
	        View contentView = inflater.inflate(R.layout.save_location_form, null);
	        RadioGroup rg = contentView.findViewById(R.id.save_location_radio_group);

	        RadioButton radio = contentView.findViewById(R.id.save_location_radio_1);
	        // First choice is the external storage root plus a prefix picked by locale, index 0
	        // for Japan and 1 otherwise; it starts checked and the remember box starts cleared.
	        String path = Environment.getExternalStorageDirectory().toString()+"/"
	        		+UiStrings.fileNamePrefixes[Locale.getDefault().equals(Locale.JAPAN)?0:1];
	        radio.setText(path);
	        radio.setChecked(true);

	        radio = contentView.findViewById(R.id.save_location_radio_2);

	        // Second choice is the app's own external files folder.
	        path = this.getExternalFilesDir(null).toString()+"(Android4.4~)";
	        radio.setText(path);

	        CheckBox cb = contentView.findViewById(R.id.always_check_box);
	        cb.setChecked(false);

	        //AlertDialogのBuilderの処理
	        new AlertDialog.Builder(this)
	           .setTitle(R.string.save_loction_title)// タイトルの設定
	           .setView(contentView) // 表示するViewを設定
	           .setPositiveButton(R.string.ok, new SaveFolderListener(this,
	        		   contentView.findViewById(R.id.save_location_radio_1),
	        		   contentView,
	        		   rg, cb, type, this, saveFileType)) //OKボタンが押された時の処理
	           .setNegativeButton(getString(R.string.cancel), null) //キャンセルボタンが押された時の処理
	           .show();//AlertDialogを表示
		} else {
			File dir = new File(SaveLocation.getPath());
			// mkdir creates only the last folder, so a missing parent makes this fail and shows
			// the write-error toast. Type 6 saves the canvas image; other types go to exportByType
			// with the file type.
			if (dir.exists() || dir.mkdir()) {
				if (type == 6) {
					canvasView.saveImage();
				} else {
					SessionStateHelper.exportByType(MainActivity.this, saveFileType, type);
				}
			} else {
				Toast.makeText(getApplicationContext(), UiStrings.writeErrorMessages[Locale.getDefault().equals(Locale.JAPAN)?0:1],
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Puts the saved display size into DisplaySize; both values default to 0 when nothing was
	 * saved.
	 */
	private int loadDisplaySize() {
		SharedPreferences dispStrage = getSharedPreferences("disp", MODE_PRIVATE);
		int w = dispStrage.getInt("w", 0);
		int h = dispStrage.getInt("h", 0);
		DisplaySize.setSize(w, h);
	    return DisplaySize.getWidth();//これが０かどうかで、一時起動と本起動の切り替えを行う
	}

	/**
	 * 画面サイズを保存する
	 */
	public void saveDisplaySize() {
		SharedPreferences dispStrage = getSharedPreferences("disp", MODE_PRIVATE);
		SharedPreferences.Editor editor = dispStrage.edit();
		editor.putInt("w", DisplaySize.getWidth());
		editor.putInt("h", DisplaySize.getHeight());
		editor.commit();
	}

	private void loadCanvasPosition() {
		SharedPreferences positionStrage = getSharedPreferences("canvasPosition", MODE_PRIVATE);
		CanvasPosition.setMode(positionStrage.getInt("type", 0));
	}

	private void loadPreviewWindow() {
		SharedPreferences windowStrage = getSharedPreferences("previewWindow", MODE_PRIVATE);
		PreviewWindow.setEnabled(windowStrage.getBoolean("flag", true));
	}

	/**
	 * True only when the "tmp" preferences hold flag=true; onCreate restores resume.gif only then.
	 */
	private boolean isResumeFlagSet() {
		SharedPreferences tempStrage = getSharedPreferences("tmp", MODE_PRIVATE);
		return tempStrage.getBoolean("flag", false);
	}

	/**
	 * No branch of onActivityResult matches request code 8.
	 */
	public void openWebView(String url, int type) {
		// Screen state 6 tells onPause that this pause is for the web screen, so it must not save
		// and finish.
		ScreenState.setState(6);
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("webType", type);
		this.startActivityForResult(intent, 8);
	}

	/**
	 * Title and items come from MenuStrings; MainMenuListener handles a pick and
	 * MenuCancelListener the cancel button.
	 */
	public void showOptionsMenu() {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setTitle(MenuStrings.getLabel());
        alertDlg.setItems(MenuStrings.getItems(),
        		new MainMenuListener(this));

        alertDlg.setNegativeButton(
            getString(R.string.cancel),
            new MenuCancelListener(this));
        alertDlg.show();
	}

	/****************************************************************
	 * 復帰モード用の処理.画面上で編集中だったデータをアプリの状態を伴って復帰する.
	 ****************************************************************/

	/**
	 * 一時的に保存されていたデータを復帰する処理
	 */
	private void restoreTempState () {
		// Each key falls back to a default when absent, e.g. zoom level 20 and 0 for offsets,
		// indexes and undo counts. onCreate calls this after loadLayerButtons, so the target,
		// layer and prevFrame values here replace the ones read from "layerButton".
		SharedPreferences tempStorage = getSharedPreferences("tmp", MODE_PRIVATE);
		SelectionState.setOffset(tempStorage.getInt("x", 0), tempStorage.getInt("y", 0));
		FrameNavigator.setCurrentFrame(tempStorage.getInt("frameIndex", 0));
		DrawState.setSlotIndex(tempStorage.getInt("dotSizeIndex", 0));
		DrawState.setZoomLevel(tempStorage.getInt("scale", 20));
		PaletteManager.setColorIndex(tempStorage.getInt("paletteIndex", 0));
		PaletteManager.setPaletteSlot(tempStorage.getInt("colorListIndex", 0));
		FrameHistory.setCanvasPos(tempStorage.getInt("undoIndexView", 0));
		FrameHistory.setCanvasUndoCount(tempStorage.getInt("undoNumView", 0));
		FrameHistory.setCanvasRedoCount(tempStorage.getInt("redoNumView", 0));
		FrameHistory.setLayerPos(tempStorage.getInt("undoIndexLayer", 0));
		FrameHistory.setLayerUndoCount(tempStorage.getInt("undoNumLayer", 0));
		FrameHistory.setLayerRedoCount(tempStorage.getInt("redoNumLayer", 0));

		// The "grid" value goes to CanvasSize.setGridVisible; missing data gives true.
		CanvasSize.setGridVisible(tempStorage.getBoolean("grid", true));

		CanvasData.setBrushWidth(tempStorage.getInt("strokWidth", 0));
		CanvasData.setLayerModeA(tempStorage.getBoolean("target", true));
		CanvasData.setOverlayEnabled(tempStorage.getBoolean("layer", true));
		CanvasData.setPreviewEnabled(tempStorage.getBoolean("prevFrame", false));
	}

	/******************************
	 * データサイズモード用の処理
	 ******************************/
	/**
	 * データサイズ入力ダイアログを呼び出す.
	 */
	public void showDataSizeDialog() {
		//アラートダイアログのビュー型のオブジェクトを生成
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.data_size_form, null);

        // The field is prefilled with the current NumberSetting value; DataSizeDialogListener gets
        // the same field for OK.
        EditText editText = contentView.findViewById(R.id.datasizeEditText);
        editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);

        editText.setText(String.valueOf(NumberSetting.getValue()));

        //AlertDialogのBuilderの処理
        new AlertDialog.Builder(this)
           .setTitle(R.string.data_size_title)// タイトルの設定
           .setView(contentView) // 表示するViewを設定
           .setPositiveButton(R.string.ok, new DataSizeDialogListener(this, editText)) //OKボタンが押された時の処理
           .setNegativeButton(R.string.cancel, null) //キャンセルボタンが押された時の処理
           .show();//AlertDialogを表示
	}

	/**
	 * Loads the stored data size, default 1, into NumberSetting; the returned width-plus-height
	 * sum comes from DisplaySize, not from the loaded value.
	 */
	private int loadDataSize() {
		SharedPreferences dataStrage = getSharedPreferences("dataSize", MODE_PRIVATE);
		NumberSetting.setValue(dataStrage.getInt("size", 1));
		return DisplaySize.getWidth() + DisplaySize.getHeight();
	}

	/**
	 * データサイズモード時のデータサイズを保存する
	 */
	final void saveDataSize() {
		// Writes the same "size" key that loadDataSize reads.
		SharedPreferences dataStrage = getSharedPreferences("dataSize", MODE_PRIVATE);
		SharedPreferences.Editor editor = dataStrage.edit();
		editor.putInt("size", NumberSetting.getValue());
		editor.commit();
	}

	/**
	 * テキスト入力ダイアログを表示して、文字や文字の大きさを入力する
	 */
	public void showTextDialog() {
		//アラートダイアログのビュー型のオブジェクトを生成
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.text_form, null);

        EditText editText = contentView.findViewById(R.id.textEditText);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        String text = CanvasData.getText();
        // A null stored text is shown as an empty field.
        if (text == null) {
        	text = "";
        }
        editText.setText(text);
        TextView minmax = contentView.findViewById(R.id.info_font_size1);
        minmax.setText(R.string.info_font_size1);
        minmax = contentView.findViewById(R.id.info_font_size2);
        minmax.setText(getString(R.string.info_font_size2, 8, 96));
        editText = contentView.findViewById(R.id.fontSizeEditText);
        editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        int fontSize = CanvasData.getFontSize();
        // Any stored font size below the minimum 8 shown in the hint, including 0, is shown as 24
        // instead.
        if (fontSize < 8) {
        	fontSize = 24;
        }
        editText.setText(String.valueOf(fontSize));

        //AlertDialogのBuilderの処理
        new AlertDialog.Builder(this)
           .setTitle(R.string.text_title)// タイトルの設定
           .setView(contentView) // 表示するViewを設定
           .setPositiveButton(R.string.ok, new TextDialogListener(this,
        		   contentView.findViewById(R.id.textEditText),
        		   contentView.findViewById(R.id.fontSizeEditText))) //OKボタンが押された時の処理
           .setNegativeButton(R.string.cancel, null) //キャンセルボタンが押された時の処理
           .show();//AlertDialogを表示
	}

	/**
	 * バックグラウンドタスクを開始する
	 */
	public void startBackgroundTask() {
		ResizeGifTask task = new ResizeGifTask(MainActivity.this);
		// doInBackground casts its arguments to Void[]
		task.execute(new Void[0]);
	}

	/**
	 * キャンバスの内容を resize.gif に書き出す処理を開始する
	 */
	final void saveResizeFile() {
		// The layer bitmaps are released before the background write of resize.gif (task type 4);
		// ResizeGifTask's decode makes new ones.
		CanvasData.recycleBitmaps();
		SessionStateHelper.runExportTask(this, new File(getFilesDir(), "resize.gif").toString(), 4);
	}

	/**
	 * 入力エラーを表示する
	 */
	final void showInputError() {
		Toast.makeText(getApplicationContext(), R.string.input_error, Toast.LENGTH_SHORT).show();
	}

	private void loadButtonSizes() {
		SharedPreferences buttonStrage = getSharedPreferences("buttonSize", MODE_PRIVATE);
		// Each defaults to 2, and saveButtonSizes must keep the same keys.
		PartSizes.setStatusIndex(buttonStrage.getInt("status", 2));
		PartSizes.setPaletteIndex(buttonStrage.getInt("palette", 2));
		PartSizes.setButtonIndex(buttonStrage.getInt("button", 2));
	}

	/**
	 * ボタンサイズモード時のボタンサイズを保存する
	 */
	public void saveButtonSizes() {
		// Keys match loadButtonSizes.
		SharedPreferences buttonStrage = getSharedPreferences("buttonSize", MODE_PRIVATE);
		SharedPreferences.Editor editor = buttonStrage.edit();
		editor.putInt("status", PartSizes.getStatusIndex());
		editor.putInt("palette", PartSizes.getPaletteIndex());
		editor.putInt("button", PartSizes.getButtonIndex());
		editor.commit();
	}

	/******************************
	 * スケール入力用処理
	 ******************************/
	private void loadDotSizes() {
		// Defaults are set first so each stored slot value and flag falls back to the freshly
		// initialized default. Keys size0..size9, skip0..skip9 and use match
		// InputScaleActivity.saveSettings; use defaults to true.
		DrawState.resetZoomLevel();
		DrawState.initSlotValues();
		DrawState.initSlotEnabled();

		SharedPreferences dotSizeStrage = this.getSharedPreferences("dotSize", MODE_PRIVATE);
		for (int i = 0; i < 10; i++) {
			DrawState.setSlotValue(dotSizeStrage.getInt("size" + i, DrawState.getSlotValue(i)), i);
			DrawState.setSlotEnabled(dotSizeStrage.getBoolean("skip" + i, DrawState.isSlotEnabled(i)), i);
		}
		DrawState.setListMode(dotSizeStrage.getBoolean("use", true));
	}

	private void loadLayerButtons() {
		SharedPreferences buttonStrage = getSharedPreferences("layerButton", MODE_PRIVATE);
		CanvasData.setLayerModeA(buttonStrage.getBoolean("target", true));
		CanvasData.setOverlayEnabled(buttonStrage.getBoolean("layer", true));
		CanvasData.setPreviewEnabled(buttonStrage.getBoolean("prevFrame", false));
		// Status texts are refreshed after the three flags change so the labels show the loaded
		// values.
		StatusText.updateCanvasInfo();
		StatusText.updateLayerInfo();
		StatusText.updatePrevFrameInfo();
		StatusText.updateUndoRedoText();
		StatusText.updatePenText();
	}

	/**
	 * レイヤーボタンの状態を保存する
	 */
	public void saveLayerButtons() {
		SharedPreferences buttonStrage = getSharedPreferences("layerButton", MODE_PRIVATE);
		SharedPreferences.Editor editor = buttonStrage.edit();
		editor.putBoolean("target", CanvasData.isLayerModeA());
		editor.putBoolean("layer", CanvasData.isOverlayEnabled());
		editor.putBoolean("prevFrame", CanvasData.isPreviewEnabled());
		editor.commit();
	}

	/**
	 * Chooses what a loaded image is applied to; onActivityResult passes it to ImageLoadTask for
	 * request code 1.
	 */
	public void setImageTarget(int type) {
		imageTarget = type;
	}

	private int imageTarget;


	private void loadLocation() {
		SharedPreferences locationStrage = getSharedPreferences("location", MODE_PRIVATE);
		// The remember flag defaults to false, which makes chooseSaveLocation show its dialog.
		SaveLocation.setAlways(locationStrage.getBoolean("flag", false));
		SaveLocation.setPath(locationStrage.getString("path", ""));
	}

	/**
	 * 前回の保存パスを保存する.
	 */
	final void saveLocation() {
		// Flag and path are written together, and only while the remember flag is set.
		if (SaveLocation.isAlways()) {
			SharedPreferences locationStrage = getSharedPreferences("location", MODE_PRIVATE);
			SharedPreferences.Editor editor = locationStrage.edit();
			editor.putBoolean("flag", SaveLocation.isAlways());
			editor.putString("path", SaveLocation.getPath());
			editor.commit();
		}
	}

	/**
	 * 保存した画像をギャラリーに登録する
	 * @param filePath
	 * @param type
	 */
	public void registerMediaFile (String filePath, int type) {
		ContentValues values = new ContentValues();
	    ContentResolver contentResolver = getContentResolver() ;
	    File file = new File(filePath);
	    String fileName = file.getName() ;
	    // Type 1 registers a GIF and any other type a PNG; title and display name both use the
	    // file name.
	    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, type==1? "image/gif" : "image/png") ;
	    values.put(MediaStore.Images.ImageColumns.TITLE, fileName) ;
	    values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName) ;
	    values.put(MediaStore.Images.ImageColumns.DATA, filePath) ;
	    long currentTimeMillis = System.currentTimeMillis() ;
	    // MediaStore dates are in seconds, so milliseconds are divided by 1000, e.g. 12345 ms
	    // gives 12.
	    long dateSeconds = currentTimeMillis / 1000 ;
	    values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateSeconds) ;
	    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ;
	}

	/**
	 * プレビューウィンドウの表示設定を保存する.
	 */
	public void savePreviewWindow() {
		SharedPreferences previewStrage = getSharedPreferences("previewWindow", MODE_PRIVATE);
		SharedPreferences.Editor editor = previewStrage.edit();
		editor.putBoolean("flag", PreviewWindow.getEnabled());
		editor.commit();
	}

	public void saveCanvasPosition() {
		SharedPreferences positionStrage = getSharedPreferences("canvasPosition", MODE_PRIVATE);
		SharedPreferences.Editor editor = positionStrage.edit();
		editor.putInt("type", CanvasPosition.getMode());
		editor.commit();
	}

	/**
	 * キャンバスビューのレイアウトを計算し直して再描画する
	 */
	public void saveButtonStatus() {
		// The bitmap layout is computed first because layoutInfo and the labels depend on it;
		// refresh then redraws.
		canvasView.computeBitmapLayout();
		canvasView.layoutInfo();
		canvasView.updateLabels();
		canvasView.refresh();
	}

	public void applyEnabledDotSize() {
		// Only in list mode: moves to the lowest-index enabled slot and uses its value as zoom,
		// e.g. slots 0 and 1 disabled and slot 2 enabled with value 8 select index 2 at zoom 8.
		// View bounds are updated and the selection clamped before layoutInfo; with no enabled
		// slot nothing changes.
		if (DrawState.isListMode()) {
			for (int i = 0; i < 10; i++) {
				if (DrawState.isSlotEnabled(i)) {
					DrawState.setSlotIndex(i);
					DrawState.setZoomLevel(DrawState.getSlotValue(i));
					DrawState.updateViewBounds();
					SelectionState.clampToCanvas();
					canvasView.layoutInfo();
					break;
				}
			}
		}
	}

    /**
	 * アプリ起動時に呼ばれるメソッド
	 */
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Settings are loaded before DotPainterView is created, so the view starts from them.
		loadDataSize();
		loadDotSizes();
		loadButtonSizes();
		loadPreviewWindow();
		loadCanvasPosition();
		loadLocation();
		loadLayerButtons();

		FirstLayoutFlag.setFlag(true);
		canvasView = new DotPainterView(MainActivity.this);
		setContentView (canvasView);
		/**
		 * スクリーンをスリープしないようにする
		 */
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Resume runs only when a display size was stored and the resume flag is set.
		if (loadDisplaySize() != 0) {
	        if (isResumeFlagSet()) {//中断データの書き戻しを行う
	        	// A missing resume.gif throws FileNotFoundException, which is caught and leaves a
	        	// normal start.
	        	try {
	        		//中断データ(resume.gif)から状態を復帰する
	        		GifDecoder decoder = new GifDecoder(openFileInput("resume.gif"), 2, 1);
	        		decoder.checkSignature();
	        		// A max size of 3 from the signature check means the file is not restored; the
	        		// decoder is only closed.
	        		if (decoder.getMaxSize() == 3) {
		        		//読み込めない場合は解放するだけ
	        			decoder.finish();
	        		} else {
	        			//レジューム用GIFから読み込みを行う
		        		decoder.revert();
		        		// History capacity is set before openGif loads the frames.
		        		FrameHistory.setCapacity(10);
		                int ret = decoder.openGif();
		                decoder.finish();
		                // Return codes 0 and 5 both restore the state; any other code keeps the
		                // fresh canvas. After restoring, the session flag is saved as false and
		                // the screen state set to 5.
		                switch (ret ) {
		                case 0:
		                case 5:
			    			restoreTempState();
			    			if (PaletteManager.getPaletteMode() == 1) {
				    			PaletteManager.loadFrameToPalette();
				    		}
							CanvasData.refreshBitmaps();
				    		FrameHistory.syncCurrentFrames();
				    		SessionStateHelper.saveSessionState(getApplicationContext(), false);
				    		ScreenState.setState(5);
		                	break;
		                default:
		                	break;
		                }
	        		}
	    		}
	        	catch (FileNotFoundException e) {
	        	}
	        }
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		/**
		 * スクリーンをスリープしないようにする解除
		 */
		getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * アプリケーションを閉じたときの処理
	 * Web画面から戻る場合以外は中断データを保存して終了する
	 */
	@Override
	protected void onPause(){
		super.onPause();
		// State 6, set by openWebView, skips saving once and resets the state to 1; any other
		// pause writes resume.gif (task type 5), sets the session flag and finishes.
		if(ScreenState.getState() == 6) {
			ScreenState.setState(1);
		} else {
			File cacheFile = new File(MainActivity.this.getFilesDir(), "resume.gif");
			SessionStateHelper.runTaskWithPath(cacheFile.toString(), 5);
			SessionStateHelper.saveSessionState(getApplicationContext(), true);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// -1 clears any tracked touch id when the screen comes back.
		TouchState.setTouchId(-1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK results are handled; a cancel leaves everything unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				ImageLoadTask task = new ImageLoadTask(this, imageTarget);
				task.execute(intent.getData());
				break;
			case 2:
				// Starts as the error message and becomes palette_ok only after a header is read;
				// any exception is swallowed, so the toast then shows the error.
				// try-with-resources closes the stream.
				String palMsg = getString(R.string.palette_error);
				try (InputStream is = getContentResolver().openInputStream(intent.getData())) {
					GifHeaderReader hr = new GifHeaderReader(is);
		    		if (hr.readHeader()) {
		    			// Palette mode 0 replaces the single palette and clears the transparent
		    			// index with -1; otherwise the header palette goes to the current frame
		    			// and is then loaded into the active palette.
		    			if (PaletteManager.getPaletteMode() == 0) {
		    				PaletteManager.setPalette(hr.getHeaderPalette());
		    				PaletteManager.setTransparentIndex(-1);
		    			} else {
		    				PaletteManager.setFrame(hr.getHeaderPalette(), FrameNavigator.getCurrentFrame());
		    				PaletteManager.loadFrameToPalette();
		    			}
		    			CanvasData.refreshBitmaps();
		    			palMsg = getString(R.string.palette_ok);
		    		}
				} catch (Exception e) {
				}
    			Toast.makeText(getApplicationContext(), palMsg,
    					Toast.LENGTH_SHORT).show();
				break;
			case 7://スケール設定ルーチン
				applyEnabledDotSize();
				break;
			case 3:
				int oldFrame = FrameNavigator.getCurrentFrame();
				// A missing EDIT extra defaults to the current frame, so nothing changes.
				int newFrame = intent.getIntExtra("EDIT", FrameNavigator.getCurrentFrame());
				if (oldFrame != newFrame) {
					FrameNavigator.setCurrentFrame(newFrame);
					// In per-frame palette mode the new frame's palette is loaded and the drawing
					// color re-read from it; undo history is cleared and re-synced for the new
					// frame.
					if (PaletteManager.getPaletteMode() == 1) {
		    			PaletteManager.loadFrameToPalette();
		    			CanvasData.setColor(PaletteManager.getSelectedColor());
			    	}
					CanvasData.refreshBitmaps();
					FrameHistory.clear();
					FrameHistory.syncCurrentFrames();
				}
				break;
			}
		}
	}

}

/*
 * Shows the exported image in a WebView. The page is an asset chosen by canvas orientation and the
 * current CyclicIndex position, with labels for size and, for animations, frame count and
 * duration. The image itself is the app-private file named by that position. saveImage copies it
 * under SaveLocation with a timestamped name and registers it in MediaStore. shareToTwitter makes
 * one temporary registered copy and sends its content URI. onCreate starts WebViewAdChecker, whose
 * result goes to setupAds, and onDestroy removes the share copy and its media row.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WebViewActivity extends Activity implements UiStrings
{

	private WebView webView;
	ImageButton saveButton;
	TextView twitterButton;
	/**
	 * Defaults to 1; 2 selects the animation layout and the frame and time labels, 3 means PNG
	 * output, and any other value means GIF.
	 */
	private int webType;

	private InterstitialAd interstitialAd;
	private AdRequest adRequest;

	/**
	 * saved and tempFile track the single share copy and are reset in onCreate; shareUri holds
	 * that copy's media row.
	 */
	private boolean saved;
	private File tempFile;
	private Uri shareUri;

	private File createOutputFile(final String filename)
	{
		// mkdir creates only the last level of the save path.
		final File f = new File(SaveLocation.getPath());
		if (!f.exists()) {
			f.mkdir();
		}
		return new File(f, filename);
	}

	@SuppressLint("SimpleDateFormat")
	final void saveImage()
	{
		// Disabled before copying so a second tap cannot write another copy. Only a failed copy
		// enables it again.
		saveButton.setEnabled(false);
		final Date d = new Date();
		final SimpleDateFormat sdf;
		if (webType == 3) {
			// HH counts hours 0 to 23. The name is 14 digits plus the extension.
			sdf = new SimpleDateFormat("yyyyMMddHHmmss'.png'");
		} else {
			sdf = new SimpleDateFormat("yyyyMMddHHmmss'.gif'");
		}

		final File o = createOutputFile(sdf.format(d));
		final String path = o.toString();

		// The source is getFilesDir()/position, the same scheme that
		// SessionStateHelper.buildFramePath produces.
		final int pos = CyclicIndex.getPosition();
		final File f = new File(getFilesDir(), pos+"");

		try (final FileChannel fic = new FileInputStream(f).getChannel();
			final FileChannel foc = new FileOutputStream(o).getChannel()) {
			// Copies from offset 0 up to the source size; both channels are closed when the block
			// ends, on success or failure.
			fic.transferTo(0, fic.size(), foc);
		} catch (IOException ie) {
			// 保存できなければ知らせてもう一度押せるようにする / report it and allow another tap
			saveButton.setEnabled(true);
			Toast.makeText(getApplicationContext(), writeErrorMessages[Locale.getDefault().equals(Locale.JAPAN) ? 0 : 1], Toast.LENGTH_SHORT).show();
			return;
		}

		// Gives the new file a MediaStore row so gallery apps can list it; the returned URI is not
		// kept here.
		registerInMediaStore(path);

		Toast.makeText(getApplicationContext(), path, Toast.LENGTH_SHORT).show();
	}

	private Uri registerInMediaStore(final String path)
	{
		final ContentValues vs = new ContentValues();
		final ContentResolver cr = getContentResolver();
		final String title = new File(path).getName();
		// The MIME type follows webType as in saveImage: 3 means PNG and anything else means GIF.
		final String mime = (webType == 3) ? "image/png" : "image/gif";
		vs.put(MediaStore.Images.Media.MIME_TYPE, mime);
		vs.put(MediaStore.Images.Media.TITLE, title);
		vs.put(MediaStore.Images.Media.DISPLAY_NAME, title);
		// DATA holds the absolute path; DATE_MODIFIED is in seconds, hence the division by 1000.
		vs.put(MediaStore.Images.Media.DATA, path);
		vs.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
		// insert returns the new row's content URI, or null if the insert fails.
		return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, vs);
	}

	private Boolean isPackageInstalled(final String packageName)
	{
		Boolean isInstalled = false;
		try {
			// getApplicationInfo throws NameNotFoundException for an unknown package, so reaching
			// the next line means the package is installed.
			getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
		return isInstalled;
	}

	@SuppressLint("SimpleDateFormat")
	final void shareToTwitter()
	{
		// The button stays disabled until onActivityResult sees request code 9, or until the copy
		// fails.
		twitterButton.setEnabled(false);

		// The shared copy is made only once and removed in onDestroy
		if (!saved) {
			final Date d = new Date();
			// Unlike saveImage's names, this one has no extension.
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			tempFile = createOutputFile(sdf.format(d));

			final int pos = CyclicIndex.getPosition();
			final File f = new File(getFilesDir(), pos+"");
	
			try (final FileChannel fic = new FileInputStream(f).getChannel();
				final FileChannel foc = new FileOutputStream(tempFile).getChannel()) {
				fic.transferTo(0, fic.size(), foc);
				// saved becomes true only after the copy finishes; an IOException leaves it false,
				// so the next tap makes a new tempFile and tries again.
				saved = true;
			} catch (IOException ie) {
			}
			// 受け取るアプリが開ける content URI / a content URI that the receiving app can open
			if (saved) shareUri = registerInMediaStore(tempFile.toString());
		}
		// コピーがなければ送らない / nothing is sent without the copy
		if (!saved) {
			twitterButton.setEnabled(true);
			Toast.makeText(getApplicationContext(), writeErrorMessages[Locale.getDefault().equals(Locale.JAPAN) ? 0 : 1], Toast.LENGTH_SHORT).show();
			return;
		}

		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
 		// Setting the package sends the intent straight to that app, whose presence initViews
 		// checks before enabling the button.
 		intent.setPackage("com.twitter.android");
 		if (webType == 3) {
			intent.setType("image/png");
		} else {
			intent.setType("image/gif");
		}
 		intent.putExtra(Intent.EXTRA_STREAM, shareUri);
 		// Request code 9 matches the case in onActivityResult that enables the share button again.
 		startActivityForResult(intent, 9);
	}

	public void initViews()
	{
		// The buttons get their listeners only when the interstitial has loaded; otherwise
		// saveButton and twitterButton stay unset.
		if (interstitialAd.isLoaded())
		{
			interstitialAd.show();

			saveButton = findViewById(R.id.web_imgbtn_save);
			saveButton.setImageResource(android.R.drawable.ic_menu_save);
			saveButton.setOnClickListener(new SaveClickListener(this));

			twitterButton = findViewById(R.id.web_view_tv_twitter);
			twitterButton.setText("Twitter");
			twitterButton.setOnClickListener(new ShareClickListener(this));
			// The share button is enabled only when the target package is installed.
			final Boolean hasTwitter = isPackageInstalled("com.twitter.android");
			twitterButton.setEnabled(hasTwitter);
		}
	}

	public void setupAds(boolean hasAds)
	{
		// With hasAds false, nothing is created and interstitialAd stays null.
		if (hasAds)
		{
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
			AdEventListener adListener = new AdEventListener(this);
			interstitialAd.setAdListener(adListener);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch(requestCode) {
			case 9:
				twitterButton.setEnabled(true);
				break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		// webType is 1 when the intent carries no extra.
		webType = intent.getIntExtra("webType", 1);
		final int layoutId = (webType == 2) ? R.layout.web_view_anime_main : R.layout.web_view_main;
		setContentView(layoutId);

		final int width = CanvasData.getWidth();
		final int height = CanvasData.getHeight();

		webView = findViewById(R.id.web_view_layout);
		webView.clearCache(true);
		webView.setVerticalScrollbarOverlay(true);

		// Portrait canvases load vertical<pos>.html and all others horizon<pos>.html; e.g. a
		// square canvas at position 2 loads horizon2.html.
		String url = "file:///android_asset/";
		if (width < height) {
			url += "vertical";
		} else {
			url += "horizon";
		}
		url += CyclicIndex.getPosition() + ".html";
		webView.loadUrl(url);

		final TextView inputSize = findViewById(R.id.web_view_tv_resolution);
		inputSize.setText(CanvasData.getWidth() + " x " + CanvasData.getHeight());
		if (webType == 2) {

			// Index 0 picks the Japanese suffixes in frameSuffixes and secondSuffixes, and 1 picks the others.
			final int suffixIndex = Locale.getDefault().equals(Locale.JAPAN) ? 0 : 1;

			final TextView frameSize = findViewById(R.id.web_view_tv_frame_size);
			final StringBuilder frames = new StringBuilder();
			final Integer totalFrames = FrameDelays.countActiveFrames();
			frames.append(totalFrames).append(frameSuffixes[suffixIndex]);
			frameSize.setText(frames.toString());

			final TextView timeSize = findViewById(R.id.web_view_tv_animated_time);
			final StringBuilder time = new StringBuilder();
			// The total delay is in hundredths of a second, so 250 shows as "2.5"; the decimal
			// sign follows the default locale.
			final float sumSec = FrameDelays.getTotalDelay() / 100.0f;
			time.append(String.format("%.1f", sumSec)).append(secondSuffixes[suffixIndex]);
			timeSize.setText(time.toString());
		}

		// Runs the ad-server check off the main thread; its result reaches setupAds.
		final WebViewAdChecker task = new WebViewAdChecker(this);
		task.execute(new Void[0]);

		saved = false;
		tempFile = null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (webView != null) {
			// The WebView is torn down and the field set to null, so onPause and onResume skip it
			// afterwards.
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}

		// Removes the share copy made by shareToTwitter, and its media row.
		if (tempFile != null && tempFile.exists()) {
			tempFile.delete();
		}
		if (shareUri != null) {
			getContentResolver().delete(shareUri, null, null);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (webView != null) {
			// pauseTimers pauses timers for all WebViews in the process, not only this one;
			// onResume undoes it with resumeTimers.
			webView.pauseTimers();
			webView.onPause();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (webView != null) {
			webView.resumeTimers();
			webView.onResume();
		}
	}
}

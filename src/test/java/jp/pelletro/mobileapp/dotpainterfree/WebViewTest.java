/*
 * Opens WebViewActivity through MainActivity's output menu and checks the page it loads, its
 * labels, and its save and share buttons. A local AdCheckServer can be switched in through the
 * adcheck.url system property. Tests that call adCheckAnswers expect the buttons to be wired. A
 * test that stops the server expects them left without listeners. The output file in the app's
 * files directory, named by CyclicIndex.getPosition(), is the reference: saved and shared copies
 * are compared with it by length only.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import adcheck.AdCheckServer;

/**
 * The output screen after GIF or PNG output: the page, the labels, save and share.
 */
public class WebViewTest extends AppTestBase {

	AdCheckServer server;

	@After
	public void stopServer() {
		// Runs after every test, whether or not adCheckAnswers ran, so a later test in the same
		// JVM is never pointed at a server this one stopped.
		System.clearProperty("adcheck.url");
		if (server != null) {
			server.stop();
		}
	}

	void adCheckAnswers() throws IOException {
		// Port 0 lets the system pick a free port, so repeated or parallel runs don't clash.
		server = new AdCheckServer(0);
		System.setProperty("adcheck.url", server.url());
	}

	void installTwitter() {
		PackageInfo twitter = new PackageInfo();
		twitter.packageName = "com.twitter.android";
		// Registers the package with the shadow package manager; the share test then expects its
		// send intent to be addressed to this package.
		shadowOf(activity.getPackageManager()).installPackage(twitter);
	}

	/** GIF output (1 still, 2 animation) or PNG output (3) from the menu, then the screen it opens. */
	WebViewActivity output(int type) {
		// For example, output(2) calls menu(3, 1) and output(1) calls menu(3, 0), while PNG output
		// (3) uses menu(4) with no second argument.
		if (type == 3) {
			menu(4);
		} else {
			menu(3, type - 1);
		}
		ok();
		// Robolectric only records the started activity, so its intent is replayed into a freshly
		// built WebViewActivity.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		idle();
		return web;
	}

	String text(WebViewActivity web, int id) {
		return ((TextView) web.findViewById(id)).getText().toString();
	}

	@Test
	public void stillAndAnimationShowTheirPageAndLabels() {
		WebViewActivity still = output(1);
		// The square 32 x 32 canvas expects a horizon page; the 32 x 40 canvas below expects a
		// vertical page, both numbered by the current cyclic position.
		assertEquals("file:///android_asset/horizon" + CyclicIndex.getPosition() + ".html",
				shadowOf((WebView) still.findViewById(R.id.web_view_layout)).getLastLoadedUrl());
		assertEquals("32 x 32", text(still, R.id.web_view_tv_resolution));
		assertNull(still.findViewById(R.id.web_view_tv_frame_size));
		// a taller canvas with two delayed frames
		menu(0);
		((android.widget.EditText) dialog().findViewById(R.id.heightEditText)).setText("40");
		ok();
		// These two delays are what make the animation's labels read 2 frame and 0.3 sec below.
		FrameDelays.setDelay(10, 0);
		FrameDelays.setDelay(15, 3);
		WebViewActivity anime = output(2);
		assertEquals("file:///android_asset/vertical" + CyclicIndex.getPosition() + ".html",
				shadowOf((WebView) anime.findViewById(R.id.web_view_layout)).getLastLoadedUrl());
		assertEquals("2 frame", text(anime, R.id.web_view_tv_frame_size));
		assertEquals("0.3 sec", text(anime, R.id.web_view_tv_animated_time));
	}

	@Test
	public void saveCopiesTheOutputWhenTheCheckAnswers() throws IOException {
		adCheckAnswers();
		WebViewActivity web = output(3);
		assertTrue(web.findViewById(R.id.web_imgbtn_save).hasOnClickListeners());
		web.findViewById(R.id.web_imgbtn_save).performClick();
		// Only names of exactly fourteen digits plus .png are counted, so other files in the save
		// folder don't affect the count of one.
		File[] saved = new File(SaveLocation.getPath()).listFiles((d, n) -> n.matches("\\d{14}\\.png"));
		assertEquals(1, saved.length);
		assertEquals(new File(activity.getFilesDir(), "" + CyclicIndex.getPosition()).length(), saved[0].length());
		// A successful save leaves the button disabled, whereas the failed save in the
		// missing-output test leaves it enabled.
		assertFalse(web.saveButton.isEnabled());
	}

	@Test
	public void shareSendsTheFileToTwitter() throws IOException {
		adCheckAnswers();
		installTwitter();
		WebViewActivity web = output(1);
		assertTrue(web.twitterButton.isEnabled());
		web.twitterButton.performClick();
		Intent send = shadowOf(web).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.twitter.android", send.getPackage());
		assertEquals("image/gif", send.getType());
		// a content URI of the copy's media row
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		// The shared file is the path in the DATA column of the last media row, and it must match
		// the output's length.
		File shared = new File(media.get(media.size() - 1).getAsString(MediaStore.Images.ImageColumns.DATA));
		assertTrue(shared.exists());
		assertEquals(new File(activity.getFilesDir(), "" + CyclicIndex.getPosition()).length(), shared.length());
	}

	@Test
	public void aMissingOutputIsReportedAndTheButtonsStayUsable() throws IOException {
		adCheckAnswers();
		installTwitter();
		WebViewActivity web = output(3);
		// Deleting the output before any click makes both save and share fail: a toast appears, no
		// media row is added, no activity is started, and both buttons stay enabled.
		new File(activity.getFilesDir(), "" + CyclicIndex.getPosition()).delete();
		web.saveButton.performClick();
		assertEquals("Can not write the file", ShadowToast.getTextOfLatestToast());
		assertTrue(web.saveButton.isEnabled());
		assertTrue(media.isEmpty());
		web.twitterButton.performClick();
		assertEquals("Can not write the file", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(web).getNextStartedActivityForResult());
		assertTrue(web.twitterButton.isEnabled());
	}

	@Test
	public void theWebViewResumesWithTheScreen() {
		WebViewActivity web = output(1);
		// Called directly rather than through a lifecycle controller, so only the activity's own
		// pause and resume code runs.
		web.onPause();
		web.onResume();
		assertTrue(shadowOf((WebView) web.findViewById(R.id.web_view_layout)).wasOnResumeCalled());
	}

	@Test
	public void unreachableCheckLeavesTheButtonsUnwired() throws IOException {
		adCheckAnswers();
		// Stopping the server leaves adcheck.url pointing at a closed port, so the check cannot
		// succeed and saveButton is never assigned.
		server.stop();
		WebViewActivity web = output(1);
		assertNull(web.saveButton);
		assertFalse(web.findViewById(R.id.web_imgbtn_save).hasOnClickListeners());
		assertFalse(web.findViewById(R.id.web_view_tv_twitter).hasOnClickListeners());
	}
}

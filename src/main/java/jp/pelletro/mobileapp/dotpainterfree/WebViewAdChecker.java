/*
 * AsyncTask that queries an ad-check URL on a background thread, then passes true or false to
 * WebViewActivity.setupAds on the main thread. The constructor casts the given Context, so it must
 * be a WebViewActivity.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.content.Context;
import android.os.AsyncTask;

import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebViewAdChecker extends AsyncTask implements UiStrings
{
	private WebViewActivity activity;

	public WebViewAdChecker(Context context)
	{
		activity = (WebViewActivity)context;
	}

	// Ads are set up only when the check URL answers with 200. The system property adcheck.url
	// points the check at another server.
	protected Boolean checkAdServer(final Void... params)
	{
		boolean result = false;

		// Any exception, including a network failure, leaves result false, so ads are not set up.
		try {
			HttpGet httpGet = new HttpGet(System.getProperty("adcheck.url", "http://adcheck.example/ad"));
			HttpClient httpClient = new DefaultHttpClient();

			HttpResponse httpResponse = httpClient.execute(httpGet);

			int status = httpResponse.getStatusLine().getStatusCode();

			if (status == HttpURLConnection.HTTP_OK) {
				result = true;
			}

			httpClient.getConnectionManager().shutdown();

		} catch(Exception e) {
		}
		return result;
	}

	protected void onAdCheckResult(Boolean checkStatus)
	{
		activity.setupAds(checkStatus);
	}

	@Override
	protected Object doInBackground(final Object... arg0) {
		// The Void[] cast holds because WebViewActivity.onCreate calls execute with a Void[]
		// array.
		return checkAdServer((Void[])arg0);
	}

	@Override
	protected void onPostExecute(final Object arg0) {
		onAdCheckResult((Boolean)arg0);
	}
}

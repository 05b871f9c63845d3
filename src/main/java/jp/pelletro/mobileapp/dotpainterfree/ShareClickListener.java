/*
 * Tap handler for a WebViewActivity's share button. It checks twitterButton at tap time and then
 * calls shareToTwitter.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.view.View;

class ShareClickListener implements View.OnClickListener {
  final WebViewActivity activity;

  ShareClickListener(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // This shares only while the twitter button is enabled.
    if (activity.twitterButton.isEnabled()) {
      activity.shareToTwitter();
    }
  }
}

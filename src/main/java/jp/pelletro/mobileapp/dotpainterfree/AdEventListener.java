package jp.pelletro.mobileapp.dotpainterfree;

import com.google.android.gms.ads.AdListener;

class AdEventListener extends AdListener {
  final WebViewActivity activity;

  AdEventListener(WebViewActivity activity) {
    this.activity = activity;
  }

  /**
   * Overrides onAdLoaded() so that the activity's views are built through initViews.
   */
  @Override
  public void onAdLoaded() {
    activity.initViews();
  }
}

/*
 * Tap handler for a WebViewActivity's save button. It reads that activity's saveButton state at
 * tap time and then calls saveImage.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
  final WebViewActivity activity;

  SaveClickListener(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // This saves only while the save button is enabled.
    if (activity.saveButton.isEnabled()) {
      activity.saveImage();
    }
  }
}

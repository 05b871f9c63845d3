/*
 * Support-library LruCache using the caller's maxSize, with no behaviour added.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.support.v4.util.LruCache;

public class BitmapCache extends LruCache {
  public BitmapCache(int maxSize) {
    super(maxSize);
  }
}

/*
 * Stand-in for the ad service's AdListener (the ad SDK is not rebuilt here). onAdLoaded() is
 * called once the ad has loaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}

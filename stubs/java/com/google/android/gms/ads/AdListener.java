/*
 * Stand-in for the ad service's AdListener (the ad SDK is not rebuilt here). a() is called once
 * the ad has loaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void a() {
	}
}

/*
 * Stand-in for the ad service's AdRequest (the ad SDK is not rebuilt here). It carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}

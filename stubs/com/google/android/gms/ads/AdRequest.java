/*
 * Stand-in for the ad service's request. It carries nothing, since the stand-in never serves an ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}

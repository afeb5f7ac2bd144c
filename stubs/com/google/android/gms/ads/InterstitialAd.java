/*
 * Stand-in for the ad service's full-screen ad. It never serves an ad: a load never completes, so
 * isLoaded stays false and show has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	/**
	 * The real class needs an ad unit ID before loading; this stub does not.
	 */
	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}

/*
 * showAd never waits or queues: while a load is still running, a call shows nothing. A new ad is
 * requested only in the constructor and right after one has been shown.
 */
package com.ixdador.cascade.photo.frame;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps one interstitial ad per screen. It starts loading when the screen creates it, and showAd
 * shows it only once it has loaded, then asks for the next one.
 */
public class AdManager {

	private final InterstitialAd interstitial;

	public AdManager(Activity activity) {
		interstitial = new InterstitialAd(activity);
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	public void showAd() {
		if (interstitial.isLoaded()) {
			interstitial.show();
			interstitial.loadAd(new AdRequest.Builder().build());
		}
	}
}

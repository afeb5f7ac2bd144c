/*
 * Stand-in for the ad service's banner view, so that the layouts and activities run without it.
 * It never serves an ad: loadAd does nothing and the view stays empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The real AdView needs an ad size and ad unit ID before loading; this stub needs neither.
	 */
	public void loadAd(AdRequest request) {
	}
}

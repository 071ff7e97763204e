/*
 * Stand-in for the AdView of Google Play services' ads SDK, which no registry here serves: a plain
 * view that a layout holds. It shows no ad and makes no network call.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only logs here; the SDK's AdView loads and shows an ad.
	 */
	public void loadAd(AdRequest request) {
		Log.d("AdView", "loadAd for " + request.requestAgent);
	}
}

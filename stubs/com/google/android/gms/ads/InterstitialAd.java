// Stand-in for the Google ads SDK's interstitial: it never loads an ad, so isLoaded() stays false.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context, String adUnitId) {
	}

	public void loadAd() {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}

// Stand-in for the Facebook ad SDK's interstitial: it never loads an ad, so show() shows nothing.
package com.facebook.ads;

public class InterstitialAd {

	public boolean isAdLoaded() {
		return false;
	}

	public void show() {
	}
}

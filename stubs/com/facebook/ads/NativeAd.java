// Stand-in for the Facebook ad SDK's native ad: it never loads an ad.
package com.facebook.ads;

import android.content.Context;

public class NativeAd {

	public NativeAd(Context context, String placementId) {
	}

	public void loadAd() {
	}

	public void destroy() {
	}
}

// Stand-in for the Facebook ad SDK's banner view: an empty layout that never loads an ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {

	public AdView(Context context, String placementId) {
		super(context);
	}

	public void loadAd() {
	}

	public void destroy() {
	}
}

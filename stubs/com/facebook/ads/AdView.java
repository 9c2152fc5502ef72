// Stand-in for the Facebook ad SDK's banner view: an empty view that never loads an ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, String placementId) {
		super(context);
	}

	public void loadAd() {
	}

	public void destroy() {
	}
}

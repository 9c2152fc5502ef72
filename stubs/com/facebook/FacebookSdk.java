// Stand-in for the Facebook SDK's entry point: the ad and analytics services are not rebuilt here.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

	public static void sdkInitialize(Context context) {
	}
}

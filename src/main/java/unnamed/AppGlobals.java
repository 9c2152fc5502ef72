/*
 * Static fields hand bitmaps, paths and ad objects from one screen to the next, and each value
 * stays until some screen reassigns it. Each ad helper creates a new ad object in a static field
 * and starts loading it. showInterstitialAd shows an interstitial only if loadAds created it and
 * it has finished loading. The four resource getters build drawable id lists through resIds, which
 * doubles the first id so that index N holds drawable N.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import jsn.photoinstamag.R;

/**
 * State shared by the screens (the picked photos, the saved image) and the ad helpers they call.
 */
public class AppGlobals {

	/**
	 * Each stays null until some screen assigns it.
	 */
	public static Bitmap sourceBitmap, frontBitmap, backgroundBitmap, previewBitmap, savedBitmap, finalImage;
	public static Uri savedUri;
	public static String savedPath, sharePath;
	public static String folderName = "PhotoInstaMag";
	public static String privacyPolicyUrl = "http://www.apps.example/privacy_policy.html";

	public static String adsId = "interstitial-placeholder";
	public static String bannerId = "banner-placeholder";
	public static InterstitialAd adController;
	public static AdView adView;
	public static NativeAd nativeAd;

	/**
	 * Replaces any earlier interstitial, so a later show call sees only this one.
	 */
	public static void loadAds(Activity activity, String id) {
		adController = new InterstitialAd(activity, id);
		adController.loadAd();
	}

	/**
	 * Does nothing before loadAds has run or before loading finishes, so screens can call it
	 * without checking first.
	 */
	public static void showInterstitialAd(Activity activity) {
		if (adController != null && adController.isLoaded()) {
			adController.show();
		}
	}

	/**
	 * Each call adds another banner view to the container.
	 */
	public static void loadBanner(Activity activity, RelativeLayout container, String id) {
		adView = new AdView(activity, id);
		container.addView(adView);
		adView.loadAd();
	}

	public static void loadNativeAd(Activity activity, LinearLayout container) {
		nativeAd = new NativeAd(activity, bannerId);
		nativeAd.loadAd();
	}

	/** Position N holds magazineN for N = 1..15; position 0 holds the default magazine1. */
	public static ArrayList<Integer> getPhotoResIds() {
		return resIds(R.drawable.magazine1, R.drawable.magazine2, R.drawable.magazine3, R.drawable.magazine4,
				R.drawable.magazine5, R.drawable.magazine6, R.drawable.magazine7, R.drawable.magazine8,
				R.drawable.magazine9, R.drawable.magazine10, R.drawable.magazine11, R.drawable.magazine12,
				R.drawable.magazine13, R.drawable.magazine14, R.drawable.magazine15);
	}

	/** Position N holds magazine_shapeN for N = 1..15; position 0 holds the default magazine_shape1. */
	public static ArrayList<Integer> getShapeResIds() {
		return resIds(R.drawable.magazine_shape1, R.drawable.magazine_shape2, R.drawable.magazine_shape3,
				R.drawable.magazine_shape4, R.drawable.magazine_shape5, R.drawable.magazine_shape6,
				R.drawable.magazine_shape7, R.drawable.magazine_shape8, R.drawable.magazine_shape9,
				R.drawable.magazine_shape10, R.drawable.magazine_shape11, R.drawable.magazine_shape12,
				R.drawable.magazine_shape13, R.drawable.magazine_shape14, R.drawable.magazine_shape15);
	}

	/** Position N holds bigN for N = 1..14; position 0 holds the default big1. */
	public static ArrayList<Integer> getBigResIds() {
		return resIds(R.drawable.big1, R.drawable.big2, R.drawable.big3, R.drawable.big4, R.drawable.big5,
				R.drawable.big6, R.drawable.big7, R.drawable.big8, R.drawable.big9, R.drawable.big10,
				R.drawable.big11, R.drawable.big12, R.drawable.big13, R.drawable.big14);
	}

	/** Position N holds shapeN for N = 1..14; position 0 holds the default shape1. */
	public static ArrayList<Integer> getPipShapeResIds() {
		return resIds(R.drawable.shape1, R.drawable.shape2, R.drawable.shape3, R.drawable.shape4,
				R.drawable.shape5, R.drawable.shape6, R.drawable.shape7, R.drawable.shape8, R.drawable.shape9,
				R.drawable.shape10, R.drawable.shape11, R.drawable.shape12, R.drawable.shape13, R.drawable.shape14);
	}

	/**
	 * For ids a, b, c this returns [a, a, b, c]: index 0 is the default copy of the first id and
	 * index N is the Nth argument. Each list therefore has one more entry than it has drawables:
	 * 16 for the magazine lists and 15 for big and shape.
	 */
	private static ArrayList<Integer> resIds(int... ids) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(ids[0]);
		for (int id : ids) {
			list.add(id);
		}
		return list;
	}
}

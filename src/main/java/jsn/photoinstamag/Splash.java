/*
 * Start screen that shows a grid of promoted apps loaded from JSON, plus three cards that pick a
 * gallery image for an editor screen or open saved creations. onCreate sets up ads, the privacy
 * link and the views, then startLoading fills the grid from the static mainApps, a network fetch
 * through JsonLoadTask, or the list saved in default SharedPreferences. It also registers a
 * ConnectivityReceiver that, when a network comes up, schedules another load four seconds later.
 * Card taps store pendingAction, which onActivityResult reads to choose the editor it opens after
 * putting the decoded image in AppGlobals.sourceBitmap.
 */
package jsn.photoinstamag;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppAdapter;
import unnamed.AppItem;
import unnamed.AppGlobals;
import unnamed.HttpFetcher;

public class Splash extends Activity implements InterstitialAdListener {

	boolean waitingForNetwork;
	/**
	 * True once parseAppList receives a non-null object. The runnable in scheduleDelayedLoad loads
	 * only while this is false, and the receiver sets it false right after scheduling, so the
	 * runnable loads unless a fetch completes during the four-second wait.
	 */
	boolean dataFetched;
	BroadcastReceiver networkReceiver;
	public static String gridBackKey = "appgridback";
	/**
	 * Holds the first six JSON entries, shuffled. It is static, so a later instance of this screen
	 * finds it non-empty in startLoading and shows it without fetching.
	 */
	public static ArrayList<AppItem> mainApps = new ArrayList<AppItem>();
	/**
	 * Holds entries from index 6 onward and is saved under gridBackKey; this class fills it but
	 * binds only mainApps to the grid.
	 */
	public static ArrayList<AppItem> moreApps = new ArrayList<AppItem>();

	JSONArray jsonItems = null;
	/**
	 * Field names read from each JSON entry, and the name of the array that holds the entries.
	 */
	static String dataKey = "data";
	static String appNameKey = "app_name";
	static String appLinkKey = "app_link";
	static String appIconKey = "app_icon";
	static String accountLinkKey = "account_link";

	String jsonUrl = "http://www.apps.example/json_data/app_list.php";
	String mainListKey = "applistmain";

	private GridView appGrid;
	private AppAdapter gridAdapter;

	CardView classicButton, magazineButton, albumButton;
	SharedPreferences preferences;
	Bitmap selectedBitmap;
	private File tempPhotoFile;
	private boolean storageFlag = false;

	private InterstitialAd interstitialAd;
	private LinearLayout adContainer;
	ImageView placeholderImage;
	Bitmap savedBitmap;
	int unusedCounter = 0;
	int unusedIndex = 0;
	String unusedText = null;
	/**
	 * 1 after a tap on the classic card, 2 after a tap on the magazine card. onActivityResult
	 * opens Pip_Activity for 1 and Magazine_Activity for 2; with any other value a result opens
	 * nothing.
	 */
	int pendingAction = 0;

	/**
	 * Decodes the image downscaled by a power of two while keeping both sides at or above 400 px.
	 * The first pass reads only the dimensions, and the loop halves them while both halves stay at
	 * least 400. Example: 3000x2000 becomes 1500x1000 (size 2), then 750x500 (size 4); halving
	 * again would give 375, so inSampleSize is 4. An image narrower or shorter than 800 px decodes
	 * at full size.
	 */
	private Bitmap decodeSampledBitmap(Uri selectedImageUri)
	{
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inJustDecodeBounds = true;
			InputStream inputStream = getContentResolver().openInputStream(
					selectedImageUri);
			BitmapFactory.decodeStream(inputStream, null, bitmapOptions);
			inputStream.close();
			int width = bitmapOptions.outWidth;
			int height = bitmapOptions.outHeight;
			int inSampleSize = 1;
			int reqWidth = 400;
			int reqHeight = 400;
			while ((width / 2 >= reqWidth) && (height / 2 >= reqHeight)) {
				width /= 2;
				height /= 2;
				inSampleSize *= 2;
			}

			bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inSampleSize = inSampleSize;
			// The stream is opened again because the bounds-only pass consumed the first one.
			// Any failure is printed and null is returned.
			inputStream = getContentResolver().openInputStream(selectedImageUri);
			bitmap = BitmapFactory.decodeStream(inputStream, null,
					bitmapOptions);
			inputStream.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Serializes the whole list with Gson and writes it synchronously with commit under key,
	 * replacing any earlier value. parseAppList calls it after each added item, so the stored list
	 * ends up holding the final shuffle.
	 */
	void saveApps(Context ctx, ArrayList<AppItem> saveList, String key) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = pref.edit();
		String savedJson = new Gson().toJson(saveList);

		edit.putString(key, savedJson);
		edit.commit();
	}

	/**
	 * Returns whatever Gson yields for a missing key, where the stored string is null. Callers test
	 * the result for null before using it.
	 */
	public static ArrayList<AppItem> loadSavedApps(Context ctx, String key) {
		Gson jsonHelper = new Gson();
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		String savedJson = pref.getString(key, null);

		return jsonHelper.fromJson(savedJson,
				new TypeToken<ArrayList<AppItem>>() {
				}.getType());

	}

	/**
	 * A network that is still connecting also counts as available.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager
				.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnectedOrConnecting());
	}

	/**
	 * Posts a one-shot check to the calling thread's looper, 4000 ms later. If nothing has been
	 * fetched and a network is up, the check starts a new JsonLoadTask when mainApps is empty, or
	 * otherwise rebinds the grid to mainApps. Exceptions in the check are swallowed.
	 */
	public void scheduleDelayedLoad(final Context ctx) {
		System.out.println("DD-okok");
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dataFetched == false) {
					if (isNetworkAvailable()) {
						try {
							if (mainApps.size() == 0) {
								new JsonLoadTask(jsonUrl, ctx).execute();
							} else {
								showMainApps(ctx);
							}
						} catch (Exception e) {
						}
					}
				}
			}
		}, 4000);
	}

	public class ConnectivityReceiver extends BroadcastReceiver {

		/**
		 * Only the first broadcast this receiver gets sets waitingForNetwork.
		 */
		boolean firstEvent = true;

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("Network Available ","Flag No 11");
			if (firstEvent) {

				firstEvent = false;
				waitingForNetwork = true;
				Log.d("Network Available ","Flag No 22");
			}
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo wifiInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// getNetworkInfo returns null on devices without Wi-Fi or mobile radio.
			if ((wifiInfo != null && wifiInfo.isAvailable()) || (mobileInfo != null && mobileInfo.isAvailable())) {
				Log.d("Network Available ","Flag No 1");
				// Two conditions must hold before a load is scheduled: a Wi-Fi or mobile radio is
				// available, and the active network is connected or connecting. Each broadcast
				// that passes both schedules its own delayed check.
				if (isNetworkAvailable()) {
					Log.d("Network Available ","Flag No 2");
					scheduleDelayedLoad(context);
					waitingForNetwork = false;
					dataFetched = false;
				}
			}
		}
	}

	String storageMessage = "Storage Permission required for this app";


	public boolean hasStoragePermission()
	{

		return (ContextCompat.checkSelfPermission(getApplicationContext(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
	}

	private void requestStoragePermission() {

		// Request code 1 comes back to onRequestPermissionsResult, which only shows a toast, so
		// after granting, the user must tap the card again.
		ActivityCompat.requestPermissions(Splash.this,
				new String[] {  Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);

	}

	private void pickImageFromGallery()
	{
		Intent pickPhoto = new Intent(Intent.ACTION_PICK);
		pickPhoto.setType("image/*");
		// Request code 1 sends the pick result to the gallery branch of onActivityResult.
		startActivityForResult(pickPhoto, 1);
	}


	/**
	 * Reads a Base64 image stored under imagePreferance. The default "photo" marks that nothing is
	 * saved, and in that case no decode happens. It also sets tempPhotoFile on external storage
	 * when that storage is mounted, otherwise in the app's files directory; the request-2 branch
	 * of onActivityResult decodes from that file.
	 */
	public void restoreSavedPhoto() {
		String savedBase64 = preferences.getString("imagePreferance", "photo");

		if (savedBase64 != null) {
			if (!savedBase64.equals("photo")) {
				InputStream is = new ByteArrayInputStream(Base64.decode(
						savedBase64, Base64.DEFAULT));
				savedBitmap = BitmapFactory.decodeStream(is);
			}

			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				tempPhotoFile = new File(
						Environment.getExternalStorageDirectory(),
						"temp_photo.jpg");
			} else {
				tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
			}

		}

	}


	/**
	 * Picks the grid source: mainApps when it is already filled; otherwise a network fetch, or,
	 * with no network, the saved list when one exists. The grid click listener is attached first
	 * and the connectivity receiver is registered after every branch.
	 */
	private void startLoading() {

		waitingForNetwork = true;
		setupGridClicks();
		if (mainApps.size() == 0) {
			if (isNetworkAvailable()) {
				new JsonLoadTask(jsonUrl, this).execute();
			} else {
				dataFetched = false;
				if (loadSavedApps(this, mainListKey) != null) {
					System.out.println("DD-" + loadSavedApps(this, mainListKey));
					showSavedApps(this);
				}

			}
		} else {
			showMainApps(this);
		}
		networkReceiver = new ConnectivityReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver is registered here and unregistered in onDestroy.
		registerReceiver(networkReceiver, filter);

		clearPlaceholder();

	}

	/**
	 * Swaps the placeholder for the grid and binds a new adapter directly over the static mainApps
	 * list.
	 */
	void showMainApps(Context activity) {
		placeholderImage.setVisibility(View.GONE);
		appGrid.setVisibility(View.VISIBLE);
		gridAdapter = new AppAdapter(activity, mainApps);
		appGrid.setAdapter(gridAdapter);

	}

	/**
	 * Reads the saved list from preferences again on each call; callers only reach it after
	 * checking that a saved list exists.
	 */
	void showSavedApps(Context activity) {
		placeholderImage.setVisibility(View.GONE);
		appGrid.setVisibility(View.VISIBLE);
		AppAdapter saveAdapter = new AppAdapter(activity,
				loadSavedApps(Splash.this, mainListKey));
		appGrid.setAdapter(saveAdapter);

	}

	/**
	 * Without a network, a toast takes the place of the click. With a network, any failure to read
	 * the link or start the view intent is ignored.
	 */
	private void setupGridClicks() {
		appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (isNetworkAvailable()) {
					try {
						// Clicks index into the list the grid shows, mainApps or the saved list.
						Uri uri = Uri.parse(((AppItem) parent.getItemAtPosition(position)).getAppLink()
								.toString());
						Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(viewIntent);
					} catch (Exception e) {
					}
				} else
					Toast.makeText(Splash.this, "Start Internet Connection",
							Toast.LENGTH_SHORT).show();
			}

		});
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// Back opens the exit screen with CLEAR_TOP instead of finishing this one.
		Intent i = new Intent(Splash.this, Exit_Activity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not read. When the gallery returns no data, the call on data throws inside
		// the try and no screen opens.
		switch (requestCode) {
			case 1:
				try {
					AppGlobals.sourceBitmap = null;
					AppGlobals.sourceBitmap = decodeSampledBitmap(data.getData());
					if (pendingAction == 1) {
						Intent in = new Intent(Splash.this, Pip_Activity.class);
						startActivity(in);
					}
					if (pendingAction == 2) {
						Intent in = new Intent(Splash.this,
								Magazine_Activity.class);
						startActivity(in);
					}
				} catch (Exception e) {
				}

				break;
			// tempPhotoFile must already have been set by restoreSavedPhoto when this branch runs.
			case 2:
				selectedBitmap = null;
				selectedBitmap = BitmapFactory.decodeFile(tempPhotoFile
						.getPath());
				AppGlobals.sourceBitmap = selectedBitmap;
				if (pendingAction == 1) {
					Intent in = new Intent(Splash.this, Pip_Activity.class);
					startActivity(in);
				}
				if (pendingAction == 2) {
					Intent in = new Intent(Splash.this, Magazine_Activity.class);
					startActivity(in);
				}
				break;
			case 500:
				if (!Settings.canDrawOverlays(this)) {
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		adContainer = (LinearLayout) findViewById(R.id.native_ad_container);
		// The native ad is loaded into the container, so the view lookup has to come first.
		AppGlobals.loadNativeAd(this, adContainer);

		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);

		AppGlobals.loadAds(this,AppGlobals.adsId);
		TextView txtPrivacy = (TextView) findViewById(R.id.txtPrivacy);
		txtPrivacy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isNetworkAvailable()) {
					try {
						String url = AppGlobals.privacyPolicyUrl;
						Uri uri = Uri.parse(url);
						Intent privacyIntent = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(privacyIntent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(),
									" unable to find market app",
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {

					}
				} else {
					Toast.makeText(getApplicationContext(),
							"No Internet Conection Available", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		// Must be set before any card tap, because restoreSavedPhoto reads it.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		classicButton = (CardView) findViewById(R.id.ivstartClassic);
		magazineButton = (CardView) findViewById(R.id.ivstartMagagine);
		albumButton = (CardView) findViewById(R.id.ivalbum);

		placeholderImage = (ImageView) findViewById(R.id.iv);
		appGrid = (GridView) findViewById(R.id.gridView1);

		// startLoading uses appGrid and placeholderImage, so it runs after those lookups.
		startLoading();

		classicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pendingAction is stored before the permission check, so the choice is still
				// there when onActivityResult runs after the picker.
				pendingAction = 1;
				if (hasStoragePermission()) {
					pickImageFromGallery();
					if (AppGlobals.adController.isLoaded()) {
						AppGlobals.adController.show();
					}

				} else {
					requestStoragePermission();
				}
			}
		});

		magazineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The magazine card asks for an interstitial first, while the classic and album
				// cards show one only after acting and only if it has loaded.
				AppGlobals.showInterstitialAd(Splash.this);
				pendingAction = 2;
				if (hasStoragePermission()) {
					restoreSavedPhoto();
					pickImageFromGallery();
				} else {
					requestStoragePermission();
				}

			}
		});

		albumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Without the permission, the request dialog appears and the album does not
					// open; the ad check still runs afterwards.
					if (hasStoragePermission()) {
						restoreSavedPhoto();
						openMyCreations();

					} else {
						requestStoragePermission();
					}
					if (AppGlobals.adController.isLoaded()) {
						AppGlobals.adController.show();
					}
				} catch (Exception e) {
				}
			}
		});

	}

	private void openMyCreations() {
		Intent openAlbum = new Intent(Splash.this, MyCreationActivity.class);
		// CLEAR_TOP reuses an existing MyCreationActivity in this task by closing the activities
		// above it.
		openAlbum.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(openAlbum);

	}

	private void clearPlaceholder() {

	}

	/**
	 * Fetches the app list off the main thread through HttpFetcher, then parses it and shows it on
	 * the main thread in onPostExecute. Each run first empties both static lists.
	 */
	class JsonLoadTask extends AsyncTask<String, String, JSONObject> {

		String url;
		JSONArray jsonArray = new JSONArray();
		Context ctx;

		JsonLoadTask(String jsonUrl, Context ctx) {
			this.url = jsonUrl;
			this.ctx = ctx;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The static lists are emptied before fetching. If the fetch fails, the grid shows the
			// saved list, or an empty list when none is saved.
			mainApps.clear();
			moreApps.clear();

		}

		@Override
		protected JSONObject doInBackground(String... no_params) {
			return new HttpFetcher().getJsonFromUrl(url);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			parseAppList(json);
		}

		/**
		 * Entries 0 to 5 go to mainApps and later ones to moreApps; with 8 entries, six land in
		 * mainApps and two in moreApps. Each add reshuffles its list and saves it. A JSONException
		 * stops parsing at the failing entry and keeps the entries added before it.
		 */
		protected void parseAppList(JSONObject jsonObject) {
			if (jsonObject != null) {
				dataFetched = true;
				try {
					jsonArray = jsonObject.getJSONArray(dataKey);
					for (int i = 0; i < jsonArray.length(); i++) {

						AppItem appItem = new AppItem();
						JSONObject jObj = jsonArray.getJSONObject(i);

						String appName = jObj.getString(appNameKey);
						String appLink = jObj.getString(appLinkKey);
						String accountLink = jObj.getString(accountLinkKey);
						String remote_img = jObj.getString(appIconKey);

						appItem.setAppName(appName);
						appItem.setAppLink(appLink);
						appItem.setAccountLink(accountLink);
						appItem.setAppIcon(remote_img);

						// i > 5 is the complement of i < 6, so each parsed entry lands in exactly
						// one list.
						if (i < 6) {
							mainApps.add(appItem);
							Collections.shuffle(mainApps);
							saveApps(ctx, mainApps, mainListKey);
						} else if (i > 5) {
							moreApps.add(appItem);
							Collections.shuffle(moreApps);
							saveApps(ctx, moreApps, gridBackKey);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// When the fetch returned an object, the grid shows mainApps even if parsing added
			// nothing; only a null object falls back to the saved list.
			if (jsonObject == null && loadSavedApps(ctx, mainListKey) != null) {
				showSavedApps(ctx);
			} else {
				showMainApps(ctx);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
											  String permissions[], int[] grantResults) {
		// Only request code 1 is handled: a toast reports the outcome and nothing else happens.
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG)
								.show();
					}
				}
				return;
			}
		}
	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {

	}

	@Override
	public void onInterstitialDismissed(Ad ad) {

	}

	@Override
	public void onError(Ad ad, AdError error) {

	}

	@Override
	public void onAdLoaded(Ad ad) {
		// Shows the interstitial as soon as it reports loaded, provided the field holds an ad.
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}

	}

	@Override
	public void onAdClicked(Ad ad) {

	}

	@Override
	public void onLoggingImpression(Ad ad) {

	}

	@Override
	protected void onDestroy() {
		// The native ad loaded in onCreate through AppGlobals is destroyed along with this screen.
		if (AppGlobals.nativeAd != null) {
			AppGlobals.nativeAd.destroy();
		}
		// Pairs with the registerReceiver call in startLoading, which onCreate always reaches.
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

}

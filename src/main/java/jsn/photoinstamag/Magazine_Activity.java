/*
 * Lets the user place a photo inside one of fifteen magazine frames, with a blurred, shape-masked
 * copy of a background image behind it, and then move on to the effect screen. onCreate binds the
 * views, reads the resource lists from AppGlobals and shows the first frame, using
 * AppGlobals.sourceBitmap as both the front image and the background source. Each thumbnail click
 * then calls loadMagazine with its number. Picked images come back through the gallery dialog,
 * onActivityResult and handlePickedImage, which keep them in static fields and in AppGlobals so
 * that a later frame change reuses them. The chosen frame index is written to the default
 * SharedPreferences each time a frame is shown.
 */
package jsn.photoinstamag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;

import unnamed.BitmapEffects;
import unnamed.ImageTouchListener;
import unnamed.AppGlobals;

public class Magazine_Activity extends Activity {

	Button nextButton;
	/**
	 * Fifteen thumbnail views, one per magazine, plus backgroundImage, which shows the blurred and
	 * masked background under the front image.
	 */
	ImageView frameImage, magazine1View, magazine2View, magazine3View,
			magazine4View, magazine5View, magazine6View, magazine7View,
			magazine8View, magazine9View, magazine10View, magazine11View,
			magazine12View, magazine13View, magazine14View, magazine15View,
			backgroundImage;
	ImageView thumbView, backButton, galleryButton;
	/**
	 * These are static, so they outlive a single instance. maskBitmap first holds the frame
	 * picture and is then replaced by the shape picture that applyMask uses as its alpha mask; the
	 * back handlers set these fields to null.
	 */
	static Bitmap backgroundBitmap, foregroundBitmap, defaultBitmap, maskBitmap,
			shapeBitmap;
	TouchImageView frontImage;
	HorizontalScrollView pipScrollView;
	/**
	 * Resource id lists indexed by the thumbnail number that loadMagazine receives; loadImageLists
	 * must fill them before any thumbnail can be clicked.
	 */
	public static ArrayList<Integer> shapeResIds, photoResIds;

	int spareCounter = 0;
	/**
	 * Every gallery pick is started with requestCode, and it is the only code onActivityResult
	 * accepts. pickMode records which image the pick replaces: 1 is the front, 2 the background,
	 * and any other value is ignored.
	 */
	int requestCode = 1, pickMode = 0;

	RelativeLayout relativeLayout_Frame;
	SharedPreferences prefs;

	/**
	 * Stores forId - 1 under both preference keys, shows the photo resource at index forId in the
	 * frame view and keeps the shape resource at the same index as the mask. With forId 3 the keys
	 * get 2 and element 3 of each list is decoded, so each list needs more than forId entries. The
	 * front and background views are then filled from the AppGlobals images, falling back to
	 * defaultBitmap when either is null.
	 */
	private void loadMagazine(int forId) {
		SharedPreferences.Editor prefsEditor = prefs.edit();
		int magazineVal = forId - 1;
		prefsEditor.putInt("CONNECT_MAGAZINE", magazineVal);
		prefsEditor.putInt("CONNECT_MAGAZINE_SHAPE", magazineVal);
		// commit writes the values to storage before it returns.
		prefsEditor.commit();
		maskBitmap = BitmapFactory.decodeResource(getResources(),
				photoResIds.get(forId));
		shapeBitmap = BitmapFactory.decodeResource(getResources(),
				shapeResIds.get(forId));

		frameImage.setImageBitmap(maskBitmap);
		// From here on maskBitmap is the shape, not the frame picture, so every applyMask call
		// below cuts the blurred background to that shape.
		maskBitmap = shapeBitmap;
		if (AppGlobals.frontBitmap != null) {
			frontImage.setImageBitmap(AppGlobals.frontBitmap);
			if (AppGlobals.backgroundBitmap != null) {

				// A landscape or square image is cropped to a centered square whose side is its
				// height before blurring. For 1200x800 the left edge is 600 - 400 = 200, giving
				// the 800x800 square from x 200 to 1000. Portrait images are blurred uncropped,
				// and applyMask later stretches either one to the mask size.
				if (AppGlobals.backgroundBitmap.getWidth() >= AppGlobals.backgroundBitmap
						.getHeight()) {

					backgroundImage
							.setImageBitmap(applyMask(BitmapEffects
									.blur(getApplicationContext(), Bitmap
											.createBitmap(
													AppGlobals.backgroundBitmap,
													AppGlobals.backgroundBitmap
															.getWidth() / 2
															- AppGlobals.backgroundBitmap
																	.getHeight()
															/ 2,
													0,
													AppGlobals.backgroundBitmap
															.getHeight(),
													AppGlobals.backgroundBitmap
															.getHeight()), 7),
									maskBitmap));

				} else {
					backgroundImage.setImageBitmap(applyMask(
							BitmapEffects.blur(getApplicationContext(),
									AppGlobals.backgroundBitmap, 7),
							maskBitmap));
				}
			} else {
				// The same crop and blur rule is applied to defaultBitmap when no background has
				// been picked, so defaultBitmap must not be null here.
				if (defaultBitmap.getWidth() >= defaultBitmap.getHeight()) {
					backgroundImage.setImageBitmap(applyMask(
							BitmapEffects.blur(getApplicationContext(), Bitmap
									.createBitmap(defaultBitmap,
											defaultBitmap.getWidth() / 2
													- defaultBitmap.getHeight()
													/ 2, 0, defaultBitmap
													.getHeight(), defaultBitmap
													.getHeight()), 7),
							maskBitmap));

				} else {
					backgroundImage.setImageBitmap(applyMask(
							BitmapEffects.blur(getApplicationContext(),
									defaultBitmap, 7), maskBitmap));
				}
			}

		} else {
			frontImage.setImageBitmap(defaultBitmap);
			if (AppGlobals.backgroundBitmap != null) {

				if (AppGlobals.backgroundBitmap.getWidth() >= AppGlobals.backgroundBitmap
						.getHeight()) {

					backgroundImage
							.setImageBitmap(applyMask(BitmapEffects
									.blur(getApplicationContext(), Bitmap
											.createBitmap(
													AppGlobals.backgroundBitmap,
													AppGlobals.backgroundBitmap
															.getWidth() / 2
															- AppGlobals.backgroundBitmap
																	.getHeight()
															/ 2,
													0,
													AppGlobals.backgroundBitmap
															.getHeight(),
													AppGlobals.backgroundBitmap
															.getHeight()), 7),
									maskBitmap));

				} else {
					backgroundImage.setImageBitmap(applyMask(
							BitmapEffects.blur(getApplicationContext(),
									AppGlobals.backgroundBitmap, 7),
							maskBitmap));
				}
			} else {
				if (defaultBitmap.getWidth() >= defaultBitmap.getHeight()) {
					backgroundImage.setImageBitmap(applyMask(
							BitmapEffects.blur(getApplicationContext(), Bitmap
									.createBitmap(defaultBitmap,
											defaultBitmap.getWidth() / 2
													- defaultBitmap.getHeight()
													/ 2, 0, defaultBitmap
													.getHeight(), defaultBitmap
													.getHeight()), 7),
							maskBitmap));

				} else {
					backgroundImage.setImageBitmap(applyMask(
							BitmapEffects.blur(getApplicationContext(),
									defaultBitmap, 7), maskBitmap));
				}

			}
		}

		// This block rebuilds the background and the front from the same sources after the
		// branches above, so its result is what stays on screen.
		if (AppGlobals.backgroundBitmap != null) {

			if (AppGlobals.backgroundBitmap.getWidth() >= AppGlobals.backgroundBitmap
					.getHeight()) {

				backgroundImage
						.setImageBitmap(applyMask(BitmapEffects
								.blur(getApplicationContext(), Bitmap
										.createBitmap(
												AppGlobals.backgroundBitmap,
												AppGlobals.backgroundBitmap
														.getWidth()
														/ 2
														- AppGlobals.backgroundBitmap
																.getHeight()
														/ 2,
												0,
												AppGlobals.backgroundBitmap
														.getHeight(),
												AppGlobals.backgroundBitmap
														.getHeight()), 7),
								maskBitmap));

			} else {
				backgroundImage.setImageBitmap(applyMask(BitmapEffects.blur(
						getApplicationContext(),
						AppGlobals.backgroundBitmap, 7), maskBitmap));
			}
			if (AppGlobals.frontBitmap != null) {
				frontImage.setImageBitmap(AppGlobals.frontBitmap);
			} else {
				frontImage.setImageBitmap(defaultBitmap);
			}

		} else {
			if (AppGlobals.frontBitmap != null) {
				frontImage.setImageBitmap(AppGlobals.frontBitmap);
			} else {
				frontImage.setImageBitmap(defaultBitmap);
			}
			if (defaultBitmap.getWidth() >= defaultBitmap.getHeight()) {
				backgroundImage.setImageBitmap(applyMask(
						BitmapEffects.blur(getApplicationContext(), Bitmap
								.createBitmap(defaultBitmap,
										defaultBitmap.getWidth() / 2
												- defaultBitmap.getHeight() / 2,
										0, defaultBitmap.getHeight(),
										defaultBitmap.getHeight()), 7),
						maskBitmap));

			} else {
				backgroundImage.setImageBitmap(applyMask(BitmapEffects.blur(
						getApplicationContext(), defaultBitmap, 7), maskBitmap));
			}
		}

	}

	class NextButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Gives the button text the accent color used for selected thumbnails and hides the
			// strip. It then opens Magazine_Effect_Activity with CLEAR_TOP, which clears any
			// activities above that one if it is already in the task.
			nextButton.setTextColor(Color.parseColor("#0aaedd"));
			pipScrollView.setVisibility(View.GONE);
			Intent intent = new Intent(Magazine_Activity.this,
					Magazine_Effect_Activity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	}

	/**
	 * Deletes the app's cache directory and everything in it, swallowing any exception so that
	 * callers never see a failure.
	 */
	public static void clearCache(Context context) {
		try {

			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteRecursive(dir);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Deletes depth first, children before their directory, because a non-empty directory cannot
	 * be deleted. It returns false at the first child that fails and leaves the rest in place. An
	 * empty directory skips the loop and is deleted at once, and given the cache directory it
	 * removes that directory as well as its contents.
	 */
	public static boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
			for (String child : fileOrDirectory.list()) {
				boolean success = deleteRecursive(new File(fileOrDirectory,
						child));
				if (!success) {
					return false;
				}
			}

		}
		return fileOrDirectory.delete();
	}

	/**
	 * Turns the gallery result into a bitmap for the part chosen in pickMode; pickMode 0 or any
	 * value other than 1 or 2 does nothing. The picked URI is resolved to a file path through the
	 * MediaStore DATA column, then decoded twice: once for bounds only, and once downsampled.
	 */
	private void handlePickedImage(Intent data) {
		if (pickMode == 1) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(data.getData(), filePathColumn,
					null, null, null);
			int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
			cursor.moveToFirst();
			String picturePath = cursor.getString(columnIndex);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picturePath, o);

			int scale = 1;
			// Doubles the sample size while both halved dimensions stay at least 200 pixels. For
			// 3000x2000: 1500 and 1000 pass, giving scale 2; 750 and 500 pass, giving scale 4; 375
			// and 250 pass, giving scale 8; then 187 fails, so the image is decoded at about
			// 375x250.
			while (o.outWidth / scale / 2 >= 200
					&& o.outHeight / scale / 2 >= 200) {
				scale *= 2;
			}

			// Decode bitmap with inSampleSize set
			o.inSampleSize = scale;
			o.inJustDecodeBounds = false;
			foregroundBitmap = BitmapFactory.decodeFile(picturePath, o);
			// A failed decode returns early, leaving the current front image and AppGlobals
			// unchanged.
			if (foregroundBitmap == null) return;
			// The image is kept in AppGlobals as well as in the static field, so that
			// loadMagazine can reuse it when a different magazine is chosen.
			AppGlobals.frontBitmap = foregroundBitmap;
			frontImage.setImageBitmap(foregroundBitmap);
			frontImage.setOnTouchListener(new ImageTouchListener());

		} else

			if (pickMode == 2) {

				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(data.getData(), filePathColumn,
						null, null, null);
				int columnIndex = cursor
						.getColumnIndexOrThrow(filePathColumn[0]);

				cursor.moveToFirst();
				String picturePath = cursor.getString(columnIndex);

				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(picturePath, o);

				int scale = 1;
				// Same downsampling rule as for the foreground: halve while both halved sides stay
				// at least 200 pixels.
				while (o.outWidth / scale / 2 >= 200
						&& o.outHeight / scale / 2 >= 200) {
					scale *= 2;
				}
				o.inSampleSize = scale;
				o.inJustDecodeBounds = false;

				backgroundBitmap = BitmapFactory.decodeFile(picturePath, o);
				// A failed decode returns early and keeps the previous background.
				if (backgroundBitmap == null) return;
				// Stored in AppGlobals so that loadMagazine keeps this background when the frame
				// changes.
				AppGlobals.backgroundBitmap = backgroundBitmap;

				// Masked with the current shape, so the new background fits the frame that is
				// already selected.
				if (backgroundBitmap.getWidth() >= backgroundBitmap
						.getHeight()) {

					backgroundImage.setImageBitmap(applyMask(
							BitmapEffects.blur(
									getApplicationContext(),
									Bitmap.createBitmap(backgroundBitmap,
											backgroundBitmap.getWidth()
													/ 2
													- backgroundBitmap
															.getHeight()
													/ 2, 0, backgroundBitmap
															.getHeight(),
											backgroundBitmap.getHeight()),
									7), maskBitmap));

				} else {
					backgroundImage.setImageBitmap(applyMask(
							BitmapEffects.blur(getApplicationContext(),
									backgroundBitmap, 7), maskBitmap));
				}

			}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results for this activity's gallery pick are handled; cancellations and
		// other codes leave the images as they are. pickMode was set when the pick started, before
		// this result arrives.
		if (resultCode == RESULT_OK && requestCode == this.requestCode) {

			handlePickedImage(data);

		}

	}

	class SelectMagazine1Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Every thumbnail handler resets all highlights first, so only the clicked thumbnail
			// shows the accent color.
			clearHighlights();
			magazine1View.setBackgroundColor(Color.parseColor("#0aaedd"));
			loadMagazine(1);
		}
	}

	class SelectMagazine2Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			clearHighlights();
			magazine2View.setBackgroundColor(Color.parseColor("#0aaedd"));
			loadMagazine(2);
		}
	}

	class SelectMagazine3Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			clearHighlights();
			magazine3View.setBackgroundColor(Color.parseColor("#0aaedd"));
			loadMagazine(3);
		}
	}

	class SelectMagazine4Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			clearHighlights();
			magazine4View.setBackgroundColor(Color.parseColor("#0aaedd"));
			loadMagazine(4);
		}
	}

	/**
	 * Resets all fifteen thumbnails to the gray background; every selection handler calls it
	 * before coloring its own thumbnail.
	 */
	public void clearHighlights() {
		magazine1View.setBackgroundColor(Color.parseColor("#3d3d3d"));
		magazine2View.setBackgroundColor(Color.parseColor("#3d3d3d"));
		magazine3View.setBackgroundColor(Color.parseColor("#3d3d3d"));
		magazine4View.setBackgroundColor(Color.parseColor("#3d3d3d"));
		magazine5View.setBackgroundColor(Color.parseColor("#3d3d3d"));
		magazine6View.setBackgroundColor(Color.parseColor("#3d3d3d"));
		magazine7View.setBackgroundColor(Color.parseColor("#3d3d3d"));
		magazine8View.setBackgroundColor(Color.parseColor("#3d3d3d"));
		magazine9View.setBackgroundColor(Color.parseColor("#3d3d3d"));
		magazine10View.setBackgroundColor(Color.parseColor("#3d3d3d"));
		magazine11View.setBackgroundColor(Color.parseColor("#3d3d3d"));
		magazine12View.setBackgroundColor(Color.parseColor("#3d3d3d"));

		magazine13View.setBackgroundColor(Color.parseColor("#3d3d3d"));
		magazine14View.setBackgroundColor(Color.parseColor("#3d3d3d"));
		magazine15View.setBackgroundColor(Color.parseColor("#3d3d3d"));

	}

	/**
	 * Clears the static and shared bitmaps so that a later visit starts again from
	 * AppGlobals.sourceBitmap, and then goes to Splash, reusing an existing instance through
	 * CLEAR_TOP.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		maskBitmap = null;
		shapeBitmap = null;
		defaultBitmap = null;
		backgroundBitmap = null;
		foregroundBitmap = null;
		// The AppGlobals copies are cleared as well, because loadMagazine reads them and would
		// otherwise bring the old images back.
		AppGlobals.backgroundBitmap = null;
		AppGlobals.frontBitmap = null;

		Intent intent = new Intent(Magazine_Activity.this, Splash.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Shows the first frame at start: the source image goes in front and, blurred and masked,
	 * behind. It writes 0 to both preference keys, the same value loadMagazine(1) stores, and
	 * needs bindViews, prefs and defaultBitmap to be set first.
	 */
	private void loadDefaultMagazine() {
		frontImage.setImageBitmap(defaultBitmap);
		frontImage.setOnTouchListener(new ImageTouchListener());
		maskBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.magazine1);
		shapeBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.magazine_shape1);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putInt("CONNECT_MAGAZINE", 0);
		prefsEditor.putInt("CONNECT_MAGAZINE_SHAPE", 0);
		prefsEditor.commit();
		frameImage.setImageBitmap(maskBitmap);
		// As in loadMagazine, the frame picture is already shown, so maskBitmap switches to the
		// shape for masking.
		maskBitmap = shapeBitmap;

		if (defaultBitmap.getWidth() >= defaultBitmap.getHeight()) {
			backgroundImage.setImageBitmap(applyMask(
					BitmapEffects.blur(getApplicationContext(), Bitmap
							.createBitmap(defaultBitmap,
									defaultBitmap.getWidth() / 2
											- defaultBitmap.getHeight() / 2, 0,
									defaultBitmap.getHeight(),
									defaultBitmap.getHeight()), 7),
					maskBitmap));

		} else {
			backgroundImage.setImageBitmap(applyMask(BitmapEffects.blur(
					getApplicationContext(), defaultBitmap, 7), maskBitmap));
		}

	}

	/**
	 * Returns a new bitmap the size of the mask. The input is stretched to the mask's size and
	 * drawn, and then the mask is drawn with DST_IN, which keeps the drawn pixels only where the
	 * mask is opaque and scales their alpha by the mask's alpha. The caller's bitmap is only read.
	 */
	public Bitmap applyMask(Bitmap bitmap, Bitmap mask) {

		bitmap = Bitmap.createScaledBitmap(bitmap, mask.getWidth(),
				mask.getHeight(), true);
		// ARGB_8888 keeps an alpha channel, which the transparent areas outside the shape need.
		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		mCanvas.drawBitmap(bitmap, 0, 0, null);
		mCanvas.drawBitmap(mask, 0, 0, paint);
		paint.setXfermode(null);

		return result;

	}

	/**
	 * Must run after setContentView, since findViewById searches the inflated layout; the loaders
	 * and listeners below use these fields.
	 */
	private void bindViews() {
		magazine1View = (ImageView) findViewById(R.id.imgView_magazine1);
		magazine2View = (ImageView) findViewById(R.id.imgView_magazine2);
		magazine3View = (ImageView) findViewById(R.id.imgView_magazine3);
		magazine4View = (ImageView) findViewById(R.id.imgView_magazine4);
		magazine5View = (ImageView) findViewById(R.id.imgView_magazine5);
		magazine6View = (ImageView) findViewById(R.id.imgView_magazine6);
		magazine7View = (ImageView) findViewById(R.id.imgView_magazine7);
		magazine8View = (ImageView) findViewById(R.id.imgView_magazine8);
		magazine9View = (ImageView) findViewById(R.id.imgView_magazine9);
		magazine10View = (ImageView) findViewById(R.id.imgView_magazine10);
		magazine11View = (ImageView) findViewById(R.id.imgView_magazine11);
		magazine12View = (ImageView) findViewById(R.id.imgView_magazine12);
		magazine13View = (ImageView) findViewById(R.id.imgView_magazine13);
		magazine14View = (ImageView) findViewById(R.id.imgView_magazine14);
		magazine15View = (ImageView) findViewById(R.id.imgView_magazine15);
		thumbView = (ImageView) findViewById(R.id.imgView_thumb);
		backButton = (ImageView) findViewById(R.id.imgView_back);
		frontImage = (TouchImageView) findViewById(R.id.imgView_mag_front);
		backgroundImage = (ImageView) findViewById(R.id.imgView_mag_background);
		frameImage = (ImageView) findViewById(R.id.imgView_mag_frame);
		galleryButton = (ImageView) findViewById(R.id.imgView_gallery);
		nextButton = (Button) findViewById(R.id.imgView_Next);
		pipScrollView = (HorizontalScrollView) findViewById(R.id.hs_scrollPip);
		relativeLayout_Frame = (RelativeLayout) findViewById(R.id.rel_mainFrame);
	}

	private void loadImageLists() {
		photoResIds = AppGlobals.getPhotoResIds();
		shapeResIds = AppGlobals.getShapeResIds();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magazine_activity);

		RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer_Banner);
		AppGlobals.loadBanner(this, adViewContainer,
				AppGlobals.bannerId);
		// Order matters here: the lists, prefs and defaultBitmap must all be set, and bindViews
		// must have run, before loadDefaultMagazine decodes, masks and writes to the views.
		loadImageLists();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		defaultBitmap = AppGlobals.sourceBitmap;
		bindViews();
		loadDefaultMagazine();

		thumbView.setOnClickListener(new ThumbButtonListener());
		backButton.setOnClickListener(new BackButtonListener());
		nextButton.setOnClickListener(new NextButtonListener());
		galleryButton.setOnClickListener(new GalleryButtonListener());
		magazine1View.setOnClickListener(new SelectMagazine1Listener());
		magazine2View.setOnClickListener(new SelectMagazine2Listener());
		magazine3View.setOnClickListener(new SelectMagazine3Listener());
		magazine4View.setOnClickListener(new SelectMagazine4Listener());

		// Thumbnails 5 to 15 use anonymous listeners that follow the same reset, highlight and
		// load steps as the named ones above.
		magazine5View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearHighlights();
				magazine5View.setBackgroundColor(Color.parseColor("#0aaedd"));
				loadMagazine(5);
			}
		});
		magazine6View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearHighlights();
				magazine6View.setBackgroundColor(Color.parseColor("#0aaedd"));
				loadMagazine(6);
			}
		});
		magazine7View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearHighlights();
				magazine7View.setBackgroundColor(Color.parseColor("#0aaedd"));
				loadMagazine(7);
			}
		});
		magazine8View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearHighlights();
				magazine8View.setBackgroundColor(Color.parseColor("#0aaedd"));
				loadMagazine(8);
			}
		});
		magazine9View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearHighlights();
				magazine9View.setBackgroundColor(Color.parseColor("#0aaedd"));
				loadMagazine(9);
			}
		});
		magazine10View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearHighlights();
				magazine10View.setBackgroundColor(Color.parseColor("#0aaedd"));
				loadMagazine(10);
			}
		});
		magazine11View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearHighlights();
				magazine11View.setBackgroundColor(Color.parseColor("#0aaedd"));
				loadMagazine(11);
			}
		});
		magazine12View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearHighlights();
				magazine12View.setBackgroundColor(Color.parseColor("#0aaedd"));
				loadMagazine(12);
			}
		});
		magazine13View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearHighlights();
				magazine13View.setBackgroundColor(Color.parseColor("#0aaedd"));
				loadMagazine(13);
			}
		});
		magazine14View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearHighlights();
				magazine14View.setBackgroundColor(Color.parseColor("#0aaedd"));
				loadMagazine(14);
			}
		});
		magazine15View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearHighlights();
				magazine15View.setBackgroundColor(Color.parseColor("#0aaedd"));
				loadMagazine(15);
			}
		});
	}

	/**
	 * Reacts to the image-source dialog by matching the text of the chosen item, so these strings
	 * must stay identical to the ones built in showImageSourceDialog. Both replace options open
	 * the gallery with the same request code and set pickMode, which handlePickedImage later reads
	 * to know which image to replace.
	 */
	class ImageSourceListener implements DialogInterface.OnClickListener {

		final CharSequence[] items;

		ImageSourceListener(final CharSequence[] fromList) {
			this.items = fromList;
		}

		@Override
		public void onClick(DialogInterface dialog, int item) {
			if (items[item].equals("Replace foreground image")) {

				Intent i = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "Select File"),
						requestCode);
				pickMode = 1;

			} else if (items[item].equals("Replace background image")) {
				Intent i = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "Select File"),
						requestCode);
				pickMode = 2;

			}

			// Cancel only dismisses the dialog; no pick is started and pickMode keeps its previous
			// value.
			if (items[item].equals("Cancel")) {
				dialog.dismiss();
			}

		}
	}

	@Override
	protected void onDestroy() {
		// The ad view is destroyed before super.onDestroy, and the cache is cleared afterwards.
		if (AppGlobals.adView != null) {
			AppGlobals.adView.destroy();
		}
		super.onDestroy();

		try {
			clearCache(this);
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	class GalleryButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opening the dialog also hides the thumbnail strip.
			showImageSourceDialog();
			pipScrollView.setVisibility(View.GONE);
		}
	}

	private void showImageSourceDialog() {

		final CharSequence[] fromList = { "Replace foreground image",
				"Replace background image", "Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(
				Magazine_Activity.this);
		builder.setTitle("Select Image!");
		builder.setItems(fromList, new ImageSourceListener(fromList));
		builder.show();
	}

	class ThumbButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Toggles the thumbnail strip and swaps the thumb icon to match: frame1 while the
			// strip is open, frame while it is closed.
			if (pipScrollView.getVisibility() == View.GONE) {
				pipScrollView.setVisibility(View.VISIBLE);
				thumbView.setImageResource(R.drawable.frame1);
			} else {
				pipScrollView.setVisibility(View.GONE);
				thumbView.setImageResource(R.drawable.frame);
			}
		}
	}

	class BackButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Starts Splash with CLEAR_TOP and then clears the picked images and defaultBitmap;
			// unlike onBackPressed, it leaves maskBitmap and shapeBitmap set.
			Intent intent = new Intent(Magazine_Activity.this, Splash.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			defaultBitmap = null;
			backgroundBitmap = null;
			foregroundBitmap = null;
			AppGlobals.backgroundBitmap = null;
			AppGlobals.frontBitmap = null;
		}
	}

}

package jsn.photoinstamag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import unnamed.AppGlobals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;

import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Helpers the tests share: the network, image files, the gallery and the media store. */
final class TestSupport {

	private TestSupport() {
	}

	/** Drops what an earlier test left in the app's static state and in Glide. */
	static void reset() throws Exception {
		// Static fields outlive one test in the same JVM, so each value an earlier test may have
		// set is cleared here.
		Splash.mainApps.clear();
		Splash.moreApps.clear();
		AppGlobals.sourceBitmap = null;
		AppGlobals.frontBitmap = null;
		AppGlobals.backgroundBitmap = null;
		AppGlobals.sharePath = null;
		// Reflection reaches tearDown whatever its access. It drops Glide's singleton so the next
		// test builds a fresh one.
		Method tearDown = Glide.class.getDeclaredMethod("tearDown");
		tearDown.setAccessible(true);
		tearDown.invoke(null);
	}

	static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the connectivity manager reports no connection.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED) : null);
	}

	/** A PNG of the given size: left half red, right half blue. */
	static File writeImage(String name, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLUE);
		// The clip limits only the red fill. For width 11, columns 0 to 4 turn red and columns 5
		// to 10 stay blue.
		canvas.clipRect(0, 0, width / 2, height);
		canvas.drawColor(Color.RED);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir().getParentFile(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Answers the activity's pending gallery pick with the file. */
	static void answerPick(Activity activity, Uri picked) {
		ShadowActivity shadow = shadowOf(activity);
		// This takes the request off the queue. With none pending it is null and the next line
		// throws.
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
		idle();
	}

	/**
	 * Opens an editor the app's way: Splash (offline, storage granted), its button, the gallery pick
	 * (ACTION_PICK, request 1) answered with the photo, and the editor built from the intent Splash starts.
	 */
	static <T extends Activity> T openFromSplash(int button, Class<T> editor, File photo) {
		setOnline(false);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		splash.findViewById(button).performClick();
		// The request is peeked, not taken, so answerPick below can still consume it.
		ShadowActivity.IntentForResult pick = shadowOf(splash).peekNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(1, pick.requestCode);
		answerPick(splash, Uri.fromFile(photo));
		return Robolectric.buildActivity(editor, started(splash, editor)).setup().get();
	}

	/** The next activity that from started, asserted to be the target. */
	static Intent started(Activity from, Class<?> target) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(target.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Registers the media store with one row whose _data column holds the file's path. */
	static Uri mediaRow(File file) {
		// Query reads this on every call, so the last mediaRow call sets the path for all rows.
		MediaProvider.path = file.getPath();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// The query ignores the uri, so any uri under this authority yields the same row.
		return Uri.parse("content://media/external/images/media/1");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for Glide's threads until the view shows a drawable. */
	static void awaitImage(ImageView view) throws InterruptedException {
		// This runs at most 200 rounds, about 4 s of real sleep. On timeout it returns without
		// failing, so callers must check the drawable themselves.
		for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
			// Advancing the looper clock runs delayed main-thread posts, and the sleep gives
			// Glide's background threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	public static class MediaProvider extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

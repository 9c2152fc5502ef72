/*
 * Robolectric tests for Share_activity, which shows the image at AppGlobals.sharePath and sends it
 * to three named apps or to a chooser, or closes. setUp places a small image in the app's external
 * storage folder and points sharePath at it before any activity is built.
 */
package jsn.photoinstamag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppGlobals;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private File saved;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// The image goes into AppGlobals.folderName under external storage, where the save step
		// writes.
		File folder = new File(Environment.getExternalStorageDirectory(), AppGlobals.folderName);
		folder.mkdirs();
		saved = new File(folder, "saved.jpg");
		Files.copy(TestSupport.writeImage("saved.png", 60, 40).toPath(), saved.toPath());
		AppGlobals.sharePath = saved.getPath();
	}

	private Share_activity open() {
		return Robolectric.buildActivity(Share_activity.class).setup().get();
	}

	@Test
	public void showsTheSavedImage() throws Exception {
		ImageView photo = open().findViewById(R.id.imgphoto);
		// The image may load asynchronously, so wait before reading the drawable.
		TestSupport.awaitImage(photo);
		assertNotNull(photo.getDrawable());
	}

	@Test
	public void eachAppGetsTheImageWhenInstalledElseAToast() throws Exception {
		// Each row holds the package, the lowercase part of the activity name, and the display
		// name used in toasts.
		String[][] apps = { { "com.facebook.katana", "facebook", "Facebook" },
				{ "com.twitter.android", "twitter", "Twitter" }, { "com.instagram.android", "instagram", "Instagram" } };
		int[] buttons = { R.id.img_fb, R.id.img_twitter, R.id.img_instagram };
		Share_activity share = open();
		ShadowPackageManager packages = shadowOf(share.getPackageManager());
		for (int i = 0; i < apps.length; i++) {
			share.findViewById(buttons[i]).performClick();
			// With no matching activity installed, the button only shows a toast and starts
			// nothing.
			assertEquals(apps[i][2] + " is not installed...", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(share).getNextStartedActivity());

			// Registers an activity with an ACTION_SEND image filter, so the second click finds
			// the app installed.
			ComponentName target = new ComponentName(apps[i][0], apps[i][0] + ".composer." + apps[i][1] + "Share");
			packages.addActivityIfNotPresent(target);
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataType("image/*");
			packages.addIntentFilterForActivity(target, filter);
			share.findViewById(buttons[i]).performClick();
			Intent sent = shadowOf(share).getNextStartedActivity();
			assertEquals(target, sent.getComponent());
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			// The sent stream is the file URI of sharePath.
			assertEquals(Uri.fromFile(saved), sent.getParcelableExtra(Intent.EXTRA_STREAM));
			assertEquals("Share With " + apps[i][2], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void moreSendsTheImage() {
		Share_activity share = open();
		share.findViewById(R.id.img_more).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(Uri.fromFile(saved), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void backAndHomeCloseTheScreenAndClosingDropsTheFinalImage() {
		for (int button : new int[] { R.id.imgback_share, R.id.img_home }) {
			// Each button gets a fresh activity. finalImage is set after setup, so only the
			// closing path can clear it.
			ActivityController<Share_activity> controller = Robolectric.buildActivity(Share_activity.class).setup();
			AppGlobals.finalImage = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			controller.get().findViewById(button).performClick();
			assertTrue(controller.get().isFinishing());
			// Destroying the screen is what clears finalImage; the finishing flag was checked
			// separately just before.
			controller.pause().stop().destroy();
			assertNull(AppGlobals.finalImage);
		}
	}
}

/*
 * Drives the magazine flow through its screens under Robolectric. Splash opens the editor on a
 * picked 1000x800 photo, the editor picks frames and replaces its foreground or background, Next
 * opens the effects screen, and save writes the frame and opens Share. Static helpers open these
 * screens, answer image picks through TestSupport, read the bitmap an ImageView shows, and rebuild
 * the blurred, shape-cut background expected from a source. Tests call settle after each effect
 * tap before checking. AppGlobals carries pictures between screens, and each test starts from
 * TestSupport.reset.
 */
package jsn.photoinstamag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import unnamed.AppGlobals;
import unnamed.BitmapEffects;
import unnamed.EffectProcessor;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MagazineTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/** Splash's Magazine button, its pick answered with a 1000x800 photo, the editor it starts. */
	static Magazine_Activity openEditor() throws Exception {
		return TestSupport.openFromSplash(R.id.ivstartMagagine, Magazine_Activity.class,
				TestSupport.writeImage("photo.png", 1000, 800));
	}

	static Magazine_Effect_Activity openEffects(Magazine_Activity editor) {
		// Next must hide the pip strip. The intent the editor started then builds the effects
		// screen, so that screen gets the same extras.
		editor.findViewById(R.id.imgView_Next).performClick();
		assertEquals(View.GONE, editor.findViewById(R.id.hs_scrollPip).getVisibility());
		return Robolectric.buildActivity(Magazine_Effect_Activity.class,
				TestSupport.started(editor, Magazine_Effect_Activity.class)).setup().get();
	}

	/** Gallery dialog item 0 (foreground) or 1 (background), its pick answered with the file. */
	static void replace(Magazine_Activity editor, int item, File file) {
		editor.findViewById(R.id.imgView_gallery).performClick();
		// Item 0 targets the foreground and item 1 the background; the pick is then answered with
		// a media row for the file.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		TestSupport.answerPick(editor, TestSupport.mediaRow(file));
	}

	static Bitmap bitmap(View view) {
		// Expects the ImageView to hold a BitmapDrawable; any other drawable throws
		// ClassCastException.
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
	}

	static void assertShows(Activity activity, int id, Bitmap expected) {
		// Compares pixels with sameAs. The failure message is the view's resource entry name, so a
		// failing loop names the tile.
		assertTrue(activity.getResources().getResourceEntryName(id), expected.sameAs(bitmap(activity.findViewById(id))));
	}

	static int res(String name, String type) {
		// Looks ids up by name so loops can build names such as imgView_magazine plus a number; an
		// unknown name yields 0.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type, "jsn.photoinstamag");
	}

	static Bitmap drawable(String name) {
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), res(name, "drawable"));
	}

	/** Whether the view shows src (landscape: its centred square) blurred and cut by the shape. */
	static boolean showsBackground(View view, Bitmap src, String shape) {
		int w = src.getWidth(), h = src.getHeight();
		// A landscape or square source is cut to its centred square: 1000x800 starts at x = 500 -
		// 400 = 100, giving 800x800. A portrait source is used whole.
		Bitmap mask = drawable(shape), cut = w >= h ? Bitmap.createBitmap(src, w / 2 - h / 2, 0, h, h) : src;
		Paint dstIn = new Paint();
		dstIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		boolean same = false;
		// The view may match a blur at radius 5 or at radius 7; either one passes.
		for (int radius : new int[] { 5, 7 }) {
			Bitmap blur = BitmapEffects.blur(view.getContext(), cut, radius);
			Bitmap want = Bitmap.createScaledBitmap(blur, mask.getWidth(), mask.getHeight(), true)
					.copy(Bitmap.Config.ARGB_8888, true);
			// DST_IN keeps the blurred pixels only where the shape is opaque, scaled by its alpha;
			// the copy before it makes the bitmap mutable for the Canvas.
			new Canvas(want).drawBitmap(mask, 0, 0, dstIn);
			same |= want.sameAs(bitmap(view));
		}
		return same;
	}

	/** Waits for the AsyncTasks queued so far, then delivers their results. */
	static void settle() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks in order, so this countdown runs only after every task
		// queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// Idles the main looper every 20 ms, up to 3000 times (about a minute), so work posted to
		// the main thread keeps moving; the assert fails if the latch never opened.
		for (int i = 0; i < 3000 && !done.await(20, TimeUnit.MILLISECONDS); i++) {
			TestSupport.idle();
		}
		assertEquals(0, done.getCount());
		// A last idle delivers the results the tasks posted back to the main thread.
		TestSupport.idle();
	}

	@Test
	public void magazineButtonOpensTheEditorOnThePickedPhoto() throws Exception {
		View front = openEditor().findViewById(R.id.imgView_mag_front);
		assertTrue(front instanceof TouchImageView);
		Bitmap shown = bitmap(front);
		assertEquals(Color.RED, shown.getPixel(0, 0));
		assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() - 1, shown.getHeight() - 1));
	}

	@Test
	public void editorShowsTheMagazineTheTilesAndThumbChoose() throws Exception {
		Magazine_Activity editor = openEditor();
		assertShows(editor, R.id.imgView_mag_frame, drawable("magazine1"));
		assertTrue(showsBackground(editor.findViewById(R.id.imgView_mag_background), AppGlobals.sourceBitmap,
				"magazine_shape1"));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(editor);
		for (int n = 1; n <= 15; n++) {
			editor.findViewById(res("imgView_magazine" + n, "id")).performClick();
			assertShows(editor, R.id.imgView_mag_frame, drawable("magazine" + n));
			for (int m = 1; m <= 15; m++) {
				View tile = editor.findViewById(res("imgView_magazine" + m, "id"));
				// Only the chosen tile has the highlight colour; all others show the plain one.
				assertEquals(m == n ? 0xff0aaedd : 0xff3d3d3d, ((ColorDrawable) tile.getBackground()).getColor());
			}
			// Both preferences store the zero-based index, n - 1 for tile n.
			assertEquals(n - 1, prefs.getInt("CONNECT_MAGAZINE", -1));
			assertEquals(n - 1, prefs.getInt("CONNECT_MAGAZINE_SHAPE", -1));
		}
		ImageView thumb = (ImageView) editor.findViewById(R.id.imgView_thumb);
		for (int click = 0; click < 2; click++) {
			thumb.performClick();
			// The first tap hides the strip and shows frame; the second shows the strip again with
			// frame1.
			assertEquals(click == 0 ? View.GONE : View.VISIBLE, editor.findViewById(R.id.hs_scrollPip).getVisibility());
			assertEquals(click == 0 ? R.drawable.frame : R.drawable.frame1,
					shadowOf(thumb.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void replacedBackgroundIsSampledAndBlurredWholeOrCentreCropped() throws Exception {
		Magazine_Activity editor = openEditor();
		// halving stops before a side drops under 200: portrait 800x1000 to 200x250, blurred whole;
		// landscape 1000x800 to 250x200, its centred square blurred
		int[][] cases = { { 800, 1000, 200, 250 }, { 1000, 800, 250, 200 } };
		for (int[] c : cases) {
			replace(editor, 1, TestSupport.writeImage("bg" + c[0] + ".png", c[0], c[1]));
			// Checks the sampled size kept in AppGlobals, then that the view shows that bitmap
			// blurred and cut.
			assertEquals(c[2], AppGlobals.backgroundBitmap.getWidth());
			assertEquals(c[3], AppGlobals.backgroundBitmap.getHeight());
			assertTrue(showsBackground(editor.findViewById(R.id.imgView_mag_background), AppGlobals.backgroundBitmap,
					"magazine_shape1"));
		}
		// a pick whose file is gone keeps the background
		Bitmap kept = bitmap(editor.findViewById(R.id.imgView_mag_background)), last = AppGlobals.backgroundBitmap;
		replace(editor, 1, new File(editor.getCacheDir(), "gone.png"));
		// Neither the stored bitmap nor the shown one was replaced.
		assertEquals(last, AppGlobals.backgroundBitmap);
		assertEquals(kept, bitmap(editor.findViewById(R.id.imgView_mag_background)));
	}

	@Test
	public void nextOpensTheEffectsOnTheChosenMagazine() throws Exception {
		Magazine_Activity editor = openEditor();
		editor.findViewById(R.id.imgView_magazine3).performClick();
		Magazine_Effect_Activity effects = openEffects(editor);
		// The tile chosen in the editor, 3, carries over to the effects screen as magazine3 with
		// magazine_shape3.
		assertShows(effects, R.id.imgView_mag_frame, drawable("magazine3"));
		assertTrue(showsBackground(effects.findViewById(R.id.imgView_mag_background), AppGlobals.sourceBitmap,
				"magazine_shape3"));
		ViewGroup tiles = (ViewGroup) effects.findViewById(R.id.effect_black).getParent();
		for (int i = 0; i < 28; i++) {
			// Each of the first 28 children of the tile row holds a preview.
			assertNotNull(((ImageView) tiles.getChildAt(i)).getDrawable());
		}
	}

	@Test
	public void eachTilePreviewsTheEffectItsTapApplies() throws Exception {
		Magazine_Effect_Activity effects = openEffects(openEditor());
		EffectProcessor fx = new EffectProcessor();
		Bitmap p = AppGlobals.previewBitmap;
		assertShows(effects, R.id.effect_sheding_yellow, fx.applyShading(p, Color.YELLOW));
		assertShows(effects, R.id.effect_sheding_cyan, fx.applyShading(p, Color.CYAN));
		assertShows(effects, R.id.effect_smooth, fx.applySmooth(p, 100.0));
		assertShows(effects, R.id.effect_color_red, fx.applyColorFilter(p, 255, 0, 0));
		assertShows(effects, R.id.effect_color_blue, fx.applyColorFilter(p, 0, 0, 255));
		// halved channels, so no effect clips; each tap (foreground mode) runs on the previews' picture
		AppGlobals.previewBitmap = fx.applyColorFilter(p, 128, 128, 128);
		// Rebuilds every tile preview from the halved picture.
		effects.applyEffectPreviews();
		effects.findViewById(R.id.imgView_foreground).performClick();
		ViewGroup tiles = (ViewGroup) effects.findViewById(R.id.effect_black).getParent();
		for (int i = 0; i < tiles.getChildCount(); i++) {
			View tile = tiles.getChildAt(i);
			// black and flea are random; boost 1 previews at its documented 60 where a tap applies 100
			if (tile.getId() != R.id.effect_black && tile.getId() != R.id.effect_flea && tile.getId() != R.id.effect_boost_1) {
				// Points the front snapshot at the previews' picture, so each tap works on the
				// same input as its tile.
				effects.frontSnapshot = AppGlobals.previewBitmap;
				effects.buttonClicked(tile);
				settle();
				// The tile's preview must equal what the tap put on the front layer.
				assertShows(effects, tile.getId(), bitmap(effects.findViewById(R.id.imgView_mag_front)));
			}
		}
	}

	@Test
	public void modeButtonsPickTheLayersTheyRestoreAndATapChanges() throws Exception {
		Magazine_Effect_Activity effects = openEffects(openEditor());
		View bg = effects.findViewById(R.id.imgView_mag_background), front = effects.findViewById(R.id.imgView_mag_front);
		EffectProcessor fx = new EffectProcessor();
		// button (0: none, mode both), layers it restores, layers a tap then changes: 1 background, 2 front
		int[][] steps = { { 0, 0, 3 }, { R.id.imgView_foreground, 2, 2 }, { R.id.imgView_reset, 3, 0 },
				{ R.id.imgView_background, 1, 1 }, { R.id.imgView_both, 3, 3 } };
		for (int[] step : steps) {
			Bitmap b = bitmap(bg), f = bitmap(front);
			if (step[0] != 0) {
				effects.findViewById(step[0]).performClick();
			}
			// Bit 1 of the second entry means the button swapped the background bitmap. Bit 2
			// means the front now shows sourceBitmap itself; otherwise the front kept its bitmap.
			// For { foreground, 2, 2 }, the front is restored and the background kept, and the
			// invert then changes only the front.
			assertEquals((step[1] & 1) != 0, bitmap(bg) != b);
			assertTrue(bitmap(front) == ((step[1] & 2) != 0 ? AppGlobals.sourceBitmap : f));
			b = bitmap(bg);
			f = bitmap(front);
			effects.buttonClicked(effects.findViewById(R.id.effect_invert));
			settle();
			// A changed layer must equal the invert of its snapshot; an unchanged layer must keep
			// the very same bitmap.
			assertTrue((step[2] & 1) != 0 ? fx.applyInvert(effects.backgroundSnapshot).sameAs(bitmap(bg)) : bitmap(bg) == b);
			assertTrue((step[2] & 2) != 0 ? fx.applyInvert(effects.frontSnapshot).sameAs(bitmap(front)) : bitmap(front) == f);
			assertTrue("progress dialog closed", !ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void saveWritesTheFrameTellsTheScannerAndOpensShare() throws Exception {
		Magazine_Effect_Activity effects = openEffects(openEditor());
		View frame = effects.findViewById(R.id.rel_mainFrame);
		effects.findViewById(R.id.imgView_save).performClick();
		File saved = new File(AppGlobals.sharePath);
		// The saved file's path, passed on through sharePath, lies directly in the app folder on
		// external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), AppGlobals.folderName), saved.getParentFile());
		Bitmap image = BitmapFactory.decodeFile(saved.getPath());
		assertNotNull("the saved file holds an image", image);
		Bitmap screen = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
		frame.draw(new Canvas(screen));
		// The decoded file must match the frame drawn now, pixel for pixel.
		assertTrue(screen.sameAs(image));
		// The scanner must have been asked to scan exactly the saved file's URI.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(
				i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(saved).equals(i.getData())));
		TestSupport.started(effects, Share_activity.class);
	}

	@Test
	public void backIconAndBackReturnToSplashWithoutThePickedPhotos() throws Exception {
		for (int way = 0; way < 2; way++) {
			Magazine_Activity editor = openEditor();
			File photo = TestSupport.writeImage("other.png", 400, 400);
			replace(editor, 0, photo);
			// Both pictures are replaced so the checks below show that going back clears them.
			replace(editor, 1, photo);
			assertTrue(AppGlobals.frontBitmap != null && AppGlobals.backgroundBitmap != null);
			if (way == 0) {
				editor.findViewById(R.id.imgView_back).performClick();
			} else {
				editor.onBackPressed();
			}
			// Either way returns to Splash with CLEAR_TOP and clears both picked bitmaps.
			assertTrue((TestSupport.started(editor, Splash.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
			assertNull(AppGlobals.frontBitmap);
			assertNull(AppGlobals.backgroundBitmap);
		}
	}
}

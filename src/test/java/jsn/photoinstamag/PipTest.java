/*
 * Robolectric tests drive the picture-in-picture editor and its effects screen through the app's
 * own entry points. A photo picked on the Splash screen opens Pip_Activity, its tiles pick a frame
 * and shape, its gallery dialog swaps either layer, and its Next button leads to
 * Pip__Effect_Activity, whose save step hands off to Share_activity. Results are read back from
 * what the ImageViews show, from AppGlobals fields and from default shared preferences. Private
 * helpers open each screen, synthesize touch events and compare bitmaps. Layer changes are
 * detected by Bitmap identity, so a view counts as changed only when it shows a new Bitmap object.
 */
package jsn.photoinstamag;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.AppGlobals;
import unnamed.EffectProcessor;

@RunWith(RobolectricTestRunner.class)
public class PipTest {

	/**
	 * Ids of the photo layer and the shape-cut background layer, the two views most checks read
	 * through shown.
	 */
	private static final int FRONT = R.id.imgView_frontImage, BACK = R.id.imgView_backgroundImage;

	@Before
	public void setUp() throws Exception {
		// Each test starts from TestSupport's reset state with the network reported offline.
		TestSupport.reset();
		TestSupport.setOnline(false);
	}

	@Test
	public void pipStartsFromSplashPickWithThePhotoInFront() throws Exception {
		// The Splash pick of a 1000x800 image reaches the editor at 500x400. The left edge stays
		// red and the right edge blue, so the photo is scaled, not cropped or mirrored.
		Bitmap front = shown(openPip(1000, 800), FRONT);
		assertEquals("500x400", front.getWidth() + "x" + front.getHeight());
		assertEquals(Color.RED, front.getPixel(10, 200));
		assertEquals(Color.BLUE, front.getPixel(490, 200));
	}

	@Test
	public void editorShowsPhotoOverBlurredShapeUnderFrame() throws Exception {
		Pip_Activity pip = openPip(600, 400);
		assertEquals(600, shown(pip, FRONT).getWidth());
		assertTrue(shown(pip, R.id.imgView_frame).sameAs(res("big1")));
		Bitmap back = shown(pip, BACK);
		// The background must carry exactly the alpha of shape1, the shape of the default first
		// tile.
		assertCutBy(back, res("shape1"));
		// Count pixels on the middle row where both red and blue exceed 30. A sharp split would
		// have almost none, so at least four such pixels show the two colors were blended.
		int mixed = 0;
		for (int x = 0; x < back.getWidth(); x++) {
			int p = back.getPixel(x, back.getHeight() / 2);
			mixed += Color.red(p) > 30 && Color.blue(p) > 30 ? 1 : 0;
		}
		assertTrue("red and blue blurred into each other over " + mixed + " px", mixed >= 4);
	}

	@Test
	public void everyTileSelectsItsFrameAndShape() throws Exception {
		Pip_Activity pip = openPip(300, 200);
		for (int n = 1; n <= 14; n++) {
			tile(pip, n).performClick();
			for (int t = 1; t <= 14; t++) {
				// Only the clicked tile gets a selected color, and tile 1 has its own selected
				// color; every other tile shares the unselected one.
				int expected = t != n ? 0xff3d3d3d : n == 1 ? 0xff266194 : 0xff0aaedd;
				assertEquals("tile " + t + " after " + n, expected, ((ColorDrawable) tile(pip, t).getBackground()).getColor());
			}
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pip);
			// Both preference keys store the 0-based tile index, so tile n writes n - 1.
			assertEquals(n - 1, prefs.getInt("CONNECT_BIG", -1));
			assertEquals(n - 1, prefs.getInt("CONNECT_SHAPE", -1));
			assertTrue("frame " + n, shown(pip, R.id.imgView_frame).sameAs(res("big" + n)));
			assertCutBy(shown(pip, BACK), res("shape" + n));
		}
	}

	@Test
	public void galleryDialogReplacesFrontOrBackground() throws Exception {
		Pip_Activity pip = openPip(300, 200);
		AlertDialog dialog = galleryDialog(pip);
		assertArrayEquals(new CharSequence[] { "Replace foreground image", "Replace background image", "Cancel" },
				shadowOf(dialog).getItems());
		// Remember the latest started request so the Cancel item can be shown to start nothing
		// new.
		ShadowActivity.IntentForResult last = shadowOf(pip).peekNextStartedActivityForResult();
		shadowOf(dialog).clickOnItem(2);
		assertFalse(dialog.isShowing());
		assertEquals(last, shadowOf(pip).peekNextStartedActivityForResult());

		shadowOf(galleryDialog(pip)).clickOnItem(0);
		ShadowActivity.IntentForResult pick = shadowOf(pip).peekNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		// Item 0 starts request code 1 with an intent that wraps an ACTION_PICK intent in
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		TestSupport.answerPick(pip, TestSupport.mediaRow(TestSupport.writeImage("front.png", 1600, 1200)));
		Bitmap front = shown(pip, FRONT);
		// A 1600x1200 pick is halved twice to 400x300; a third halving would give 200x150, below
		// 200 on the short side.
		assertEquals("400x300", front.getWidth() + "x" + front.getHeight());

		replace(pip, 1, writeGreen());
		// The 600x1200 green image is halved once to 300x600; halving again would drop the width
		// to 150.
		assertEquals(300, AppGlobals.backgroundBitmap.getWidth());
		Bitmap back = shown(pip, BACK);
		assertCutBy(back, res("shape1"));
		assertEquals(Color.GREEN, back.getPixel(back.getWidth() / 2, back.getHeight() / 2));
		// Replacing the background leaves the front layer's Bitmap object untouched.
		assertEquals(front, shown(pip, FRONT));

		// a media row without a file path keeps the background
		shadowOf(galleryDialog(pip)).clickOnItem(1);
		Uri row = TestSupport.mediaRow(writeGreen());
		// Clearing the provider's path makes the picked row resolve to no file.
		TestSupport.MediaProvider.path = null;
		TestSupport.answerPick(pip, row);
		// The same Bitmap instance means the background was not replaced.
		assertEquals(back, shown(pip, BACK));
	}

	@Test
	public void pickIsHalvedOnlyWhileBothSidesStayAt200AndACancelKeepsThePhoto() throws Exception {
		Pip_Activity pip = openPip(300, 200);
		// Each row is source width, source height, expected width, expected height. Halving goes
		// on only while both halved sides stay at least 200: 800x399 would drop to 199 high, so it
		// stays; 400x400 becomes 200x200; 900x1700 goes to 450x850, then 225x425, and stops before
		// 112.
		for (int[] s : new int[][] { { 800, 399, 800, 399 }, { 399, 1000, 399, 1000 }, { 400, 400, 200, 200 },
				{ 900, 1700, 225, 425 } }) {
			replace(pip, 0, TestSupport.writeImage("p" + s[0] + ".png", s[0], s[1]));
			Bitmap front = shown(pip, FRONT);
			assertEquals(s[0] + "x" + s[1], s[2] + "x" + s[3], front.getWidth() + "x" + front.getHeight());
		}
		Bitmap before = shown(pip, FRONT);
		shadowOf(galleryDialog(pip)).clickOnItem(0);
		// A RESULT_CANCELED answer with no data must leave the shown Bitmap as it was.
		shadowOf(pip).receiveResult(shadowOf(pip).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(before, shown(pip, FRONT));
	}

	@Test
	public void frontPhotoFollowsDragPinchAndTurn() throws Exception {
		View front = openPip(300, 200).findViewById(FRONT);
		touch(front, ACTION_DOWN, 100, 100);
		touch(front, ACTION_MOVE, 130, 90);
		touch(front, ACTION_MOVE, 140, 95);
		touch(front, ACTION_UP, 140, 95);
		// Translation follows the total movement from the down point, (140, 95) minus (100, 100),
		// not only the last step.
		assertEquals(40f, front.getTranslationX(), 0.01f);
		assertEquals(-5f, front.getTranslationY(), 0.01f);

		// ACTION_POINTER_DOWN with pointer index 1 in the index bits, meaning a second finger goes
		// down.
		int secondDown = ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT;
		touch(front, ACTION_DOWN, 50, 50);
		touch(front, secondDown, 50, 50, 100, 50);
		touch(front, ACTION_MOVE, 25, 50, 125, 50);
		// The fingers move from 50 px apart to 100 px apart, so both scales double. The line
		// between them stays horizontal, so rotation stays 0.
		assertEquals(2f, front.getScaleX(), 0.01f);
		assertEquals(2f, front.getScaleY(), 0.01f);
		assertEquals(0f, front.getRotation(), 0.01f);
		touch(front, secondDown, 50, 50, 100, 50);
		// The second finger swings from the right of the first to below it while the 50 px gap
		// holds, turning the line from 0 to 90 degrees.
		touch(front, ACTION_MOVE, 50, 50, 50, 100);
		assertEquals(90f, front.getRotation(), 0.01f);
	}

	@Test
	public void nextOpensEffectsWithStoredFrameAndEachTilePreviewsItsEffect() throws Exception {
		Pip__Effect_Activity fx = openEffects(3);
		assertTrue(shown(fx, R.id.imgView_frame).sameAs(res("big3")));
		assertCutBy(shown(fx, BACK), res("shape3"));
		ViewGroup tiles = (ViewGroup) fx.findViewById(R.id.effect_black).getParent();
		// Every child of the effect tile row, 28 in all, must have a preview drawable.
		assertEquals(28, tiles.getChildCount());
		for (int i = 0; i < 28; i++) {
			assertNotNull(((ImageView) tiles.getChildAt(i)).getDrawable());
		}
		Bitmap preview = AppGlobals.previewBitmap;
		EffectProcessor effects = new EffectProcessor();
		// Each preview must equal EffectProcessor's output with the same parameters on
		// AppGlobals.previewBitmap.
		assertTrue(shown(fx, R.id.effect_color_red).sameAs(effects.applyColorFilter(preview, 255, 0, 0)));
		assertTrue(shown(fx, R.id.effect_color_blue).sameAs(effects.applyColorFilter(preview, 0, 0, 255)));
		assertTrue(shown(fx, R.id.effect_gamma).sameAs(effects.applyGamma(preview, 1.8, 1.8, 1.8)));
		assertTrue(shown(fx, R.id.effect_gaussian_blue).sameAs(effects.applyGaussianBlur(preview)));

		// Makes AsyncTask background work run inline on the calling thread, so the effect result
		// is ready once the main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		fx.findViewById(R.id.imgView_foreground).performClick();
		fx.findViewById(R.id.effect_color_red).performClick();
		TestSupport.idle();
		Bitmap front = shown(fx, FRONT);
		int red = 0;
		for (int x = 0; x < front.getWidth(); x++) {
			int p = front.getPixel(x, front.getHeight() / 2);
			// Green and blue channels must be zero across the whole middle row.
			assertEquals("red only", 0, p & 0xffff);
			red |= p & 0xff0000;
		}
		// The OR of all red channels must set all eight red bits, so at least one pixel keeps full
		// red.
		assertEquals(0xff0000, red);
	}

	@Test
	public void effectChangesExactlyTheLayersOfTheMode() throws Exception {
		Pip__Effect_Activity fx = openEffects(1);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Each mode id selects which layers the next effect touches: foreground, background, both,
		// or, after reset, neither.
		assertEffectChanges(fx, R.id.imgView_foreground, true, false);
		assertEffectChanges(fx, R.id.imgView_background, false, true);
		assertEffectChanges(fx, R.id.imgView_both, true, true);
		assertEffectChanges(fx, R.id.imgView_reset, false, false);
	}

	@Test
	public void saveWritesTheLayoutScansItAndOpensShare() throws Exception {
		Pip__Effect_Activity fx = openEffects(2);
		View layout = fx.findViewById(R.id.rel_photoframe);
		// The layout must already be measured, or the saved image would have no size to compare
		// against.
		assertTrue(layout.getHeight() > 0);
		fx.findViewById(R.id.imgView_save).performClick();
		File saved = new File(AppGlobals.sharePath);
		// The saved file sits directly in AppGlobals.folderName under external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), AppGlobals.folderName), saved.getParentFile());
		Bitmap image = BitmapFactory.decodeFile(saved.getPath());
		// The saved image has the exact pixel size of the photo frame layout.
		assertEquals(layout.getWidth() + "x" + layout.getHeight(), image.getWidth() + "x" + image.getHeight());
		// 30 px left of center lies the red part of the photo that openPip writes.
		assertEquals(Color.RED, image.getPixel(image.getWidth() / 2 - 30, image.getHeight() / 2));
		// The first broadcast from the application asks the media scanner to index the saved file.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved), scan.getData());
		TestSupport.started(fx, Share_activity.class);
	}

	@Test
	public void backReturnsToSplashAndDropsThePickedPhotos() throws Exception {
		Pip_Activity pip = openPip(300, 200);
		replace(pip, 0, TestSupport.writeImage("front.png", 400, 400));
		replace(pip, 1, TestSupport.writeImage("back.png", 400, 400));
		assertTrue(AppGlobals.frontBitmap != null && AppGlobals.backgroundBitmap != null);
		pip.onBackPressed();
		// Back starts Splash, finishes the editor and clears both picked bitmaps from AppGlobals.
		TestSupport.started(pip, Splash.class);
		assertTrue(pip.isFinishing());
		assertNull(AppGlobals.frontBitmap);
		assertNull(AppGlobals.backgroundBitmap);
	}

	/** Opens the PIP editor the app's way: Splash's PIP card, its pick, the intent it starts. */
	private Pip_Activity openPip(int width, int height) throws Exception {
		return TestSupport.openFromSplash(R.id.ivstartClassic, Pip_Activity.class,
				TestSupport.writeImage("photo.png", width, height));
	}

	/**
	 * Opens the editor with a 300x200 photo, clicks tile number frame and presses Next. It then
	 * builds the effects screen from the intent the editor started, because Robolectric does not
	 * launch started activities on its own.
	 */
	private Pip__Effect_Activity openEffects(int frame) throws Exception {
		Pip_Activity pip = openPip(300, 200);
		tile(pip, frame).performClick();
		pip.findViewById(R.id.imgView_Next).performClick();
		return Robolectric.buildActivity(Pip__Effect_Activity.class, TestSupport.started(pip, Pip__Effect_Activity.class))
				.setup().get();
	}

	/**
	 * Selects mode, applies the invert effect and checks, per layer, whether a new Bitmap is now
	 * shown, against front and back. The progress dialog must be closed afterwards.
	 */
	private static void assertEffectChanges(Pip__Effect_Activity fx, int mode, boolean front, boolean back) {
		fx.findViewById(mode).performClick();
		Bitmap frontBefore = shown(fx, FRONT);
		Bitmap backBefore = shown(fx, BACK);
		fx.findViewById(R.id.effect_invert).performClick();
		TestSupport.idle();
		assertEquals("front", front, frontBefore != shown(fx, FRONT));
		assertEquals("background", back, backBefore != shown(fx, BACK));
		assertFalse("progress dialog left open", ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Resolves a tile by its id name, imgView_pip1 to imgView_pip14. getIdentifier returns 0 for
	 * an unknown name, and no view has that id.
	 */
	private static View tile(Activity pip, int n) {
		return pip.findViewById(pip.getResources().getIdentifier("imgView_pip" + n, "id", pip.getPackageName()));
	}

	/**
	 * Clicks the gallery button and returns the alert dialog it opened.
	 */
	private static AlertDialog galleryDialog(Pip_Activity pip) {
		pip.findViewById(R.id.imgView_gallery).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Chooses a dialog item, 0 for front or 1 for background, and answers the pick it starts with
	 * a media row for file.
	 */
	private static void replace(Pip_Activity pip, int item, File file) {
		shadowOf(galleryDialog(pip)).clickOnItem(item);
		TestSupport.answerPick(pip, TestSupport.mediaRow(file));
	}

	/** The cut keeps the shape's alpha: clear outside the shape, opaque inside. */
	private static void assertCutBy(Bitmap cut, Bitmap shape) {
		// Sizes must match first; then every pixel's alpha must equal the shape's within 1.
		assertEquals(shape.getWidth() + "x" + shape.getHeight(), cut.getWidth() + "x" + cut.getHeight());
		boolean clear = false, solid = false;
		for (int y = 0; y < shape.getHeight(); y++) {
			for (int x = 0; x < shape.getWidth(); x++) {
				int a = Color.alpha(shape.getPixel(x, y));
				assertEquals(x + "," + y, a, Color.alpha(cut.getPixel(x, y)), 1);
				clear |= a == 0;
				solid |= a == 255;
			}
		}
		// The shape must contain both fully clear and fully opaque pixels, or matching alpha would
		// not prove a cut.
		assertTrue(clear && solid);
	}

	private static Bitmap shown(Activity activity, int id) {
		// Throws if the view has no drawable or shows something other than a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	private static Bitmap res(String drawable) {
		Resources r = RuntimeEnvironment.getApplication().getResources();
		// Decodes the named drawable from the app package's resources.
		return BitmapFactory.decodeResource(r, r.getIdentifier(drawable, "drawable", "jsn.photoinstamag"));
	}

	/** A 600x1200 green PNG. */
	private static File writeGreen() throws Exception {
		// Fills an ARGB_8888 buffer with green and writes it as a full-quality PNG to the files
		// dir. Each call rewrites the same green.png.
		Bitmap bitmap = Bitmap.createBitmap(600, 1200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GREEN);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "green.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static void touch(View view, int action, float... xy) {
		// xy holds one x,y pair per pointer, and each pointer id equals its index.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Zero times, no meta state and precision 1. The event is recycled after dispatch because
		// obtain takes it from a pool.
		MotionEvent event = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}

/*
 * Checks the pixel results of EffectProcessor and BitmapEffects.blur on 20x20 solid or half-black,
 * half-white bitmaps. Fixed effects are compared with exact values worked from their formulas. The
 * kernels and the blur are checked for spreading an edge. The random effects are checked by bounds
 * and counts, and several checks confirm that the input bitmap is unchanged.
 */
package jsn.photoinstamag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.BitmapEffects;
import unnamed.EffectProcessor;

/** The rules of the effects that the effect screens and the editors' backgrounds rest on. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

	private final EffectProcessor effects = new EffectProcessor();

	private static Bitmap filled(int color) {
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** Left half black, right half white. */
	private static Bitmap edge() {
		Bitmap bitmap = filled(Color.BLACK);
		for (int y = 0; y < 20; y++) {
			for (int x = 10; x < 20; x++) {
				bitmap.setPixel(x, y, Color.WHITE);
			}
		}
		return bitmap;
	}

	@Test
	public void channelEffectsBoostRemoveInvertRoundAndClampChannelsKeepingAlphaAndTheInput() {
		Bitmap source = filled(Color.rgb(100, 150, 250));

		// Red boosted 40 percent gives 100 * 1.4 = 140; blue boosted 67 percent gives 250 * 1.67 =
		// 417.5, clamped to 255.
		assertEquals(Color.rgb(140, 150, 250), effects.applyBoost(source, 1, 40).getPixel(3, 3));
		assertEquals(Color.rgb(100, 150, 255), effects.applyBoost(source, 3, 67).getPixel(3, 3));
		// Plus 80 takes blue to 330, clamped to 255; minus 100 takes red to 0.
		assertEquals(Color.rgb(180, 230, 255), effects.applyBrightness(source, 80).getPixel(3, 3));
		assertEquals(Color.rgb(0, 50, 150), effects.applyBrightness(source, -100).getPixel(3, 3));
		assertEquals(Color.rgb(0, 150, 0), effects.applyColorFilter(source, 0, 255.0, 0).getPixel(3, 3));
		assertEquals(Color.rgb(155, 105, 5), effects.applyInvert(source).getPixel(3, 3));
		// Depth 32 rounds each channel down to a multiple of 32: 100 to 96, 150 to 128, 250 to
		// 224.
		assertEquals(Color.rgb(96, 128, 224), effects.applyColorDepth(source, 32).getPixel(3, 3));
		assertEquals(Color.rgb(0, 150, 250), effects.applyShading(source, Color.CYAN).getPixel(3, 3));
		assertEquals(Color.rgb(100, 150, 250), source.getPixel(3, 3));
		assertEquals(Bitmap.Config.ARGB_8888, effects.applyInvert(source).getConfig());
		assertEquals(200, Color.alpha(effects.applyInvert(filled(Color.argb(200, 100, 150, 250))).getPixel(3, 3)));
	}

	@Test
	public void toneEffectsFollowTheirFormulas() {
		Bitmap source = filled(Color.rgb(100, 150, 250));
		// 0.299 * 100 + 0.587 * 150 + 0.114 * 250 = 146.45, truncated to 146.
		int gray = (int) (0.299 * 100 + 0.587 * 150 + 0.114 * 250);

		assertEquals(Color.rgb(gray, gray, gray), effects.applyGrayscale(source).getPixel(0, 0));
		// Depth 10 adds 15, 6 and 1.2; blue becomes 147.65, which truncates to 147, that is gray +
		// 1.
		assertEquals(Color.rgb(gray + 15, gray + 6, gray + 1), effects.applySepia(source, 10, 1.5, 0.6, 0.12).getPixel(0, 0));
		int gamma = (int) (255 * Math.pow(100 / 255.0, 1 / 1.8));
		assertEquals(gamma, Color.red(effects.applyGamma(source, 1.8, 1.0, 1.0).getPixel(0, 0)));
		assertEquals(150, Color.green(effects.applyGamma(source, 1.8, 1.0, 1.0).getPixel(0, 0)));
		// Percent 70 gives a factor of 1.7 squared, 2.89: red 100 falls to about 48, and blue 250
		// rises past 255 and clamps.
		int contrasted = effects.applyContrast(source, 70.0).getPixel(0, 0);
		assertTrue(Color.red(contrasted) < 100 && Color.blue(contrasted) == 255);
		assertEquals(Color.GREEN, effects.applyHue(filled(Color.RED), 120).getPixel(0, 0));
		// At 0 degrees sin is 0 and cos is 1, so red and blue come back as r and b, and green
		// solves back to g up to rounding.
		assertEquals(Color.rgb(100, 150, 250), effects.applyTint(source, 0).getPixel(0, 0), 0x010101);
		assertNotEquals(Color.rgb(100, 150, 250), effects.applyTint(source, 100).getPixel(0, 0));
	}

	@Test
	public void kernelsAndTheBlurSpreadAnEdgeAndLeaveAFlatAreaAlone() {
		Bitmap edge = edge();
		for (Bitmap blurred : new Bitmap[] { effects.applyGaussianBlur(edge), effects.applySmooth(edge, 100.0),
				BitmapEffects.blur(null, edge, 3) }) {
			int left = Color.red(blurred.getPixel(9, 10));
			int right = Color.red(blurred.getPixel(10, 10));
			assertTrue(left > 0 && left < right && right < 255);
			// Columns 0 and 19 lie farther from the edge than the 3x3 kernels or the radius 3
			// reach, so they stay pure.
			assertEquals(Color.BLACK, blurred.getPixel(0, 10));
			assertEquals(Color.WHITE, blurred.getPixel(19, 10));
		}
		assertEquals(20, BitmapEffects.blur(null, edge, 3).getWidth());
		assertEquals(Color.WHITE, edge.getPixel(10, 10));

		Bitmap sharpened = effects.applyMeanRemoval(filled(Color.rgb(60, 60, 60)));
		assertEquals(Color.rgb(60, 60, 60), sharpened.getPixel(5, 5));
		Bitmap sharpEdge = effects.applyMeanRemoval(edge);
		// Column 9 gets 9 * 0 - 3 * 255, clamped to 0; column 10 gets 9 * 255 - 5 * 255, clamped
		// to 255.
		assertEquals(Color.BLACK, sharpEdge.getPixel(9, 10));
		assertEquals(Color.WHITE, sharpEdge.getPixel(10, 10));
	}

	@Test
	public void roundCornersAreTransparentOutsideTheRadius() {
		Bitmap rounded = effects.applyRoundCorner(filled(Color.RED), 8f);
		// At radius 8, pixel (0, 0) sits 7.5 from the corner circle's centre on each axis, and
		// 112.5 > 64, so it is cleared; (4, 4) gives 24.5 and stays.
		assertEquals(Color.TRANSPARENT, rounded.getPixel(0, 0));
		assertEquals(Color.TRANSPARENT, rounded.getPixel(19, 19));
		assertEquals(Color.RED, rounded.getPixel(0, 10));
		assertEquals(Color.RED, rounded.getPixel(4, 4));
	}

	@Test
	public void watermarkDrawsItsTextInItsColourOverACopy() {
		Bitmap source = filled(Color.BLACK);
		Bitmap marked = effects.applyWatermark(Bitmap.createScaledBitmap(source, 100, 40, false), "MMMM", 5, 30,
				Color.GREEN, 255, 24, false);
		int green = 0;
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 40; y++) {
				green += Color.green(marked.getPixel(x, y)) > 200 && Color.red(marked.getPixel(x, y)) == 0 ? 1 : 0;
			}
		}
		assertTrue(green > 50);
		assertEquals(Color.BLACK, effects.applyWatermark(source, "", 5, 15, Color.GREEN, 255, 24, false).getPixel(5, 10));
		assertEquals(Color.BLACK, source.getPixel(5, 10));
	}

	@Test
	public void randomEffectsOnlyBlackenDarkPixelsAndOnlyBrighten() {
		Bitmap white = filled(Color.WHITE);
		// A pixel turns black only if 255 is below a threshold of at most 255, which cannot
		// happen.
		assertEquals(Color.WHITE, effects.applyBlack(white).getPixel(7, 7));
		// Gray 30 turns black whenever the threshold is above 30, which is 225 times in 256, so a
		// row of 20 pixels almost surely has one.
		Bitmap blackened = effects.applyBlack(filled(Color.rgb(30, 30, 30)));
		int black = 0;
		for (int x = 0; x < 20; x++) {
			black += blackened.getPixel(x, 5) == Color.BLACK ? 1 : 0;
		}
		assertTrue(black > 0);

		Bitmap source = filled(Color.rgb(100, 150, 250));
		Bitmap flea = effects.applyFlea(source);
		int changed = 0;
		for (int x = 0; x < 20; x++) {
			int p = flea.getPixel(x, 9);
			assertTrue(Color.red(p) >= 100 && Color.green(p) >= 150 && Color.blue(p) >= 250);
			changed += p != source.getPixel(x, 9) ? 1 : 0;
		}
		assertTrue(changed > 10);
	}
}

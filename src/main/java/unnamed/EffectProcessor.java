package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * The colour effects of the effect screens. Each returns a new ARGB_8888 bitmap of the input's
 * size and leaves the input as it was; channels clamp to 0..255.
 */
public class EffectProcessor {

	/**
	 * Shared by applyBlack and applyFlea, so their output differs on every call.
	 */
	private final Random random = new Random();

	/**
	 * Channels arrive unpacked in 0..255; the result is a packed ARGB int.
	 */
	private interface ColorMap {
		int apply(int a, int r, int g, int b);
	}

	private static int[] read(Bitmap source) {
		int[] pixels = new int[source.getWidth() * source.getHeight()];
		source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
		return pixels;
	}

	private static Bitmap write(Bitmap source, int[] pixels) {
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
		return result;
	}

	private static int clamp(double value) {
		// Truncates inside the range, so 139.9 becomes 139.
		return value < 0 ? 0 : value > 255 ? 255 : (int) value;
	}

	private static int argb(int a, double r, double g, double b) {
		// Only the colour channels are clamped; a must already lie in 0..255, as map and convolve
		// pass it.
		return a << 24 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
	}

	private static Bitmap map(Bitmap source, ColorMap map) {
		int[] pixels = read(source);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			pixels[i] = map.apply(p >>> 24, (p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff);
		}
		return write(source, pixels);
	}

	/** 3x3 convolution; edge pixels repeat outwards. */
	private static Bitmap convolve(Bitmap source, double[] kernel, double divisor) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] in = read(source);
		int[] out = new int[in.length];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				double r = 0, g = 0, b = 0;
				for (int k = 0; k < 9; k++) {
					// k walks the 3x3 grid row by row: k % 3 - 1 and k / 3 - 1 give offsets -1..1,
					// and positions off the edge clamp to the border.
					int px = Math.min(width - 1, Math.max(0, x + k % 3 - 1));
					int py = Math.min(height - 1, Math.max(0, y + k / 3 - 1));
					int p = in[py * width + px];
					r += kernel[k] * ((p >> 16) & 0xff);
					g += kernel[k] * ((p >> 8) & 0xff);
					b += kernel[k] * (p & 0xff);
				}
				// Alpha is copied from the centre pixel, not convolved.
				out[y * width + x] = argb(in[y * width + x] >>> 24, r / divisor, g / divisor, b / divisor);
			}
		}
		return write(source, out);
	}

	/** Pixels whose channels all fall under a random threshold turn black. */
	public Bitmap applyBlack(Bitmap source) {
		return map(source, (a, r, g, b) -> {
			// A new threshold per pixel; 255 is never under a threshold of at most 255, so white
			// stays white.
			int threshold = random.nextInt(256);
			return r < threshold && g < threshold && b < threshold ? argb(a, 0, 0, 0) : argb(a, r, g, b);
		});
	}

	/** Raises the red (1), green (2) or blue (3) channel by percent. */
	public Bitmap applyBoost(Bitmap source, int type, float percent) {
		// Percent 40 gives factor 1.4, taking red 100 to 140; 250 * 1.67 clamps to 255. A type
		// outside 1..3 returns an unchanged copy.
		final double factor = 1 + percent / 100.0;
		return map(source, (a, r, g, b) -> argb(a, type == 1 ? r * factor : r, type == 2 ? g * factor : g,
				type == 3 ? b * factor : b));
	}

	public Bitmap applyBrightness(Bitmap source, int value) {
		// Negative values darken: 100 - 100 gives 0, and anything below 0 clamps.
		return map(source, (a, r, g, b) -> argb(a, r + value, g + value, b + value));
	}

	/** Scales each channel by its value / 255. */
	public Bitmap applyColorFilter(Bitmap source, double red, double green, double blue) {
		// 255 keeps a channel, 0 removes it, 128 about halves it.
		return map(source, (a, r, g, b) -> argb(a, r * red / 255, g * green / 255, b * blue / 255));
	}

	/** Rounds each channel down to a multiple of offset. */
	public Bitmap applyColorDepth(Bitmap source, int offset) {
		// offset must be at least 1; 0 throws ArithmeticException. With 32, channels 100, 150 and
		// 250 become 96, 128 and 224.
		return map(source, (a, r, g, b) -> argb(a, r / offset * offset, g / offset * offset, b / offset * offset));
	}

	public Bitmap applyContrast(Bitmap source, double percent) {
		// Channels spread from mid-grey by ((100 + percent) / 100)^2; percent 70 gives 2.89,
		// taking red 100 to 47 and blue 250 past 255.
		final double contrast = Math.pow((100 + percent) / 100, 2);
		return map(source, (a, r, g, b) -> argb(a, ((r / 255.0 - 0.5) * contrast + 0.5) * 255,
				((g / 255.0 - 0.5) * contrast + 0.5) * 255, ((b / 255.0 - 0.5) * contrast + 0.5) * 255));
	}

	/** Random bright noise: each channel is ORed with a random value, which never darkens it. */
	public Bitmap applyFlea(Bitmap source) {
		return map(source, (a, r, g, b) -> argb(a, r | random.nextInt(256), g | random.nextInt(256),
				b | random.nextInt(256)));
	}

	public Bitmap applyGaussianBlur(Bitmap source) {
		// The weights sum to 16, so a flat area keeps its colour.
		return convolve(source, new double[] { 1, 2, 1, 2, 4, 2, 1, 2, 1 }, 16);
	}

	/** Per-channel gamma: 255 * (c / 255) ^ (1 / gamma). */
	public Bitmap applyGamma(Bitmap source, double red, double green, double blue) {
		return map(source, (a, r, g, b) -> argb(a, 255 * Math.pow(r / 255.0, 1 / red),
				255 * Math.pow(g / 255.0, 1 / green), 255 * Math.pow(b / 255.0, 1 / blue)));
	}

	public Bitmap applyGrayscale(Bitmap source) {
		return map(source, (a, r, g, b) -> {
			// Luminance weights summing to 1, so a grey pixel keeps its level.
			double gray = 0.299 * r + 0.587 * g + 0.114 * b;
			return argb(a, gray, gray, gray);
		});
	}

	/** Shifts the hue by level degrees. */
	public Bitmap applyHue(Bitmap source, int level) {
		final float[] hsv = new float[3];
		return map(source, (a, r, g, b) -> {
			Color.RGBToHSV(r, g, b, hsv);
			// Hue is in degrees; red shifted by 120 gives green.
			hsv[0] = (hsv[0] + level) % 360;
			return Color.HSVToColor(a, hsv);
		});
	}

	public Bitmap applyInvert(Bitmap source) {
		return map(source, (a, r, g, b) -> argb(a, 255 - r, 255 - g, 255 - b));
	}

	/** 3x3 sharpening kernel. */
	public Bitmap applyMeanRemoval(Bitmap source) {
		// The weights sum to 1: a flat area keeps its colour while the dark side of an edge
		// darkens and the bright side brightens.
		return convolve(source, new double[] { -1, -1, -1, -1, 9, -1, -1, -1, -1 }, 1);
	}

	/** Makes the parts of the corners outside a circle of the radius transparent. */
	public Bitmap applyRoundCorner(Bitmap source, float radius) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = read(source);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// dx and dy measure how far the pixel centre lies beyond the rectangle inset by
				// radius; both stay 0 away from the corners. With radius 8 on 20x20, pixel (0,0)
				// is 7.5 off each way, 112.5 > 64, so it clears; (4,4) gives 24.5 and stays.
				double dx = Math.max(0, Math.max(radius - (x + 0.5), x + 0.5 - (width - radius)));
				double dy = Math.max(0, Math.max(radius - (y + 0.5), y + 0.5 - (height - radius)));
				if (dx * dx + dy * dy > radius * radius) {
					pixels[y * width + x] = Color.TRANSPARENT;
				}
			}
		}
		return write(source, pixels);
	}

	/** Gray, toned by depth times each channel's factor. */
	public Bitmap applySepia(Bitmap source, int depth, double red, double green, double blue) {
		return map(source, (a, r, g, b) -> {
			double gray = 0.299 * r + 0.587 * g + 0.114 * b;
			return argb(a, gray + depth * red, gray + depth * green, gray + depth * blue);
		});
	}

	/** 3x3 smoothing kernel with the given centre weight. */
	public Bitmap applySmooth(Bitmap source, double value) {
		// The divisor value + 8 is the weight sum, so a flat area keeps its colour; value must not
		// be -8.
		return convolve(source, new double[] { 1, 1, 1, 1, value, 1, 1, 1, 1 }, value + 8);
	}

	/** Keeps only the colour's share of each pixel. */
	public Bitmap applyShading(Bitmap source, int color) {
		// A bitwise AND per channel: CYAN has red 0, so red drops while green and blue stay.
		return map(source, (a, r, g, b) -> argb(a, r & Color.red(color), g & Color.green(color), b & Color.blue(color)));
	}

	/** Rotates each pixel's colour around its luminance by degree. */
	public Bitmap applyTint(Bitmap source, int degree) {
		final double sin = Math.sin(Math.toRadians(degree));
		final double cos = Math.cos(Math.toRadians(degree));
		return map(source, (a, r, g, b) -> {
			// y is the luminance and u, v two colour differences; the u, v pair turns by degree.
			double y = 0.299 * r + 0.587 * g + 0.114 * b;
			double u = b - y;
			double v = r - y;
			double red = y + u * sin + v * cos;
			double blue = y + u * cos - v * sin;
			// Green is solved from y so the luminance stays; degree 0 gives the input back up to
			// rounding.
			return argb(a, red, (y - 0.299 * red - 0.114 * blue) / 0.587, blue);
		});
	}

	/** Draws the text over a copy of the source. */
	public Bitmap applyWatermark(Bitmap source, String text, int x, int y, int color, int alpha, int size,
			boolean underline) {
		// A mutable copy, so drawing leaves the source as it was; empty text draws nothing.
		Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setAlpha(alpha);
		paint.setTextSize(size);
		paint.setUnderlineText(underline);
		canvas.drawText(text, x, y, paint);
		return result;
	}
}

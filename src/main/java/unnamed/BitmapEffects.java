package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blur for the editors' backgrounds, computed in plain Java.
 */
public class BitmapEffects {

	/** Returns a new bitmap of the same size, box-blurred over radius pixels; the source stays as it was. */
	public static Bitmap blur(Context context, Bitmap source, int radius) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		int[] pass = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		// Rows go into pass, then columns back into pixels: the two 1-D passes together average a
		// square of (2 * radius + 1)^2 pixels.
		for (int y = 0; y < height; y++) {
			blurLine(pixels, pass, y * width, 1, width, radius);
		}
		for (int x = 0; x < width; x++) {
			blurLine(pass, pixels, x, width, height, radius);
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/** Averages each pixel of one row or column with its neighbours, repeating the edge pixels. */
	private static void blurLine(int[] in, int[] out, int start, int step, int length, int radius) {
		// Radius 3 averages 7 samples per pass; integer division rounds each mean down.
		int count = 2 * radius + 1;
		for (int i = 0; i < length; i++) {
			int a = 0, r = 0, g = 0, b = 0;
			for (int k = -radius; k <= radius; k++) {
				// Indexes past either end clamp to the first or last pixel, so the edges are not
				// darkened.
				int p = in[start + step * Math.min(length - 1, Math.max(0, i + k))];
				// The unsigned shift keeps alpha in 0..255; a signed one would make it negative.
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			out[start + step * i] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
		}
	}
}

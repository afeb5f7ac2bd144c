/*
 * Each effect reads the source into a row-major int array, rewrites that array and packs it into a
 * fresh bitmap with bitmapOf. Point effects run through map, or through mapChannels when one rule
 * covers red, green and blue. Kernel effects run through convolve, which reads neighbours from the
 * untouched input array. Only applyFlea uses the shared Random, so its output changes from call to
 * call.
 */
package com.ixdador.cascade.photo.frame;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

/**
 * The editor's 21 effects. Each takes a bitmap and returns a new ARGB_8888 bitmap of the same size;
 * the source is read with getPixels and never changed.
 */
public class ImageFilters {

	static final double GAMMA = 1.8;
	static final float TINT_DEGREES = 90f;
	static final float CORNER_RADIUS_RATIO = 0.15f;
	static final int BRIGHTNESS = 60;
	static final float SATURATION_FACTOR = 1.5f;
	static final double CONTRAST = 1.5;
	static final int FLEA_CHANCE = 10;
	static final int BLACK_THRESHOLD = 80;
	static final int EMBOSS_OFFSET = 127;

	/**
	 * Kernel index k sits at column offset k % 3 - 1 and row offset k / 3 - 1. EMBOSS and ENGRAVE
	 * sum to 0, so a flat area gives 0 in every channel and EMBOSS_OFFSET lifts it to mid grey.
	 */
	private static final double[] SMOOTH = { 1, 2, 1, 2, 4, 2, 1, 2, 1 };
	private static final double[] MEAN_REMOVE = { -1, -1, -1, -1, 9, -1, -1, -1, -1 };
	private static final double[] EMBOSS = { -1, 0, -1, 0, 4, 0, -1, 0, -1 };
	private static final double[] ENGRAVE = { -2, 0, 0, 0, 2, 0, 0, 0, 0 };

	private static final Random random = new Random();

	/** Maps one ARGB pixel to another. */
	private interface PixelOp {
		int apply(int pixel);
	}

	/** Maps one colour channel value to another; alpha is kept. */
	private interface ChannelOp {
		int apply(int value);
	}

	private static int[] pixelsOf(Bitmap src) {
		int[] pixels = new int[src.getWidth() * src.getHeight()];
		src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		return pixels;
	}

	private static Bitmap bitmapOf(int[] pixels, int width, int height) {
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, width, 0, 0, width, height);
		return out;
	}

	private static Bitmap map(Bitmap src, PixelOp op) {
		int[] pixels = pixelsOf(src);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = op.apply(pixels[i]);
		}
		return bitmapOf(pixels, src.getWidth(), src.getHeight());
	}

	/**
	 * Color.argb packs the values without clamping, so every op passed here keeps its own result
	 * in 0..255, either by clamp or by construction.
	 */
	private static Bitmap mapChannels(Bitmap src, final ChannelOp op) {
		return map(src, p -> Color.argb(Color.alpha(p), op.apply(Color.red(p)), op.apply(Color.green(p)),
				op.apply(Color.blue(p))));
	}

	/**
	 * In-range values are cut toward zero, not rounded: 254.9 gives 254.
	 */
	private static int clamp(double value) {
		return value < 0 ? 0 : value > 255 ? 255 : (int) value;
	}

	/**
	 * The weights sum to 1, so the result stays within 0..255; pure red 255 gives 76.
	 */
	private static int luminance(int p) {
		return (int) (0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p));
	}

	/**
	 * 3x3 convolution of each colour channel, divided by the kernel's sum (1 when it sums to 0)
	 * and offset. Pixels beyond the border repeat the edge pixel; alpha is kept.
	 */
	private static Bitmap convolve(Bitmap src, double[] kernel, int offset) {
		int w = src.getWidth(), h = src.getHeight();
		int[] in = pixelsOf(src);
		int[] out = new int[in.length];
		double sum = 0;
		for (double k : kernel) {
			sum += k;
		}
		// A zero sum would divide by zero, so those kernels run unscaled.
		double factor = sum == 0 ? 1 : sum;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double r = 0, g = 0, b = 0;
				for (int k = 0; k < 9; k++) {
					// Coordinates are clamped into the image, so at x = 0 the left column is read
					// again in place of the missing one.
					int sx = Math.min(w - 1, Math.max(0, x + k % 3 - 1));
					int sy = Math.min(h - 1, Math.max(0, y + k / 3 - 1));
					int p = in[sy * w + sx];
					r += kernel[k] * Color.red(p);
					g += kernel[k] * Color.green(p);
					b += kernel[k] * Color.blue(p);
				}
				out[y * w + x] = Color.argb(Color.alpha(in[y * w + x]), clamp(r / factor + offset),
						clamp(g / factor + offset), clamp(b / factor + offset));
			}
		}
		return bitmapOf(out, w, h);
	}

	public static Bitmap applySmooth(Bitmap src) {
		return convolve(src, SMOOTH, 0);
	}

	public static Bitmap applyMeanRemove(Bitmap src) {
		return convolve(src, MEAN_REMOVE, 0);
	}

	public static Bitmap applyEmboss(Bitmap src) {
		return convolve(src, EMBOSS, EMBOSS_OFFSET);
	}

	public static Bitmap applyEngrave(Bitmap src) {
		return convolve(src, ENGRAVE, EMBOSS_OFFSET);
	}

	public static Bitmap applyGamma(Bitmap src) {
		final int[] table = new int[256];
		for (int i = 0; i < 256; i++) {
			// The exponent 1 / GAMMA lifts the midtones while the ends stay put: 64 gives 118
			// after the 0.5 rounding, and 255 gives 255.5, clamped to 255.
			table[i] = clamp(255 * Math.pow(i / 255.0, 1 / GAMMA) + 0.5);
		}
		return mapChannels(src, c -> table[c]);
	}

	public static Bitmap applyGrayscale(Bitmap src) {
		return map(src, p -> {
			int grey = luminance(p);
			return Color.argb(Color.alpha(p), grey, grey, grey);
		});
	}

	public static Bitmap applySepiaToning(Bitmap src, final double red, final double green, final double blue) {
		return map(src, p -> {
			int grey = luminance(p);
			return Color.argb(Color.alpha(p), clamp(grey * red), clamp(grey * green), clamp(grey * blue));
		});
	}

	public static Bitmap applyTint(Bitmap src) {
		final float[] hsv = new float[3];
		return map(src, p -> {
			Color.colorToHSV(p, hsv);
			hsv[0] = (hsv[0] + TINT_DEGREES) % 360f;
			return Color.HSVToColor(Color.alpha(p), hsv);
		});
	}

	public static Bitmap applySaturation(Bitmap src) {
		final float[] hsv = new float[3];
		return map(src, p -> {
			Color.colorToHSV(p, hsv);
			// Saturation is capped at 1, so 0.8 becomes 1 rather than 1.2; grey pixels, with
			// saturation 0, stay grey.
			hsv[1] = Math.min(1f, hsv[1] * SATURATION_FACTOR);
			return Color.HSVToColor(Color.alpha(p), hsv);
		});
	}

	/** Pixels in a corner square that lie farther than the radius from the corner arc's centre become transparent. */
	public static Bitmap applyRoundCorner(Bitmap src) {
		int w = src.getWidth(), h = src.getHeight();
		int[] pixels = pixelsOf(src);
		float radius = Math.min(w, h) * CORNER_RADIUS_RATIO;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// dx is how far the pixel centre lies left of x = radius or right of x = w -
				// radius, and 0 between them. With w = h = 100 the radius is 15: pixel (0, 0) has
				// dx = dy = 14.5 and goes clear, while pixel (4, 4) gives 220.5 against 225 and
				// stays.
				float dx = Math.max(0, Math.max(radius - (x + 0.5f), (x + 0.5f) - (w - radius)));
				float dy = Math.max(0, Math.max(radius - (y + 0.5f), (y + 0.5f) - (h - radius)));
				if (dx * dx + dy * dy > radius * radius) {
					pixels[y * w + x] = Color.TRANSPARENT;
				}
			}
		}
		return bitmapOf(pixels, w, h);
	}

	public static Bitmap applyShading(Bitmap src, final int color) {
		// The colour's alpha is dropped and the photo's alpha kept. Each channel keeps only the
		// bits set in the colour, so 0xFF0000 leaves red alone and blacks out green and blue.
		return map(src, p -> (p & 0xFF000000) | (p & color & 0x00FFFFFF));
	}

	public static Bitmap applyBrightness(Bitmap src) {
		return mapChannels(src, c -> clamp(c + BRIGHTNESS));
	}

	public static Bitmap applyContrast(Bitmap src) {
		// Values spread away from 128: 100 gives 86, and 200 gives 236.
		return mapChannels(src, c -> clamp((c - 128) * CONTRAST + 128));
	}

	public static Bitmap applyInvert(Bitmap src) {
		return mapChannels(src, c -> 255 - c);
	}

	/** About one pixel in FLEA_CHANCE gets a random bright grey ORed into its colour. */
	public static Bitmap applyFlea(Bitmap src) {
		return map(src, p -> {
			if (random.nextInt(FLEA_CHANCE) != 0) {
				return p;
			}
			// v lies in 128..255. OR can only raise channel values, and Color.rgb sets alpha to
			// 255, so a speckled pixel always ends opaque.
			int v = 128 + random.nextInt(128);
			return p | Color.rgb(v, v, v);
		});
	}

	public static Bitmap applyBlack(Bitmap src) {
		// Luminance is cut to an int before the compare, so 79.9 counts as dark; a dark pixel
		// keeps its alpha and turns black.
		return map(src, p -> luminance(p) < BLACK_THRESHOLD ? (p & 0xFF000000) : p);
	}

	public static Bitmap applyColorDepth32(Bitmap src) {
		// Each channel drops to the multiple of 32 at or below it, leaving eight levels: 100
		// becomes 96 and 255 becomes 224.
		return mapChannels(src, c -> c - c % 32);
	}
}

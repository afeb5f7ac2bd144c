/*
 * Checks the static filters of ImageFilters on small Robolectric bitmaps and compares chosen
 * output pixels with values worked out by hand. Each test builds its source with halves() or
 * Fixtures.bitmap, runs one filter and reads pixels back. The point-filter test copies every
 * source pixel first and compares them again at the end, so any filter that writes into its input
 * fails. pixels reads a whole bitmap into an array, assertRgb compares colour channels only, and
 * hsv converts one pixel for the tint and saturation checks.
 */
package com.ixdador.cascade.photo.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageFiltersTest {

	private static final int DARK = Color.rgb(40, 60, 80);
	private static final int BRIGHT = Color.rgb(200, 220, 240);
	/**
	 * Alpha 0x80 with red 0, green 128 and blue 255 lets the tests see whether a filter keeps
	 * alpha, and how gamma treats a channel at each end of the range and one in the middle.
	 */
	private static final int CORNER = Color.argb(0x80, 0, 128, 255);

	/** 8x8: columns 0-3 DARK, 4-7 BRIGHT, and the half-transparent CORNER at (0, 0). */
	private static Bitmap halves() {
		int[] pixels = new int[64];
		for (int i = 0; i < 64; i++) {
			// i % 8 is the column because setPixels below uses a stride of 8, so DARK and BRIGHT
			// split left and right, not top and bottom.
			pixels[i] = i % 8 < 4 ? DARK : BRIGHT;
		}
		pixels[0] = CORNER;
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, 8, 0, 0, 8, 8);
		return bitmap;
	}

	private static int[] pixels(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	private static void assertRgb(int r, int g, int b, int pixel) {
		// OR-ing in full alpha makes the check ignore the pixel's own alpha, so only red, green
		// and blue are compared.
		assertEquals(Color.rgb(r, g, b), pixel | 0xFF000000);
	}

	private static float[] hsv(int pixel) {
		float[] hsv = new float[3];
		Color.colorToHSV(pixel, hsv);
		return hsv;
	}

	@Test
	public void pointFiltersFollowTheirRulesAndLeaveTheSourceAlone() {
		Bitmap source = halves();
		int[] before = pixels(source);

		int grey = ImageFilters.applyGrayscale(source).getPixel(1, 3);
		// (1, 3) is DARK (40, 60, 80); 56 matches the weights 0.3, 0.59 and 0.11: 12 + 35.4 + 8.8
		// = 56.2.
		assertRgb(56, 56, 56, grey);
		Bitmap inverted = ImageFilters.applyInvert(source);
		// Each channel becomes 255 minus itself: 255 - 40 = 215, 255 - 60 = 195, 255 - 80 = 175.
		assertRgb(215, 195, 175, inverted.getPixel(1, 3));
		assertEquals(0x80, Color.alpha(inverted.getPixel(0, 0)));
		// Inverting twice gives back every source pixel exactly, alpha included.
		assertArrayEquals(before, pixels(ImageFilters.applyInvert(inverted)));
		// BRIGHT (200, 220, 240) under CYAN loses only red, and under YELLOW only blue.
		assertRgb(0, 220, 240, ImageFilters.applyShading(source, Color.CYAN).getPixel(5, 3));
		assertRgb(200, 220, 0, ImageFilters.applyShading(source, Color.YELLOW).getPixel(5, 3));
		for (int pixel : pixels(ImageFilters.applyColorDepth32(source))) {
			// Every channel must come out as a multiple of 32.
			assertEquals(0, Color.red(pixel) % 32 + Color.green(pixel) % 32 + Color.blue(pixel) % 32);
		}
		// Each channel is rounded down to a multiple of 32: 200 and 220 become 192, and 240
		// becomes 224.
		assertRgb(192, 192, 224, ImageFilters.applyColorDepth32(source).getPixel(5, 3));
		// Sepia: the grey 56 times each factor, clamped; the bright grey 216 clamps red.
		assertRgb(84, 33, 6, ImageFilters.applySepiaToning(source, 1.5, 0.6, 0.12).getPixel(1, 3));
		// 216 × 1.5 = 324 clamps to 255, while 216 × 0.6 = 129.6 and 216 × 0.12 = 25.92 are cut
		// down to 129 and 25.
		assertRgb(255, 129, 25, ImageFilters.applySepiaToning(source, 1.5, 0.6, 0.12).getPixel(5, 3));
		// Each channel gains 60, so 40 becomes 100; at (5, 3), 200 + 60 and the rest pass 255 and
		// clamp.
		assertRgb(100, 120, 140, ImageFilters.applyBrightness(source).getPixel(1, 3));
		assertRgb(255, 255, 255, ImageFilters.applyBrightness(source).getPixel(5, 3));
		// Dark channels are pushed down and bright ones up, with clamping at 0 and 255.
		assertRgb(0, 26, 56, ImageFilters.applyContrast(source).getPixel(1, 3));
		assertRgb(236, 255, 255, ImageFilters.applyContrast(source).getPixel(5, 3));
		Bitmap black = ImageFilters.applyBlack(source);
		assertRgb(0, 0, 0, black.getPixel(1, 3));
		// Bright pixels come back unchanged, alpha included.
		assertEquals(BRIGHT, black.getPixel(5, 3));

		// (0, 0) is CORNER: the ends 0 and 255 stay fixed and the middle value 128 rises.
		int gamma = ImageFilters.applyGamma(source).getPixel(0, 0);
		assertEquals(0, Color.red(gamma));
		assertTrue(Color.green(gamma) > 128);
		assertEquals(255, Color.blue(gamma));
		assertEquals(300, hsv(ImageFilters.applyTint(source).getPixel(1, 3))[0], 1);
		// DARK starts at saturation (80 - 40) / 80 = 0.5 and must end near 0.75.
		assertEquals(0.75, hsv(ImageFilters.applySaturation(source).getPixel(1, 3))[1], 0.01);
		assertArrayEquals(before, pixels(source));
	}

	@Test
	public void fleaBrightensSomePixelsOnly() {
		Bitmap source = Fixtures.bitmap(100, 100);
		int[] in = pixels(source);
		int[] out = pixels(ImageFilters.applyFlea(source));
		int changed = 0;
		for (int i = 0; i < in.length; i++) {
			if (in[i] != out[i]) {
				changed++;
				// out equals in | out only when the change added bits and cleared none, so every
				// changed pixel got brighter.
				assertEquals(out[i], in[i] | out[i]);
			}
		}
		// Between 5% and 20% of the 10000 pixels must change.
		assertTrue(changed > 500 && changed < 2000);
	}

	@Test
	public void roundCornerClearsOnlyTheCorners() {
		Bitmap source = Fixtures.bitmap(40, 40);
		Bitmap round = ImageFilters.applyRoundCorner(source);
		assertEquals(40, round.getWidth());
		for (int[] corner : new int[][] { { 0, 0 }, { 39, 0 }, { 0, 39 }, { 39, 39 } }) {
			assertEquals(0, Color.alpha(round.getPixel(corner[0], corner[1])));
		}
		// The centre and the middles of the top and left edges keep their source colour; only the
		// corners are cleared.
		assertEquals(source.getPixel(20, 20), round.getPixel(20, 20));
		assertEquals(source.getPixel(20, 0), round.getPixel(20, 0));
		assertEquals(source.getPixel(0, 20), round.getPixel(0, 20));
	}

	@Test
	public void convolutionsKeepFlatAreasAndReactAtEdges() {
		Bitmap source = halves();
		// (1, 4) has only DARK neighbours, so averaging kernels return it unchanged.
		assertEquals(DARK, ImageFilters.applySmooth(source).getPixel(1, 4));
		assertEquals(DARK, ImageFilters.applyMeanRemove(source).getPixel(1, 4));
		// On a flat area both kernels give mid grey 127.
		assertRgb(127, 127, 127, ImageFilters.applyEmboss(source).getPixel(1, 4));
		assertRgb(127, 127, 127, ImageFilters.applyEngrave(source).getPixel(1, 4));

		// Column 3 is dark beside bright column 4.
		assertEquals(80, Color.red(ImageFilters.applySmooth(source).getPixel(3, 4)));
		// The sharpening pushes the dark side of the edge to black and the bright side to white.
		assertRgb(0, 0, 0, ImageFilters.applyMeanRemove(source).getPixel(3, 4));
		assertRgb(255, 255, 255, ImageFilters.applyMeanRemove(source).getPixel(4, 4));
		assertNotEquals(127, Color.red(ImageFilters.applyEmboss(source).getPixel(3, 4)));
		assertRgb(255, 255, 255, ImageFilters.applyEngrave(source).getPixel(4, 4));
		// The border repeats the edge pixel, so a flat border stays flat.
		assertEquals(BRIGHT, ImageFilters.applySmooth(source).getPixel(7, 7));
	}
}

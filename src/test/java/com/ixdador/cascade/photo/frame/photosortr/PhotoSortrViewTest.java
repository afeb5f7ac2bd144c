/*
 * Tests BitmapSticker's hit test and PhotoSortrView's touch handling without an activity. contains
 * is checked on a 40x20 sticker as its centre, angle and scale change. The view test lays the view
 * out at 200x200, gives it two stickers, feeds it Fixtures.touch events and reads back each
 * sticker's centre, scale and angle.
 */
package com.ixdador.cascade.photo.frame.photosortr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.ixdador.cascade.photo.frame.Fixtures;
import com.ixdador.cascade.photo.frame.sticker.BitmapSticker;
import com.ixdador.cascade.photo.frame.sticker.Sticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoSortrViewTest {

	private static Sticker sticker(int width, int height) {
		return new BitmapSticker(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void hitTestFollowsTheStickersPlaceTurnAndScale() {
		Sticker wide = sticker(40, 20);
		wide.centerX = 100;
		wide.centerY = 100;
		// 40x20 centred at (100, 100) spans x 80 to 120 and y 90 to 110, so (119, 109) is inside,
		// and x 121 and y 111 are outside.
		assertTrue(wide.contains(119, 109));
		assertFalse(wide.contains(121, 100));
		assertFalse(wide.contains(100, 111));

		wide.angle = 90;
		// Turned 90 degrees, the long side runs vertically, from y 80 to 120.
		assertTrue(wide.contains(100, 119));
		assertFalse(wide.contains(119, 100));

		wide.angle = 0;
		wide.scale = 2;
		// At scale 2 the sticker is 80x40, spanning x 60 to 140 and y 80 to 120.
		assertTrue(wide.contains(139, 119));
		assertFalse(wide.contains(141, 100));
	}

	@Test
	public void topmostStickerIsDraggedAndTwoFingersScaleAndTurnIt() {
		PhotoSortrView canvas = new PhotoSortrView(RuntimeEnvironment.getApplication(), null);
		canvas.layout(0, 0, 200, 200);
		Sticker back = sticker(40, 40), front = sticker(40, 40);
		ArrayList<Sticker> stickers = new ArrayList<Sticker>();
		stickers.add(back);
		stickers.add(front);
		canvas.setStickers(RuntimeEnvironment.getApplication(), stickers);
		// setStickers places each sticker at the middle of the 200x200 layout.
		assertEquals(100, front.centerX, 0.01);

		// A touch on no sticker returns false.
		assertFalse(canvas.onTouchEvent(Fixtures.touch(MotionEvent.ACTION_DOWN, 10, 10)));
		// Both stickers cover (100, 100); the later one in the list is taken and the other stays
		// put.
		assertTrue(canvas.onTouchEvent(Fixtures.touch(MotionEvent.ACTION_DOWN, 100, 100)));
		canvas.onTouchEvent(Fixtures.touch(Fixtures.second(MotionEvent.ACTION_POINTER_DOWN), 100, 100, 150, 100));
		canvas.onTouchEvent(Fixtures.touch(MotionEvent.ACTION_MOVE, 100, 100, 200, 100));
		// The finger gap grows from 50 to 100, so the scale doubles with no turn.
		assertEquals(2, front.scale, 0.01);
		assertEquals(0, front.angle, 0.01);

		canvas.onTouchEvent(Fixtures.touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 150));
		// The gap is back to 50 but the second finger is now straight below the first: scale 1 and
		// a 90-degree turn.
		assertEquals(1, front.scale, 0.01);
		assertEquals(90, front.angle, 0.01);

		// Lifting the second finger keeps the size and turn; the first goes on dragging.
		canvas.onTouchEvent(Fixtures.touch(Fixtures.second(MotionEvent.ACTION_POINTER_UP), 100, 100, 100, 150));
		canvas.onTouchEvent(Fixtures.touch(MotionEvent.ACTION_MOVE, 110, 95));
		canvas.onTouchEvent(Fixtures.touch(MotionEvent.ACTION_UP, 110, 95));
		assertEquals(90, front.angle, 0.01);
		// The centre follows the first finger by (10, -5).
		assertEquals(110, front.centerX, 0.01);
		assertEquals(95, front.centerY, 0.01);

		assertEquals(100, back.centerX, 0.01);
		assertEquals(1, back.scale, 0.01);
	}
}

/*
 * The bitmap's own size is the sticker's size before scaling. Drawing it with its top-left at
 * minus half that size centres it on the origin, which Sticker.draw has moved to the sticker's
 * centre.
 */
package com.ixdador.cascade.photo.frame.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/** A sticker that draws a bitmap. */
public class BitmapSticker extends Sticker {

	public final Bitmap bitmap;

	public BitmapSticker(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public int getWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getHeight() {
		return bitmap.getHeight();
	}

	@Override
	protected void drawContent(Canvas canvas) {
		canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, null);
	}
}

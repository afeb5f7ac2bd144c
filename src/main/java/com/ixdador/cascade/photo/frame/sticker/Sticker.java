/*
 * draw and contains must stay each other's inverse. draw moves to the centre, turns by angle and
 * then scales, and contains undoes these steps in reverse order, so a change to one needs the same
 * change in the other.
 */
package com.ixdador.cascade.photo.frame.sticker;

import android.graphics.Canvas;

/**
 * One item on the sticker canvas. It keeps its place there (centre, scale and angle in degrees),
 * draws its content through that place, and hit-tests a canvas point against it.
 */
public abstract class Sticker {

	public float centerX, centerY;
	public float scale = 1f;
	public float angle = 0f;
	/** False until the canvas first gives the sticker its place. */
	public boolean placed = false;

	public abstract int getWidth();

	public abstract int getHeight();

	/** Draws the content centred on the origin, at its own size. */
	protected abstract void drawContent(Canvas canvas);

	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(centerX, centerY);
		canvas.rotate(angle);
		canvas.scale(scale, scale);
		drawContent(canvas);
		canvas.restore();
	}

	/** True when the canvas point (x, y) lies on the sticker as it is drawn, turned and scaled. */
	public boolean contains(float x, float y) {
		double radians = Math.toRadians(-angle);
		float dx = x - centerX, dy = y - centerY;
		// With angle 90, scale 1 and a 100x20 sticker, a point 40 below the centre maps to localX
		// 40 and localY 0, which lies inside the turned sticker.
		double localX = (dx * Math.cos(radians) - dy * Math.sin(radians)) / scale;
		double localY = (dx * Math.sin(radians) + dy * Math.cos(radians)) / scale;
		return Math.abs(localX) <= getWidth() / 2f && Math.abs(localY) <= getHeight() / 2f;
	}
}

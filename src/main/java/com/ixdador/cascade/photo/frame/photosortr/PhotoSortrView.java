/*
 * Any sticker not yet placed is centred from both setStickers and onSizeChanged, since stickers
 * can arrive before the view has a size. A gesture keeps a start snapshot: finger position and
 * sticker centre, plus finger spacing and angle and the sticker's scale and angle for two fingers.
 * Each move sets the sticker from that snapshot plus the change since then, not step by step.
 * startDrag retakes the snapshot whenever the finger count changes, so the sticker does not jump.
 */
package com.ixdador.cascade.photo.frame.photosortr;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixdador.cascade.photo.frame.sticker.Sticker;

import java.util.ArrayList;

/**
 * The sticker canvas over the photo and frame. It draws the stickers in list order, the last on
 * top. One finger on a sticker drags the topmost sticker under it, and a second finger scales and
 * turns it about its centre. A touch that starts off every sticker is not taken, so it reaches the
 * views beneath.
 */
public class PhotoSortrView extends View {

	private ArrayList<Sticker> stickers = new ArrayList<Sticker>();

	private Sticker dragged;
	private boolean twoFingers;
	private float downX, downY, startCenterX, startCenterY;
	private float startSpacing, startRotation, startScale, startAngle;

	public PhotoSortrView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes the list itself, so later changes to it show; new stickers stand at the middle. */
	public void setStickers(Context context, ArrayList<Sticker> stickers) {
		this.stickers = stickers;
		placeNewStickers();
	}

	/** A new sticker waits for the canvas to have a size, then stands at its middle. */
	private void placeNewStickers() {
		// Before the first layout the size is 0; stickers then stay unplaced until onSizeChanged
		// calls this again.
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		for (Sticker sticker : stickers) {
			if (!sticker.placed) {
				sticker.centerX = getWidth() / 2f;
				sticker.centerY = getHeight() / 2f;
				sticker.placed = true;
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placeNewStickers();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Sticker sticker : stickers) {
			sticker.draw(canvas);
		}
	}

	/** Brings the backmost sticker to the front. */
	public void handleCenterKey() {
		if (!stickers.isEmpty()) {
			// Moving the first entry to the end puts it on top, since the list is drawn in order
			// and hit-tested from its end.
			stickers.add(stickers.remove(0));
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragged = null;
			for (int i = stickers.size() - 1; i >= 0 && dragged == null; i--) {
				if (stickers.get(i).contains(event.getX(), event.getY())) {
					dragged = stickers.get(i);
				}
			}
			if (dragged == null) {
				// Returning false on the down keeps the rest of this gesture away from the view.
				return false;
			}
			startDrag(event.getX(), event.getY());
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			if (dragged != null) {
				startDrag(event.getX(0), event.getY(0));
				startSpacing = spacing(event);
				startRotation = rotation(event);
				startScale = dragged.scale;
				startAngle = dragged.angle;
				// Two fingers at the same point give spacing 0. Scaling then stays off, since each
				// move divides by startSpacing.
				twoFingers = startSpacing > 0;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays goes on dragging from where the sticker now stands.
			if (dragged != null) {
				int stays = event.getActionIndex() == 0 ? 1 : 0;
				startDrag(event.getX(stays), event.getY(stays));
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (dragged != null) {
				if (twoFingers && event.getPointerCount() >= 2) {
					// Scale follows the change in finger spacing: fingers 100 apart at the start
					// and 150 apart now take scale 1 to 1.5.
					dragged.scale = startScale * spacing(event) / startSpacing;
					dragged.angle = startAngle + rotation(event) - startRotation;
				}
				// Position always follows pointer 0, measured from where the snapshot was taken.
				dragged.centerX = startCenterX + event.getX(0) - downX;
				dragged.centerY = startCenterY + event.getY(0) - downY;
				invalidate();
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragged = null;
			break;
		}
		return dragged != null;
	}

	private void startDrag(float x, float y) {
		downX = x;
		downY = y;
		startCenterX = dragged.centerX;
		startCenterY = dragged.centerY;
		twoFingers = false;
	}

	private static float spacing(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	private static float rotation(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}
}

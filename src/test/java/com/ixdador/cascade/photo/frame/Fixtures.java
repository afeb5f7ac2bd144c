/*
 * All test photos come from bitmap. Whether a test hands one over as PNG bytes, a file or a stream
 * the app opened, the app decodes the same known pixels, and PNG keeps them exactly. The editor is
 * started the way the launcher starts it, after its static state is reset, and touch events are
 * built by hand with pointer ids equal to their indexes.
 */
package com.ixdador.cascade.photo.frame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.ixdador.cascade.photo.frame.frame.FrameActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Test data and input. Photos of known pixels: pixel (x, y) is opaque rgb(3x, 3y, 100). The editor's 70x70
 * filter thumbnails keep real pixels under Robolectric only where ThumbnailUtils need not scale,
 * so the editor's photos are at most 77 pixels on their shorter side and at least 70.
 */
public final class Fixtures {

	/**
	 * Starts the editor on an 80x72 photo, as the launcher does. The sticker list and the last
	 * saved file are static, so they are cleared first, as on a fresh start of the app.
	 */
	public static ActivityController<FrameActivity> editor() throws IOException {
		FrameActivity.stickers.clear();
		FrameActivity.savedFile = null;
		File photo = file(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), 80, 72);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class);
		intent.putExtra("ImageUri", photo.getAbsolutePath());
		ActivityController<FrameActivity> controller = Robolectric.buildActivity(FrameActivity.class, intent).setup();
		// Idling the main looper runs whatever the editor posted while starting, so the returned
		// editor is settled.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * Plays the camera with storage not mounted: the capture asks for request code 2 with the
	 * provider's Uri as its output, and the photo is written through that Uri.
	 */
	public static void cameraWritesThroughProvider(ShadowActivity.IntentForResult capture, int width, int height)
			throws IOException {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(2, capture.requestCode);
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(InternalStorageContentProvider.contentUri, output);
		// The stream is opened through the app's own provider Uri, the one handed to the camera,
		// and write closes it.
		write(RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output), width, height);
	}

	/** A touch event with one pointer per (x, y) pair, pointer i having id i. */
	public static MotionEvent touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// After the coordinates come meta state 0, button state 0, precision 1 in x and y, device
		// 0, edge flags 0, the touchscreen source and flags 0. Down time and event time are both
		// 0.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** The second finger's down or up. */
	public static int second(int action) {
		// The pointer index sits above ACTION_POINTER_INDEX_SHIFT, so ACTION_POINTER_DOWN, 5,
		// becomes 5 | 256 = 261: the down of pointer index 1.
		return action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	public static Bitmap bitmap(int width, int height) {
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			// Index i is row i / width and column i % width, matching the stride setPixels is
			// given below. In a bitmap 5 wide, the pixel at (2, 1) is rgb(6, 3, 100).
			pixels[i] = 0xFF000000 | ((i % width) * 3 << 16) | ((i / width) * 3 << 8) | 100;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	public static void write(OutputStream out, int width, int height) throws IOException {
		// PNG is lossless, so the pixels decode back exactly; the quality value 100 has no effect
		// on it.
		bitmap(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
		// write always closes the stream, so the data is complete before the app reads it.
		out.close();
	}

	public static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, width, height);
		return out.toByteArray();
	}

	public static File file(File file, int width, int height) throws IOException {
		// mkdirs makes sure the target folder exists before the stream opens.
		file.getParentFile().mkdirs();
		write(new FileOutputStream(file), width, height);
		return file;
	}

	/**
	 * Android 15 hands a file Uri in a camera or share intent of an app that targets less than 30
	 * to the media scanner, and the intent then carries the Uri that the scanner answers. Robolectric
	 * has no scanner; this one answers the file's own Uri, so the app's file Uri stays as it was.
	 */
	public static void installMediaScanner() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// arg is read as the file path to scan, and the answer's EXTRA_STREAM holds that
			// path's own file Uri, whatever method is asked.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true lets Robolectric start the provider; the remaining methods answer
			// null or 0 and change nothing.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

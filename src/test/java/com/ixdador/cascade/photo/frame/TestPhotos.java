package com.ixdador.cascade.photo.frame;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Photos of known pixels for the tests: pixel (x, y) is opaque rgb(3x, 3y, 100). The editor's 70x70
 * filter thumbnails keep real pixels under Robolectric only where ThumbnailUtils need not scale,
 * so the editor's photos are at most 77 pixels on their shorter side and at least 70.
 */
public final class TestPhotos {

	public static Bitmap bitmap(int width, int height) {
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xFF000000 | ((i % width) * 3 << 16) | ((i / width) * 3 << 8) | 100;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	public static void write(OutputStream out, int width, int height) throws IOException {
		bitmap(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	public static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, width, height);
		return out.toByteArray();
	}

	public static File file(File file, int width, int height) throws IOException {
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
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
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

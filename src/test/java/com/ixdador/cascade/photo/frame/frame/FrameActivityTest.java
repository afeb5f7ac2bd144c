/*
 * Exercises FrameActivity, the editor, as built by Fixtures.editor around a photo that the tests
 * take to match Fixtures.bitmap(80, 72). The editor keeps its state in static fields (mainImage,
 * stickers, photoSorter, tempFile), so tests read those directly and assume each new editor starts
 * with no stickers. Touch tests dispatch Fixtures.touch events and read the image matrix or a
 * sticker's centre, scale and angle. Button tests click views and inspect the intents, toasts,
 * files and preferences that follow. Deferred work is run by idling the main looper or by making
 * AsyncTask run inline.
 */
package com.ixdador.cascade.photo.frame.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixdador.cascade.photo.frame.Fixtures;
import com.ixdador.cascade.photo.frame.ImageFilters;
import com.ixdador.cascade.photo.frame.R;
import com.ixdador.cascade.photo.frame.TextActivity;
import com.ixdador.cascade.photo.frame.sticker.BitmapSticker;
import com.ixdador.cascade.photo.frame.sticker.Sticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {

	/**
	 * Matrix.getValues fills nine floats in row order, which are indexed by the Matrix.M*
	 * constants.
	 */
	private static float[] values(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		return values;
	}

	/**
	 * Throws ClassCastException if the view holds anything but a BitmapDrawable.
	 */
	private static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void dragMovesThePhotoAndTwoFingersScaleAndTurnIt() throws Exception {
		// The controller is not kept; the photo is reached through the static mainImage.
		Fixtures.editor();
		ImageView photo = FrameActivity.mainImage;
		photo.dispatchTouchEvent(Fixtures.touch(MotionEvent.ACTION_DOWN, 100, 100));
		photo.dispatchTouchEvent(Fixtures.touch(MotionEvent.ACTION_MOVE, 130, 90));
		photo.dispatchTouchEvent(Fixtures.touch(MotionEvent.ACTION_UP, 130, 90));
		float[] moved = values(photo.getImageMatrix());
		// Dragging from (100, 100) to (130, 90) translates by (30, -10) and leaves the scale at 1.
		assertEquals(30, moved[Matrix.MTRANS_X], 0.01);
		assertEquals(-10, moved[Matrix.MTRANS_Y], 0.01);
		assertEquals(1, moved[Matrix.MSCALE_X], 0.01);

		photo.dispatchTouchEvent(Fixtures.touch(MotionEvent.ACTION_DOWN, 100, 100));
		// The second finger lands 100 pixels right of the first; moving it to 300 doubles the gap
		// to 200, so the scale becomes 2 with no turn.
		photo.dispatchTouchEvent(Fixtures.touch(Fixtures.second(MotionEvent.ACTION_POINTER_DOWN), 100, 100, 200, 100));
		photo.dispatchTouchEvent(Fixtures.touch(MotionEvent.ACTION_MOVE, 100, 100, 300, 100));
		float[] scaled = values(photo.getImageMatrix());
		assertEquals(2, scaled[Matrix.MSCALE_X], 0.01);
		assertEquals(0, scaled[Matrix.MSKEW_X], 0.01);

		// The fingers now stand on a vertical line 200 apart: twice the size, a quarter turn.
		photo.dispatchTouchEvent(Fixtures.touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 300));
		float[] turned = values(photo.getImageMatrix());
		// A 90-degree turn at scale 2 gives the 2x2 part [cos·s, -sin·s; sin·s, cos·s] = [0, -2;
		// 2, 0].
		assertEquals(0, turned[Matrix.MSCALE_X], 0.01);
		assertEquals(-2, turned[Matrix.MSKEW_X], 0.01);
		assertEquals(2, turned[Matrix.MSKEW_Y], 0.01);
	}

	@Test
	public void saveWritesNumberedPicturesShareSendsTheLastAndLeavingDeletesTheTemp() throws Exception {
		// Fixtures.installMediaScanner is called before any save.
		Fixtures.installMediaScanner();
		// Storage not mounted: the picture goes to files/frm_.
		FrameActivity editor = Fixtures.editor().get();
		View composed = editor.findViewById(R.id.MainLayout);
		editor.findViewById(R.id.btn_save).performClick();
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// With inJustDecodeBounds only the size is read; a width equal to MainLayout's shows the
		// saved picture is the composed layout, not the 80-pixel photo.
		BitmapFactory.decodeFile(new File(editor.getFilesDir(), "frm_").getPath(), bounds);
		assertEquals(composed.getWidth(), bounds.outWidth);

		// The storage state is set before this second editor is built, so it saves into the
		// external folder named after app_name.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<FrameActivity> controller = Fixtures.editor();
		editor = controller.get();

		editor.findViewById(R.id.btn_share).performClick();
		// Sharing before this editor has saved shows a toast and starts nothing.
		assertEquals("Save image first", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(editor).getNextStartedActivity());

		File storage = Environment.getExternalStorageDirectory();
		File folder = new File(storage, editor.getString(R.string.app_name));
		composed = editor.findViewById(R.id.MainLayout);
		editor.findViewById(R.id.btn_save).performClick();
		editor.findViewById(R.id.btn_save).performClick();
		// The two mounted saves land as frm_2.jpg and frm_3.jpg and "count" ends at 3, so the
		// unmounted save counted too.
		File second = new File(folder, "frm_3.jpg");
		assertTrue(new File(folder, "frm_2.jpg").length() > 0);
		BitmapFactory.decodeFile(second.getPath(), bounds);
		assertEquals(composed.getWidth(), bounds.outWidth);
		assertEquals(composed.getHeight(), bounds.outHeight);
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(editor).getInt("count", 0));
		// The toast names the storage path.
		assertTrue(ShadowToast.getTextOfLatestToast().contains(storage.getPath()));

		editor.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND whose stream is the last saved file, frm_3.jpg, not
		// frm_2.jpg.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(second), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// tempFile exists while the editor lives and is deleted on destroy.
		File temp = FrameActivity.tempFile;
		assertTrue(temp.exists());
		controller.pause().stop().destroy();
		assertFalse(temp.exists());
	}

	@Test
	public void filterStripShowsThumbnailsAndATapFiltersThePhoto() throws Exception {
		FrameActivity editor = Fixtures.editor().get();
		editor.findViewById(R.id.btn_filter).performClick();
		// The first child of filterGallery is the row of 21 thumbnails, each 70 pixels wide.
		ViewGroup strip = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.filterGallery)).getChildAt(0);
		assertTrue(strip.isShown());
		assertEquals(21, strip.getChildCount());
		for (int i = 0; i < strip.getChildCount(); i++) {
			assertEquals(70, shown((ImageView) strip.getChildAt(i)).getWidth());
		}
		// The thumbnails come from the photo's centred 70x70 square, which starts at (5, 1).
		Bitmap photo = Fixtures.bitmap(80, 72);
		// The centred 70x70 square of the 80x72 photo starts at ((80 - 70) / 2, (72 - 70) / 2) =
		// (5, 1), so thumbnail pixel (0, 0) matches photo pixel (5, 1).
		assertEquals(ImageFilters.applySepiaToning(photo, 1.5, 0.6, 0.12).getPixel(5, 1),
				shown((ImageView) editor.findViewById(R.id.effect_sepia)).getPixel(0, 0));
		assertEquals(ImageFilters.applyInvert(photo).getPixel(5, 1),
				shown((ImageView) editor.findViewById(R.id.effect_invert)).getPixel(0, 0));

		// The AsyncTask runs inline, and idling the looper runs the posted work, so mainImage
		// holds the result before it is read.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		editor.findViewById(R.id.effect_grayscale).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap filtered = shown(FrameActivity.mainImage);
		// The tapped filter is applied to the whole 80-pixel-wide photo, not to a thumbnail.
		assertEquals(80, filtered.getWidth());
		assertEquals(ImageFilters.applyGrayscale(photo).getPixel(40, 30), filtered.getPixel(40, 30));
		// Makes sure the chosen pixel is not already grey, so the check above could fail.
		assertNotEquals(photo.getPixel(40, 30), filtered.getPixel(40, 30));
	}

	@Test
	public void frameButtonPicksAFrameFromTheGrid() throws Exception {
		FrameActivity editor = Fixtures.editor().get();
		editor.findViewById(R.id.btn_frame).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(GridLayoutActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(4, pick.requestCode);
		// The grid is opened with request code 4 and "SelectObjectCode" 1.
		assertEquals(1, pick.intent.getIntExtra("SelectObjectCode", 0));

		GridLayoutActivity grid = Robolectric.buildActivity(GridLayoutActivity.class, pick.intent).setup().get();
		GridView frames = (GridView) grid.findViewById(R.id.frameGrid);
		assertEquals(56, frames.getAdapter().getCount());
		// Position 9 picks frm_10: positions count from 0 and the drawables from 1.
		frames.performItemClick(null, 9, 9);
		assertTrue(grid.isFinishing());
		// The grid's result is handed back by hand, since the two activities were built
		// separately.
		shadowOf(editor).receiveResult(pick.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		View frame = editor.findViewById(R.id.frameLayout);
		assertEquals(R.drawable.frm_10, shadowOf(frame.getBackground()).getCreatedFromResId());

		// Back returns nothing and the frame stays.
		grid = Robolectric.buildActivity(GridLayoutActivity.class, pick.intent).setup().get();
		// Back returns no RESULT_OK, so the editor keeps the frame it had.
		grid.onBackPressed();
		shadowOf(editor).receiveResult(pick.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		assertEquals(R.drawable.frm_10, shadowOf(frame.getBackground()).getCreatedFromResId());
	}

	private static TextActivity openText(FrameActivity editor) {
		editor.findViewById(R.id.btn_text).performClick();
		ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(TextActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(3, request.requestCode);
		// The text screen is opened with request code 3 and "activityCode" 4.
		assertEquals(4, request.intent.getIntExtra("activityCode", 0));
		return Robolectric.buildActivity(TextActivity.class, request.intent).setup().get();
	}

	@Test
	public void typedTextBecomesAStickerOnTheCanvas() throws Exception {
		FrameActivity editor = Fixtures.editor().get();
		TextActivity text = openText(editor);
		// The posted work of both activities is run before typing.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) text.findViewById(R.id.text_input)).setText("Hello");
		text.findViewById(R.id.btn_done).performClick();

		// Done puts the sticker straight into the editor's static list rather than returning it
		// through setResult, so the result code is not RESULT_OK.
		assertEquals(1, FrameActivity.stickers.size());
		Bitmap word = ((BitmapSticker) FrameActivity.stickers.get(0)).bitmap;
		// Robolectric measures a character as one pixel wide and gives no font height.
		assertTrue(word.getWidth() > word.getHeight());
		assertTrue(text.isFinishing());
		assertNotEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
		assertStandsAtTheMiddle(FrameActivity.stickers.get(0));
	}

	@Test
	public void doneWithoutTextAddsNothing() throws Exception {
		TextActivity text = openText(Fixtures.editor().get());
		text.findViewById(R.id.btn_done).performClick();

		assertEquals(0, FrameActivity.stickers.size());
		// With empty text the screen stays open and only a toast appears.
		assertFalse(text.isFinishing());
		assertEquals("Enter some text", ShadowToast.getTextOfLatestToast());
	}

	private static void assertStandsAtTheMiddle(Sticker sticker) {
		// Idling lets photoSorter be laid out; the width check keeps a 0 / 2 centre from passing
		// by chance.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FrameActivity.photoSorter.getWidth() > 0);
		assertEquals(FrameActivity.photoSorter.getWidth() / 2f, sticker.centerX, 0.01);
		assertEquals(FrameActivity.photoSorter.getHeight() / 2f, sticker.centerY, 0.01);
		// A touch at the centre must hit the sticker.
		assertTrue(FrameActivity.photoSorter.onTouchEvent(
				Fixtures.touch(MotionEvent.ACTION_DOWN, sticker.centerX, sticker.centerY)));
	}

	@Test
	public void stickerGalleryTapAddsThatSticker() throws Exception {
		FrameActivity editor = Fixtures.editor().get();
		editor.findViewById(R.id.btn_sticker).performClick();
		Gallery gallery = (Gallery) editor.findViewById(R.id.stickerGallery);
		assertTrue(gallery.isShown());
		// 76 stickers; position 4 shows cm_sticker_5, the drawable names counting from 1.
		assertEquals(76, gallery.getAdapter().getCount());
		ImageView fifth = (ImageView) gallery.getAdapter().getView(4, null, gallery);
		assertEquals(R.drawable.cm_sticker_5, shadowOf(fifth.getDrawable()).getCreatedFromResId());

		// The click adds a BitmapSticker made from the same drawable.
		gallery.performItemClick(fifth, 4, 4);
		assertEquals(1, FrameActivity.stickers.size());
		Bitmap added = ((BitmapSticker) FrameActivity.stickers.get(0)).bitmap;
		assertEquals(R.drawable.cm_sticker_5, shadowOf(added).getCreatedFromResId());
		assertStandsAtTheMiddle(FrameActivity.stickers.get(0));
	}

	@Test
	public void dragOnAStickerMovesItAndOffStickersMovesThePhoto() throws Exception {
		FrameActivity editor = Fixtures.editor().get();
		editor.findViewById(R.id.btn_sticker).performClick();
		// addSticker is static; idling lets the sticker be placed at the canvas centre.
		FrameActivity.addSticker(Fixtures.bitmap(40, 40));
		shadowOf(Looper.getMainLooper()).idle();
		Sticker sticker = FrameActivity.stickers.get(0);
		float x = sticker.centerX, y = sticker.centerY;
		ViewGroup canvas = (ViewGroup) editor.findViewById(R.id.MainLayout);

		// A drag that starts on the sticker moves only the sticker, and the photo's matrix stays
		// the identity.
		canvas.dispatchTouchEvent(Fixtures.touch(MotionEvent.ACTION_DOWN, x, y));
		canvas.dispatchTouchEvent(Fixtures.touch(MotionEvent.ACTION_MOVE, x + 20, y + 10));
		canvas.dispatchTouchEvent(Fixtures.touch(MotionEvent.ACTION_UP, x + 20, y + 10));
		assertEquals(x + 20, sticker.centerX, 0.01);
		assertEquals(y + 10, sticker.centerY, 0.01);
		assertTrue(FrameActivity.mainImage.getImageMatrix().isIdentity());

		// (5, 5) is off the centred sticker, so this drag moves the photo by (20, 10) and leaves
		// the sticker.
		canvas.dispatchTouchEvent(Fixtures.touch(MotionEvent.ACTION_DOWN, 5, 5));
		canvas.dispatchTouchEvent(Fixtures.touch(MotionEvent.ACTION_MOVE, 25, 15));
		canvas.dispatchTouchEvent(Fixtures.touch(MotionEvent.ACTION_UP, 25, 15));
		assertEquals(x + 20, sticker.centerX, 0.01);
		float[] photo = values(FrameActivity.mainImage.getImageMatrix());
		assertEquals(20, photo[Matrix.MTRANS_X], 0.01);
		assertEquals(10, photo[Matrix.MTRANS_Y], 0.01);
	}

	@Test
	public void centreKeyBringsTheBackmostStickerToTheFront() throws Exception {
		FrameActivity editor = Fixtures.editor().get();
		FrameActivity.addSticker(Fixtures.bitmap(10, 10));
		FrameActivity.addSticker(Fixtures.bitmap(20, 20));
		Sticker back = FrameActivity.stickers.get(0), front = FrameActivity.stickers.get(1);

		// onKeyDown returns true and the sticker at index 0 ends at index 1; with two stickers,
		// moving it to the end and swapping look the same.
		assertTrue(editor.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
		assertEquals(front, FrameActivity.stickers.get(0));
		assertEquals(back, FrameActivity.stickers.get(1));
	}
}

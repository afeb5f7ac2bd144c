/*
 * Robolectric tests that run the frame editor, FrameActivity, into the shape screen,
 * BlandeActivity, and back. addPhoto taps Add photo and then a source in the dialog, and returns
 * what the editor started for a result. The test answers that with a result, and open follows the
 * editor's next plain start into the shape screen. shapeScreen is the short way in, through the
 * camera with the photo written first. The editor's sticker list is static, so each test starts
 * from Fixtures.editor, which clears it.
 */
package com.ixdador.cascade.photo.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixdador.cascade.photo.frame.frame.FrameActivity;
import com.ixdador.cascade.photo.frame.sticker.BitmapSticker;
import com.ixdador.cascade.photo.frame.sticker.Sticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;

import eu.janmuller.android.simplecropimage.CropImage;

@RunWith(RobolectricTestRunner.class)
public class BlandeActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static ShadowActivity.IntentForResult addPhoto(FrameActivity editor, int source) {
		editor.findViewById(R.id.btn_add_photo).performClick();
		// The latest dialog is the source chooser the click just opened; source is the id of one
		// of its buttons.
		ShadowDialog.getLatestDialog().findViewById(source).performClick();
		return shadowOf(editor).getNextStartedActivityForResult();
	}

	/** Follows the editor's intent to BlandeActivity, which opens on FrameActivity.tempFile. */
	private static BlandeActivity open(FrameActivity editor) {
		Intent intent = shadowOf(editor).getNextStartedActivity();
		assertEquals(BlandeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(FrameActivity.tempFile.getAbsolutePath(), intent.getStringExtra("ImageUri"));
		return Robolectric.buildActivity(BlandeActivity.class, intent).setup().get();
	}

	/** The editor's Add photo, with the photo already in tempFile as a camera leaves it. */
	private static BlandeActivity shapeScreen(FrameActivity editor, int width, int height) throws Exception {
		ShadowActivity.IntentForResult capture = addPhoto(editor, R.id.fromcamera);
		// The file is written after the capture starts and before its result arrives, as a camera
		// does.
		Fixtures.file(FrameActivity.tempFile, width, height);
		shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);
		return open(editor);
	}

	private int screenWidth() {
		Point size = new Point();
		((WindowManager) app.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
		return size.x;
	}

	@Test
	public void pickedOrTakenPhotoOpensSizedToTheScreen() throws Exception {
		FrameActivity editor = Fixtures.editor().get();
		ShadowActivity.IntentForResult pick = addPhoto(editor, R.id.fromgallery);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Request code 1 is the gallery pick; the camera uses 2 and the crop 3.
		assertEquals(1, pick.requestCode);
		Uri picked = Uri.parse("content://media/external/images/media/3");
		// The content resolver has no data for the picked Uri unless the test registers some, so a
		// 100x60 PNG is registered under it.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(Fixtures.png(100, 60)));
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

		BlandeActivity shapes = open(editor);
		View preview = shapes.findViewById(R.id.mainLayout);
		assertEquals(screenWidth(), preview.getLayoutParams().width);
		// A 100x60 photo at screen width W gets height W * 60 / 100, so the aspect ratio is kept.
		assertEquals(screenWidth() * 60 / 100, preview.getLayoutParams().height);
		assertEquals(screenWidth(), shapes.previewBitmap.getWidth());

		// Camera, storage not mounted: it writes through the provider into tempFile.
		ShadowActivity.IntentForResult capture = addPhoto(editor, R.id.fromcamera);
		Fixtures.cameraWritesThroughProvider(capture, 60, 100);
		shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);
		shapes = open(editor);
		preview = shapes.findViewById(R.id.mainLayout);
		// For the portrait photo only the 60:100 ratio is checked, to within one pixel of
		// rounding.
		assertEquals(preview.getLayoutParams().height * 60 / 100f, preview.getLayoutParams().width, 1);
		assertEquals(preview.getLayoutParams().width, shapes.previewBitmap.getWidth());

		// Camera, storage mounted: it writes straight into tempFile, which the editor keeps when it
		// is recreated meanwhile.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Fixtures.installMediaScanner();
		ActivityController<FrameActivity> controller = Fixtures.editor();
		capture = addPhoto(controller.get(), R.id.fromcamera);
		// With storage mounted, the capture's output is the file Uri of tempFile itself, not the
		// provider's Uri.
		assertEquals(Uri.fromFile(FrameActivity.tempFile), capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		Fixtures.file(FrameActivity.tempFile, 100, 60);
		// The photo is written before the editor is recreated, and tempFile is static, so the new
		// editor finds the photo the old one asked for.
		editor = controller.recreate().get();
		// The new instance did not start the capture, so its result goes straight to
		// onActivityResult with request code 2.
		shadowOf(editor).callOnActivityResult(2, Activity.RESULT_OK, null);
		assertEquals(screenWidth() * 60 / 100, open(editor).previewBitmap.getHeight());
	}

	@Test
	public void shapeButtonMasksThePreviewAndShowsItsHoverState() throws Exception {
		BlandeActivity shapes = shapeScreen(Fixtures.editor().get(), 100, 72);
		int[] buttons = { R.id.btn_squre, R.id.btn_circle, R.id.btn_heart, R.id.btn_hexagen };
		int[] normal = { R.drawable.btn_squre, R.drawable.btn_circle, R.drawable.btn_heart, R.drawable.btn_hexagen };
		int[] hover = { R.drawable.btn_squre_hover, R.drawable.btn_circle_hover, R.drawable.btn_heart_hover,
				R.drawable.btn_hexagen_hover };
		for (int chosen = 0; chosen < buttons.length; chosen++) {
			Object before = shapes.resultBitmap;
			shapes.findViewById(buttons[chosen]).performClick();
			assertNotSame(before, shapes.resultBitmap);
			assertEquals(shapes.previewBitmap.getWidth(), shapes.resultBitmap.getWidth());
			assertEquals(shapes.previewBitmap.getHeight(), shapes.resultBitmap.getHeight());
			for (int i = 0; i < buttons.length; i++) {
				View button = shapes.findViewById(buttons[i]);
				// Only the chosen button shows its hover drawable; the other three are back to
				// their normal one.
				assertEquals(i == chosen ? hover[i] : normal[i], shadowOf(button.getBackground()).getCreatedFromResId());
			}
		}
	}

	@Test
	public void cropReopensOnTheSquaredPhoto() throws Exception {
		BlandeActivity shapes = shapeScreen(Fixtures.editor().get(), 100, 72);
		shapes.findViewById(R.id.btn_cropping).performClick();
		ShadowActivity.IntentForResult crop = shadowOf(shapes).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(3, crop.requestCode);
		// The crop works on tempFile in place, and aspect 3:3 asks for a square.
		assertEquals(FrameActivity.tempFile.getAbsolutePath(), crop.intent.getStringExtra("image-path"));
		assertEquals(3, crop.intent.getIntExtra("aspectX", 0));
		assertEquals(3, crop.intent.getIntExtra("aspectY", 0));

		// create alone lets CropImage set its result, which is then passed back to the shape
		// screen as if the cropper had finished.
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).create().get();
		shadowOf(shapes).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		assertTrue(shapes.isFinishing());
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(FrameActivity.tempFile.getPath(), bounds);
		// The 100x72 photo has been cropped to a square of its shorter side and written back into
		// tempFile.
		assertEquals(72, bounds.outWidth);
		assertEquals(72, bounds.outHeight);
		// After the crop the shape screen finishes and starts itself again on the squared photo.
		Intent reopen = shadowOf(shapes).getNextStartedActivity();
		assertEquals(BlandeActivity.class.getName(), reopen.getComponent().getClassName());
		BlandeActivity reopened = Robolectric.buildActivity(BlandeActivity.class, reopen).setup().get();
		assertEquals(reopened.previewBitmap.getWidth(), reopened.previewBitmap.getHeight());
	}

	@Test
	public void doneAddsTheResultToTheCanvasAndCancelAddsNothing() throws Exception {
		FrameActivity editor = Fixtures.editor().get();
		BlandeActivity shapes = shapeScreen(editor, 100, 72);
		shapes.findViewById(R.id.btn_circle).performClick();
		shapes.findViewById(R.id.btn_done).performClick();
		assertTrue(shapes.isFinishing());
		assertEquals(1, FrameActivity.stickers.size());
		Sticker added = FrameActivity.stickers.get(0);
		assertSame(shapes.resultBitmap, ((BitmapSticker) added).bitmap);
		// Idling the main looper lets the editor lay out its canvas, which gives the new sticker
		// its centre.
		shadowOf(Looper.getMainLooper()).idle();
		View canvas = editor.findViewById(R.id.photoSorter);
		assertEquals(canvas.getWidth() / 2f, added.centerX, 0.01);
		// A down at the sticker's centre must be taken by the canvas, which shows it is hit-tested
		// where it is drawn.
		assertTrue(canvas.onTouchEvent(Fixtures.touch(MotionEvent.ACTION_DOWN, added.centerX, added.centerY)));

		// With no ImageUri extra the shape screen still opens, and Cancel must finish it without
		// adding a sticker.
		BlandeActivity again = Robolectric.buildActivity(BlandeActivity.class).setup().get();
		again.findViewById(R.id.btn_cancel).performClick();
		assertTrue(again.isFinishing());
		assertEquals(1, FrameActivity.stickers.size());
	}
}

/*
 * Drives LauncherActivity under Robolectric through its two picture sources. A button opens a
 * picker dialog; the dialog's gallery and camera buttons check permissions, start a picker or
 * camera for a result, and on RESULT_OK start FrameActivity with a file path in the "ImageUri"
 * extra. The tests grant permissions through the shadow application before launching, feed results
 * back with receiveResult or callOnActivityResult, and read what was started from the activity's
 * shadow. The last test exercises InternalStorageContentProvider, which the camera writes through
 * when external storage is not mounted.
 */
package com.ixdador.cascade.photo.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;

import com.ixdador.cascade.photo.frame.frame.FrameActivity;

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
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private ActivityController<LauncherActivity> launch() {
		// setup runs create, start and resume, so the views exist and take clicks.
		return Robolectric.buildActivity(LauncherActivity.class).setup();
	}

	private static void tapPicker(LauncherActivity activity, int button) {
		activity.findViewById(R.id.btn_frame).performClick();
		// The picker dialog only exists after the first click, so getLatestDialog must come after
		// it.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void startsFromTheManifestLaunchIntent() throws Exception {
		// Starting from the manifest's launch intent makes the test fail if the launcher entry
		// names another activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();

		assertTrue(activity instanceof LauncherActivity);
		assertTrue(activity.findViewById(R.id.btn_frame).isShown());
	}

	@Test
	public void galleryPickIsCopiedAndOpensTheEditorAndLeavingDeletesIt() throws Exception {
		// Without this grant, the gallery tap asks for the permission instead of starting the
		// picker.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		ActivityController<LauncherActivity> controller = launch();
		LauncherActivity activity = controller.get();
		tapPicker(activity, R.id.fromgallery);

		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// The gallery uses request code 1; the camera test below replays code 2.
		assertEquals(1, pick.requestCode);

		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The resolver serves an 80x72 PNG for the picked uri, so the activity copies real bytes.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(Fixtures.png(80, 72)));
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(FrameActivity.class.getName(), editor.getComponent().getClassName());
		// The editor gets the path of the copy in imageFile, not the content uri.
		assertEquals(activity.imageFile.getAbsolutePath(), editor.getStringExtra("ImageUri"));

		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, editor).setup().get();
		// The editor shows the full 80x72 image, so the copy was complete.
		Bitmap shown = ((BitmapDrawable) ((ImageView) frame.findViewById(R.id.mainImgview)).getDrawable()).getBitmap();
		assertEquals(80, shown.getWidth());
		assertEquals(72, shown.getHeight());

		// Leaving deletes the copy.
		controller.pause().stop().destroy();
		assertFalse(activity.imageFile.exists());
	}

	@Test
	public void cameraWritesTheOutputAndOpensTheEditor() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		ActivityController<LauncherActivity> controller = launch();
		LauncherActivity activity = controller.get();

		// Storage not mounted: the camera writes through the provider into files/Image_1.jpg.
		tapPicker(activity, R.id.fromcamera);
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		// Fixtures.cameraWritesThroughProvider acts as the camera app, writing a 72x72 image to
		// the output the capture intent named.
		Fixtures.cameraWritesThroughProvider(capture, 72, 72);

		// The result carries no data, so the activity must find the picture through the file it
		// named itself.
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(new File(app.getFilesDir(), "Image_1.jpg").getAbsolutePath(), editor.getStringExtra("ImageUri"));
		assertEquals(FrameActivity.class.getName(), editor.getComponent().getClassName());

		// The launcher is recreated while the camera is open.
		tapPicker(activity, R.id.fromcamera);
		Fixtures.cameraWritesThroughProvider(shadowOf(activity).getNextStartedActivityForResult(), 72, 72);
		// After recreate, the new instance gets the camera result and must still name the same
		// file, as the next lines check.
		activity = controller.recreate().get();
		shadowOf(activity).callOnActivityResult(2, Activity.RESULT_OK, null);
		File taken = new File(shadowOf(activity).getNextStartedActivity().getStringExtra("ImageUri"));
		assertEquals(editor.getStringExtra("ImageUri"), taken.getAbsolutePath());
		assertTrue(taken.length() > 0);

		// Storage mounted: the camera writes straight into imageFile.
		Fixtures.installMediaScanner();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tapPicker(activity, R.id.fromcamera);
		capture = shadowOf(activity).getNextStartedActivityForResult();
		// With storage mounted, EXTRA_OUTPUT is a file uri for imageFile rather than the
		// provider's uri.
		assertEquals(Uri.fromFile(activity.imageFile), capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
	}

	@Test
	public void missingPermissionsAreRequestedOrExplained() {
		// No permission is granted here, so each tap asks for what is missing.
		LauncherActivity activity = launch().get();
		ShadowActivity shadow = shadowOf(activity);

		tapPicker(activity, R.id.fromgallery);
		// The gallery without storage permission asks for READ_EXTERNAL_STORAGE with code 112.
		assertEquals(112, shadow.getLastRequestedPermission().requestCode);
		assertArrayEquals(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
				shadow.getLastRequestedPermission().requestedPermissions);

		tapPicker(activity, R.id.fromcamera);
		// The camera without either permission uses code 113.
		assertEquals(113, shadow.getLastRequestedPermission().requestCode);

		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		tapPicker(activity, R.id.fromcamera);
		// With storage granted, the camera asks only for CAMERA, with code 111.
		assertEquals(111, shadow.getLastRequestedPermission().requestCode);
		assertArrayEquals(new String[] { Manifest.permission.CAMERA },
				shadow.getLastRequestedPermission().requestedPermissions);

		// Once a rationale should be shown, the tap opens an explanation dialog instead of a
		// request, and its cancel button closes it.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		tapPicker(activity, R.id.fromcamera);
		Dialog explain = ShadowDialog.getLatestDialog();
		assertTrue(explain.isShowing());
		explain.findViewById(R.id.btn_permission_dialog_cancel).performClick();
		assertFalse(explain.isShowing());

		tapPicker(activity, R.id.fromcamera);
		explain = ShadowDialog.getLatestDialog();
		// The settings button opens this package's details page in the system settings and closes
		// the dialog.
		explain.findViewById(R.id.btn_permission_dialog_setting).performClick();
		Intent settings = shadow.getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
		assertFalse(explain.isShowing());
	}

	@Test
	public void providerServesTheInternalImageFile() throws Exception {
		launch();
		// Robolectric creates the provider on its first use rather than at the start.
		ContentResolver resolver = app.getContentResolver();
		String base = InternalStorageContentProvider.contentUri.toString();
		// .jpg and .jpeg give image/jpeg; any other ending gives null.
		assertEquals("image/jpeg", resolver.getType(Uri.parse(base + "a.jpg")));
		assertEquals("image/jpeg", resolver.getType(Uri.parse(base + "a.jpeg")));
		assertNull(resolver.getType(Uri.parse(base + "a.png")));
		// The provider leaves an empty Image_1.jpg in the files directory.
		File served = new File(app.getFilesDir(), "Image_1.jpg");
		assertTrue(served.exists());
		assertEquals(0, served.length());

		// Writing to the base contentUri fills that same file, which is how the camera fills it
		// when storage is not mounted.
		OutputStream out = resolver.openOutputStream(InternalStorageContentProvider.contentUri);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		FileInputStream in = new FileInputStream(served);
		assertArrayEquals(new byte[] { 1, 2, 3 }, in.readAllBytes());
		in.close();
	}
}

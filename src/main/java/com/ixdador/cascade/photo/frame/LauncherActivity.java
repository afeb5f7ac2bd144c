/*
 * Entry screen that gets a photo from the camera or the gallery and opens FrameActivity on it. The
 * frame button sets pickSource to 2 and shows a dialog with two choices. Each choice checks
 * runtime permissions and then starts a capture (request 2) or a pick (request 1).
 * onActivityResult makes sure the image sits in imageFile and starts FrameActivity with its
 * absolute path under "ImageUri". pickSource survives recreation through the saved state, and
 * onDestroy deletes the temp file unless the activity is only being recreated.
 */
package com.ixdador.cascade.photo.frame;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.ixdador.cascade.photo.frame.frame.FrameActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LauncherActivity extends Activity implements View.OnClickListener  {

	public File outputFile = null;
	/**
	 * The chosen image ends up in this file. prepareTempFile sets it, and onActivityResult and
	 * onDestroy read it.
	 */
	public File imageFile;
	
	private Intent intent;
	private Dialog pickerDialog;
	/**
	 * Stays 1 until the frame button is tapped and is then 2; onActivityResult only builds the
	 * FrameActivity intent when it is 2.
	 */
	private int pickSource = 1;
    AdManager adManager;
    
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.activity_launcher);
		
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
        adManager=new AdManager(LauncherActivity.this);
		findViewById(R.id.btn_frame).setOnClickListener(this);
		// A picker or camera may still answer after this screen was recreated.
		if (state != null && state.getInt("pickSource", 1) == 2) {
			pickSource = 2;
			// Fields are lost on recreation, so imageFile is rebuilt here before a pending result
			// arrives.
			prepareTempFile();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("pickSource", pickSource);
	}

	private void prepareTempFile() {
	        String extStoragePath = Environment
	                        .getExternalStorageDirectory().toString();
	        // The folder is made under external storage even when that storage is not mounted.
	        // Whether mkdirs fails, or the folder already exists, is ignored.
	        File directory = new File(extStoragePath + "/"
	                        + getString(R.string.app_name) + "/temp");
	        directory.mkdirs();

	        // Mounted external storage gives <app_name>/temp/Image_1.jpg. Otherwise the file is
	        // Image_1.jpg in the internal files directory, the same file
	        // InternalStorageContentProvider serves.
	        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	                imageFile = new File(extStoragePath + "/"
	                                + getString(R.string.app_name) + "/temp/", "Image_1.jpg");
	        } else {
	                imageFile = new File(getFilesDir(), "Image_1.jpg");
	        }

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	    case R.id.btn_frame:
	        // imageFile is set before the dialog appears, so either choice has a target.
	        prepareTempFile();
	        pickSource = 2;
	        pickerDialog = new Dialog(LauncherActivity.this);
	        pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        pickerDialog.setContentView(R.layout.imagepicker_dialog);
	        pickerDialog.findViewById(R.id.fromcamera).setOnClickListener(this);
	        pickerDialog.findViewById(R.id.fromgallery).setOnClickListener(this);
	        pickerDialog.show();
	        break;
	
	    case R.id.fromcamera:
	        // On API 23 and up, both storage read and camera must be granted at runtime. When they
	        // are not, this tap only asks or explains, and the capture starts on a later tap.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
	                    || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
	
	                // If the user denied before, a rationale dialog that points to the settings
	                // page is shown instead of asking again.
	                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
	                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
	                    showPermissionDialog();
	                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
	                        Manifest.permission.CAMERA)) {
	                    showPermissionDialog();
	                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
	                    ActivityCompat.requestPermissions(this,
	                            new String[]{Manifest.permission.CAMERA}, 111);
	                } else {
	                    ActivityCompat.requestPermissions(this,
	                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
	                                    Manifest.permission.CAMERA}, 113);
	                }
	            } else {
	                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                try {
	                    // In each storage state the output URI names the same file imageFile
	                    // points to. It is a file URI on external storage, or else the provider
	                    // URI backed by the internal Image_1.jpg.
	                    Uri imageCaptureUri = Environment.MEDIA_MOUNTED.equals(Environment
	                            .getExternalStorageState()) ? Uri.fromFile(imageFile)
	                            : InternalStorageContentProvider.contentUri;
	                    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageCaptureUri);
	                    intent.putExtra("return-data", true);
	                    startActivityForResult(intent, 2);
	                    prepareTempFile();
	                    // The picker dialog closes only after the camera starts. If no camera app
	                    // exists, the exception is logged and the dialog stays open.
	                    pickerDialog.dismiss();
	                } catch (ActivityNotFoundException e) {
	                    Log.d("MainActivity", "cannot take picture", e);
	                }
	            }
	        } else {
	            // Before API 23, permissions are granted at install time, so the capture starts
	            // directly.
	            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            try {
	                Uri imageCaptureUri = Environment.MEDIA_MOUNTED.equals(Environment
	                        .getExternalStorageState()) ? Uri.fromFile(imageFile)
	                        : InternalStorageContentProvider.contentUri;
	                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageCaptureUri);
	                intent.putExtra("return-data", true);
	                startActivityForResult(intent, 2);
	                prepareTempFile();
	                pickerDialog.dismiss();
	            } catch (ActivityNotFoundException e) {
	                Log.d("MainActivity", "cannot take picture", e);
	            }
	        }
	        break;
	
	    case R.id.fromgallery:
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	            // The gallery needs only storage read. A missing grant asks (code 112) or
	            // explains, and nothing opens on this tap.
	            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
	                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
	                    showPermissionDialog();
	                } else {
	                    ActivityCompat.requestPermissions(this,
	                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 112);
	                }
	            } else {
	                intent = new Intent(Intent.ACTION_PICK);
	                intent.setType("image/*");
	                startActivityForResult(intent, 1);
	                prepareTempFile();
	                pickerDialog.dismiss();
	            }
	        } else {
	            intent = new Intent(Intent.ACTION_PICK);
	            intent.setType("image/*");
	            startActivityForResult(intent, 1);
	            prepareTempFile();
	            pickerDialog.dismiss();
	        }
	        break;
		}
	}
	
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Intent frameIntent = null;
        // Results other than RESULT_OK are ignored, including the super call.
        if (resultCode == RESULT_OK) {
                switch (requestCode) {
                case 1:
                        try {
                                // The picked content is copied into imageFile because
                                // FrameActivity is given a file path, not a URI.
                                InputStream inputStream = getContentResolver().openInputStream(data.getData());
                                FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                                copyStream(inputStream, fileOutputStream);
                                fileOutputStream.close();
                                inputStream.close();
                                if (pickSource == 1) {
        						} else if (pickSource == 2) {
        				                // frameIntent is only created when pickSource is 2, which
        				                // the frame button sets before either picker can open.
        				                frameIntent = new Intent(getApplicationContext(), FrameActivity.class);
        						}

                                frameIntent.putExtra("ImageUri", imageFile.getAbsolutePath());
                                startActivity(frameIntent);
                                adManager.showAd();
                        } catch (Exception e) {
                                // Any failure while copying or starting the next screen is logged,
                                // and the user stays on this screen.
                                Log.e("MainActivity", "Error while creating temp file", e);
                        }
                        break;
                case 2:
                        // The camera wrote straight into imageFile through EXTRA_OUTPUT, so there
                        // is nothing to copy here.
                        if (pickSource == 1) {
						} else if (pickSource == 2) {
				                frameIntent = new Intent(getApplicationContext(), FrameActivity.class);
						}
                        frameIntent.putExtra("ImageUri", imageFile.getAbsolutePath());
                        startActivity(frameIntent);
                        adManager.showAd();
                        break;
                default:
                       break;
                }
                super.onActivityResult(requestCode, resultCode, data);
        }
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; for example, a 2500-byte stream is written as
	 * 1024, 1024 and 452 bytes. Neither stream is closed here; the caller closes them.
	 */
	private static void copyStream(final InputStream input, final OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while (true) {
                bytesRead = input.read(buffer);
                if (bytesRead == -1) {
                        break;
                }
                output.write(buffer, 0, bytesRead);
        }
	}

	private void showPermissionDialog() {
        final Dialog dialog = new Dialog(LauncherActivity.this, R.style.alert_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        // The dialog is not cancelable, so the user must choose Cancel or Settings.
        dialog.setCancelable(false);
        dialog.findViewById(R.id.btn_permission_dialog_cancel).setOnClickListener(
                        new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                        dialog.cancel();
                                }
                        });

        dialog.findViewById(R.id.btn_permission_dialog_setting).setOnClickListener(
                        new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                        // Opens this app's details page in system settings, where
                                        // the permissions can be turned on; NEW_TASK starts that
                                        // page in its own task.
                                        Intent settingsIntent = new Intent(
                                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                        Uri.fromParts("package", getPackageName(), null));
                                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(settingsIntent);
                                        dialog.cancel();
                                }
                        });
        dialog.show();
	}
	
	protected void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * Removes the temporary image when this screen is destroyed, but not when it is only recreated,
	 * as a camera may have written there. The catch also covers imageFile still being null when no
	 * source was ever chosen.
	 */
	protected void onDestroy() {
        try {
                if (!isChangingConfigurations() && imageFile.exists()) {
                        imageFile.delete();
                }
        } catch (Exception e) {

        }
        super.onDestroy();
	}

	/**
	 * The remaining lifecycle overrides only call through to Activity.
	 */
	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	public void onBackPressed() {
		super.onBackPressed();
	}
	
}

/*
 * Shows the image stored at FrameActivity.tempFile as a preview fitted to the screen and lets the
 * user cut it into a square, circle, heart or hexagon shape. onCreate decodes a downsampled copy,
 * fits it to the screen width or to 80% of the screen height, and scales four mask drawables to
 * exactly the preview's size. Each shape button runs applyMask on the unmasked preview and shows
 * the result as the layout background, replacing any earlier shape. Done passes the current result
 * to FrameActivity.addSticker. Cropping goes through CropImage and then restarts this screen, so
 * everything is rebuilt from the file.
 */
package com.ixdador.cascade.photo.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixdador.cascade.photo.frame.frame.FrameActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import eu.janmuller.android.simplecropimage.CropImage;

public class BlandeActivity extends Activity implements
		View.OnClickListener {

	/**
	 * previewBitmap stays the unmasked, screen-fitted image; resultBitmap is what Done hands on
	 * and is replaced on each shape tap.
	 */
	Bitmap previewBitmap,resultBitmap;
	/**
	 * The masks are scaled to previewBitmap's size in onCreate so applyMask can draw image and
	 * mask at the origin without offsets.
	 */
	Bitmap canvasBitmap,squareMask,circleMask,heartMask,hexagonMask;
	String imagePath;
    AdManager adManager;
	float scaledWidth, scaledHeight;

	private RelativeLayout mainLayout;
	private int screenWidth;
	private int screenHeight;
	private Point screenSize;
	private Display display;
    
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bland);
		
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		adManager=new AdManager(BlandeActivity.this);
		
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

		imagePath = FrameActivity.tempFile.getAbsolutePath();
		BitmapFactory.Options o = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
		// sample size can be chosen before the real decode.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, o);
		int width_tmp = o.outWidth;
		int height_tmp = o.outHeight;
		int scale = 1;
		// Both sides are halved until neither exceeds 800, and scale doubles each time. A
		// 3000x2000 image goes to 1500x1000 and then 750x500, giving scale 4, a power of two as
		// inSampleSize expects.
		while (true) {
			if (width_tmp > 800 || height_tmp > 800) {
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			} else {
				break;
			}
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;

		previewBitmap = BitmapFactory.decodeFile(imagePath, o2);

		display = ((WindowManager) getBaseContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenSize = new Point();
		// Display.getSize exists from API 13 on, so older devices fall back to the deprecated
		// getWidth and getHeight.
		if (Build.VERSION.SDK_INT > 12) {
			display.getSize(screenSize);
			screenWidth = screenSize.x;
			screenHeight = screenSize.y;
		} else {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}

		// For a landscape or square image the width fills the screen and the height keeps the
		// ratio. For example, a 750x500 image on a 1080-wide screen gives scaledHeight 720.
		if (previewBitmap.getWidth() >= previewBitmap.getHeight()) {

			scaledHeight = (((float) previewBitmap.getHeight() / previewBitmap.getWidth()) * screenWidth);

			// extractThumbnail scales and center-crops to the target size; since the target keeps
			// the image's ratio, only rounding is cropped.
			previewBitmap = ThumbnailUtils.extractThumbnail(previewBitmap,
					screenWidth, (int) scaledHeight);

			canvasBitmap = Bitmap.createBitmap(screenWidth, (int) scaledHeight,
					Bitmap.Config.ARGB_8888);

			// The layout takes exactly the preview's size and is centered, so the background
			// drawable is shown unstretched.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, (int) scaledHeight);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			mainLayout.setLayoutParams(lp);
			mainLayout.setBackgroundDrawable(new BitmapDrawable(previewBitmap));

		} else {

			// Portrait image: the height is 80% of the screen height and the width keeps the
			// aspect ratio. For example, a 500x750 image with screenHeight 1920 gives 1024 wide
			// and 1536 tall.
			scaledWidth = (((float) previewBitmap.getWidth() / previewBitmap
					.getHeight()) * (screenHeight - screenHeight * 0.2f));

			previewBitmap = ThumbnailUtils.extractThumbnail(previewBitmap,
					(int) scaledWidth, (int) (screenHeight - screenHeight * 0.2f));

			canvasBitmap = Bitmap.createBitmap((int) scaledWidth,
					screenHeight-160, Bitmap.Config.ARGB_8888);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) scaledWidth, (int) (screenHeight - screenHeight * 0.2f));
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			mainLayout.setLayoutParams(lp);
			mainLayout.setBackgroundDrawable(new BitmapDrawable(previewBitmap));
		}

		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_done).setOnClickListener(this);
		findViewById(R.id.btn_squre).setOnClickListener(this);
		findViewById(R.id.btn_circle).setOnClickListener(this);
		findViewById(R.id.btn_heart).setOnClickListener(this);
		findViewById(R.id.btn_hexagen).setOnClickListener(this);
		findViewById(R.id.btn_cropping).setOnClickListener(this);

		// resultBitmap starts as a mutable copy of the unmasked preview, so tapping Done before
		// any shape returns the plain image.
		resultBitmap = previewBitmap.copy(previewBitmap.getConfig(), true);
		
		// Each mask is resized, with filtering off, to the preview's exact dimensions. applyMask's
		// output takes the mask's size, so this keeps every result the same size as the preview.
		circleMask = BitmapFactory.decodeResource(getResources(), R.drawable.circle);
		circleMask = Bitmap.createScaledBitmap(circleMask, previewBitmap.getWidth(), previewBitmap.getHeight(), false);

		squareMask = BitmapFactory.decodeResource(getResources(), R.drawable.square);
		squareMask = Bitmap.createScaledBitmap(squareMask, previewBitmap.getWidth(), previewBitmap.getHeight(), false);

		heartMask = BitmapFactory.decodeResource(getResources(), R.drawable.heart);
		heartMask = Bitmap.createScaledBitmap(heartMask, previewBitmap.getWidth(), previewBitmap.getHeight(), false);

		hexagonMask = BitmapFactory.decodeResource(getResources(), R.drawable.hexagonal);
		hexagonMask = Bitmap.createScaledBitmap(hexagonMask, previewBitmap.getWidth(), previewBitmap.getHeight(), false);
	}
	
	/**
	 * Puts all four shape buttons back to their normal image, so that after onClick sets one hover
	 * image, only the current shape looks selected.
	 */
	private void resetButtonBackgrounds() {
	    findViewById(R.id.btn_squre).setBackgroundResource(R.drawable.btn_squre);
	    findViewById(R.id.btn_circle).setBackgroundResource(R.drawable.btn_circle);
	    findViewById(R.id.btn_heart).setBackgroundResource(R.drawable.btn_heart);
	    findViewById(R.id.btn_hexagen).setBackgroundResource(R.drawable.btn_hexagen);
	}

	private static Bitmap applyMask(Bitmap source, Bitmap mask) {
	    // Create a new bitmap with the same dimensions as the mask
	    Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
	    // The source is drawn unscaled at the origin. Any part beyond the mask's width or height
	    // is dropped, and a smaller source leaves transparent margins.
	    Canvas canvas = new Canvas(result);

	    // Set up paint with Xfermode to apply the mask
	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    // DST_OUT keeps the already drawn photo scaled by (1 − mask alpha). Where the mask is
	    // opaque the photo becomes transparent, where the mask is transparent the photo stays, and
	    // a half-transparent mask edge fades it by half.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

	    // Draw the source bitmap
	    canvas.drawBitmap(source, 0, 0, null);

	    // Draw the mask with the Xfermode to apply it
	    canvas.drawBitmap(mask, 0, 0, paint);

	    // Reset Xfermode for future drawing
	    paint.setXfermode(null);

	    return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;

		// Done hands resultBitmap, masked or not, to FrameActivity.addSticker and then closes this
		// screen.
		case R.id.btn_done:
			FrameActivity.addSticker(resultBitmap);
			finish();
			break;

		case R.id.btn_cropping:
			// Opens CropImage on the temp image with a 3:3, square, aspect; request code 3 is the
			// one onActivityResult matches.
			Intent i = new Intent(BlandeActivity.this, CropImage.class);
			i.putExtra("image-path", imagePath);
			i.putExtra("scale", true);
			i.putExtra("aspectX", 3);
			i.putExtra("aspectY", 3);
			startActivityForResult(i, 3);
			break;

		case R.id.btn_squre:
            resetButtonBackgrounds();
            findViewById(R.id.btn_squre).setBackgroundResource(R.drawable.btn_squre_hover);
            // Masks always apply to previewBitmap, not to the last result, so switching shapes
            // replaces the cut instead of stacking cuts. The circle, heart and hexagon cases
            // repeat this pattern.
            resultBitmap = applyMask(previewBitmap, squareMask);
            mainLayout.setBackgroundDrawable(new BitmapDrawable(resultBitmap));
            break;

        case R.id.btn_circle:
            resetButtonBackgrounds();
            findViewById(R.id.btn_circle).setBackgroundResource(R.drawable.btn_circle_hover);
            resultBitmap = applyMask(previewBitmap, circleMask);
            mainLayout.setBackgroundDrawable(new BitmapDrawable(resultBitmap));
            break;

        case R.id.btn_heart:
            resetButtonBackgrounds();
            findViewById(R.id.btn_heart).setBackgroundResource(R.drawable.btn_heart_hover);
            resultBitmap = applyMask(previewBitmap, heartMask);
            mainLayout.setBackgroundDrawable(new BitmapDrawable(resultBitmap));
            break;

        case R.id.btn_hexagen:
            resetButtonBackgrounds();
            findViewById(R.id.btn_hexagen).setBackgroundResource(R.drawable.btn_hexagen_hover);
            resultBitmap = applyMask(previewBitmap, hexagonMask);
            mainLayout.setBackgroundDrawable(new BitmapDrawable(resultBitmap));
            break;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Only RESULT_OK is handled; a cancelled crop leaves this screen as it was and skips the
		// super call.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3:
				String path = data.getStringExtra("image-path");
				// With no path returned there is nothing to reload, so the current preview stays
				// on screen.
				if (path == null) {
					return;
				}
				// Instead of refreshing in place, this screen closes and a new instance starts,
				// whose onCreate decodes the file at FrameActivity.tempFile again and rebuilds the
				// preview and all masks.
				finish();
				Intent i = new Intent(getBaseContext(), BlandeActivity.class);
				i.putExtra("ImageUri", imagePath);
				startActivity(i);
		        adManager.showAd();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * These lifecycle overrides only call through to Activity.
	 */
	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

}

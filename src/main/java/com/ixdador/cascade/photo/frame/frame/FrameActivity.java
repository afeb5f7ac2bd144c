/*
 * Shows a photo under a decorative frame, lets the user pan, pinch-zoom and rotate it, lays
 * stickers over it through a shared PhotoSortrView, and previews filters. onCreate decodes a
 * downsampled copy of the image at the "ImageUri" path and builds 21 filter thumbnails from one
 * 70x70 thumbnail; tapping a thumbnail runs EffectPreviewTask over the full bitmap. Frames, text
 * and extra photos come from other activities started for result, and onActivityResult routes
 * their results by request code (1 gallery, 2 camera, 3 text, 4 frame). Saving renders the main
 * layout to tempFile, copies it to a counter-numbered file and hands that file to share. Views,
 * tempFile, savedFile and the sticker list are static, so addSticker works only after onCreate has
 * set photoSorter and instance.
 */
package com.ixdador.cascade.photo.frame.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixdador.cascade.photo.frame.AdManager;
import com.ixdador.cascade.photo.frame.BlandeActivity;
import com.ixdador.cascade.photo.frame.ImageFilters;
import com.ixdador.cascade.photo.frame.InternalStorageContentProvider;
import com.ixdador.cascade.photo.frame.R;
import com.ixdador.cascade.photo.frame.TextActivity;
import com.ixdador.cascade.photo.frame.adapter.StickerGalleryAdapter;
import com.ixdador.cascade.photo.frame.sticker.BitmapSticker;
import com.ixdador.cascade.photo.frame.sticker.Sticker;
import com.ixdador.cascade.photo.frame.photosortr.PhotoSortrView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * One listener serves the toolbar buttons and the picker dialog's buttons through onClick, and
 * sticker gallery taps through onItemClick.
 */
public class FrameActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Set in onCreate and passed by the static addSticker as the context for photoSorter; it is
	 * null until an editor has been created.
	 */
	private static FrameActivity instance;
	
	/**
	 * Static so that the static addSticker can reach the sticker overlay without an activity
	 * reference.
	 */
	static PhotoSortrView photoSorter;
	
	protected static String imagePath;
	
	AdManager adManager;
	
	/**
	 * The downsampled decode. Every full-size filter in EffectPreviewTask reads this bitmap, not
	 * the displayed one, so previews never stack: each starts from the original decode.
	 */
	Bitmap sourceBitmap;
	
	/**
	 * Snapshot taken at the start of a gesture; each move rebuilds currentMatrix from it plus the
	 * total movement so far, so small per-event errors do not pile up.
	 */
	private Matrix savedMatrix = new Matrix();
	private Matrix currentMatrix = new Matrix();
	
	float pivotX = 0, pivotY = 0;
	float zoomFactor = 0;
	float rotationAngle = 0;
	
	static RelativeLayout mainLayout;
	/**
	 * Scratch file shared by the camera output, the gallery copy and the save render; each of
	 * these writers overwrites it.
	 */
	static public File tempFile;
	/**
	 * Stays null until the first save in this process; the share button checks for that.
	 */
	public static File savedFile = null;
	
	
	/**
	 * Target of both the touch transform and the full-size filter preview.
	 */
	static ImageView mainImage;
	/**
	 * Filter thumbnail views; onCreate fills each one from the same 70x70 thumbnail.
	 */
	static ImageView smoothEffect;
	static ImageView gammaEffect;
	static ImageView meanRemoveEffect;
	static ImageView grayscaleEffect;
	static ImageView sepiaEffect;
	static ImageView sepiaBlueEffect;
	static ImageView tintEffect;
	static ImageView saturationEffect;
	static ImageView roundCornerEffect;
	static ImageView embossEffect;
	static ImageView yellowShadingEffect;
	static ImageView cyanShadingEffect;
	static ImageView sepiaGreenEffect;
	static ImageView brightnessEffect;
	static ImageView contrastEffect;
	static ImageView invertEffect;
	static ImageView greenShadingEffect;
	static ImageView engraveEffect;
	static ImageView fleaEffect;
	static ImageView blackEffect;
	static ImageView colorDepth32Effect;
	
	/**
	 * Set false when the editor is built and when the filter or frame panel opens; hidePanels sets
	 * it back to true.
	 */
	public static boolean editorIdle = true;
	
	private Dialog dialog;
	
	/**
	 * Static, so it is shared by every instance of the activity. Each added sticker is appended,
	 * and the whole list is handed to photoSorter every time.
	 */
	public static ArrayList<Sticker> stickers = new ArrayList<Sticker>();

	/**
	 * Starts at 0 and becomes 3 when the sticker button is pressed; onItemClick acts only in mode
	 * 3, and no other value is assigned here.
	 */
	private int pickMode 	= 0;
	
	/**
	 * 56 frame drawables, indices 0 to 55. onCreate starts with index 20, and the frame result
	 * (request 4) indexes this array directly, so a result outside 0..55 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private Integer[] frameResIds = {R.drawable.frm_1,R.drawable.frm_2, R.drawable.frm_3, R.drawable.frm_4,
			R.drawable.frm_5, R.drawable.frm_6, R.drawable.frm_7, R.drawable.frm_8, R.drawable.frm_9, R.drawable.frm_10,
			R.drawable.frm_11, R.drawable.frm_12, R.drawable.frm_13, R.drawable.frm_14, R.drawable.frm_15, R.drawable.frm_16,
			R.drawable.frm_17,R.drawable.frm_18, R.drawable.frm_19,R.drawable.frm_20,
			R.drawable.frm_21, R.drawable.frm_22, R.drawable.frm_23, R.drawable.frm_24, R.drawable.frm_25,
			R.drawable.frm_26, R.drawable.frm_27, R.drawable.frm_28, R.drawable.frm_29, R.drawable.frm_30,
			R.drawable.frm_31, R.drawable.frm_32, R.drawable.frm_33, R.drawable.frm_34, R.drawable.frm_35,
			R.drawable.frm_36, R.drawable.frm_37, R.drawable.frm_38, R.drawable.frm_39, R.drawable.frm_40,
			R.drawable.frm_41, R.drawable.frm_42, R.drawable.frm_43, R.drawable.frm_44, R.drawable.frm_45,
			R.drawable.frm_46, R.drawable.frm_47, R.drawable.frm_48, R.drawable.frm_49, R.drawable.frm_50,
			R.drawable.frm_51, R.drawable.frm_52, R.drawable.frm_53, R.drawable.frm_54, R.drawable.frm_55, R.drawable.frm_56
			
			
	};
	
/**
 * 76 sticker drawables, indices 0 to 75, looked up by gallery position in onItemClick; the gallery
 * adapter has to list its items in this same order.
 */
private Integer[] stickerResIds = { R.drawable.cm_sticker_1, R.drawable.cm_sticker_2, R.drawable.cm_sticker_3, R.drawable.cm_sticker_4, R.drawable.cm_sticker_5, R.drawable.cm_sticker_6, R.drawable.cm_sticker_7,
		R.drawable.cm_sticker_8, R.drawable.cm_sticker_9,
		R.drawable.cm_sticker_10,R.drawable.cm_sticker_11,R.drawable.cm_sticker_12,
		R.drawable.cm_sticker_13,R.drawable.cm_sticker_14,
		R.drawable.cm_sticker_15,R.drawable.cm_sticker_16,R.drawable.cm_sticker_17,
		R.drawable.cm_sticker_18,R.drawable.cm_sticker_19,
		R.drawable.cm_sticker_20,R.drawable.cm_sticker_21,R.drawable.cm_sticker_22,
		R.drawable.cm_sticker_23,R.drawable.cm_sticker_24,
		R.drawable.cm_sticker_25,R.drawable.cm_sticker_26,R.drawable.cm_sticker_27,
		R.drawable.cm_sticker_28,R.drawable.cm_sticker_29,
		R.drawable.cm_sticker_30,R.drawable.cm_sticker_31,R.drawable.cm_sticker_32,
		R.drawable.cm_sticker_33,R.drawable.cm_sticker_34,
		R.drawable.cm_sticker_35,R.drawable.cm_sticker_36,R.drawable.cm_sticker_37,
		R.drawable.cm_sticker_38,R.drawable.cm_sticker_39,
		R.drawable.cm_sticker_40,R.drawable.cm_sticker_41,R.drawable.cm_sticker_42,
		R.drawable.cm_sticker_43,R.drawable.cm_sticker_44,
		R.drawable.cm_sticker_45,R.drawable.cm_sticker_46,R.drawable.cm_sticker_47,
		R.drawable.cm_sticker_48,R.drawable.cm_sticker_49,
		R.drawable.cm_sticker_50,R.drawable.cm_sticker_51,R.drawable.cm_sticker_52,
		R.drawable.cm_sticker_53,R.drawable.cm_sticker_54,
		R.drawable.cm_sticker_55,R.drawable.cm_sticker_56,R.drawable.cm_sticker_57,
		R.drawable.cm_sticker_58,R.drawable.cm_sticker_59,
		R.drawable.cm_sticker_60,R.drawable.cm_sticker_61,R.drawable.cm_sticker_62,
		R.drawable.cm_sticker_63,R.drawable.cm_sticker_64,
		R.drawable.cm_sticker_65,R.drawable.cm_sticker_66,R.drawable.cm_sticker_67,
		R.drawable.cm_sticker_68,R.drawable.cm_sticker_69,
		R.drawable.cm_sticker_70,R.drawable.cm_sticker_71,R.drawable.cm_sticker_72,
		R.drawable.cm_sticker_73,R.drawable.cm_sticker_74,	R.drawable.cm_sticker_75,
		R.drawable.cm_sticker_76
			
			
	};

	/**
	 * Builds the editor: it wires the buttons, decodes the image with a power-of-two sample size,
	 * sets the initial frame, renders the filter thumbnails and prepares tempFile. It all runs on
	 * the UI thread before the first frame is drawn.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame);
		adManager = new AdManager(this);
		
		mainLayout = (RelativeLayout) findViewById(R.id.MainLayout);
		findViewById(R.id.btn_filter).setOnClickListener(this);
		findViewById(R.id.btn_frame).setOnClickListener(this);
		findViewById(R.id.btn_sticker).setOnClickListener(this);
		findViewById(R.id.btn_add_photo).setOnClickListener(this);
		findViewById(R.id.btn_text).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		
		photoSorter = (PhotoSortrView) findViewById(R.id.photoSorter);
		photoSorter.setVisibility(View.GONE);
		
		instance = this;
		
		Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras with an "ImageUri" path; with no extras at all,
        // getExtras returns null and this line throws.
        imagePath = bundle.getString("ImageUri");

		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass fills only outWidth and outHeight and allocates no pixels, so a huge
		// photo can be measured cheaply.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int originalWidth = options.outWidth; // getting the original width of the cameraphoto
		int originalHeight = options.outHeight; // getting the original height of the cameraphoto
		int inSampleSize = 1;

		// halve the decoded size until neither side exceeds 1500px
		while (originalWidth > 1500 || originalHeight > 1500)
		{
			originalWidth /= 2;
			originalHeight /= 2;
			inSampleSize *= 2;
		}
		// A fresh Options object clears inJustDecodeBounds, so this decode returns pixels. For
		// example, 4000x3000 passes the loop twice (2000x1500, then 1000x750), which gives
		// inSampleSize 4 and a bitmap of about 1000x750.
		options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		sourceBitmap = BitmapFactory.decodeFile(imagePath, options);
		
		mainImage = (ImageView) findViewById(R.id.mainImgview);
		mainImage.setImageBitmap(sourceBitmap);
		mainImage.setOnTouchListener(new MatrixTouchListener());
		
		// The frame container is disabled so it does not take input meant for the photo, and it
		// starts with the frame at index 20.
		findViewById(R.id.frameLayout).setEnabled(false);
		findViewById(R.id.frameLayout).setBackgroundResource(frameResIds[20]);
		
		//for filter thumbnail
				smoothEffect 		= (ImageView) findViewById(R.id.effect_smooth);
				gammaEffect 		= (ImageView) findViewById(R.id.effect_gamma);
				grayscaleEffect 	= (ImageView) findViewById(R.id.effect_grayscale);
				meanRemoveEffect 	= (ImageView) findViewById(R.id.effect_mean_remove);
				sepiaEffect 		= (ImageView) findViewById(R.id.effect_sepia);
				sepiaBlueEffect 	= (ImageView) findViewById(R.id.effect_sepia_blue);
				tintEffect 			= (ImageView) findViewById(R.id.effect_tint);
				roundCornerEffect 	= (ImageView) findViewById(R.id.effect_round_corner);
				embossEffect 		= (ImageView) findViewById(R.id.effect_emboss);
				yellowShadingEffect = (ImageView) findViewById(R.id.effect_sheding_yellow);
				cyanShadingEffect 	= (ImageView) findViewById(R.id.effect_sheding_cyan);
				sepiaGreenEffect 	= (ImageView) findViewById(R.id.effect_sepia_green);
				brightnessEffect 	= (ImageView) findViewById(R.id.effect_brightness);
				saturationEffect 	= (ImageView) findViewById(R.id.effect_saturation);
				contrastEffect 		= (ImageView) findViewById(R.id.effect_contrast);
				invertEffect 		= (ImageView) findViewById(R.id.effect_invert);
				greenShadingEffect 	= (ImageView) findViewById(R.id.effect_sheding_green);
				engraveEffect 		= (ImageView) findViewById(R.id.effect_engrave);
				fleaEffect 			= (ImageView) findViewById(R.id.effect_flea);
				blackEffect 		= (ImageView) findViewById(R.id.effect_black);
				colorDepth32Effect 	= (ImageView) findViewById(R.id.effect_color_depth_32);
				
				
				//for sticker
				Gallery gallery = (Gallery) findViewById(R.id.stickerGallery);
			    // Gallery taps arrive in onItemClick with the tapped position, which indexes
			    // stickerResIds.
			    gallery.setAdapter(new StickerGalleryAdapter(this));
			    gallery.setOnItemClickListener(this);
			    
				
				// extractThumbnail center-crops and scales to 70x70, and that one bitmap feeds all
				// 21 previews below, so the previews do not depend on the full image size.
				Bitmap thumbnailBitmap = ThumbnailUtils.extractThumbnail(sourceBitmap, 70, 70);
				smoothEffect.setImageBitmap(ImageFilters.applySmooth(thumbnailBitmap));
				gammaEffect.setImageBitmap(ImageFilters.applyGamma(thumbnailBitmap));
				grayscaleEffect.setImageBitmap(ImageFilters.applyGrayscale(thumbnailBitmap));
				meanRemoveEffect.setImageBitmap(ImageFilters.applyMeanRemove(thumbnailBitmap));
				// These three sepia parameter triples are repeated for the same view ids in
				// EffectPreviewTask; they must change together, or a thumbnail will not match its
				// full-size result.
				sepiaEffect.setImageBitmap(ImageFilters.applySepiaToning(thumbnailBitmap, 1.5, 0.6, 0.12));
				sepiaBlueEffect.setImageBitmap(ImageFilters.applySepiaToning(thumbnailBitmap, 1.2, 0.87, 2.1));
				tintEffect.setImageBitmap(ImageFilters.applyTint(thumbnailBitmap));
				roundCornerEffect.setImageBitmap(ImageFilters.applyRoundCorner(thumbnailBitmap));
				embossEffect.setImageBitmap(ImageFilters.applyEmboss(thumbnailBitmap));
				yellowShadingEffect.setImageBitmap(ImageFilters.applyShading(thumbnailBitmap, Color.YELLOW));
				cyanShadingEffect.setImageBitmap(ImageFilters.applyShading(thumbnailBitmap, Color.CYAN));
				sepiaGreenEffect.setImageBitmap(ImageFilters.applySepiaToning(thumbnailBitmap, 0.88, 2.45, 1.43));
				brightnessEffect.setImageBitmap(ImageFilters.applyBrightness(thumbnailBitmap));
				saturationEffect.setImageBitmap(ImageFilters.applySaturation(thumbnailBitmap));
				contrastEffect.setImageBitmap(ImageFilters.applyContrast(thumbnailBitmap));
				invertEffect.setImageBitmap(ImageFilters.applyInvert(thumbnailBitmap));
				greenShadingEffect.setImageBitmap(ImageFilters.applyShading(thumbnailBitmap, Color.GREEN));
				engraveEffect.setImageBitmap(ImageFilters.applyEngrave(thumbnailBitmap));
				fleaEffect.setImageBitmap(ImageFilters.applyFlea(thumbnailBitmap));
				blackEffect.setImageBitmap(ImageFilters.applyBlack(thumbnailBitmap));
				colorDepth32Effect.setImageBitmap(ImageFilters.applyColorDepth32(thumbnailBitmap));
				
			    //for save
			    String extStorDir = Environment.getExternalStorageDirectory().toString();
				File fl = new File(extStorDir+ "/" +
						getString(R.string.app_name) + "/temp");
				fl.mkdirs();
				/*********** Create the temp file ************/
				 
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					tempFile = new File(
							extStorDir+ "/" +		getString(R.string.app_name) + "/temp/",
							"frm_PHOTO_FILE_NAME1");
					try {
						// Opening the stream creates, or truncates, the temp file so later writers
						// find it in place. A recreated editor keeps what a camera wrote there.
						if (savedInstanceState == null)
							new FileOutputStream(tempFile).close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// Without mounted external storage the scratch file lives in app-private
					// storage under a fixed name.
					tempFile = new File(getFilesDir(),
							"Image_1.jpg");
				}
				
				editorIdle = false ;
		
	}
	
	/**
	 * Each toolbar branch of onClick calls this first, so at most one panel is open before that
	 * branch shows its own. The sticker overlay is left visible so placed stickers stay on screen.
	 */
	private void hidePanels() {
		findViewById(R.id.frameGallery).setVisibility(View.GONE);
		findViewById(R.id.stickerGallery).setVisibility(View.GONE);
		photoSorter.setVisibility(View.VISIBLE);
		findViewById(R.id.filterGallery).setVisibility(View.GONE);
		
		editorIdle = true;
		
	}

	@Override
	public void onClick(View v) {
		// The picker dialog's fromcamera and fromgallery buttons also land here, because they were
		// registered with this same listener.
		switch (v.getId()) {
		case R.id.btn_filter:
			hidePanels();
			findViewById(R.id.filterGallery).setVisibility(View.VISIBLE);
			editorIdle = false;
			break;
			
		// GridLayoutActivity is started with request code 4; on RESULT_OK, onActivityResult reads
		// its int "result" extra as the frame index.
		case R.id.btn_frame:
			Intent gridIntent = new Intent(getBaseContext(), GridLayoutActivity.class);
			gridIntent.putExtra("SelectObjectCode", 1);
			startActivityForResult(gridIntent, 4);

			hidePanels();
			editorIdle = false;
			break;
			
		case R.id.btn_add_photo:
			hidePanels();
			photoSorter.setVisibility(View.VISIBLE);
		        // The dialog field is assigned only here, and the fromcamera and fromgallery cases
		        // dismiss it, so those buttons rely on this dialog having been shown first.
		        dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.imagepicker_dialog);
				dialog.findViewById(R.id.fromcamera).setOnClickListener(this);
				dialog.findViewById(R.id.fromgallery).setOnClickListener(this);
				dialog.show();
				
			break;
			
		case R.id.btn_sticker:
			hidePanels();
			// 3: sticker picking mode
			pickMode = 3;
			findViewById(R.id.stickerGallery).setVisibility(View.VISIBLE);
			photoSorter.setVisibility(View.VISIBLE);
			
			break;
			
		case R.id.btn_text:
			hidePanels();
			
			// Request code 3; a RESULT_OK reply makes onActivityResult start TextActivity again
			// with the same extra, this time without waiting for a result.
			Intent intent = new Intent(this, TextActivity.class);
				intent.putExtra("activityCode", 4);
				startActivityForResult(intent,3);
			
			adManager.showAd();
			
			
			break;
			
		case R.id.btn_save:
			hidePanels();
			
				// Laying the layout out at its measured size at the origin makes the drawing cache
				// hold the whole frame, photo and stickers as they appear on screen.
				mainLayout.setDrawingCacheEnabled(true);
				int width = mainLayout.getMeasuredWidth();
				int height = mainLayout.getMeasuredHeight();
				mainLayout.layout(0, 0, width, height);

				Bitmap b ;
				// The bitmap belongs to the view's cache; it must be compressed before the cache
				// is disabled below, since disabling it frees this bitmap.
				b = mainLayout.getDrawingCache(true);
				OutputStream fout = null;
				try {
					fout = new FileOutputStream(tempFile);
					// JPEG at quality 100, written over whatever tempFile held before.
					b.compress(Bitmap.CompressFormat.JPEG, 100, fout);
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				 // The counter gives each save a new name: with count 0 the file is frm_1.jpg, and
				 // the stored count becomes 1. It is committed before the image is copied.
				 int count = prefs.getInt("count", 0);
				SharedPreferences.Editor ed = prefs.edit();
			
					ed.putInt("count", count + 1);
				
				ed.commit();
				String extStorDir = Environment.getExternalStorageDirectory().toString();
				File fl = new File(extStorDir+ "/" +
						getString(R.string.app_name) + "");
				// mkdir makes just one level, the app folder under the storage root, and does
				// nothing if it already exists.
				fl.mkdir();
								
								if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
									// Opening and closing a stream creates an empty file before
									// the copy; on internal storage the name has no counter, so
									// each save rewrites the same file.
									savedFile = new File(
											extStorDir+ "/" +		getString(R.string.app_name) + "/" +
													"frm_" +  (count + 1) +".jpg");
									try {
										new FileOutputStream(savedFile).close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								} else {
									savedFile = new File(getFilesDir(),
											"frm_");
								}
						
				try {
					// Copies the rendered JPEG from the scratch file to the numbered file; a
					// failure is only printed, and the code goes on to the toast and the scan
					// anyway.
					FrameActivity.copyFile(tempFile, savedFile);
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				Toast.makeText(FrameActivity.this, "Save to : "+extStorDir+"", Toast.LENGTH_SHORT).show();
				mainLayout.setDrawingCacheEnabled(false);
				
				// Tell the media scanner about the new file so that it is
				// immediately available to the user.
				try {
				// The media scanner indexes the new file so gallery apps can list it; the
				// completion callback does nothing.
				MediaScannerConnection.scanFile(getApplicationContext(),
		                new String[] { savedFile.getAbsolutePath() }, null,
		                new MediaScannerConnection.OnScanCompletedListener() {
		                    @Override
		                    public void onScanCompleted(String path, Uri uri) {
		                    }
		                });
				}
				catch(Exception e)
				{
					Log.i("inCathc Block", "Hello welcome in catch blocke");
					System.out.println( "error is=="+ e);
				}
				adManager.showAd();

			break;
			
		case R.id.btn_share:
			
			hidePanels();
			if (savedFile != null) {
				Uri uri = Uri.fromFile(savedFile);
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(shareIntent,
						"Share image using"));
			} else {
				Toast.makeText(FrameActivity.this, "Save image first",
						Toast.LENGTH_SHORT).show();
			}
			
			break;
			
		/*CAMERA PICTURE START*/
			
			
			case R.id.fromcamera:
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				try {

					// The capture is written to tempFile when external storage is mounted, or else
					// to the content provider's Uri; request 2 then reads tempFile.
					cameraIntent.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Environment.MEDIA_MOUNTED.equals(Environment
									.getExternalStorageState()) ? Uri
									.fromFile(tempFile)
									: InternalStorageContentProvider.contentUri);
					cameraIntent.putExtra("return-data", true);
					startActivityForResult(cameraIntent, 2);
					dialog.dismiss();

				} catch (ActivityNotFoundException e) {
					// If no camera app exists the error is only logged, and the dialog is still
					// dismissed below.
					Log.d("MainActivity", "cannot take picture", e);
				}
				dialog.dismiss();
				break;
	 
			case R.id.fromgallery:
				// Request code 1; onActivityResult copies the chosen image's stream into tempFile.
				Intent galleryIntent = new Intent(Intent.ACTION_PICK);
				galleryIntent.setType("image/*");
				startActivityForResult(galleryIntent, 1);
				dialog.dismiss();
				break;
		/* CAMERA PICTURE END */
		default:
		}

	}
	
	/**
	 * Copies in 1024-byte chunks until read returns 0 or less; the destination is truncated first.
	 * For example, 2500 bytes are copied as 1024, 1024 and 452, then read returns -1.
	 */
	private static void copyFile(File sourceFile, File destFile)
			throws IOException {
		InputStream in = new FileInputStream(sourceFile);
		OutputStream out = new FileOutputStream(destFile);

		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}	
	
	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only sticker mode adds stickers. Each tap decodes the drawable at full resource size and
		// adds a new sticker, so tapping the same item twice adds two.
		if(pickMode == 3){
			
			    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), this.stickerResIds[position]);
		         		          
			    addSticker(bitmap);
			}
	}
	
	/**
	 * Static and callable without an activity reference, but it needs photoSorter and instance
	 * from onCreate, or it throws NullPointerException. invalidate makes the overlay redraw with
	 * the new sticker.
	 */
	public static void addSticker(Bitmap bitmap){
		
		stickers.add(new BitmapSticker(bitmap));
		photoSorter.setStickers(instance, stickers);
		photoSorter.invalidate();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		// The D-pad center key is consumed and passed to the sticker overlay; every other key goes
		// to the default handling.
		if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
			photoSorter.handleCenterKey();
			result = true;
		}else{
			result =  super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);
            // Any result other than RESULT_OK is ignored, so a cancelled camera or gallery pick
            // leaves tempFile unchanged.
            if (resultCode == RESULT_OK) {
                    switch (requestCode) {
                    case 1:
                            try {
                                    // A missing data Uri or an unreadable stream throws; the catch
                                    // below logs it and BlandeActivity is not started.
                                    InputStream inputStream = getContentResolver().openInputStream(intent.getData());
                                    FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                                    copyStream(inputStream, fileOutputStream);
                                    fileOutputStream.close();
                                    inputStream.close();
                                    Intent i = new Intent(getApplicationContext(), BlandeActivity.class);
                                    i.putExtra("ImageUri", tempFile.getAbsolutePath());
                                   startActivity(i);
                                   adManager.showAd();
                            } catch (Exception e) {
                                    Log.e("MainActivity", "Error while creating temp file", e);
                            }
                            break;
                    case 2:

                        // Assumes the camera wrote its capture to tempFile through EXTRA_OUTPUT,
                        // so only the path is passed on.
                        Intent i = new Intent(getApplicationContext(), BlandeActivity.class);
                           i.putExtra("ImageUri", tempFile.getAbsolutePath());
                              
                               startActivity(i);
                               adManager.showAd();
                            
                            break;
                    case 3:
                        Intent textIntent = new Intent(this, TextActivity.class);
                           textIntent.putExtra("activityCode", 4);
                          
                               startActivity(textIntent);
                           
                            break;
                    case 4:

                        // Bundle.getInt returns 0 when the key is absent, which selects the first
                        // frame; a result with no extras at all throws before that.
                        Bundle bundle = intent.getExtras();
                        int result = bundle.getInt("result");
                        
                        findViewById(R.id.frameLayout).setBackgroundResource(frameResIds[result]);
                        adManager.showAd();
                        break;
                        
                    default:

                            break;
                    }
            }

    }

    /**
     * Reads until the stream returns -1 and leaves closing both streams to the caller.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
            }
    }

    /**
     * onPreExecute shows the progress dialog on the UI thread, doInBackground filters the full
     * sourceBitmap on a worker thread, and onPostExecute puts the result into mainImage back on
     * the UI thread.
     */
    private final class EffectPreviewTask extends AsyncTask {

		private ProgressDialog progress;
		View target;
		Bitmap result;

		public EffectPreviewTask(View target) {
			this.target = target;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is indeterminate and cancelable; cancelling only dismisses it and does
			// not stop the task, so the preview still appears later.
			progress = ProgressDialog.show(FrameActivity.this, "",
					"please wait..", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {

							dialog.cancel();
						}
					});
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The clicked thumbnail's view id picks the filter. If an id matches no branch, result
			// stays null and that null is what onPostExecute receives.
			if (target.getId() == R.id.effect_black ) {
				result = ImageFilters.applyBlack(sourceBitmap);
			} else if (target.getId() == R.id.effect_sheding_yellow) {
				result = ImageFilters.applyShading(sourceBitmap, Color.YELLOW);

			} else if (target.getId() == R.id.effect_sheding_cyan) {
				result = ImageFilters.applyShading(sourceBitmap, Color.CYAN);

			} else if (target.getId() == R.id.effect_sepia_green) {
				result = ImageFilters.applySepiaToning(sourceBitmap, 0.88, 2.45, 1.43);
			} else if (target.getId() == R.id.effect_contrast) {
				result = ImageFilters.applyContrast(sourceBitmap);

			} else if (target.getId() == R.id.effect_sepia_green) {
				result = ImageFilters.applySepiaToning(sourceBitmap, 0.88, 2.45, 1.43);

			} else if (target.getId() == R.id.effect_sheding_cyan) {
				result = ImageFilters.applyShading(sourceBitmap, Color.CYAN);

			} else if (target.getId() == R.id.effect_sheding_yellow) {
				result = ImageFilters.applyShading(sourceBitmap, Color.YELLOW);

				
			} else if (target.getId() == R.id.effect_brightness) {
				result = ImageFilters.applyBrightness(sourceBitmap);
			} else if (target.getId() == R.id.effect_color_depth_32) {
				result = ImageFilters.applyColorDepth32(sourceBitmap);

			} else if (target.getId() == R.id.effect_emboss) {
				result = ImageFilters.applyEmboss(sourceBitmap);
				
			} else if (target.getId() == R.id.effect_engrave) {
				result = ImageFilters.applyEngrave(sourceBitmap);
				
			} else if (target.getId() == R.id.effect_flea) {
				result = ImageFilters.applyFlea(sourceBitmap);
				
			} else if (target.getId() == R.id.effect_gamma) {
				result = ImageFilters.applyGamma(sourceBitmap);
				
			} else if (target.getId() == R.id.effect_grayscale) {
				result = ImageFilters.applyGrayscale(sourceBitmap);
				
			} else if (target.getId() == R.id.effect_invert) {
				result = ImageFilters.applyInvert(sourceBitmap);
				
			} else if (target.getId() == R.id.effect_mean_remove) {
				result = ImageFilters.applyMeanRemove(sourceBitmap);
				
			} else if (target.getId() == R.id.effect_round_corner) {
				result = ImageFilters.applyRoundCorner(sourceBitmap);
				
			} else if (target.getId() == R.id.effect_saturation) {
				result = ImageFilters.applySaturation(sourceBitmap);
				
			} else if (target.getId() == R.id.effect_sepia) {
				result = ImageFilters.applySepiaToning(sourceBitmap, 1.5, 0.6, 0.12);
				
			} else if (target.getId() == R.id.effect_sepia_blue) {
				result = ImageFilters.applySepiaToning(sourceBitmap, 1.2, 0.87, 2.1);
				
			} else if (target.getId() == R.id.effect_smooth) {
				result = ImageFilters.applySmooth(sourceBitmap);
				
			} else if (target.getId() == R.id.effect_sheding_green) {
				result = ImageFilters.applyShading(sourceBitmap, Color.GREEN);
				
			} else if (target.getId() == R.id.effect_tint) {
				result = ImageFilters.applyTint(sourceBitmap);
				
			}
			
			
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			Bitmap previewBitmap = (Bitmap) result;
			super.onPostExecute(previewBitmap);
			
			// The user may already have cancelled the dialog, so it is cancelled here only while
			// still showing.
			if (progress.isShowing()) {
				progress.cancel();
			}
			
			try {
				// Only the displayed bitmap changes; sourceBitmap is untouched, which is why the
				// next filter again starts from the unfiltered image.
				mainImage.setImageBitmap(previewBitmap);
			 
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	}
	/**
	 * Its public void method taking a View matches what Android needs for a handler named in a
	 * layout's onClick attribute; each call starts a new task, and several may run at once.
	 */
	public void buttonClicked(View v) {

		EffectPreviewTask effectPreview = new EffectPreviewTask(v);
		effectPreview.execute();
	}   
    
    /**
     * touchMode is 0 with no gesture, 1 while one finger drags and 2 while two fingers scale and
     * rotate; each event updates currentMatrix and applies it to the touched image.
     */
    final class MatrixTouchListener implements View.OnTouchListener {
    	
    	ImageView touchedView;
    	int touchMode = 0;

    	float downX, downY, moveX, moveY;
    	
    	PointF startPoint = new PointF();
    	PointF midPoint = new PointF();
    	float oldScale = 1f, startRotation;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			touchedView = (ImageView) v;

			// Masking drops the pointer index bits, so a second finger going down matches
			// ACTION_POINTER_DOWN whichever index it has.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(currentMatrix);
				startPoint.set(event.getX(), event.getY());
				
				
				downX = event.getX();
				downY = event.getY();
				
				touchMode = 1;
				break;
				
			case MotionEvent.ACTION_POINTER_DOWN:
				// When the second finger lands, the starting angle, finger distance, matrix
				// snapshot and midpoint are recorded, and later moves are measured against them.
				startRotation = rotation(event);
				oldScale = spacing(event);
				savedMatrix.set(currentMatrix);
				midPoint.set((event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				touchMode = 2;
				break;

			case MotionEvent.ACTION_UP:
			// Lifting any finger ends the gesture; a finger still down does not resume dragging
			// until a new ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP:
				
				touchMode = 0;
				break;

			case MotionEvent.ACTION_MOVE:
				
				moveX = event.getX();
				moveY = event.getY();
				
				if( Math.abs(Math.abs(downX) - Math.abs(moveX)) >10){
					
				}else{
					
				}
				
				if( Math.abs(Math.abs(downY) - Math.abs(moveY)) >10 ){
					
				}else{
					
				}
				
				// A drag translates the snapshot by the total offset from the start point: down at
				// (100,100) and now at (130,90) gives a translation of (30,-10).
				if (touchMode == 1) {
					currentMatrix.set(savedMatrix);

					currentMatrix
							.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
				}else if (touchMode == 2) {
					
					float newScale = spacing(event);
					currentMatrix.set(savedMatrix);

					// Scaling is skipped while the fingers are 10 px apart or less. Otherwise the
					// ratio of current to starting distance is used: 200 px at start and 300 px
					// now scales by 1.5 about the first midpoint.
					if (newScale > 10) {
						float scale = (newScale / oldScale);
						currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
					}

					float newRotation = rotation(event);
					float rotation = newRotation - startRotation;

					// Rotation is the change in finger angle, applied about the view's center
					// rather than the finger midpoint: a start angle of 0 and a current angle of
					// 30 degrees rotates by 30 degrees.
					currentMatrix.postRotate(rotation, touchedView.getMeasuredWidth() / 2, touchedView.getMeasuredHeight() / 2);
				}

				break;
			}

			((ImageView) v).setImageMatrix(currentMatrix);
			// Returning true claims the touch stream, so the view keeps receiving MOVE and UP
			// events after DOWN.
			return true;
		}

		// Return the distance between two points on the screen
		private float spacing(MotionEvent event) {
			// The distance between pointers 0 and 1; for example (0,0) and (30,40) are 50 apart.
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		// Return the rotation between two points and the horizontal
		private float rotation(MotionEvent event) {
			// atan2 gives the angle of pointer 0 relative to pointer 1 in the range -180 to 180
			// degrees; a difference of (10,10) gives 45.
			double delta_x = (event.getX(0) - event.getX(1));
			double delta_y = (event.getY(0) - event.getY(1));
			double radians = Math.atan2(delta_y, delta_x);
			return (float) Math.toDegrees(radians);
		}
    }

	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Only the temp capture is removed, and not while the editor is only recreated;
			// saved files stay. Any exception is swallowed so destruction always continues.
			if (!isChangingConfigurations() && tempFile.exists())
			{
			tempFile.delete();
			}
		} catch (Exception e) {
		}
		// The base class is called after the cleanup, and the catch above ensures it is reached
		// even if the cleanup throws.
		super.onDestroy();
	}
	
	
		
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}

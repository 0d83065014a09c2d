/*
 * Builds the picture-in-picture editor: the photo from Global is shown as a touch-movable
 * foreground in movView, and mainImage shows a composite made from a frame mask resource and a
 * processed copy of the photo, with holes cut where the mask is opaque. A horizontal frame list is
 * rebuilt when a tab is pressed, and each tab aims its adapter at movView or mainImage. Next saves
 * the rendered layout as a PNG on a worker thread, crops it with UCrop, overwrites the PNG with
 * the crop, and opens EffectActivity. When that screen returns, this one finishes with RESULT_OK.
 * The camera and gallery menu items replace the Global bitmap and rebuild the composite with the
 * current frame.
 */
package com.syneno.newacc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syneno.newacc.adapter.FrameAdapter;
import com.syneno.newacc.utils.AppConfig;
import com.syneno.newacc.utils.FileUtils;
import com.syneno.newacc.utils.Global;
import com.syneno.newacc.utils.ItemDivider;
import com.syneno.newacc.utils.ImageTouchListener;
import com.syneno.newacc.utils.PrefsHelper;
import com.threestar.pipcameraeffect.R;
import com.wang.avi.AVLoadingIndicatorView;
import com.yalantis.ucrop.UCrop;

import it.chengdazhi.styleimageview.StyleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PIPActivity extends AppCompatActivity {

/**
 * Request code for EffectActivity; its result finishes this screen.
 */
private static final int CUSTOMIZE_IMAGE = 2;

Global appGlobal;
Bitmap frameBitmap, sourceBitmap, scaledBitmap, blurredBackground, compositeBitmap;
/**
 * Strength passed with the source picture to the helper in applyFrame.
 */
int blurRadius = 25;
StyleImageView mainImage, movView;
ImageView frameImage;
File tempFile;
TextView foregroundTab, backgroundTab;
Toolbar toolbar;
LinearLayout backgroundButton, foregroundButton;
LinearLayoutManager layoutManager;
RecyclerView frameList;
/**
 * Index into AppConfig.frameMasks and AppConfig.frames of the frame last applied; new photos reuse
 * it.
 */
int selectedFrame = 0;
/**
 * Set by saveComposite. launchCrop and copyCroppedFile both build paths from it, so a save must
 * happen before either runs.
 */
String imageName;
int frameIndex = 0;
private List<Integer> frameIds;
AVLoadingIndicatorView loader;

private void cropImage(Uri sourceUri) {
	// The crop output always goes to the same cache file, so each crop overwrites the previous
	// one. The result arrives in onActivityResult with UCrop.REQUEST_CROP.
	UCrop.of(sourceUri, Uri.fromFile(new File(getCacheDir(), "SampleCropImage.png"))).start(PIPActivity.this);
}

private void handleCropUri(Uri resultUri) {
	// Only "file" URIs are copied; any other scheme shows the generic error toast.
	if (resultUri != null && resultUri.getScheme().equals("file")) {
		try {
			copyCroppedFile(resultUri);
		} catch (Exception e) {
			Toast.makeText(PIPActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	} else {
		Toast.makeText(PIPActivity.this, getString(R.string.toast_unexpected_error), Toast.LENGTH_SHORT).show();
	}
}

private void handleCropResult(Intent result) {
	final Uri resultUri = UCrop.getOutput(result);
	if (resultUri != null) {
		handleCropUri(resultUri);
	} else {
		Toast.makeText(PIPActivity.this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show
				();
	}
}

private void copyCroppedFile(Uri resultUri) throws IOException {
	// Targets the PNG that saveComposite wrote, so the cropped image replaces the uncropped one
	// under the same name.
	File file = new File(AppConfig.savePath, imageName);
	if (file.exists()) {
		file.delete();
	}
	try (FileInputStream inStream = new FileInputStream(new File(resultUri.getPath()));
	     FileOutputStream outStream = new FileOutputStream(file)) {
		FileChannel inChannel = inStream.getChannel();
		FileChannel outChannel = outStream.getChannel();
		// Copies the whole crop output, from offset 0 to its size, over one channel into the
		// other. The try-with-resources closes both streams, even on failure.
		inChannel.transferTo(0, inChannel.size(), outChannel);
	}

	// On KitKat and later a scan broadcast is sent for the storage root; older versions get a
	// media-mounted broadcast instead. The file itself is always scanned afterwards.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
	} else {
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
		                         Uri.parse("file://" + Environment.getExternalStorageDirectory())));
	}
	sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
	                         Uri.fromFile(new File(file.getAbsolutePath()))));
	Intent nextScreenIntent = new Intent(PIPActivity.this, EffectActivity.class);
	// Joins the path by plain concatenation, unlike the File constructor above, so it names the
	// same file only when savePath ends with a separator.
	nextScreenIntent.putExtra("img", AppConfig.savePath + imageName);
	startActivityForResult(nextScreenIntent, CUSTOMIZE_IMAGE);
}

private void handleCropError(Intent result) {
	final Throwable cropError = UCrop.getError(result);
	if (cropError != null) {
		Toast.makeText(PIPActivity.this, cropError.getMessage(), Toast.LENGTH_LONG).show();
	} else {
		Toast.makeText(PIPActivity.this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
	}
}

private File saveComposite() {
	Calendar cal = Calendar.getInstance();
	File file;
	RelativeLayout surfaceViewSurface = (RelativeLayout) this.findViewById(R.id.rl);
	// Captures the current rendering of the rl layout at its laid-out size. A zero width or height
	// would make createBitmap throw, so the layout must have been drawn already.
	Bitmap bitmap = Bitmap.createBitmap(surfaceViewSurface.getWidth(), surfaceViewSurface.getHeight(), Bitmap
			.Config.ARGB_8888);
	Canvas canvas = new Canvas(bitmap);
	surfaceViewSurface.draw(canvas);
	file = new File(AppConfig.savePath);
	file.mkdirs();
	// The name is "image" followed by the current time in milliseconds, so each save gets a new
	// file.
	imageName = "image" + cal.getTimeInMillis() + ".png";
	File outputFile = new File(file, imageName);
	try (OutputStream outputStream = new FileOutputStream(outputFile)) {
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		outputStream.flush();
	} catch (Exception e) {
		e.printStackTrace();
		// no partial picture: the crop screen then reports it as missing
		outputFile.delete();
	}
	MediaScannerConnection.scanFile(PIPActivity.this,
	                                new String[]{outputFile.getPath()},
	                                null,
	                                new MediaScannerConnection.OnScanCompletedListener() {
		                                public void onScanCompleted(String path, Uri uri) {
		                                }
	                                });
	return outputFile;
}

/**
 * Runs the save off the main thread: the loader appears before the work starts, and cropping
 * begins after it finishes. The Bitmap result is always null and goes unused.
 */
public class SaveImageTask extends AsyncTask<String, Integer, Bitmap> {

	@Override
	protected void onPreExecute() {
		loader.show();
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return saveInBackground(params);
	}

	protected Bitmap saveInBackground(String... params) {
		saveComposite();
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		launchCrop(result);
	}

	protected void launchCrop(Bitmap result) {
		loader.hide();
		// Starts UCrop on the file saveComposite just wrote, by concatenating savePath and
		// imageName.
		cropImage(Uri.fromFile(new File(AppConfig.savePath + imageName)));
	}
}

/**
 * The scale factor depends on the source's shorter side: a portrait source is scaled so that its
 * width matches reqHeight, and otherwise its height matches reqWidth. Example: a 600x800 source
 * with reqHeight 1200 gives 1200/600 = 2.0, so the result is 1200x1600. The result also replaces
 * sourceBitmap.
 */
public Bitmap scaleBitmapToFit(int reqWidth, int reqHeight) {
	int width = sourceBitmap.getWidth();
	int height = sourceBitmap.getHeight();

	float scale;
	if (width < height) {
		scale = (float) reqHeight / width;
	} else {
		scale = (float) reqWidth / height;
	}

	Matrix matrix = new Matrix();
	matrix.postScale(scale, scale);
	sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, false);

	return sourceBitmap;
}

public void applyFrame(ImageView stickerView, int frameId, int frameIconId) {

	frameImage.setImageResource(frameIconId);
	try {
		// On the first call compositeBitmap and frameBitmap are still null; the exceptions from
		// recycle are caught, so only later calls actually free the old bitmaps.
		compositeBitmap.recycle();
		compositeBitmap = null;
	} catch (Exception io) {
		io.printStackTrace();
	}
	try {
		frameBitmap.recycle();
		frameBitmap = null;
	} catch (Exception e) {
	}
	frameBitmap = BitmapFactory.decodeResource(getResources(), frameId);
	// The composite takes the size of the mask, so every frame decides the size of the output
	// picture.
	compositeBitmap = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
	sourceBitmap = appGlobal.getBitmap();
	// The photo is scaled against the mask size and passed, together with blurRadius, to
	// com.b.a.a_2.a; its result is drawn as the background layer.
	blurredBackground = com.b.a.a_2.a(this.scaleBitmapToFit(frameBitmap.getWidth(), frameBitmap
			.getHeight()), blurRadius);
	final Canvas canvas = new Canvas(compositeBitmap);
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// DST_OUT keeps the background only where the mask is transparent; it fades it out in
	// proportion to the mask's alpha, leaving transparent holes where the mask is opaque.
	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	canvas.drawBitmap(blurredBackground, 0.0f, 0.0f, null);
	canvas.drawBitmap(frameBitmap, 0.0f, 0.0f, paint);
	paint.setXfermode(null);
	mainImage.setImageBitmap(compositeBitmap);
	stickerView.setScaleType(ImageView.ScaleType.FIT_XY);
	try {
		// Once drawn into compositeBitmap, the intermediate bitmaps are no longer needed and are
		// recycled. Only compositeBitmap stays alive, as the image shown in mainImage.
		frameBitmap.recycle();
		frameBitmap = null;
	} catch (Exception e) {
		e.printStackTrace();
	}
	try {
		sourceBitmap.recycle();
		sourceBitmap = null;
	} catch (Exception e) {
		e.printStackTrace();
	}
	try {
		blurredBackground.recycle();
		blurredBackground = null;
	} catch (Exception e) {
		e.printStackTrace();
	}
}

public void selectFrame(int index) {
	// frameMasks and frames are read at the same index, so both arrays must be the same length and
	// in the same order.
	applyFrame(mainImage, AppConfig.frameMasks[index], AppConfig.frames[index]);
	selectedFrame = index;
}

public void initViews() {
	toolbar = (Toolbar) findViewById(R.id.toolbar);
	setSupportActionBar(toolbar);
	getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	getSupportActionBar().setDisplayShowHomeEnabled(false);

	CharSequence title = getResources().getString(R.string.app_name);
	for (int j = 0; j < toolbar.getChildCount(); j++) {
		View view = toolbar.getChildAt(j);
	}

	getSupportActionBar().setTitle(title);
	appGlobal = (Global) getApplication();

	mainImage = (StyleImageView) findViewById(R.id.imageview_id);
	movView = (StyleImageView) findViewById(R.id.iv_mov);
	frameImage = (ImageView) findViewById(R.id.mFrameIv);
	loader = (AVLoadingIndicatorView) findViewById(R.id.img_save_loader);

	frameList = (RecyclerView) findViewById(R.id.gridFrame);
	layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
	frameList.setLayoutManager(layoutManager);

	// The rest of the setup runs on the main thread 100 ms after initViews returns. It builds
	// frame 0 first and then the frame stored under "frame_position".
	new Handler().postDelayed(new Runnable() {
		@Override
		public void run() {
			frameList.addItemDecoration(new ItemDivider(PIPActivity.this, LinearLayoutManager.HORIZONTAL));
			movView.setImageBitmap(appGlobal.getBitmap());
			applyFrame(mainImage, AppConfig.frameMasks[0], AppConfig.frames[0]);
			movView.setOnTouchListener(new ImageTouchListener());
			foregroundButton = (LinearLayout) PIPActivity.this.findViewById(R.id.lout_forground);
			backgroundButton = (LinearLayout) PIPActivity.this.findViewById(R.id.lout_background);
			foregroundTab = (TextView) PIPActivity.this.findViewById(R.id.tvForground);
			backgroundTab = (TextView) PIPActivity.this.findViewById(R.id.tvBackground);
			setTabListeners();
			// The foreground tab starts highlighted, matching the adapter that drives movView
			// which is set just below.
			foregroundTab.setBackgroundResource(R.drawable.drawable_pip_filter_white);
			backgroundTab.setBackgroundResource(R.drawable.drawable_pip_filter);
			loadFrameIds();
			frameList.setAdapter(new FrameAdapter(PIPActivity.this, frameIds, movView, true));
			selectFrame(PrefsHelper.getInt(PIPActivity.this, "frame_position"));
		}
	}, 100);

}

public void setTabListeners() {
	foregroundButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			foregroundTab.setBackgroundResource(R.drawable.drawable_pip_filter_white);
			backgroundTab.setBackgroundResource(R.drawable.drawable_pip_filter);
			loadFrameIds();
			// The foreground tab hands the adapter movView with true; the background tab passes
			// mainImage with false.
			frameList.setAdapter(new FrameAdapter(PIPActivity.this, frameIds, movView, true));
		}
	});

	backgroundButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			foregroundTab.setBackgroundResource(R.drawable.drawable_pip_filter);
			backgroundTab.setBackgroundResource(R.drawable.drawable_pip_filter_white);
			loadFrameIds();
			frameList.setAdapter(new FrameAdapter(PIPActivity.this, frameIds, mainImage, false));
		}
	});

}

public void loadFrameIds() {
	// Builds a new list of 11 fixed ids on every call; 0 appears twice, at positions 0 and 4.
	frameIds = new ArrayList<>();
	frameIds.add(0);
	frameIds.add(7);
	frameIds.add(8);
	frameIds.add(9);
	frameIds.add(0);
	frameIds.add(1);
	frameIds.add(2);
	frameIds.add(3);
	frameIds.add(4);
	frameIds.add(5);
	frameIds.add(6);
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	if (resultCode == RESULT_OK) {
		if (requestCode == 111) {
			// Reads the fixed temp.jpg that the camera menu item asked the camera app to write.
			tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");

			int rotate = 0;
			try {
				ExifInterface exif = new ExifInterface(tempFile.getAbsolutePath());
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface
						.ORIENTATION_NORMAL);
				// Maps EXIF orientation to clockwise degrees. Normal, flipped and unknown values,
				// or a failed EXIF read, leave rotate at 0.
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotate = 270;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotate = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotate = 90;
						break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				scaledBitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
				// Scales the photo to 500 pixels wide and keeps its aspect ratio: 4000x3000
				// becomes 500 by 3000*500/4000 = 375. A 90 degree rotation then gives 375x500.
				scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, 500, (int) (scaledBitmap.getHeight() * (500.0 /
						scaledBitmap
								.getWidth())), true);
				Matrix matrix = new Matrix();
				matrix.postRotate(rotate);
				appGlobal.setBitmap(Bitmap
						                               .createBitmap(scaledBitmap, 0, 0, scaledBitmap
								                               .getWidth(), scaledBitmap
								                               .getHeight(), matrix, true));
				movView.setImageBitmap(appGlobal.getBitmap());
				// Rebuilds the composite around the new photo with the frame that was already
				// selected.
				selectFrame(selectedFrame);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (requestCode == 222) {
			try {
				tempFile = FileUtils.getFile(PIPActivity.this, data.getData());
				Glide.with(PIPActivity.this).load(tempFile)
				     .asBitmap()
				     .into(new SimpleTarget<Bitmap>(500, 500) {
					     @Override
					     public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap>
							                               glideAnimation) {
						     appGlobal.setBitmap(bitmap);
						     movView.setImageBitmap(appGlobal.getBitmap());
						     selectFrame(selectedFrame);
					     }
				     });
			} catch (final Exception e) {
				e.printStackTrace();
			}

		} else if (requestCode == UCrop.REQUEST_CROP) {
			handleCropResult(data);
		} else {
			if (requestCode == CUSTOMIZE_IMAGE) {
				// When EffectActivity returns data, "iseffect" true is forwarded to the caller.
				// Either way this screen finishes with RESULT_OK.
				if (data != null) {
					Log.e("onpip", "true");
					Intent intent = new Intent();
					intent.putExtra("iseffect", true);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					setResult(Activity.RESULT_OK);
					finish();
				}

			}
		}
	}
	// Checked outside the RESULT_OK block because UCrop reports errors with its own result code.
	if (resultCode == UCrop.RESULT_ERROR) {
		handleCropError(data);
	}
}

@Override
public void onBackPressed() {
	// Views are detached from their bitmaps before the shared Global bitmap is recycled.
	mainImage.setImageBitmap(null);
	frameImage.setImageBitmap(null);
	movView.setImageBitmap(null);

	try {
		appGlobal.getBitmap()
		                              .recycle();
		appGlobal.setBitmap(null);
	} catch (Exception e) {
		e.printStackTrace();
	}

	System.gc();
	// super.onBackPressed is not called; the caller gets RESULT_OK with no data, and this activity
	// finishes.
	setResult(Activity.RESULT_OK);
	finish();
}

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_pip1);
	initViews();
}

public boolean onCreateOptionsMenu(Menu menu) {
	getMenuInflater().inflate(R.menu.menu_pip, menu);
	return true;
}

@Override
protected void onDestroy() {

	mainImage.setImageBitmap(null);
	frameImage.setImageBitmap(null);
	movView.setImageBitmap(null);
	try {
		// The Global bitmap is recycled here only after a camera result has set scaledBitmap.
		if (scaledBitmap != null) {
			appGlobal.getBitmap()
			                              .recycle();
			appGlobal.setBitmap(null);
			scaledBitmap.recycle();
			scaledBitmap = null;
		}
	} catch (Exception e) {
		e.printStackTrace();
	}

	System.gc();

	super.onDestroy();

}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	int id = item.getItemId();

	// Every item id is consumed, since this returns true whatever was tapped.
	if (id == R.id.menu_next) {
		// Saving runs in the background and then leads into cropping.
		new SaveImageTask()
				.execute();

	} else if (id == R.id.iv_camera) {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Lets the camera app read the FileProvider URI of temp.jpg. Request code 111 routes the
		// result to the EXIF and scaling branch.
		i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		i.putExtra(MediaStore.EXTRA_OUTPUT,
		           FileProvider
				           .getUriForFile(this, getPackageName() + ".provider",
				                 new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
		startActivityForResult(i, 111);

	} else if (id == R.id.iv_gallery) {
		Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		galleryIntent.setType("image/*");

		// Request code 222 routes the pick to the Glide branch of onActivityResult.
		startActivityForResult(Intent.createChooser(galleryIntent, "Select File"), 222);
	}
	return true;
}

}

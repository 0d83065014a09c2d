/*
 * Starts the photo flow: on Android 6.0 and later it first asks for storage and camera
 * permissions, then lets the user take a picture or pick one from the gallery. A camera shot is
 * written to a temp JPEG under DCIM/Camera, and its path is kept in imageUriString, which survives
 * activity recreation through the saved state. A gallery pick is resolved to a file and decoded by
 * Glide. Either way the bitmap is placed on the application-wide Global object, which is how
 * FrameSelectionActivity receives it, and that screen is started with CUSTOMIZE_IMAGE.
 */
package com.syneno.newacc;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.AdRequest;
import com.syneno.newacc.utils.AppConfig;
import com.syneno.newacc.utils.FileUtils;
import com.syneno.newacc.utils.Global;
import com.syneno.newacc.utils.PrefsHelper;
import com.threestar.pipcameraeffect.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

/**
 * Request codes: onActivityResult uses CAMERA_OPEN and GALLERY_OPEN to tell the two pickers apart,
 * so each must be distinct.
 */
private static final int REQUEST_CODE_PERMISSIONS = 124;
private static final int CAMERA_OPEN = 111;
private static final int GALLERY_OPEN = 222;
private static final int CUSTOMIZE_IMAGE = 2;

AVLoadingIndicatorView loader;
LinearLayout cameraButton, galleryButton;
Global appGlobal;
/**
 * Holds a "file:" URI string for the pending camera output. createImageFile sets it and the
 * CAMERA_OPEN result reads it back.
 */
String imageUriString;
File imageFile;
/**
 * Bitmap decoded from the camera file. It stays null after gallery picks, and onDestroy recycles
 * it.
 */
Bitmap currentBitmap;

@TargetApi(Build.VERSION_CODES.M)
private boolean addPermissionIfMissing(List<String> permissionsList, String permission) {
	// A permission that is not granted is always queued. The return value is false only when it is
	// missing and no rationale should be shown, for example when it has never been asked for.
	// Otherwise it returns true, either because it is granted or because a rationale applies.
	if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
		permissionsList.add(permission);
		// Check for Rationale Option
		if (!shouldShowRequestPermissionRationale(permission))
			return false;
	}
	return true;
}

@TargetApi(Build.VERSION_CODES.M)
private void requestMissingPermissions() {
	List<String> permissionsMissing = new ArrayList<>();
	List<String> permissionsNeeded = new ArrayList<>();
	// The human-readable names collect only the permissions for which addPermissionIfMissing
	// returned false; permissionsNeeded gets every one that is not granted.
	if (!addPermissionIfMissing(permissionsNeeded, Manifest.permission.READ_EXTERNAL_STORAGE))
		permissionsMissing.add("Read Storage");
	if (!addPermissionIfMissing(permissionsNeeded, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		permissionsMissing.add("Write Storage");
	if (!addPermissionIfMissing(permissionsNeeded, Manifest.permission.CAMERA))
		permissionsMissing.add("Camera");

	// Nothing is requested when all three permissions are granted. Otherwise both branches make
	// one requestPermissions call with the full needed list.
	if (permissionsNeeded.size() > 0) {
		if (permissionsMissing.size() > 0) {
			for (int i = 0; i < 1; i++) {
				requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
				                   REQUEST_CODE_PERMISSIONS);
			}
		} else
			requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
			                   REQUEST_CODE_PERMISSIONS);
	}
}

private void captureImage() {
	Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

	File photoFile;

	// Without a camera app to handle the intent, the click does nothing.
	if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
		photoFile = null;

		try {
			// createTempFile throws IOException if DCIM/Camera is missing or not writable, which
			// lands in the catch below.
			photoFile = createImageFile();
			if (photoFile != null) {
				// The authority is the package name plus ".provider", so it must match the
				// FileProvider declared for this app.
				Uri photoURI = FileProvider
						.getUriForFile(getApplicationContext(),
						               getApplicationContext().getPackageName() + ".provider", photoFile);

				List<ResolveInfo> resInfoList = getPackageManager()
						.queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
				// Each camera app that could answer the intent is granted access to the content
				// URI, so it can open the output file.
				for (ResolveInfo resolveInfo : resInfoList) {
					String packageName = resolveInfo.activityInfo.packageName;
					grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}

				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				startActivityForResult(takePictureIntent, CAMERA_OPEN);
			}
		} catch (IOException ex) {
			// no output file, so the camera is not started
			Toast.makeText(getApplicationContext(), "Problem in file", Toast.LENGTH_SHORT).show();
		}
	}
}

private File createImageFile() throws IOException {
	File imageFile = File.createTempFile("temp", ".jpg",
	                                     new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"));
	// The path is stored before the camera starts because the result comes back in
	// onActivityResult, where only this string locates the file.
	imageUriString = "file:" + imageFile.getAbsolutePath();
	return imageFile;
}

public void initViews() {
	// Resets the choices the later screens read: frame 0, and both filter positions on the last
	// filter index (for example 9 when AppConfig.filters has 10 entries).
	PrefsHelper.setInt(getApplicationContext(), "frame_position", 0);
	PrefsHelper.setInt(getApplicationContext(), "filter_forground_position", AppConfig.filters.length - 1);
	PrefsHelper.setInt(getApplicationContext(), "filter_background_position", AppConfig.filters.length - 1);

	// Casts the Application to Global, so the manifest must register Global as the application
	// class.
	appGlobal = (Global) getApplication();

	cameraButton = (LinearLayout) findViewById(R.id.lout_camera);
	galleryButton = (LinearLayout) findViewById(R.id.lout_gallery);
	loader = (AVLoadingIndicatorView) findViewById(R.id.img_save_loader);

	setClickListeners();

	// Runtime permission requests exist only from Android 6.0 (M); older versions grant them at
	// install.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		requestMissingPermissions();
}

public void setClickListeners() {
	cameraButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			captureImage();
		}
	});

	galleryButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			galleryIntent.setType("image/*");
			startActivityForResult(Intent.createChooser(galleryIntent, "Select File"), GALLERY_OPEN);
		}
	});
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Cancelled or failed picks are ignored; only RESULT_OK continues.
	if (resultCode == RESULT_OK) {
		// Declared final so the Glide callback below can start the same intent.
		final Intent frameSelectionIntent = new Intent(MainActivity.this, FrameSelectionActivity.class);

		if (requestCode == CAMERA_OPEN) {
			Uri imageUri = Uri.parse(imageUriString);
			// Parsing "file:/path" and taking getPath yields the plain filesystem path.
			File picFile = new File(imageUri.getPath());

			try {
				// Opening the stream works as an existence check. A missing file throws
				// FileNotFoundException, which the empty catch below swallows, and no screen is
				// launched.
				new FileInputStream(picFile).close();
				// Asks the media scanner to index the new photo so it appears in the gallery. The
				// completion callback does nothing.
				MediaScannerConnection.scanFile(MainActivity.this,
				                                new String[]{imageUri.getPath()},
				                                null,
				                                new MediaScannerConnection.OnScanCompletedListener() {
					                                @Override
					                                public void onScanCompleted(String path, Uri uri) {
					                                }
				                                });
				File imgFile = new File(picFile.getAbsolutePath());

				// decodeFile returns null for an unreadable or non-image file, which shows the
				// toast and stops before FrameSelectionActivity starts.
				if (imgFile.exists() && (currentBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath())) != null) {
					// Runs the whole bitmap through createBitmap with an identity matrix and
					// filtering, then publishes the result on Global for the next screen.
					appGlobal.setBitmap(Bitmap.createBitmap(currentBitmap,
					                                        0,
					                                        0,
					                                        currentBitmap.getWidth(),
					                                        currentBitmap.getHeight(),
					                                        new Matrix(),
					                                        true));
				} else {
					Toast.makeText(getApplicationContext(), "Problem in file", Toast.LENGTH_SHORT).show();
					return;
				}

				startActivityForResult(frameSelectionIntent, CUSTOMIZE_IMAGE);

			} catch (IOException ex) {
				// captured file is missing, nothing to show
			}
		} else if (requestCode == GALLERY_OPEN) {
			loader.show();

			try {
				// data.getData() is the picked content URI; a null data intent throws and lands in
				// the catch, which hides the loader.
				imageFile = FileUtils.getFile(MainActivity.this, data.getData());
				Glide.with(MainActivity.this).load(imageFile)
				     .asBitmap()
				     .into(new SimpleTarget<Bitmap>(300, 300) {
					     @Override
					     public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
						     appGlobal.setBitmap(bitmap);
						     loader.hide();
						     startActivityForResult(frameSelectionIntent, CUSTOMIZE_IMAGE);
					     }

					     @Override
					     public void onLoadFailed(Exception e, Drawable errorDrawable) {
						     loader.hide();
					     }
				     });
			} catch (final Exception e) {
				e.printStackTrace();
				loader.hide();
			}
		}
	}
}

@Override
public void onBackPressed() {
	// super finishes this activity; StartApps is then opened in its place.
	super.onBackPressed();
	startActivity(new Intent(MainActivity.this, StartApps.class));
	finish();
}

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Restores the camera output path when the activity is recreated while the camera app is in
	// front.
	if (savedInstanceState != null)
		imageUriString = savedInstanceState.getString("imageUriString");
	// Must come before setContentView, because window features cannot be requested once content is
	// added.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.activity_main);
	GcmLaunchTracker.trackLaunch(this, "YOUR_APP_ID", "PIP Camera Effect (Example Studio)");
	InterstitialAdHelper.loadInterstitial(getApplicationContext());
	NativeExpressAdView mAdView = (NativeExpressAdView) findViewById(R.id.adView);
	AdRequest adRequest = new AdRequest.Builder().build();
	// Loads the native ad view from the layout with a default request.
	mAdView.loadAd(adRequest);
	// Runs last because it looks up views from the layout set above.
	initViews();
}

@Override
protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	// Saved so that the camera result can still find its file after the activity has been
	// recreated.
	outState.putString("imageUriString", imageUriString);
}

@Override
protected void onDestroy() {

	try {

		// When no camera photo was decoded, currentBitmap is null; the resulting exception is
		// caught and printed.
		currentBitmap.recycle();
		currentBitmap = null;
	} catch (Exception e) {
		e.printStackTrace();
	}

	System.gc();
	super.onDestroy();

}
}

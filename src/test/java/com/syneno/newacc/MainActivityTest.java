/*
 * Tests the start screen's two ways in, the gallery and the camera; each ends with the picture in
 * Global and the frame selection screen opened. Further tests cover FileUtils on a content Uri
 * without a file path, launch tracking that needs a network and runs once, and the interstitial ad
 * counter.
 */
package com.syneno.newacc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.syneno.newacc.utils.FileUtils;
import com.syneno.newacc.utils.Global;
import com.threestar.pipcameraeffect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The cast holds only because the test application is the app's Global class.
     */
    private final Global global = (Global) RuntimeEnvironment.getApplication();

    @Test
    public void galleryPictureIsLoadedIntoGlobalAndOpensFrameSelection() throws Exception {
        File picture = TestSupport.writePng(new File(global.getCacheDir(), "picked.png"), 240, 160);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The gallery button starts a chooser wrapping an ACTION_PICK intent.
        activity.findViewById(R.id.lout_gallery).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The result is delivered against the chooser intent with a file: Uri, which FileUtils
        // turns straight into a File. The bitmap is set asynchronously, hence the wait.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestSupport.waitFor(() -> global.getBitmap() != null);
        assertEquals(240, global.getBitmap().getWidth());
        assertEquals(FrameSelectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraPictureBecomesGlobalBitmapAndOpensFrameSelection() throws Exception {
        TestSupport.deviceStorage();
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs();
        // Registering a fake camera lets the capture intent resolve, so the activity can start it.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(global.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Setting up the screen already asks for the camera permission.
        assertTrue(java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.CAMERA));

        activity.findViewById(R.id.lout_camera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes to a FileProvider Uri under the app's own authority rather than
        // returning data.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.threestar.pipcameraeffect.provider", output.getAuthority());
        // Recreated while the camera is in front, then the camera returns an empty file: no crash, nothing opens.
        activity = controller.recreate().get();
        shadowOf(activity).getNextStartedActivity(); // its permission request
        // With no data and an empty output file, the screen toasts "Problem in file" and starts
        // nothing. The later success on the recreated activity shows that the output location
        // survives recreation.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals("Problem in file", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Writing a 120x90 PNG through the same Uri makes the second, identical result succeed.
        try (OutputStream out = global.getContentResolver().openOutputStream(output)) {
            TestSupport.picture(120, 90).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(120, global.getBitmap().getWidth());
        assertEquals(FrameSelectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // A gallery provider whose picture has no file path (a document or cloud picture).
    public static class NoPathProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one row whose only column is null, so FileUtils finds no path and returns
            // null.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{null});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickedPictureWithoutFilePathResolvesToNoFile() {
        // Registers the provider under the "gallery" authority used by the Uri below.
        Robolectric.setupContentProvider(NoPathProvider.class, "gallery");
        assertNull(FileUtils.getFile(global, Uri.parse("content://gallery/images/7")));
    }

    @Test
    public void launchIsTrackedOnceAndOnlyWithNetwork() {
        List<Runnable> posts = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the list size counts the tracking tasks
        // queued.
        ShadowPausedAsyncTask.overrideExecutor(posts::add);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored after being cleared.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();

        shadowOf(connectivity).setActiveNetworkInfo(null);
        GcmLaunchTracker.trackLaunch(activity, "tracker", "PIP Camera Effect");
        // Without a network, nothing is queued.
        assertEquals(0, posts.size());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        GcmLaunchTracker.trackLaunch(activity, "tracker", "PIP Camera Effect");
        assertEquals(1, posts.size());
        // A repeat call with a network queues nothing more.
        GcmLaunchTracker.trackLaunch(activity, "tracker", "PIP Camera Effect");
        assertEquals(1, posts.size());
    }

    @Test
    public void adIsDueAtTheLatestOnTheEighthCallAndShowsOnceLoaded() {
        // Starting from a zero counter, each of the first minCount minus one calls must say no.
        AdRandomizer.counter = 0;
        for (int i = 1; i < AdRandomizer.minCount; i++) {
            assertFalse(InterstitialAdHelper.shouldShowAd(global));
        }
        // The || skips the second call once the first says yes. Either way, one of the two must
        // say yes, and the counter is back at 0 afterwards.
        boolean due = InterstitialAdHelper.shouldShowAd(global) || InterstitialAdHelper.shouldShowAd(global);
        assertTrue(due);
        assertEquals(0, AdRandomizer.counter);

        // Building the start screen loads the interstitial; showing it toasts "closed by new
        // logic" and leaves another one loaded.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(InterstitialAdHelper.interstitial.isLoaded());
        InterstitialAdHelper.showInterstitial(global);
        assertEquals("closed by new logic", ShadowToast.getTextOfLatestToast());
        assertTrue(InterstitialAdHelper.interstitial.isLoaded());
    }
}

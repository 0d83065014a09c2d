/*
 * Tests frame selection and the PIP editor: the blurred, masked background composite, the style
 * strip for each tab, replacing the photo from the camera, moving and scaling the photo by touch,
 * and the next step that saves, crops and opens the effect screen. The editor reads the picture
 * from Global and the frame from the "frame_position" preference, so both are set before it is
 * built.
 */
package com.syneno.newacc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.syneno.newacc.utils.AppConfig;
import com.syneno.newacc.utils.Global;
import com.syneno.newacc.utils.PrefsHelper;
import com.threestar.pipcameraeffect.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import it.chengdazhi.styleimageview.StyleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PIPActivityTest {
    private final Global global = (Global) RuntimeEnvironment.getApplication();

    /**
     * Both inputs must be in place before the activity is created, since it reads them at startup;
     * idling runs main-thread work due within 100 ms.
     */
    private PIPActivity openEditor(int framePosition) {
        global.setBitmap(TestSupport.picture(200, 300));
        PrefsHelper.setInt(global, "frame_position", framePosition);
        PIPActivity activity = Robolectric.buildActivity(PIPActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    @Test
    public void frameTapStoresItsPositionAndOpensEditor() {
        FrameSelectionActivity activity = Robolectric.buildActivity(FrameSelectionActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridSticker);
        assertEquals(AppConfig.frames.length, grid.getAdapter().getCount());

        // Position 2 with a null view stands for tapping the third frame.
        grid.performItemClick(null, 2, 2);
        assertEquals(2, PrefsHelper.getInt(activity, "frame_position"));
        assertEquals(PIPActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editorBlursBackgroundCutsMaskAndStylesEachTab() {
        PIPActivity activity = openEditor(1);
        StyleImageView background = (StyleImageView) activity.findViewById(R.id.imageview_id);
        StyleImageView photo = (StyleImageView) activity.findViewById(R.id.iv_mov);
        // The 200x300 picture yields a 400x400 composite. It is fully clear at the centre (200,
        // 200), where the mask lets the photo through. At (200, 10) it is opaque, with both red
        // and blue above 40 as blurred colours mix. At (20, 10) it is still pure red.
        Bitmap composite = ((BitmapDrawable) background.getDrawable()).getBitmap();
        assertEquals(400, composite.getWidth());
        assertEquals(400, composite.getHeight());
        assertEquals(0, Color.alpha(composite.getPixel(200, 200)));
        int edge = composite.getPixel(200, 10);
        assertEquals(255, Color.alpha(edge));
        assertTrue(Color.red(edge) > 40 && Color.blue(edge) > 40);
        assertEquals(Color.RED, composite.getPixel(20, 10));
        assertEquals(global.getBitmap(), ((BitmapDrawable) photo.getDrawable()).getBitmap());

        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.gridFrame);
        // Strip entries map as AppConfig.styleThumbnails describes: index 2 is style mode 8, index
        // 3 is mode 9, and index 0 is the original, mode -1.
        strip.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, photo.getMode());
        assertNotNull(photo.getColorFilter());
        // The foreground choice is stored under "filter_forground_position", and the tapped cell
        // shows its selected mark.
        assertEquals(2, PrefsHelper.getInt(activity, "filter_forground_position"));
        assertEquals(View.VISIBLE, strip.getChildAt(2).findViewById(R.id.ivSelected).getVisibility());

        // After switching to the background tab, the same strip styles the background view and
        // stores its choice under "filter_background_position".
        activity.findViewById(R.id.lout_background).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        strip.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, background.getMode());
        assertEquals(3, PrefsHelper.getInt(activity, "filter_background_position"));
        strip.getChildAt(0).performClick();
        assertEquals(-1, background.getMode());
        // Each tab changes only its own view: resetting the background leaves the photo on mode 8.
        assertEquals(8, photo.getMode());
    }

    @Test
    public void cameraReplacesPhotoAndKeepsFrame() throws Exception {
        TestSupport.deviceStorage();
        PIPActivity activity = openEditor(2);
        // The composite before the camera result, kept to show that it is rebuilt afterwards.
        Bitmap before = ((BitmapDrawable) ((StyleImageView) activity.findViewById(R.id.imageview_id)).getDrawable()).getBitmap();

        shadowOf(activity).clickMenuItem(R.id.iv_camera);
        Intent capture = shadowOf(activity).getNextStartedActivity();
        // The test plays the camera by writing a 250x100 PNG to the capture intent's EXTRA_OUTPUT
        // Uri.
        try (java.io.OutputStream out = activity.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            TestSupport.picture(250, 100).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        // The new Global bitmap is 500x200, both sides doubled from 250x100, and the photo view
        // shows it.
        assertEquals(500, global.getBitmap().getWidth());
        assertEquals(200, global.getBitmap().getHeight());
        assertEquals(global.getBitmap(), ((BitmapDrawable) ((StyleImageView) activity.findViewById(R.id.iv_mov)).getDrawable()).getBitmap());
        Bitmap after = ((BitmapDrawable) ((StyleImageView) activity.findViewById(R.id.imageview_id)).getDrawable()).getBitmap();
        assertTrue(after != before);
        // The rebuilt composite is opaque at its bottom-right corner, and the chosen frame 2 is
        // kept.
        assertEquals(255, Color.alpha(after.getPixel(after.getWidth() - 1, after.getHeight() - 1)));
        assertEquals(2, activity.selectedFrame);
    }

    @Test
    public void photoMovesWithOneFingerAndScalesWithTwo() {
        View photo = openEditor(0).findViewById(R.id.iv_mov);
        // One finger moving from (10, 10) to (40, 30) moves the view by (30, 20).
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 30));
        assertEquals(30f, photo.getTranslationX(), 0.01f);
        assertEquals(20f, photo.getTranslationY(), 0.01f);

        // A second pointer at (90, 30), with its index shifted into the action, starts 50 apart
        // from the first. Moving it to (140, 30) makes the gap 100, so the scale doubles.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 40, 30, 90, 30));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 30, 140, 30));
        assertEquals(2f, photo.getScaleX(), 0.01f);
        assertEquals(2f, photo.getScaleY(), 0.01f);
    }

    /**
     * Builds an event from x, y pairs, one pointer per pair with ids 0, 1 and so on, with unit
     * precision and no meta state, buttons or flags.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void nextSavesAndCropsThenOpensFiltersOrShowsCropError() throws Exception {
        PIPActivity activity = openEditor(0);
        shadowOf(activity).clickMenuItem(R.id.menu_next);
        // Saving runs in the background, so the test waits until the crop screen is started for a
        // result.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        File saved = new File(crop.<Uri>getParcelableExtra(UCrop.EXTRA_INPUT_URI).getPath());
        // The crop input is the saved file, placed under AppConfig.savePath and decodable as a
        // picture.
        assertTrue(saved.getPath().startsWith(AppConfig.savePath));
        assertNotNull(android.graphics.BitmapFactory.decodeFile(saved.getPath()));

        File cropped = TestSupport.writePng(new File(activity.getCacheDir(), "SampleCropImage.png"), 50, 40);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)));
        Intent effect = shadowOf(activity).getNextStartedActivity();
        assertEquals(EffectActivity.class.getName(), effect.getComponent().getClassName());
        // On success the cropped bytes replace the saved file, and the effect screen gets its
        // path.
        assertEquals(saved.getPath(), effect.getStringExtra("img"));
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), Files.readAllBytes(saved.toPath()));

        // A crop error is shown as a toast of the exception's message.
        shadowOf(activity).receiveResult(crop, UCrop.RESULT_ERROR,
                new Intent().putExtra(UCrop.EXTRA_ERROR, new IllegalStateException("crop failed")));
        assertEquals("crop failed", ShadowToast.getTextOfLatestToast());
    }
}

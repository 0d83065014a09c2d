/*
 * Drives the doodle screen under Robolectric: stamping doodles by dragging after a swatch tap,
 * clearing them, widening and narrowing the gap, and saving through the done item into the share
 * screen. The last test opens the share screen on its own and reads the sent picture back through
 * its content Uri.
 */
package com.syneno.newacc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.syneno.newacc.utils.ResourceArrays;
import com.threestar.pipcameraeffect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DoodleActivityTest {
    private File picture;

    /**
     * Keeps the written file in picture so a test can compare the path handed on and decode the
     * saved result.
     */
    private DoodleActivity open() throws Exception {
        picture = TestSupport.writePng(new File(Environment.getExternalStorageDirectory(), "doodle.png"), 300, 200);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoodleActivity.class)
                .putExtra("img", picture.getPath());
        DoodleActivity activity = Robolectric.buildActivity(DoodleActivity.class, intent).setup().get();
        RelativeLayout content = (RelativeLayout) activity.findViewById(R.id.rl_content_root);
        // The picture reaches the content root's background asynchronously, so the test waits for
        // it and then runs pending main-thread work.
        TestSupport.waitFor(() -> content.getBackground() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Sends one move at y 90 for each x and an up at the last x, all with the same timestamp and
     * with no down event.
     */
    private static void drag(RelativeLayout content, float... xs) {
        long now = SystemClock.uptimeMillis();
        for (float x : xs) {
            content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 90, 0));
        }
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, xs[xs.length - 1], 90, 0));
    }

    @Test
    public void dragAfterSwatchTapStampsDoodlesAndDoneOpensShareWithSavedPng() throws Exception {
        DoodleActivity activity = open();
        RelativeLayout content = (RelativeLayout) activity.findViewById(R.id.rl_content_root);
        RecyclerView swatches = (RecyclerView) activity.findViewById(R.id.gridColorFrame);
        assertEquals(ResourceArrays.doodleImages.length, swatches.getAdapter().getItemCount());

        swatches.getChildAt(1).performClick();
        // This drag spans 110 pixels and must leave exactly two stamped views; a one-point drag
        // later leaves one.
        drag(content, 150, 180, 230, 260);
        assertEquals(2, content.getChildCount());
        // Reset removes every stamp from the content root.
        activity.findViewById(R.id.ivReset).performClick();
        assertEquals(0, content.getChildCount());
        drag(content, 150);
        assertEquals(1, content.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();

        // Done saves over the input file: the share intent carries the same path, and the decoded
        // file keeps its 300 width, the swatch's colour at the first stamp (150, 90) and the
        // picture's red at (20, 20).
        shadowOf(activity).clickMenuItem(R.id.iv_apply);
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(picture.getPath(), share.getStringExtra("img"));
        Bitmap saved = BitmapFactory.decodeFile(picture.getPath());
        assertEquals(300, saved.getWidth());
        assertEquals(Color.rgb(255, 193, 7), saved.getPixel(150, 90));
        assertEquals(Color.RED, saved.getPixel(20, 20));
    }

    @Test
    public void gapWidensAndNarrowsButNotUnderHundred() throws Exception {
        DoodleActivity activity = open();
        // The gap starts at 100: one plus gives 110, two minuses reach 100, and the second minus
        // does not go lower.
        activity.findViewById(R.id.ivGapPlus).performClick();
        assertEquals(110, activity.gapWidth);
        activity.findViewById(R.id.ivGapMinus).performClick();
        activity.findViewById(R.id.ivGapMinus).performClick();
        assertEquals(100, activity.gapWidth);
    }

    @Test
    public void shareSendsThePngThroughTheFileProvider() throws Exception {
        TestSupport.deviceStorage();
        File png = TestSupport.writePng(new File(Environment.getExternalStorageDirectory(), "share.png"), 60, 40);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("img", png.getPath());
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        activity.findViewById(R.id.ivShare).performClick();
        // The started activity is the chooser, and the send intent itself sits in its
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.threestar.pipcameraeffect.provider", uri.getAuthority());
        // Reading the Uri back byte for byte proves the provider maps it to the PNG file itself.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            byte[] bytes = new byte[(int) png.length()];
            assertEquals(bytes.length, in.read(bytes));
            assertArrayEquals(Files.readAllBytes(png.toPath()), bytes);
        }
    }
}

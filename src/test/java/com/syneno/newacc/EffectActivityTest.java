/*
 * Checks the effect screen: opening it on a picture path, applying filters from the grid, and the
 * done item saving over that same file before opening the doodle screen with the path.
 */
package com.syneno.newacc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.threestar.pipcameraeffect.R;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EffectActivityTest {
    private EffectActivity open(File picture) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectActivity.class)
                .putExtra("img", picture.getPath());
        EffectActivity activity = Robolectric.buildActivity(EffectActivity.class, intent).setup().get();
        GPUImageView image = (GPUImageView) activity.findViewById(R.id.iv_mov);
        // The picture loads asynchronously, so tests start only once the GPUImageView has a
        // drawable.
        TestSupport.waitFor(() -> image.getDrawable() != null);
        return activity;
    }

    @Test
    public void doneSavesPictureOverImgAndOpensDoodle() throws Exception {
        File picture = TestSupport.writePng(new File(Environment.getExternalStorageDirectory(), "effect.png"), 160, 120);
        EffectActivity activity = open(picture);

        // Done saves in the background, so the test waits for the next started activity before
        // checking its class and its "img" extra.
        shadowOf(activity).clickMenuItem(R.id.iv_apply);
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent doodle = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoodleActivity.class.getName(), doodle.getComponent().getClassName());
        assertEquals(picture.getPath(), doodle.getStringExtra("img"));
        assertNotNull(BitmapFactory.decodeFile(picture.getPath()));
    }

    @Test
    public void filterTapAppliesItAndAnotherSwitchesWhileNormalGoesBack() throws Exception {
        // This picture lives in the app's cache directory rather than in external storage.
        EffectActivity activity = open(TestSupport.writePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "f.png"), 160, 120));
        GridView grid = (GridView) activity.findViewById(R.id.thumbnails);
        GPUImageView image = (GPUImageView) activity.findViewById(R.id.iv_mov);
        shadowOf(Looper.getMainLooper()).idle();

        // Grid children follow FilterThumbnailLoader's order: 0 is Normal, 1 is Grayscale and 2 is
        // Sepia.
        grid.getChildAt(1).performClick();
        // The view's applied filter is read from its private "filter" field.
        GPUImageFilter grayscale = ReflectionHelpers.getField(image, "filter");
        assertEquals("GrayscaleFilter", grayscale.getClass().getSimpleName());
        grid.getChildAt(1).performClick();
        // Tapping the same cell again keeps the very same filter object instead of building a new
        // one.
        assertSame(grayscale, ReflectionHelpers.getField(image, "filter"));
        grid.getChildAt(2).performClick();
        assertEquals("SepiaFilter", ReflectionHelpers.getField(image, "filter").getClass().getSimpleName());
        grid.getChildAt(0).performClick();
        // Normal sets a plain GPUImageFilter, which passes the picture through unchanged.
        assertEquals(GPUImageFilter.class, ReflectionHelpers.getField(image, "filter").getClass());
    }
}

package com.syneno.newacc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

// Helpers of the tests: a picture to work on, and waiting for background work that posts to the main looper.
final class TestSupport {
    private TestSupport() {
    }

    // Left half red, right half blue, with a white square in the middle.
    static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // For an 80 by 80 picture, the square covers x and y from 31 to 49, because the
                // distance from 40 must be under 10.
                boolean square = Math.abs(x - width / 2) < width / 8 && Math.abs(y - height / 2) < height / 8;
                bitmap.setPixel(x, y, square ? Color.WHITE : x < width / 2 ? Color.RED : Color.BLUE);
            }
        }
        return bitmap;
    }

    static File writePng(File file, int width, int height) throws IOException {
        // The file must have a parent folder; each test gets fresh folders that may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // Storage as on a device: the public folders (DCIM, Pictures) inside external storage. FileProvider keeps
    // its roots in a static cache, while Robolectric gives each test new folders: it forgets them.
    static void deviceStorage() {
        // This makes DCIM and Pictures resolve under external storage, as on a device.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked for at most 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs whatever background work posted, so the condition sees its result.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting for background work", System.currentTimeMillis() < end);
            // The short sleep gives background threads time to post.
            Thread.sleep(20);
        }
    }
}

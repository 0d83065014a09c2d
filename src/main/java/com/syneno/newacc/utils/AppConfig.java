package com.syneno.newacc.utils;

import android.os.Environment;

import com.threestar.pipcameraeffect.R;

public class AppConfig {
    // Where the edited pictures go; callers append file names.
    public static String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PIP Camera Effect/";

    // PIP frame overlays and their masks (opaque where the photo shows through), indexed by "frame_position".
    public static int[] frames = {R.drawable.frame1, R.drawable.frame2, R.drawable.frame3};
    public static int[] frameMasks = {R.drawable.frame_mask1, R.drawable.frame_mask2, R.drawable.frame_mask3};

    // One per entry of PIPActivity.loadFrameIds: the original, then style modes 7, 8, 9, 0 to 6.
    public static int[] styleThumbnails = {R.drawable.style_thumb0, R.drawable.style_thumb1, R.drawable.style_thumb2,
            R.drawable.style_thumb3, R.drawable.style_thumb4, R.drawable.style_thumb5, R.drawable.style_thumb6,
            R.drawable.style_thumb7, R.drawable.style_thumb8, R.drawable.style_thumb9, R.drawable.style_thumb10};
    public static String[] filters = {"Original", "Warm", "Cool", "Faded", "Grey", "Sepia", "Invert", "Vivid",
            "Bright", "Contrast", "Shift"};

    // One swatch per doodle of ResourceArrays.doodleImages.
    public static int[] paletteColors = {R.drawable.palette1, R.drawable.palette2, R.drawable.palette3,
            R.drawable.palette4};
}

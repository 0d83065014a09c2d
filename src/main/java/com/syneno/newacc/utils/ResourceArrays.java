package com.syneno.newacc.utils;

import com.threestar.pipcameraeffect.R;

public class ResourceArrays {
    // Thumbnails of AppConfig.frames, same order and count.
    public static Integer[] frameImages = {R.drawable.frame1, R.drawable.frame2, R.drawable.frame3};

    // The doodle stamps.
    public static Integer[] doodleImages = {R.drawable.doodle1, R.drawable.doodle2, R.drawable.doodle3,
            R.drawable.doodle4};
}

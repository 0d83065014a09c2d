package com.syneno.newacc.utils;

import android.app.Application;
import android.graphics.Bitmap;

// The application: holds the picture that the screens hand on to each other.
public class Global extends Application {
    /**
     * Null until some screen sets it. Kept for as long as the application process lives.
     */
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

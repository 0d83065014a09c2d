package com.syneno.newacc.utils;

import android.content.Context;

// The int settings that one screen writes and another reads, in one preferences file.
public class PrefsHelper {
    private static final String PREFS_NAME = "pip_camera_effect";

    public static void setInt(Context context, String key, int value) {
        // commit writes synchronously, so a screen started right afterwards reads the new value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        // A key that was never written reads as 0.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }
}

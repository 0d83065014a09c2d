package com.syneno.newacc.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {
    // The file behind a picked picture: a file: Uri's path, or a content: Uri's media-store data column;
    // null when the picture has no file there (a document or cloud provider's).
    public static File getFile(Context context, Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // Asks only for the media store's data column. The cursor is closed on every path after
        // this.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // No row and a null value in the column both mean there is no file.
            return cursor.moveToFirst() && cursor.getString(0) != null ? new File(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }
}

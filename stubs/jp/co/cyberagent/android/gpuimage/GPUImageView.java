// Stand-in for GPUImage's view (a GPU renderer; no OpenGL here): it holds the filter it is given, and shows
// and saves the picture unfiltered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageView extends ImageView {
    private Bitmap image;
    private GPUImageFilter filter;

    // Told the saved picture's Uri.
    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap image) {
        this.image = image;
        setImageBitmap(image);
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        requestRender();
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        setScaleType(ScaleType.valueOf(scaleType.name()));
    }

    // Asks for a render.
    public void requestRender() {
        invalidate();
    }

    // Saves the picture as folder/fileName under the Pictures folder and hands its Uri to the listener.
    public void saveToPictures(String folder, String fileName, final OnPictureSavedListener listener) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        dir.mkdirs();
        final File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saves the unfiltered bitmap as PNG; GPUImage saves the filtered picture as JPEG and
            // reports the media scanner's Uri.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPictureSaved(Uri.fromFile(file));
            }
        });
    }
}

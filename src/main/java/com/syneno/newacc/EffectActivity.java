/*
 * Shows a picture in a GPUImageView, lets the user pick a filter from a thumbnail grid, and writes
 * the filtered result back to the picture's path before handing that path to DoodleActivity. The
 * path comes from the "img" extra. On apply, exportEdit asks the GPU view to save its rendered
 * output, and onPictureSaved decodes that output with Glide and shows it in an ordinary ImageView.
 * It then draws the content layout into a bitmap and starts SaveEffectTask. The task writes the
 * PNG to the path off the main thread, and openDoodle restores the GPU view and moves on.
 */
package com.syneno.newacc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syneno.newacc.utils.FilterThumbnailLoader;
import com.threestar.pipcameraeffect.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class EffectActivity extends AppCompatActivity implements GPUImageView.OnPictureSavedListener {

    ImageView glareView;
    ImageView screenshotView;
    RelativeLayout contentRoot;
    /**
     * Last filter set through applyFilter, compared by class to decide whether a new pick replaces
     * it.
     */
    private GPUImageFilter filter;
    private GPUImageView gpuImageView;
    /**
     * bitmap holds the source image and later the filtered result; screenshotBitmap is the capture
     * that SaveEffectTask writes.
     */
    Bitmap bitmap, screenshotBitmap;
    private GridView thumbnailGrid;
    boolean isEffectMode = false;
    int position = 0;
    String imagePath;
    AVLoadingIndicatorView saveLoader;
    Toolbar toolbar;

    /**
     * try-with-resources closes the stream even when compress or flush throws, and the IOException
     * reaches the caller.
     */
    private void saveViewAsPng(File file, Bitmap snapshot) throws IOException {
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            snapshot.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
        }
    }

    private void applyFilter(final GPUImageFilter filter) {
        // && binds tighter than ||, so the filter is replaced when none is set yet, even by null,
        // or when the new one is non-null and of a different class. Two filters of the same class
        // count as the same, so picking that class again keeps the first instance.
        if(this.filter == null || filter != null && !this.filter.getClass().equals(filter.getClass())) {
            this.filter = filter;
            gpuImageView.setFilter(this.filter);
        }
    }

    @Override
    public void onPictureSaved(final Uri uri) {
        File file = new File(imagePath);
        if(file.exists()){
            file.delete();
        }
        // The remaining steps run in Glide's callback on the main thread, after decoding.
        Glide.with(this)
                .load(uri)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> anim) {
                        gpuImageView.setVisibility(View.VISIBLE);
                        // The filtered bitmap goes into an ordinary ImageView inside contentRoot
                        // so the draw call below captures it.
                        screenshotView.setVisibility(View.VISIBLE);
                        bitmap = resource;
                        contentRoot.getLayoutParams().height = bitmap.getHeight();
                        contentRoot.getLayoutParams().width = bitmap.getWidth();
                        glareView.getLayoutParams().height = bitmap.getHeight();
                        glareView.getLayoutParams().width = bitmap.getWidth();
                        screenshotView.getLayoutParams().height = bitmap.getHeight();
                        screenshotView.getLayoutParams().width = bitmap.getWidth();
                        screenshotView.setImageBitmap(bitmap);
                        // The media entry is deleted only after Glide has decoded it into memory,
                        // so the filtered image then lives on only as this bitmap and the later
                        // PNG.
                        getApplicationContext().getContentResolver().delete(uri, null, null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);
                        } else {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" +
                                    Environment.getExternalStorageDirectory())));
                        }

                        //PhotoEditorAPP File Delete
                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoEditorAPP");
                        // File.delete removes a directory only when it is empty, so a folder that
                        // still holds files is left in place.
                        if (file.exists()) {
                            // Delete File
                            file.delete();
                        }


                        // The capture uses contentRoot's current width and height and draws every
                        // visible child; createBitmap throws if either is 0.
                        Bitmap screenshot = Bitmap.createBitmap(contentRoot.getWidth(), contentRoot.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(screenshot);
                        contentRoot.draw(c);
                        screenshotBitmap = screenshot;
                        (new SaveEffectTask()).execute(new String[0]);




                    }
                });
    }

    public void initViews(){
        // imagePath is both the picture shown and the file later overwritten with the filtered
        // PNG.
        imagePath = getIntent().getStringExtra("img");
        isEffectMode = getIntent().getBooleanExtra("iseffect", false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Filters");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gpuImageView = (GPUImageView) findViewById(R.id.iv_mov);
        // CENTER_INSIDE keeps the whole image visible, without cropping, when the view and image
        // sizes differ.
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        saveLoader = (AVLoadingIndicatorView) findViewById(R.id.img_save_loader);
        thumbnailGrid = (GridView) findViewById(R.id.thumbnails);
        glareView = (ImageView)findViewById(R.id.iv_glare);
        screenshotView = (ImageView)findViewById(R.id.ivscreenshotMain);
        contentRoot = (RelativeLayout)findViewById(R.id.rl_content_root);
        // Both caches are off, so a file just rewritten at the same path is decoded fresh. Until
        // the callback runs, the GPU view has no image.
        Glide.with(this)
                .load(imagePath)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> anim) {
                        bitmap = resource;
                        contentRoot.getLayoutParams().height = bitmap.getHeight();
                        contentRoot.getLayoutParams().width = bitmap.getWidth();
                        glareView.getLayoutParams().height = bitmap.getHeight();
                        glareView.getLayoutParams().width = bitmap.getWidth();
                        gpuImageView.getLayoutParams().height = bitmap.getHeight();
                        gpuImageView.getLayoutParams().width = bitmap.getWidth();
                        gpuImageView.setImage(bitmap);
                    }
                });

        FilterThumbnailLoader.loadThumbnails(this, thumbnailGrid, imagePath, new FilterThumbnailLoader.FilterCallback() {
            @Override
            public void onFilterSelected(GPUImageFilter filter) {

                // Each thumbnail pick may first show an interstitial when the helper says so, then
                // applies the filter.
                if(InterstitialAdHelper.shouldShowAd(getApplicationContext())){
                    InterstitialAdHelper.showInterstitial(getApplicationContext());
                }

                applyFilter(filter);
                // The redraw is requested even when applyFilter kept the old filter.
                gpuImageView.requestRender();
            }
        });

        position = 0;

    }


    /**
     * The vertex shader passes position and texture coordinates through, and the fragment shader
     * copies each texel unchanged, so the image renders as is. It sets the GPU view's filter
     * directly and leaves this.filter as it was, so a later applyFilter still compares against the
     * previous filter.
     */
    public void setupFilter(){
        gpuImageView.setFilter(new GPUImageFilter("" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", "" +
                "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                "uniform sampler2D inputImageTexture;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}"));
    }

    public void exportEdit(){
        File file = new File(imagePath);
        if(file.exists()){
            file.delete();
        }
        // saveToPictures takes a folder name and a file name, so the output lands in that folder
        // under the same name rather than at imagePath; the result arrives in onPictureSaved.
        gpuImageView.saveToPictures("PhotoDoodleEditor", file.getName(), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same handling as in DoodleActivity: request code 2 with RESULT_OK closes this screen,
        // passing "iseffect" true only when result data came back.
        if (resultCode == RESULT_OK && requestCode == 2){
            if(data != null) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("iseffect", true);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
            else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);
        initViews();



        // An interstitial is requested on every creation, after the views are set up.
        InterstitialAdHelper.showInterstitial(getApplicationContext());



    }

    /**
     * Follows the doodle save task: a raw AsyncTask, with the loader shown before the save and
     * hidden after it, and a null result meaning failure.
     */
    public class SaveEffectTask extends AsyncTask{
        protected void onPreExecute(){
            saveLoader.show();
        }

        /**
         * On the worker thread it deletes the old file, writes the capture to imagePath and
         * requests media scans of the storage root and of the file. It returns the capture, or
         * null if writing throws.
         */
        protected Bitmap saveImage(String... p) {
            File file = new File(imagePath);
            if(file.exists()){
                file.delete();
            }
            try {
                EffectActivity.this.saveViewAsPng(file, screenshotBitmap);
            } catch(Exception e){
                e.printStackTrace();
                return null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" +
                        Environment.getExternalStorageDirectory())));
            }
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(file.getAbsolutePath()))));
            return screenshotBitmap;
        }

        /**
         * The GPU view is restored with the filtered bitmap before the null check, so the editor
         * returns to normal even after a failed save. On success DoodleActivity opens with the
         * same path under request code 2, and this screen finishes.
         */
        protected void openDoodle(Bitmap screenShot){
            saveLoader.hide();
            screenshotView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.VISIBLE);
            gpuImageView.setImage(bitmap);
            if (screenShot == null) {
                Toast.makeText(EffectActivity.this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent i = new Intent(EffectActivity.this, DoodleActivity.class);
            i.putExtra("img", imagePath);
            startActivityForResult(i, 2);
            finish();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return saveImage((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result){
            openDoodle((Bitmap) result);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the apply item starts the export, but every item reports itself handled.
        switch (item.getItemId()){
            case R.id.iv_apply:

                exportEdit();
                break;
        }
        return true;
    }
}

/*
 * Lets the user stamp small images over a picture and then writes the result back to the picture's
 * own file. The path comes from the "img" extra. Glide decodes it with both caches off and sets it
 * as the background of the content layout, sized to the bitmap. Dragging over the layout adds
 * ImageViews of ResourceArrays.doodleImages[selectedIndex], spaced at least gapWidth apart. The
 * apply menu item draws the layout, with its background and stamps, into a bitmap. SaveDoodleTask
 * then writes it as PNG over the same path off the main thread, opens ShareActivity with that path
 * and finishes this screen.
 */
package com.syneno.newacc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syneno.newacc.adapter.ColorStickerAdapter;
import com.syneno.newacc.utils.ItemDivider;
import com.syneno.newacc.utils.ResourceArrays;
import com.threestar.pipcameraeffect.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class DoodleActivity extends AppCompatActivity {
    RelativeLayout contentLayout;
    RelativeLayout contentRoot;
    /**
     * Minimum distance in pixels, on one axis, between consecutive stamps. The buttons keep it at
     * 100 or more, in steps of 10.
     */
    int gapWidth = 100;
    ImageView gapMinusButton;
    ImageView gapPlusButton;
    /**
     * Index into ResourceArrays.doodleImages of the image to stamp, where -1 disables stamping.
     * Being static, it is shared by every instance and keeps its value after this screen finishes.
     */
    static int selectedIndex = -1;
    int iconSize = 80;
    LinearLayoutManager layoutManager;
    ImageView resetButton;
    AVLoadingIndicatorView saveLoader;
    /**
     * Capture of the content layout, made on the main thread before SaveDoodleTask starts; the
     * task only reads it.
     */
    Bitmap screenshot;
    Bitmap background;
    RecyclerView colorFrameView;
    Toolbar toolbar;
    /**
     * Path from the "img" extra; it is both the source image and the file the PNG is written over.
     */
    String imagePath;

    // Stamps the selected image each time the finger has moved farther than the gap from the last stamp
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Top-left position of the last stamp. A value of 0 on both axes marks a stroke with no
        // stamp yet, and ACTION_UP restores it.
        float lastX = 0f;
        float lastY = 0f;
        float touchX, touchY;
        ImageView dotView;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking drops the pointer-index bits, so multi-touch actions compare as their base
            // action. Only UP and MOVE are handled, so a tap without movement stamps nothing.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    lastX = 0f;
                    lastY = 0f;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(DoodleActivity.selectedIndex > -1) {
                        // iconSize / 2 is integer division, 40 for the default size, so the
                        // stamp's top-left corner sits that far up and left of the finger,
                        // centring it.
                        touchX = event.getX() - iconSize / 2;
                        touchY = event.getY() - iconSize / 2;

                        // Each of the four checks stamps when the finger has passed gapWidth on
                        // one axis in one direction. Because a stamp moves lastX and lastY to the
                        // current point, later checks see zero distance, so one move event adds at
                        // most one stamp. Example with gapWidth 100 and lastX 300: a touchX of 199
                        // gives 200 > 199 and stamps, while 201 does not.
                        if (lastX > touchX && (lastX - gapWidth > touchX)) {
                            dotView = new ImageView(getApplicationContext());
                            dotView.setLayoutParams(new RelativeLayout.LayoutParams(iconSize, iconSize));
                            dotView.setImageResource(ResourceArrays.doodleImages[DoodleActivity.selectedIndex]);
                            dotView.setX(touchX);
                            dotView.setY(touchY);
                            // Stamps are children of the content layout, so they draw over its
                            // background, end up in the capture and are removed by the reset
                            // button.
                            contentLayout.addView(dotView);
                            lastX = touchX;
                            lastY = touchY;
                        }
                        if (touchX > lastX && (touchX > lastX + gapWidth)) {
                            dotView = new ImageView(getApplicationContext());
                            dotView.setLayoutParams(new RelativeLayout.LayoutParams(iconSize, iconSize));
                            dotView.setImageResource(ResourceArrays.doodleImages[DoodleActivity.selectedIndex]);
                            dotView.setImageResource(ResourceArrays.doodleImages[DoodleActivity.selectedIndex]);
                            dotView.setX(touchX);
                            dotView.setY(touchY);
                            contentLayout.addView(dotView);
                            lastX = touchX;
                            lastY = touchY;
                        }
                        // Vertical checks compare against lastY as possibly updated by a
                        // horizontal stamp in the same event.
                        if (touchY > lastY && (touchY > lastY + gapWidth)) {
                            dotView = new ImageView(getApplicationContext());
                            dotView.setLayoutParams(new RelativeLayout.LayoutParams(iconSize, iconSize));
                            dotView.setImageResource(ResourceArrays.doodleImages[DoodleActivity.selectedIndex]);
                            dotView.setImageResource(ResourceArrays.doodleImages[DoodleActivity.selectedIndex]);
                            dotView.setX(touchX);
                            dotView.setY(touchY);
                            contentLayout.addView(dotView);
                            lastX = touchX;
                            lastY = touchY;
                        }
                        if (lastY > touchY && (lastY - gapWidth > touchY)) {
                            dotView = new ImageView(getApplicationContext());
                            dotView.setLayoutParams(new RelativeLayout.LayoutParams(iconSize, iconSize));
                            dotView.setImageResource(ResourceArrays.doodleImages[DoodleActivity.selectedIndex]);
                            dotView.setImageResource(ResourceArrays.doodleImages[DoodleActivity.selectedIndex]);
                            dotView.setX(touchX);
                            dotView.setY(touchY);
                            contentLayout.addView(dotView);
                            lastX = touchX;
                            lastY = touchY;
                        }
                        // The 0 marker is replaced only after the checks above. The first move of
                        // a stroke therefore stamps at once when it lies more than gapWidth from 0
                        // on an axis; nearer the origin it only records the starting point.
                        if (lastX == 0f) {
                            lastX = touchX;
                        }
                        if (lastY == 0f) {
                            lastY = touchY;
                        }

                    }
                break;
            }
            // Returning true consumes the gesture, so the layout keeps receiving MOVE events after
            // the first touch.
            return true;
        }
    };


    /**
     * Any value other than -1 must be a valid index into ResourceArrays.doodleImages, because the
     * touch handler uses it directly.
     */
    public static void setSelectedIndex(int index){
        DoodleActivity.selectedIndex = index;
    }

    /**
     * Must run after setContentView, since every lookup here expects the doodle layout.
     */
    public void initViews(){

        imagePath = getIntent().getStringExtra("img");


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Doodle");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveLoader = (AVLoadingIndicatorView) findViewById(R.id.img_save_loader);
        colorFrameView = (RecyclerView) findViewById(R.id.gridColorFrame);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content_root);
        resetButton = (ImageView) findViewById(R.id.ivReset);
        gapPlusButton = (ImageView) findViewById(R.id.ivGapPlus);
        gapMinusButton = (ImageView) findViewById(R.id.ivGapMinus);

        // Caching is off on disk and in memory, so a file rewritten at the same path is decoded
        // fresh. The load is asynchronous: until the callback runs, the layout keeps its XML size
        // and has no background.
        Glide.with(this)
                .load(imagePath)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> anim) {
                        background = resource;
                        // The requested size becomes the bitmap's pixel size, so stamp positions
                        // and the capture are measured against the image itself.
                        contentLayout.getLayoutParams().height = resource.getHeight();
                        contentLayout.getLayoutParams().width = resource.getWidth();
                        contentLayout.setBackground(new BitmapDrawable(getResources(), resource));
                    }
                });

        bindButtons();

        colorFrameView.setVisibility(View.VISIBLE);
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager
                .HORIZONTAL, false);
        colorFrameView.setLayoutManager(layoutManager);
        colorFrameView.addItemDecoration(new ItemDivider(this, LinearLayoutManager.HORIZONTAL));
        // The adapter gets the same array that stamps index into, so a picker position maps
        // directly to a stamp image.
        colorFrameView.setAdapter(new ColorStickerAdapter(this, ResourceArrays.doodleImages));
        contentLayout.setOnTouchListener(touchListener);
    }

    public void bindButtons(){
        gapPlusButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // No upper bound: each press adds 10, so 100 becomes 110, then 120.
                gapWidth+=10;
            }
        });

        gapMinusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Floor of 100: from 110 one press gives 100, and at 100 presses do nothing.
                if(gapWidth>100)
                gapWidth-=10;
            }
        });


        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes every child of the layout, including all stamps; the background drawable
                // is not a child and stays.
                contentLayout.removeAllViews();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                contentLayout.removeAllViews();
            }
        });
    }

    /**
     * Request code 2 is the one openShare uses. With result data present, RESULT_OK is passed on
     * with "iseffect" true; without data, RESULT_OK alone is passed on. Either way this screen
     * closes, and other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
        setContentView(R.layout.activity_doodle);
        initViews();



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the apply item acts, but true is returned for every item.
        if(item.getItemId() == R.id.iv_apply){
            // Same id as contentLayout, so this captures the view holding the background and
            // stamps.
            contentRoot = (RelativeLayout)findViewById(R.id.rl_content_root);
            // The size is the layout's current width and height; Bitmap.createBitmap throws when
            // either is 0, so this relies on the layout having been laid out.
            screenshot = Bitmap.createBitmap(contentRoot.getWidth(), contentRoot.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(screenshot);
            // Drawing happens here on the main thread, so the background task never touches views.
            contentRoot.draw(c);
            // The empty String[] becomes the varargs array, which is why the String[] cast in
            // doInBackground succeeds.
            new SaveDoodleTask().execute(new String[0]);
        }
        return true;
    }

    /**
     * Raw AsyncTask: the argument and result are Object and are cast back in doInBackground and
     * onPostExecute.
     */
    public class SaveDoodleTask extends AsyncTask{

        protected void onPreExecute(){
            saveLoader.show();
        }

        /**
         * Runs on the worker thread. It returns the capture on success and null when writing
         * throws, and openShare uses null to choose the error toast.
         */
        protected Bitmap saveImage(String... p) {
            File file = new File(imagePath);
            // The old file is removed first so the PNG replaces the source image at the same path.
            if(file.exists()){
                file.delete();
            }
            try (OutputStream fOutputStream = new FileOutputStream(file)) {
                // PNG is lossless, so the quality of 100 does not change the output.
                screenshot.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);

                fOutputStream.flush();
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // On KitKat and later a scan is requested for the external storage root; older
            // versions get a media-mounted broadcast for that root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" +
                        Environment.getExternalStorageDirectory())));
            }
            // A scan of the written file itself follows on every version.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(file.getAbsolutePath()))));
            return screenshot;
        }

        /**
         * Runs on the main thread. When the save failed, a toast appears and the screen stays
         * open; otherwise ShareActivity opens with the same path and this screen finishes.
         */
        protected void openShare(Bitmap screenShot){
            saveLoader.hide();
            if (screenShot == null) {
                Toast.makeText(DoodleActivity.this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent i = new Intent(DoodleActivity.this, ShareActivity.class);
            i.putExtra("img", imagePath);
            startActivityForResult(i,2);
            finish();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return saveImage((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result){
            openShare((Bitmap) result);
        }
    }
}

/*
 * Displays the picture whose path arrives in the "img" extra. When the share button is tapped, it
 * offers that picture to other apps as a PNG through a chooser.
 */
package com.syneno.newacc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.threestar.pipcameraeffect.R;

import java.io.File;

// Shows the finished picture ("img", a PNG path) and shares it.
public class ShareActivity extends AppCompatActivity {
    String imagePath;

    public void shareImage() {
        // The authority is the package name plus ".provider", so it must match the FileProvider
        // declared for this package, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(imagePath));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app could not open the content Uri.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        imagePath = getIntent().getStringExtra("img");
        // Both caches are skipped so that a picture rewritten at the same path is read afresh
        // rather than served stale.
        Glide.with(this)
                .load(imagePath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into((ImageView) findViewById(R.id.ivShareImage));
        findViewById(R.id.ivShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });
    }
}

/*
 * Shows a grid of frame images, and on a pick stores the picked position and opens PIPActivity.
 * The position is saved in preferences under "frame_position" rather than put in the intent, so
 * whatever reads it must look there. After starting the next screen, this one returns RESULT_OK
 * and closes.
 */
package com.syneno.newacc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.syneno.newacc.adapter.FrameGridAdapter;
import com.syneno.newacc.utils.PrefsHelper;
import com.syneno.newacc.utils.ResourceArrays;
import com.threestar.pipcameraeffect.R;

public class FrameSelectionActivity extends AppCompatActivity {
    GridView stickerGrid;
    FrameGridAdapter frameAdapter;
    Toolbar toolbar;

    public void initViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        stickerGrid = (GridView) findViewById(R.id.gridSticker);
        // The grid positions follow the order of ResourceArrays.frameImages, so the stored number
        // is an index into that array.
        frameAdapter = new FrameGridAdapter(this, ResourceArrays.frameImages);
        stickerGrid.setAdapter(frameAdapter);
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PrefsHelper.setInt(getApplicationContext(), "frame_position", position);
                Intent i = new Intent(FrameSelectionActivity.this, PIPActivity.class);
                startActivityForResult(i, 2);
                // The intent that started PIPActivity also becomes this screen's result, carrying
                // no extras.
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frameselection);


        InterstitialAdHelper.showInterstitial(getApplicationContext());

        // AdRandomizer.enabled is static, and clearing it before the second request limits that
        // extra request to once until something sets the flag again.
        if(AdRandomizer.enabled){
            AdRandomizer.enabled = false;
            InterstitialAdHelper.showInterstitial(getApplicationContext());
        }



        initViews();
    }
}

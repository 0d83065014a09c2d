/*
 * Start screen shown full screen without a title: a start button opens MainActivity and closes
 * this screen, a privacy button opens a web page, and a grid shows promoted apps. onCreate fills
 * the static apps list, which the grid adapter reads for icons and the item click handler reads
 * for URLs, both by position. A tapped cell opens its store URL with an ACTION_VIEW intent when a
 * network is up, and otherwise shows a toast.
 */
package com.syneno.newacc;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.threestar.pipcameraeffect.R;

import java.util.ArrayList;
import java.util.List;

public class StartApps extends AppCompatActivity {
    /**
     * Static so AppGridAdapter can read icons from it; each loadApps call replaces it with a new
     * list.
     */
    public static List<MoreApp> apps;
    AppGridAdapter adapter;
    GridView appGrid;
    ImageView privacyButton;
    ImageView startButton;

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Counts as offline when there is no active network, or it is not available, or not
        // connected. The active network info is fetched afresh for each test.
        if (cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isAvailable() || !cm.getActiveNetworkInfo().isConnected()) {
            return false;
        }
        return true;
    }

    public List<MoreApp> loadApps() {
        // Stores the new list in the static field as well as returning it, with 21 entries in the
        // order the grid shows them.
        apps = new ArrayList<>();
        apps.add(new MoreApp(R.drawable.app1, "https://play.google.com/store/apps/details?id=com.example.xxvideoplayer"));
        apps.add(new MoreApp(R.drawable.app2, "https://play.google.com/store/apps/details?id=com.example.fhdvideoplayer"));
        apps.add(new MoreApp(R.drawable.app3, "https://play.google.com/store/apps/details?id=com.example.bluerayvideoplayer"));
        apps.add(new MoreApp(R.drawable.app4, "https://play.google.com/store/apps/details?id=com.example.allvidplayer"));
        apps.add(new MoreApp(R.drawable.app5, "https://play.google.com/store/apps/details?id=com.example.hotvidplayer"));
        apps.add(new MoreApp(R.drawable.app6, "https://play.google.com/store/apps/details?id=com.example.socialapplock"));
        apps.add(new MoreApp(R.drawable.app7, "https://play.google.com/store/apps/details?id=com.example.highsecurityapplock"));
        apps.add(new MoreApp(R.drawable.app8, "https://play.google.com/store/apps/details?id=com.example.applock"));
        apps.add(new MoreApp(R.drawable.app9, "https://play.google.com/store/apps/details?id=com.example.loveapplock"));
        apps.add(new MoreApp(R.drawable.app10, "https://play.google.com/store/apps/details?id=com.example.privateapplock"));
        apps.add(new MoreApp(R.drawable.app11, "https://play.google.com/store/apps/details?id=com.example.dslrcamera"));
        apps.add(new MoreApp(R.drawable.app12, "https://play.google.com/store/apps/details?id=com.example.pipcameraeffect"));
        apps.add(new MoreApp(R.drawable.app13, "https://play.google.com/store/apps/details?id=com.example.mirrorphotoeffect"));
        apps.add(new MoreApp(R.drawable.app14, "https://play.google.com/store/apps/details?id=com.example.photobackgrounderaser"));
        apps.add(new MoreApp(R.drawable.app15, "https://play.google.com/store/apps/details?id=com.example.cutpastephoto"));
        apps.add(new MoreApp(R.drawable.app16, "https://play.google.com/store/apps/details?id=com.example.drawinpic"));
        apps.add(new MoreApp(R.drawable.app17, "https://play.google.com/store/apps/details?id=com.example.blurcamera"));
        apps.add(new MoreApp(R.drawable.app18, "https://play.google.com/store/apps/details?id=com.example.sketchphotoeffect"));
        apps.add(new MoreApp(R.drawable.app19, "https://play.google.com/store/apps/details?id=com.example.squarpic"));
        apps.add(new MoreApp(R.drawable.app20, "https://play.google.com/store/apps/details?id=com.example.colorsplash"));
        apps.add(new MoreApp(R.drawable.app21, "https://play.google.com/store/apps/details?id=com.example.hairstlemaker"));
        return apps;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, otherwise the platform
        // throws, so the window setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startapp);
        this.startButton = (ImageView) findViewById(R.id.iv_start);
        this.privacyButton = (ImageView) findViewById(R.id.iv_pp);
        this.startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent startNewActivity = new Intent(StartApps.this.getApplicationContext(), MainActivity.class);
                StartApps.this.startActivity(startNewActivity);
                // finish removes this screen from the back stack, so Back from MainActivity does
                // not return here.
                StartApps.this.finish();
            }
        });
        this.privacyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://apps.example/"));
                StartApps.this.startActivity(i);
            }
        });
        // The list has to exist before the adapter is built and the column count is worked out,
        // since both read its size.
        apps = loadApps();
        this.appGrid = (GridView) findViewById(R.id.startappgrid);
        this.adapter = new AppGridAdapter(this, apps);
        this.appGrid.setAdapter(this.adapter);
        // Columns are half the count rounded up, laying the cells out in two rows: 21 apps give
        // ceil(10.5) = 11 columns, with 11 cells on top and 10 below.
        this.appGrid.setNumColumns((int) Math.ceil(((double) apps.size()) / 2.0d));
        this.appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Connectivity is checked at tap time, not when the screen opens.
                if (StartApps.this.isNetworkAvailable()) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // position indexes the same static list the adapter drew icons from, so the
                    // opened URL matches the tapped icon.
                    i.setData(Uri.parse(StartApps.apps.get(position).getUrl()));
                    StartApps.this.startActivity(i);
                    return;
                }
                Toast.makeText(StartApps.this, "No Internet", Toast.LENGTH_SHORT).show();
            }
        });
    }
}

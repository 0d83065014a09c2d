/*
 * Fills a RecyclerView with one round swatch per entry of the colors array, each drawn from
 * AppConfig.paletteColors at the same index. Tapping a swatch counts toward the shared
 * interstitial pacing, may show an ad, and then passes its index to
 * DoodleActivity.setSelectedIndex.
 */
package com.syneno.newacc.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.syneno.newacc.DoodleActivity;
import com.syneno.newacc.InterstitialAdHelper;
import com.syneno.newacc.utils.AppConfig;
import com.syneno.newacc.utils.RoundedImageView;
import com.threestar.pipcameraeffect.R;

public class ColorStickerAdapter extends RecyclerView.Adapter<ColorStickerAdapter.ColorViewHolder> {
    Activity activity;
    /**
     * Only its length is read, for the item count, so paletteColors must be at least as long.
     */
    Integer[] colors;
    LayoutInflater inflater;

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView colorView;
        RelativeLayout container;

        public ColorViewHolder(View view) {
            super(view);
            this.colorView = (RoundedImageView) view.findViewById(R.id.ivCircle);
            this.container = (RelativeLayout) view.findViewById(R.id.lout_main);
        }
    }

    public ColorStickerAdapter(Activity activity, Integer[] colors) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.colors = colors;
    }

    @Override
    public int getItemCount() {
        return this.colors.length;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup vGroup, int i) {
        return createItemHolder(vGroup, i);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int i) {
        bindItem(holder, i);
    }

    public void bindItem(ColorViewHolder holder, final int position) {
        try {
            // An index past the end of paletteColors throws here, leaving that swatch without a
            // background or click listener, and the exception is only printed.
            holder.colorView.setBackgroundResource(AppConfig.paletteColors[position]);
            holder.container.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The ad check comes first, but the selection is passed on whether or not an
                    // ad shows.
                    if (InterstitialAdHelper.shouldShowAd(ColorStickerAdapter.this.activity)) {
                        InterstitialAdHelper.showInterstitial(ColorStickerAdapter.this.activity);
                    }
                    DoodleActivity.setSelectedIndex(position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ColorViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params, with attachToRoot false because
        // RecyclerView attaches the view itself.
        return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_pallate, parent, false));
    }
}

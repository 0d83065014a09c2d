/*
 * Lists style thumbnails that apply a StyleImageView mode, for the foreground or the background
 * layer as isForeground picks. The chosen row is saved through PrefsHelper under a key per layer
 * and marked with an icon, while the row whose mode matches the view's current mode gets the
 * primary colour behind it. A tap may show an interstitial, saves its position, clears the style
 * for row 0 or applies that row's mode, then rebinds every row so both marks move.
 */
package com.syneno.newacc.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syneno.newacc.InterstitialAdHelper;
import com.syneno.newacc.utils.AppConfig;
import com.syneno.newacc.utils.PrefsHelper;
import com.threestar.pipcameraeffect.R;

import it.chengdazhi.styleimageview.StyleImageView;

import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
    Activity activity;
    /**
     * Chooses which saved key this list reads and writes, so a foreground list and a background
     * list keep separate selections.
     */
    boolean isForeground;
    /**
     * One mode per row; row 0 stands for no style, and its entry is not applied on tap.
     */
    List<Integer> modes;
    StyleImageView styleImageView;
    LayoutInflater inflater;

    public static class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView selectedIcon;
        RelativeLayout container;

        public FrameViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.ivimg);
            this.selectedIcon = (ImageView) view.findViewById(R.id.ivSelected);
            this.container = (RelativeLayout) view.findViewById(R.id.lout_main);
        }
    }

    public FrameAdapter(Activity activity, List<Integer> modes, StyleImageView styleImageView, boolean isForeground) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.modes = modes;
        this.styleImageView = styleImageView;
        this.isForeground = isForeground;
    }

    @Override
    public int getItemCount() {
        return this.modes.size();
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup vGroup, int i) {
        return createItemHolder(vGroup, i);
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, int i) {
        bindItem(holder, i);
    }

    public void bindItem(FrameViewHolder holder, final int position) {
        try {
            if (this.isForeground) {
                // The saved position is read from preferences on every bind, and this key string
                // must stay identical to the one written in the click handler.
                if (PrefsHelper.getInt(this.activity, "filter_forground_position") == position) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedIcon.setVisibility(View.GONE);
                }
            } else if (PrefsHelper.getInt(this.activity, "filter_background_position") == position) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
            // The highlight follows the view's live mode, not the saved position: a row lights up
            // when its mode equals getMode(), and row 0 also lights up when getMode() returns -1.
            if ((position < this.modes.size() && this.styleImageView.getMode() == this.modes.get(position)) || (position == 0 && this.styleImageView.getMode() == -1)) {
                holder.container.setBackgroundColor(this.activity.getResources().getColor(R.color.colorPrimary));
            } else {
                // Resource 0 removes the background, so a recycled row drops any old highlight.
                holder.container.setBackgroundResource(0);
            }
            // Thumbnails come from AppConfig.styleThumbnails by index, so that array must be as
            // long as modes. An index past its end throws inside the try and leaves the row
            // without a click listener.
            holder.image.setImageResource(AppConfig.styleThumbnails[position]);
            holder.container.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (InterstitialAdHelper.shouldShowAd(FrameAdapter.this.activity)) {
                        InterstitialAdHelper.showInterstitial(FrameAdapter.this.activity);
                    }
                    if (FrameAdapter.this.isForeground) {
                        PrefsHelper.setInt(FrameAdapter.this.activity, "filter_forground_position", position);
                    } else {
                        PrefsHelper.setInt(FrameAdapter.this.activity, "filter_background_position", position);
                    }
                    if (position == 0) {
                        FrameAdapter.this.styleImageView.clearStyle();
                    } else {
                        FrameAdapter.this.styleImageView.setMode(FrameAdapter.this.modes.get(position)).updateStyle();
                    }
                    // Rebinding all rows clears the old icon and highlight and shows the new ones.
                    FrameAdapter.this.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FrameViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new FrameViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_twoway, parent, false));
    }
}

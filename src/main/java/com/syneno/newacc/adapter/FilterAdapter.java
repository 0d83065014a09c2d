/*
 * Lists filter previews of one image. Every row loads the file at imagePath through Glide with no
 * caching, and each row after the first draws it through the GPUImage filter built from its
 * FilterItem. The static selectedPosition marks the chosen row with an icon. Tapping row 0 has the
 * host EffectActivity set up its filter, and tapping any other row hands a newly built filter to
 * the callback; both first count toward interstitial pacing.
 */
package com.syneno.newacc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syneno.newacc.EffectActivity;
import com.syneno.newacc.InterstitialAdHelper;
import com.syneno.newacc.utils.FilterThumbnailLoader;
import com.syneno.newacc.utils.FilterThumbnailLoader.FilterCallback;
import com.syneno.newacc.utils.FilterThumbnailLoader.FilterItem;
import com.threestar.pipcameraeffect.R;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class FilterAdapter extends BaseAdapter {
    /**
     * Static, so the selection outlives one adapter instance; it is set on tap and drawn on each
     * row's next getView.
     */
    public static int selectedPosition = 0;
    private GPUImageFilter currentFilter;
    Context context;
    /**
     * Read at the same positions as names. Entry 0 is never read, since row 0 uses a plain
     * GPUImageFilter and setupFilter.
     */
    List<FilterItem> filterItems;
    FilterCallback filterCallback;
    LayoutInflater inflater;
    List<String> names;
    String imagePath;

    class ViewHolder {
        ImageView selectedIcon;
        GPUImageView image;
        LinearLayout container;
        TextView name;

        ViewHolder() {
        }
    }

    public FilterAdapter(Context context, List<String> list, List<FilterItem> filterItems, String imagePath, FilterCallback filterCallback) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.names = list;
        this.imagePath = imagePath;
        this.filterItems = filterItems;
        this.filterCallback = filterCallback;
    }

    public int getCount() {
        // Row count follows names, so filterItems must reach at least as far for every row above
        // 0.
        return this.names.size();
    }

    public Object getItem(int i) {
        return this.names.get(i);
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = this.inflater.inflate(R.layout.list_item_effect, null);
            holder.image = (GPUImageView) view.findViewById(R.id.ivimg);
            holder.selectedIcon = (ImageView) view.findViewById(R.id.ivSelected);
            holder.name = (TextView) view.findViewById(R.id.tvName);
            holder.container = (LinearLayout) view.findViewById(R.id.lout_main);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Any exception while binding is swallowed, and the row is returned as far as it got.
        try {
            if (position == selectedPosition) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
            holder.name.setText(this.names.get(position));
            // The row's position is tagged on the image so a late Glide callback can tell whether
            // the view has since been reused for another row.
            holder.image.setTag(position);
            if (position == 0) {
                // A default GPUImageFilter passes pixels through unchanged, so row 0 shows the
                // unfiltered original.
                holder.image.setFilter(new GPUImageFilter());
                // Skipping both disk and memory caches means the file is decoded anew for every
                // row bound.
                Glide.with(this.context).load(this.imagePath).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> anim) {
                        holder.image.setImage(resource);
                    }
                });
            } else {
                Glide.with(this.context).load(this.imagePath).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> anim) {
                        holder.image.setImage(resource);
                        // The bitmap is set even on a reused view; only the filter step checks
                        // that the tag still holds this position. That step also needs either no
                        // stored current filter, or a non-null item whose class differs from it.
                        if (Integer.valueOf(position).equals(holder.image.getTag()) && (FilterAdapter.this.currentFilter == null || (FilterAdapter.this.filterItems.get(position) != null && !FilterAdapter.this.currentFilter.getClass().equals(FilterAdapter.this.filterItems.get(position).getClass())))) {
                            holder.image.setFilter(FilterThumbnailLoader.createFilter(FilterAdapter.this.context, FilterAdapter.this.filterItems.get(position)));
                            holder.image.requestRender();
                        }
                    }
                });
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The selection is stored before the ad check, so it holds even when an ad is
                    // shown.
                    FilterAdapter.selectedPosition = position;
                    if (InterstitialAdHelper.shouldShowAd(FilterAdapter.this.context)) {
                        InterstitialAdHelper.showInterstitial(FilterAdapter.this.context);
                    }
                    // Row 0 needs the context to be an EffectActivity; the cast runs at click
                    // time, outside the try around binding.
                    if (position == 0) {
                        ((EffectActivity) FilterAdapter.this.context).setupFilter();
                    } else {
                        FilterAdapter.this.filterCallback.onFilterSelected(FilterThumbnailLoader.createFilter(FilterAdapter.this.context, FilterAdapter.this.filterItems.get(position)));
                    }
                }
            });
        } catch (Exception e) {
        }
        return view;
    }
}

/*
 * Backs the promoted-app grid with one cell per entry in the given list, each an icon whose
 * opacity pulses, and reuses cell views through a holder stored as the view's tag.
 */
package com.syneno.newacc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.threestar.pipcameraeffect.R;

import java.util.Collections;
import java.util.List;

public class AppGridAdapter extends BaseAdapter {
    List<MoreApp> apps = Collections.emptyList();
    private Context context;

    static class AppViewHolder {
        ImageView thumbnail;

        AppViewHolder() {
        }
    }

    public AppGridAdapter(Context context, List<MoreApp> apps) {
        this.context = context;
        this.apps = apps;
    }

    public int getCount() {
        return this.apps.size();
    }

    /**
     * Items are looked up by position instead, as the grid's click listener in StartApps does, so
     * no object or id is given here.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_grid, null);
            holder = new AppViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.more_app_thumbnail);
            // The fade runs from 30% to full opacity over 2000 ms and reverses without end. It
            // starts only when a cell is first inflated, and recycled cells keep their running
            // animation.
            Animation anim = new AlphaAnimation(0.3f, 1.0f);
            anim.setDuration(2000);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);
            holder.thumbnail.startAnimation(anim);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }
        // The icon comes from the static StartApps.apps at this position, so that list must hold
        // at least getCount() entries whenever the grid draws.
        holder.thumbnail.setImageResource(StartApps.apps.get(position).iconRes);
        convertView.setTag(holder);
        return convertView;
    }
}

/*
 * Shows a grid of drawable resources, one image per entry of resIds, reusing each cell's view
 * through a holder kept as its tag.
 */
package com.syneno.newacc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.threestar.pipcameraeffect.R;

public class FrameGridAdapter extends BaseAdapter {
    Activity activity;
    LayoutInflater inflater;
    Integer[] resIds;

    class ViewHolder {
        ImageView image;

        ViewHolder() {
        }
    }

    public FrameGridAdapter(Activity activity, Integer[] resIds) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.resIds = resIds;
    }

    public int getCount() {
        return this.resIds.length;
    }

    public Object getItem(int i) {
        return this.resIds[i];
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the layout's root params are not applied against the
            // grid.
            view = this.inflater.inflate(R.layout.grid_item_frame, null);
            holder.image = (ImageView) view.findViewById(R.id.ivimg);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Any exception while setting the image is swallowed, and the cell is returned as it is.
        try {
            holder.image.setImageResource(this.resIds[position]);
        } catch (Exception e) {
        }
        return view;
    }
}

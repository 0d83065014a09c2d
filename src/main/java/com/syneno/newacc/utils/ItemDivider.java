package com.syneno.newacc.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// Spaces the items of a strip: after each item, to its right (a horizontal strip) or below it.
public class ItemDivider extends RecyclerView.ItemDecoration {
    private final int space;
    private final int orientation;

    public ItemDivider(Context context, int orientation) {
        // 8 dp converted to pixels and truncated: density 1.5 gives 12 and 2.0 gives 16.
        this.space = (int) (8 * context.getResources().getDisplayMetrics().density);
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the trailing side gets space, so the first item has none before it and the last has
        // one after it.
        if (this.orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.right = this.space;
        } else {
            outRect.bottom = this.space;
        }
    }
}

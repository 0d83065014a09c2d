/*
 * Clips everything the view draws, background included, to the largest circle centred in its
 * bounds.
 */
package com.syneno.newacc.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

// An ImageView drawn round, background included: the palette swatch.
public class RoundedImageView extends ImageView {
    private final Path clip = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is rebuilt on each draw since the size can change; without reset, the circles
        // would pile up.
        this.clip.reset();
        this.clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(this.clip);
        super.draw(canvas);
    }
}

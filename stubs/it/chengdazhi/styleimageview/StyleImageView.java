// Stand-in for StyleImageView (no registry serves it): an ImageView with colour styles, each mode a colour matrix.
package it.chengdazhi.styleimageview;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StyleImageView extends ImageView {
    private int mode = -1;

    public StyleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The mode set, -1 with no style.
    public int getMode() {
        return mode;
    }

    // Sets a mode; updateStyle() applies it.
    public StyleImageView setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public void updateStyle() {
        setColorFilter(new ColorMatrixColorFilter(matrix(mode)));
    }

    // Clears the style.
    public void clearStyle() {
        mode = -1;
        clearColorFilter();
    }

    private static ColorMatrix matrix(int mode) {
        ColorMatrix matrix = new ColorMatrix();
        switch (mode) {
            case 0:
                matrix.setSaturation(0f);
                break;
            case 1:
                matrix.setSaturation(0f);
                ColorMatrix tint = new ColorMatrix();
                tint.setScale(1.1f, 0.95f, 0.75f, 1f);
                matrix.postConcat(tint);
                break;
            case 2:
                matrix.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                break;
            case 3:
                matrix.setSaturation(2f);
                break;
            case 4:
                matrix.set(new float[]{1, 0, 0, 0, 40, 0, 1, 0, 0, 40, 0, 0, 1, 0, 40, 0, 0, 0, 1, 0});
                break;
            case 5:
                matrix.set(new float[]{1.5f, 0, 0, 0, -64, 0, 1.5f, 0, 0, -64, 0, 0, 1.5f, 0, -64, 0, 0, 0, 1, 0});
                break;
            case 6:
                matrix.set(new float[]{0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0});
                break;
            case 7:
                matrix.setScale(1.2f, 1f, 0.8f, 1f);
                break;
            case 8:
                matrix.setScale(0.8f, 1f, 1.2f, 1f);
                break;
            default:
                matrix.setSaturation(0.4f);
                break;
        }
        return matrix;
    }
}

/*
 * Defines three GPUImage filters as small GLSL programs and fills a grid with a "Normal" cell
 * followed by one cell per filter kind. Each filter is built from a shared vertex shader and a
 * fragment program that starts with a common sampling header. createFilter maps a kind to its
 * filter. The grid's adapter gets parallel lists of labels and kinds, plus the picture path and
 * the callback.
 */
package com.syneno.newacc.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.GridView;

import com.syneno.newacc.adapter.FilterAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

// The filters of the filters screen: their kinds, one GPUImage filter each, and the grid that offers them.
public class FilterThumbnailLoader {
    /**
     * Passes each vertex position and its texture coordinate through unchanged.
     */
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    /**
     * Left open: it samples the current pixel into color, and each filter appends its own
     * gl_FragColor line and the closing brace.
     */
    private static final String FRAGMENT_HEADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n";

    /**
     * Declaration order fixes the grid positions after "Normal", and each label is the text shown
     * in its cell.
     */
    public enum FilterItem {
        GRAYSCALE("Grayscale"), SEPIA("Sepia"), INVERT("Invert");

        final String label;

        FilterItem(String label) {
            this.label = label;
        }
    }

    public interface FilterCallback {
        void onFilterSelected(GPUImageFilter filter);
    }

    static class GrayscaleFilter extends GPUImageFilter {
        GrayscaleFilter() {
            // Grey is the weighted sum of 0.299 red, 0.587 green and 0.114 blue, so pure red gives
            // 0.299 and white gives 1.0.
            super(VERTEX_SHADER, FRAGMENT_HEADER +
                    "    gl_FragColor = vec4(vec3(dot(color.rgb, vec3(0.299, 0.587, 0.114))), color.a);\n}");
        }
    }

    static class SepiaFilter extends GPUImageFilter {
        /**
         * Tints the same grey, so white becomes (1.2, 1.0, 0.8), and its red is clamped to 1 when
         * written out.
         */
        SepiaFilter() {
            super(VERTEX_SHADER, FRAGMENT_HEADER +
                    "    lowp float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
                    "    gl_FragColor = vec4(grey * vec3(1.2, 1.0, 0.8), color.a);\n}");
        }
    }

    static class InvertFilter extends GPUImageFilter {
        InvertFilter() {
            super(VERTEX_SHADER, FRAGMENT_HEADER +
                    "    gl_FragColor = vec4(1.0 - color.rgb, color.a);\n}");
        }
    }

    /**
     * The item must not be null, because a switch on a null enum throws NullPointerException;
     * GRAYSCALE falls to the default branch.
     */
    public static GPUImageFilter createFilter(Context context, FilterItem item) {
        switch (item) {
            case SEPIA:
                return new SepiaFilter();
            case INVERT:
                return new InvertFilter();
            default:
                return new GrayscaleFilter();
        }
    }

    // Position 0 is the picture without a filter (EffectActivity.setupFilter), the kinds follow.
    public static void loadThumbnails(Activity activity, GridView grid, String imagePath, FilterCallback callback) {
        // Parallel lists: index 0 is "Normal" with a null kind, then each kind in declaration
        // order, giving Grayscale at 1, Sepia at 2 and Invert at 3.
        List<String> names = new ArrayList<>();
        List<FilterItem> items = new ArrayList<>();
        names.add("Normal");
        items.add(null);
        for (FilterItem item : FilterItem.values()) {
            names.add(item.label);
            items.add(item);
        }
        grid.setAdapter(new FilterAdapter(activity, names, items, imagePath, callback));
    }
}

// Stand-in for GPUImage (a GPU renderer; no OpenGL here): its scale types.
package jp.co.cyberagent.android.gpuimage;

public class GPUImage {
    public enum ScaleType {
        /**
         * GPUImage also has CENTER_CROP; this stub offers only CENTER_INSIDE.
         */
        CENTER_INSIDE
    }
}

// Stand-in for GPUImage (a GPU renderer; no OpenGL here): its scale types.
package jp.co.cyberagent.android.gpuimage;

public class a_2 {
    public enum d {
        CENTER_INSIDE
    }
}

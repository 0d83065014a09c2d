// Stand-in for GPUImage (a GPU renderer; no OpenGL here): a filter, made of a vertex and a fragment shader.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
    private final String vertexShader;
    private final String fragmentShader;

    // The filter that leaves the picture as it is.
    public GPUImageFilter() {
        // Null shaders here; GPUImage's no-argument filter uses its built-in pass-through shaders.
        this(null, null);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }
}

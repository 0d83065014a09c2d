// Stand-in for GPUImage (a GPU renderer; no OpenGL here): a filter, made of a vertex and a fragment shader.
package jp.co.cyberagent.android.gpuimage;

public class v {
    private final String vertexShader;
    private final String fragmentShader;

    // The filter that leaves the picture as it is.
    public v() {
        this(null, null);
    }

    public v(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }
}

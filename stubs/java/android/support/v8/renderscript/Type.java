package android.support.v8.renderscript;

/**
 * Stand-in for the RenderScript allocation type: the size of a 2D allocation.
 */
public class Type {
    final int width;
    final int height;

    Type(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

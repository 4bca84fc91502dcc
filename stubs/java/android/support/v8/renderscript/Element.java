package android.support.v8.renderscript;

/**
 * Stand-in for the RenderScript element type; only 8-bit RGBA pixels are used.
 */
public class Element {
    private static final Element U8_4 = new Element();

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}

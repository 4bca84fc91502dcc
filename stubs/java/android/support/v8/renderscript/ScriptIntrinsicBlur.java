package android.support.v8.renderscript;

/**
 * Stand-in for RenderScript's blur intrinsic: three passes of a box blur each way, which comes
 * close to a Gaussian blur of the given radius.
 */
public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** Drops the input; nothing else is held. */
    public void destroy() {
        input = null;
    }

    public void forEach(Allocation output) {
        int width = input.getType().width;
        int height = input.getType().height;
        int r = Math.max(1, Math.round(radius / 2));
        int[] a = input.pixels.clone();
        int[] b = new int[a.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(a, b, width, height, r, 1, width);
            boxBlur(b, a, height, width, r, width, 1);
        }
        System.arraycopy(a, 0, output.pixels, 0, a.length);
    }

    /**
     * Averages each pixel with its r neighbours on either side along one direction: lines of
     * length pixels, step apart within a line and lineStep apart from line to line.
     */
    private static void boxBlur(int[] src, int[] dst, int length, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int p = src[base + k * step];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    green += (p >> 8) & 0xff;
                    blue += p & 0xff;
                    n++;
                }
                dst[base + i * step] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | blue / n;
            }
        }
    }
}

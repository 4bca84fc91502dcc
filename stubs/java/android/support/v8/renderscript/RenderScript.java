package android.support.v8.renderscript;

import android.content.Context;

/**
 * Stand-in for the support library's RenderScript (android.support.v8.renderscript ships with the
 * Android build tools, not with any registry here). Its allocations hold pixels in memory and its
 * blur runs in Java.
 */
public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}

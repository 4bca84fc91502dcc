/*
 * Maps a style, given either as the BeeAttrs style string from XML or as a Typeface style int, to
 * one of four font asset paths. It loads each asset once and caches it by path for later calls.
 */
package com.melnerel.beelineui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.melnerel.authlib.log.Log;

import java.util.Hashtable;

public class Typefaces {
    /**
     * Keyed by asset path. Only successful loads are stored.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static final String PATH_NORMAL = "fonts/OfficinaSerifCTT.ttf";
    public static final String PATH_BOLD = "fonts/OfficinaSerifCTT Bold.ttf";
    public static final String PATH_ITALIC = "fonts/OfficinaSerifCTT Italic.ttf";
    public static final String PATH_BOLD_ITALIC = "fonts/OfficinaSerifCTT BoldItalic.ttf";

    public static final String STYLE_NORMAL = "normal";
    public static final String STYLE_BOLD = "bold";
    public static final String STYLE_ITALIC = "italic";
    public static final String STYLE_BOLD_ITALIC = "bold_italic";

    public static Typeface get(Context context, AttributeSet attrs) {
        String style = STYLE_NORMAL;

        if (attrs != null) {
            // The TypedArray must be recycled once the style string has been read, which is done
            // just below.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BeeAttrs);
            style = typedArray.getString(R.styleable.BeeAttrs_style);

            if (style == null) {
                style = STYLE_NORMAL;
            }

            typedArray.recycle();
        }

        String typefacePath = PATH_NORMAL;

        // Any string other than the three listed, such as "heavy", falls through to PATH_NORMAL.
        if (style.equals(STYLE_BOLD)) {
            typefacePath = PATH_BOLD;
        } else if (style.equals(STYLE_ITALIC)) {
            typefacePath = PATH_ITALIC;
        } else if (style.equals(STYLE_BOLD_ITALIC)) {
            typefacePath = PATH_BOLD_ITALIC;
        }
        return load(context, typefacePath);
    }

    /**
     * The font for a Typeface style (NORMAL, BOLD, ITALIC or BOLD_ITALIC); null if the asset
     * cannot be loaded.
     */
    public static Typeface get(Context context, int style) {
        // The array order matches the Typeface constants NORMAL=0, BOLD=1, ITALIC=2 and
        // BOLD_ITALIC=3, so Typeface.ITALIC selects PATH_ITALIC.
        String[] paths = {PATH_NORMAL, PATH_BOLD, PATH_ITALIC, PATH_BOLD_ITALIC};
        return load(context, paths[style]);
    }

    private static Typeface load(Context context, String typefacePath) {
        // Holding the lock across the check and the put stops two threads from both creating the
        // same font.
        synchronized (cache) {
            if (!cache.containsKey(typefacePath)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), typefacePath);
                    cache.put(typefacePath, t);
                } catch (Exception e) {
                    Log.w("Typefaces", "Could not get typeface '" + typefacePath + "' because " + e.getMessage());
                    // A failed load is logged and not cached, so the next request for that path
                    // tries again.
                    return null;
                }
            }

            return cache.get(typefacePath);
        }
    }
}

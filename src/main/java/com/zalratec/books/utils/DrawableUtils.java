/*
 * Produces tinted drawables. The resource overload loads a drawable and a color state list by id
 * and hands them to the drawable overload. That overload wraps the drawable with DrawableCompat
 * and sets the tint list in SRC_IN mode, so the tint colors show only where the drawable is
 * opaque.
 */
package com.zalratec.books.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

public class DrawableUtils {

    /**
     * Takes a drawable resource and adds a color tint to it.
     */
    public Drawable prepareTintedDrawableSelector(@NonNull Context context,
                                                  @DrawableRes int resId, @ColorRes int colorId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            ColorStateList colorStateList = ContextCompat.getColorStateList(context, colorId);
            return prepareTintedDrawableSelector(drawable, colorStateList);
        }
        // Null when the drawable resource cannot be loaded, so callers must check the result.
        return null;
    }

    /**
     * Takes a drawable and adds a color tint to it.
     */
    public Drawable prepareTintedDrawableSelector(@NonNull Drawable drawable,
                                                  ColorStateList colorStateList) {
        // The tint is set on the returned wrapper, which may be a different object from the one
        // passed in, so callers should use the return value.
        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrapDrawable, colorStateList);
        DrawableCompat.setTintMode(wrapDrawable, PorterDuff.Mode.SRC_IN);
        return wrapDrawable;
    }

}

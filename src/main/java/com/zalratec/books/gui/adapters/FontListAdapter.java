/*
 * Feeds a ViewPager with font preview pages that repeat endlessly: getCount reports
 * Integer.MAX_VALUE, and each position is mapped onto the font list by modulo. instantiateItem
 * inflates a page, shows the font name and a letter sample in that typeface, attaches the shared
 * click listener and adds the page to the container. destroyItem detaches the listener and removes
 * the page. Because the page view itself is returned as the key, isViewFromObject is an identity
 * check.
 */
package com.zalratec.books.gui.adapters;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalratec.books.R;

import java.util.ArrayList;

public class FontListAdapter extends PagerAdapter {

    @NonNull
    private final ArrayList<FontInfo> fonts;
    @NonNull
    private final View.OnClickListener itemClickListener;

    public FontListAdapter(@NonNull ArrayList<FontInfo> fonts,
                           @NonNull View.OnClickListener itemClickListener) {
        this.fonts = fonts;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup view, int position) {
        final LayoutInflater layoutInflater = LayoutInflater.from(view.getContext());
        View item = layoutInflater.inflate(R.layout.list_item_font_selection, view, false);
        TextView fontNameTitleView = item.findViewById(R.id.tvFontNameTitle);
        TextView fontLettersExampleView = item.findViewById(R.id.tvFontLetterExample);

        item.setOnClickListener(itemClickListener);

        // Wraps the pager position onto the list: with 3 fonts, position 7 shows the font at index
        // 1. The list must not be empty, or the modulo divides by zero.
        final FontInfo fontInfo = fonts.get(position % fonts.size());
        fontNameTitleView.setText(fontInfo.name);
        fontLettersExampleView.setTypeface(fontInfo.typeface);
        fontNameTitleView.setTypeface(fontInfo.typeface);
        view.addView(item);
        return item;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View item = (View) object;
        // Clearing the listener before removal keeps the discarded page from holding a reference
        // to it.
        item.setOnClickListener(null);
        container.removeView(item);
    }

    @Override
    public int getCount() {
        // This is not a real page count; the very large value lets the pager keep scrolling past
        // the end of the list, wrapping through the modulo in instantiateItem.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * One selectable font: its display name, its file name and the loaded typeface. This adapter
     * reads only the name and the typeface.
     */
    public static class FontInfo {
        @NonNull
        public final String name;
        @NonNull
        public final String fileName;
        @NonNull
        public final Typeface typeface;

        public FontInfo(@NonNull String name, @NonNull String fileName, @NonNull Typeface typeface) {
            this.name = name;
            this.fileName = fileName;
            this.typeface = typeface;
        }
    }
}

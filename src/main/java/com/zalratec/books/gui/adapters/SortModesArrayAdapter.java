/*
 * Shows a fixed array of sort-mode names in a spinner, using one layout and text id for the closed
 * view and another pair for the drop-down rows. getView and getDropDownView both look up the name
 * by position and hand it to bindItemView, which inflates a row only when no recycled view is
 * given and keeps its TextView in a holder stored as the view's tag. getCount and getItem read the
 * same array, so the item list of the superclass, which the constructor leaves empty, is never
 * consulted.
 */
package com.zalratec.books.gui.adapters;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class SortModesArrayAdapter extends ArrayAdapter<String> implements SpinnerAdapter {

    /*=============================================================================================
     * Static inner classes
     *=============================================================================================*/

    static final class ItemViewHolder {

        /**
         * Found once when the row is inflated, so rebinding a recycled row needs no further
         * findViewById lookup.
         */
        final TextView titleView;

        /**
         * textId must exist in the inflated layout; if it does not, findViewById yields null and
         * the later setText call throws.
         */
        ItemViewHolder(@NonNull View itemView, @IdRes final int textId) {
            this.titleView = itemView.findViewById(textId);
        }
    }

    /*=============================================================================================
     * Class members
     *=============================================================================================*/

    private final int viewLayoutRes;
    private final int dropDownLayoutRes;
    private final int viewTextId;
    private final int dropDownTextId;

    /**
     * Source for count, items and row text; each position the spinner asks for indexes this array
     * directly.
     */
    @NonNull
    private final String[] sortModes;

    /*=============================================================================================
     * Class constructors
     *=============================================================================================*/

    public SortModesArrayAdapter(@NonNull Context context,
                                 @LayoutRes final int viewLayoutRes,
                                 @LayoutRes final int dropDownLayoutRes,
                                 @IdRes final int viewTextId,
                                 @IdRes final int dropDownTextId,
                                 @NonNull String[] sortModes) {
        // The superclass gets only the closed-view layout and text id, and no items; the overrides
        // below supply the count and the items from sortModes.
        super(context, viewLayoutRes, viewTextId);

        this.viewLayoutRes = viewLayoutRes;
        this.dropDownLayoutRes = dropDownLayoutRes;
        this.viewTextId = viewTextId;
        this.dropDownTextId = dropDownTextId;
        this.sortModes = sortModes;
    }

    /*=============================================================================================
     * Class methods
     *=============================================================================================*/

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // The drop-down row uses its own layout and text id; a position outside 0 to length-1
        // throws ArrayIndexOutOfBoundsException.
        return bindItemView(sortModes[position], convertView, parent, dropDownLayoutRes, dropDownTextId);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return bindItemView(sortModes[position], convertView, parent, viewLayoutRes, viewTextId);
    }

    @Override
    public int getCount() {
        // The count equals the array length, so the spinner only requests positions the array
        // holds, e.g. 3 names give positions 0, 1 and 2.
        return sortModes.length;
    }

    @Nullable
    @Override
    public String getItem(int position) {
        return sortModes[position];
    }

    @NonNull
    private static View bindItemView(@NonNull final String sortModeName,
                                     @Nullable View itemView,
                                     @NonNull ViewGroup parent,
                                     @LayoutRes final int layoutRes,
                                     @IdRes final int textId) {
        // A null convertView means there is nothing to recycle; inflating with attachToRoot false
        // leaves adding the row to the parent AdapterView.
        if (null == itemView) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            itemView = inflater.inflate(layoutRes, parent, false);
            final ItemViewHolder holder = new ItemViewHolder(itemView, textId);
            // The tag carries the holder, so a later call that receives this view as convertView
            // reuses the cached TextView.
            itemView.setTag(holder);
        }

        // The cast relies on the tag set when this view was inflated above.
        ItemViewHolder holder = (ItemViewHolder) itemView.getTag();
        holder.titleView.setText(sortModeName);

        return itemView;
    }
}

/*
 * Fills a spinner with sort-mode labels from a string array resource and reports user choices to
 * the delegate by position. selectedIndex gates forwarding: while it is null, a selection event
 * only records its position, and later events are forwarded. updateSortListModes resets the gate,
 * then repopulates with a chosen index. As a result, the selection fired for new content is not
 * reported as a user choice.
 */
package com.zalratec.books.gui.views.viewcontroller;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.zalratec.books.R;
import com.zalratec.books.gui.adapters.SortModesArrayAdapter;

import javax.annotation.Nonnegative;

public class SortListPanelController {
    private static final String TAG = "SortListPanelController";

    @NonNull
    private final Context context;

    private final ISortListPanelDelegate delegate;

    /*
     * Пока индекс равен null, выбор элемента не передаётся делегату.
     */
    @Nullable
    private Integer selectedIndex;

    private Spinner sortSpinner;

    public SortListPanelController(@NonNull Context context, @NonNull View rootView,
                                   @NonNull ISortListPanelDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
        this.sortSpinner = (Spinner) rootView.findViewById(R.id.spnSortMode);

        // Passing -1 skips setSelection, so the spinner keeps its default position.
        populateSortModes(R.array.book_list_sort_modes, -1);

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                if (delegate != null && selectedIndex != null) {
                    delegate.onSortModeSelectedByIndex(pos);
                }
                // The position is stored after the check, so the first event after a reset only
                // arms forwarding.
                selectedIndex = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void populateSortModes(@ArrayRes int sortModeItemsRes, int bookListSortModeIndex) {
        final Resources resources = context.getResources();
        final String[] sortItems = resources.getStringArray(sortModeItemsRes);
        SortModesArrayAdapter adapter = new SortModesArrayAdapter(context, R.layout.list_item_sort_mode,
                R.layout.list_item_sort_mode_dropdown, R.id.tvItemText, R.id.tvItemText, sortItems);
        sortSpinner.setAdapter(adapter);
        // Indexes outside 0 to length-1 are ignored; with four labels, index 4 leaves the default.
        // Passing false for animate selects without animation.
        if (bookListSortModeIndex >= 0 && bookListSortModeIndex < sortItems.length) {
            sortSpinner.setSelection(bookListSortModeIndex, false);
        }
    }

    /**
     * Opens the dropdown as if the user had tapped the spinner.
     */
    public void performClickOnSortList() {
        if (sortSpinner != null) {
            sortSpinner.performClick();
        }
    }

    public void updateSortListModes(@ArrayRes int arrayResId, @Nonnegative int sortModeItemIndex) {
        if (sortSpinner != null) {
            // Cleared before repopulating so the selection event caused by the new adapter is not
            // forwarded.
            selectedIndex = null;
            populateSortModes(arrayResId, sortModeItemIndex);
        }
    }

    public interface ISortListPanelDelegate {
        /**
         * Вызывается когда выбран режим сортировки.
         *
         * @param sortModeIndex индекс выбранного в списке режима сортировки.
         */
        void onSortModeSelectedByIndex(@Nonnegative final int sortModeIndex);
    }
}

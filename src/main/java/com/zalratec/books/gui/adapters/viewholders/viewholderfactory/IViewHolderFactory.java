/*
 * Contract for building the holder of one view type inside the given parent; the result may be
 * null.
 */
package com.zalratec.books.gui.adapters.viewholders.viewholderfactory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.zalratec.books.gui.adapters.viewholders.BaseViewHolder;

public interface IViewHolderFactory {
    @Nullable
    BaseViewHolder createHolder(@NonNull ViewGroup parent);
}

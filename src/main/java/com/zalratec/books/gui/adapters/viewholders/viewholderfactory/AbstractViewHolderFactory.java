/*
 * Creates list view holders by view type. Each IViewHolderFactory is registered under an int type
 * in a SparseArray, and createViewHolder asks the matching factory for a holder. A type with no
 * factory falls back to the default type, which is the first type registered unless
 * setDefaultFactoryType changes it.
 */
package com.zalratec.books.gui.adapters.viewholders.viewholderfactory;

import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.zalratec.books.gui.adapters.viewholders.BaseViewHolder;

public class AbstractViewHolderFactory {

    private SparseArray<IViewHolderFactory> factories = new SparseArray<>();

    private int defaultFactoryType;

    public void putFactory(int viewType, @NonNull IViewHolderFactory factory) {
        // Only the first registration sets the default, while the map is still empty; later
        // registrations leave it alone.
        if (factories.size() == 0) {
            defaultFactoryType = viewType;
        }

        factories.put(viewType, factory);
    }

    public void setDefaultFactoryType(int defaultFactoryType) {
        this.defaultFactoryType = defaultFactoryType;
    }

    @NonNull
    public BaseViewHolder createViewHolder(@NonNull ViewGroup parent, int viewType) {
        IViewHolderFactory factory = factories.get(viewType);
        if (factory != null) {
            return factory.createHolder(parent);
        }

        // Unknown view type: fall back to the default factory
        return factories.get(defaultFactoryType).createHolder(parent);
    }
}

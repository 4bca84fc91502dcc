/*
 * Inflates a layout resource as the content view that BaseCustomPopupMenu asks for through
 * createContentView; the listener and both item id arrays go straight to the base constructor.
 */
package com.zalratec.books.gui.views.menu;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Popup menu whose content is a layout holding the menu item views under the given ids.
 */
public class CustomPopupMenu extends BaseCustomPopupMenu {
    @LayoutRes
    private final int layoutId;

    public CustomPopupMenu(@NonNull IMenuItemClickListener listener, @LayoutRes int layoutId,
                           @NonNull int[] menuItemIds, @Nullable int[] hiddenItemIds) {
        super(listener, menuItemIds, hiddenItemIds);
        this.layoutId = layoutId;
    }

    @NonNull
    @Override
    protected View createContentView(@NonNull Context context, @NonNull ViewGroup parent) {
        // attachToRoot is false, so the view comes back unattached, and parent only supplies the
        // layout params its root resolves against.
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }
}

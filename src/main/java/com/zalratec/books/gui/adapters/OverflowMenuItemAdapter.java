/*
 * Renders menu items as icon-and-title rows in a custom popup list and reports taps by menu item
 * id. onBindViewHolder copies the icon, title and id into the holder, and the holder's click
 * handler passes the stored id to the popup menu's listener. A null entry in the list gives an
 * empty row whose id is 0.
 */
package com.zalratec.books.gui.adapters;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.books.R;
import com.zalratec.books.gui.views.menu.BaseCustomPopupMenu;

import java.util.List;

public class OverflowMenuItemAdapter
        extends RecyclerView.Adapter<OverflowMenuItemAdapter.OverflowMenuItemViewHolder> {
    /**
     * Entries may be null; onBindViewHolder checks each one before using it.
     */
    private final List<MenuItem> items;
    @NonNull
    private final BaseCustomPopupMenu.IMenuItemClickListener menuItemClickListener;

    public OverflowMenuItemAdapter(@NonNull List<MenuItem> menuItems,
                                   @NonNull BaseCustomPopupMenu.IMenuItemClickListener menuItemClickListener) {
        items = menuItems;
        this.menuItemClickListener = menuItemClickListener;
    }

    @NonNull
    @Override
    public OverflowMenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.list_item_overflow_menu, parent, false);
        return new OverflowMenuItemViewHolder(view, menuItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull OverflowMenuItemAdapter.OverflowMenuItemViewHolder holder, int position) {
        final MenuItem item = items.get(position);
        holder.iconView.setImageDrawable(item == null ? null : item.getIcon());
        // The title also serves as the icon's content description, so accessibility services
        // announce it.
        holder.iconView.setContentDescription(item == null ? "" : item.getTitle());
        holder.titleView.setText(item == null ? "" : item.getTitle());
        // Only the id is kept, since it is all the click handler reports; a null entry stores 0.
        holder.itemId = item == null ? 0 : item.getItemId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class OverflowMenuItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView titleView;

        /**
         * Id of the bound menu item; 0 before the first bind and for a null entry.
         */
        @IdRes
        private int itemId = 0;

        public OverflowMenuItemViewHolder(@NonNull View itemView, @NonNull BaseCustomPopupMenu.IMenuItemClickListener listener) {
            super(itemView);
            iconView = itemView.findViewById(R.id.imgActionIcon);
            titleView = itemView.findViewById(R.id.tvActionText);
            itemView.setOnClickListener(v ->
                    onItemClicked(listener, v)
            );
        }

        private void onItemClicked(BaseCustomPopupMenu.IMenuItemClickListener listener, final View v) {
            // Reports only the stored id; the tapped view is not passed on.
            listener.onMenuItemClicked(itemId);
        }
    }
}

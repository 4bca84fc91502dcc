/*
 * Shows a popup menu built from the visible entries of a given list. The constructor filters the
 * list once into items. createContentView then builds a RecyclerView over that list, and a row
 * click calls onItemClicked, which closes the popup and reports the item id to the base class's
 * listener. Filtering happens only at construction, so visibility changes made afterwards are not
 * picked up.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zalratec.books.R;
import com.zalratec.books.gui.adapters.OverflowMenuItemAdapter;
import com.zalratec.books.gui.views.LineDividerItemDecoration;
import com.zalratec.books.gui.views.menu.BaseCustomPopupMenu;

import java.util.ArrayList;
import java.util.List;

public final class OverflowMenu extends BaseCustomPopupMenu {

    @NonNull
    private final List<MenuItem> items = new ArrayList<>();


    public OverflowMenu(@NonNull IMenuItemClickListener listener, @NonNull int[] idsOfremovedMenuItems, @NonNull List<MenuItem> menuItems) {
        super(listener, idsOfremovedMenuItems, null);
        addVisibleItems(menuItems);
    }

    @Override
    @NonNull
    public final View createContentView(@NonNull Context context, @NonNull ViewGroup root) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_overflow_menu, root, false);

        RecyclerView rv = view.findViewById(R.id.rvOverflowMenuItems);
        rv.addItemDecoration(new LineDividerItemDecoration(ContextCompat.getColor(context,
                R.color.gray_nobel_50), 0));
        rv.setAdapter(new OverflowMenuItemAdapter(this.items, id -> OverflowMenu.this.onItemClicked(id)));

        return view;
    }

    private void addVisibleItems(@NonNull List<MenuItem> menuItems) {
        for (int i = 0; i < menuItems.size(); i++) {
            MenuItem item = menuItems.get(i);

            // Null entries and items whose isVisible() is false are skipped, and the remaining
            // items keep their order: [A, hidden B, C] becomes [A, C].
            if (item != null && item.isVisible()) {
                this.items.add(item);
            }
        }
    }

    private void onItemClicked(@IdRes int itemId) {
        // The popup is dismissed before the listener is told, so it is already closing when the
        // listener acts on the id.
        this.dismiss();
        this.listener.onMenuItemClicked(itemId);
    }
}

/*
 * Lists bookshelves, each with a title, a book count with a plural label, and up to four cover
 * thumbnails. onBindViewHolder fills these from the Shelf, taking the covers from the shelf's
 * first books. Glide loads each cover, with a default image as placeholder and on error. The
 * holder receives the adapter's shelf list at creation and looks up the tapped shelf by its
 * current adapter position, so taps follow list changes the adapter has been notified of.
 */
package com.zalratec.books.gui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.Shelf;

import java.util.List;
import java.util.Locale;

public class ShelvesAdapter
        extends RecyclerView.Adapter<ShelvesAdapter.ShelfViewHolder> {
    @NonNull
    private final List<Shelf> shelves;
    @NonNull
    private final OnItemClickListener<Shelf> itemClickListener;
    @NonNull
    private final Context context;

    public ShelvesAdapter(@NonNull Context context,
                          @NonNull List<Shelf> items,
                          @NonNull OnItemClickListener<Shelf> itemClickListener) {
        this.context = context;
        shelves = items;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ShelfViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.list_item_shelf, parent, false);
        return new ShelfViewHolder(view, itemClickListener, shelves);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ShelfViewHolder holder, int position) {
        final Shelf shelf = shelves.get(position);
        // Debug builds prefix the title with its position, for example "3) Fiction". Locale.US
        // keeps the digits in Western form.
        holder.nameView.setText(App.isDebug() ?
                String.format(Locale.US, "%d) %s", position, shelf.title) :
                shelf.title);

        // A shelf whose book list is null counts as having zero books.
        final int booksCount = shelf.books == null ? 0 : shelf.books.size();
        holder.booksCountView.setText("" + booksCount);
        // getQuantityText picks the plural form for the count under the current locale's rules,
        // for example one form for 1 and another for 5.
        holder.booksCountLabelView.setText(context.getResources().getQuantityText(R.plurals.tvBooksCountLabel, booksCount));

        // Every cover slot is set on each bind, so a recycled row does not keep covers from
        // another shelf.
        for (int i = 0; i < holder.coverViews.length; i++) {
            final ImageView coverView = holder.coverViews[i];
            if (coverView != null) {
                // Here i < booksCount means shelf.books is not null, since booksCount is 0 when it
                // is null.
                if (i < booksCount) {
                    final BookInfo book = shelf.books.get(i);
                    if (book != null && book.getCoverPageImagePath() != null) {
                        // Glide shows the default cover while loading and if the load fails;
                        // centerCrop scales the image to fill the slot.
                        Glide.with(context).load(book.getCoverPageImagePath())
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.cover_page_default).error(R.drawable.cover_page_default)
                                        .centerCrop()
                                )
                                .into(coverView);
                    } else {
                        // A null book, or a book without a cover path, gets the default cover
                        // directly.
                        coverView.setImageResource(R.drawable.cover_page_default);
                    }
                    coverView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE, so an unused slot still keeps its space in the
                    // layout.
                    coverView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return shelves.size();
    }

    static final class ShelfViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView booksCountView;
        private final TextView booksCountLabelView;

        private final ImageView[] coverViews;

        ShelfViewHolder(@NonNull View view, @NonNull OnItemClickListener<Shelf> itemClickListener,
                        @NonNull List<Shelf> shelves) {
            super(view);
            nameView = view.findViewById(R.id.tvShelfName);
            booksCountView = view.findViewById(R.id.tvBooksCount);
            booksCountLabelView = view.findViewById(R.id.tvBooksCountLabel);

            // A slot the layout lacks comes back null, and onBindViewHolder skips it.
            coverViews = new ImageView[]{
                    view.findViewById(R.id.imgShelfBook),
                    view.findViewById(R.id.imgShelfBook2),
                    view.findViewById(R.id.imgShelfBook3),
                    view.findViewById(R.id.imgShelfBook4),
            };

            view.setOnClickListener(v -> onItemClicked(itemClickListener, shelves, v));
        }

        @SuppressWarnings("UnusedParameters")
        private void onItemClicked(OnItemClickListener<Shelf> listener, @NonNull List<Shelf> shelves, View v) {
            final int position = getAdapterPosition();
            // NO_POSITION means the row is not currently bound to a list position, for example
            // while it is being removed, so the tap is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The shelf is read from the shared list at the live position, not from a value stored
            // at bind time.
            listener.onItemClicked(shelves.get(position), position);
        }
    }
}

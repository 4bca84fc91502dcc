/*
 * Shows a list of bookmarks, each row with its chapter name and a formatted page number, and
 * routes taps back to the caller. onCreateViewHolder inflates a row and hands both listeners to
 * the holder. onBindViewHolder fills the text views and stores the bound Bookmark in the holder,
 * so a later tap reports whichever bookmark the row currently shows. A tap on the whole row goes
 * to the item listener and a tap on the delete area goes to the delete listener, each with the
 * holder's current adapter position.
 */
package com.zalratec.books.gui.adapters;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalratec.books.R;
import com.zalratec.books.data.db.Bookmark;

import java.util.List;

public class BookmarksAdapter
        extends RecyclerView.Adapter<BookmarksAdapter.BookmarkViewHolder> {
    @NonNull
    private final List<Bookmark> bookmarks;
    @NonNull
    private final OnItemClickListener<Bookmark> itemClickListener;
    @NonNull
    private final OnItemClickListener<Bookmark> deleteClickListener;

    public BookmarksAdapter(@NonNull List<Bookmark> items,
                            @NonNull OnItemClickListener<Bookmark> itemClickListener,
                            @NonNull OnItemClickListener<Bookmark> deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
        bookmarks = items;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public BookmarkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.list_item_bookmark, parent, false);
        return new BookmarkViewHolder(view, itemClickListener, deleteClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull BookmarkViewHolder holder, int position) {
        Bookmark bookmark = bookmarks.get(position);
        holder.chapterNameView.setText(bookmark.getChapterName());

        final Resources res = holder.pageNumberView.getContext().getResources();
        // The page number is passed as a format argument to the tvPageNumber string resource, so
        // the surrounding wording comes from resources.
        holder.pageNumberView.setText(res.getString(R.string.tvPageNumber, bookmark.getPageNumber()));

        // Holders are recycled, so the bookmark is reassigned on every bind; without this a tap
        // would report the row's previous bookmark.
        holder.bookmark = bookmark;
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    static final class BookmarkViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final TextView pageNumberView;
        final View deleteView;

        final TextView chapterNameView;

        @NonNull
        private final OnItemClickListener<Bookmark> itemClickListener;
        /**
         * Null until the first bind; onBindViewHolder sets it, and both click handlers read it.
         */
        private Bookmark bookmark = null;

        @NonNull
        private final OnItemClickListener<Bookmark> deleteClickListener;

        BookmarkViewHolder(@NonNull View view, @NonNull OnItemClickListener<Bookmark> itemClickListener,
                           @NonNull OnItemClickListener<Bookmark> deleteClickListener) {
            super(view);
            this.itemClickListener = itemClickListener;
            this.pageNumberView = view.findViewById(R.id.tvPageNumber);
            this.chapterNameView = view.findViewById(R.id.tvChapterName);
            this.deleteView = view.findViewById(R.id.layoutDeleteBookmark);
            this.deleteClickListener = deleteClickListener;

            view.setOnClickListener(this);

            // The delete area gets its own handler, so its taps reach the delete listener and do
            // not go through onClick.
            deleteView.setOnClickListener(this::onDeleteClicked);
        }

        private void onDeleteClicked(View v) {
            // getAdapterPosition gives the row's position with pending list updates applied, or
            // RecyclerView.NO_POSITION if the holder is no longer bound to a position.
            deleteClickListener.onItemClicked(bookmark, getAdapterPosition());
        }

        @Override
        public final void onClick(@SuppressWarnings("NullableProblems") View v) {
            itemClickListener.onItemClicked(bookmark, getAdapterPosition());
        }
    }
}

/*
 * Lists a book's table-of-contents entries with a page number for each, draws one entry chosen at
 * construction as selected, and indents each entry by its level. onBindViewHolder writes the
 * title, page number, bind-time position and chapter name into the holder. On a tap the holder
 * passes that name and position to the listener. The selected index is fixed for the adapter's
 * lifetime.
 */
package com.zalratec.books.gui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrovex.engbook.forpublic.AlOneContent;
import com.zalratec.books.R;

import java.util.ArrayList;

public class ChaptersAdapter
        extends RecyclerView.Adapter<ChaptersAdapter.ChapterViewHolder> {
    @NonNull
    private final ArrayList<AlOneContent> chapters;
    @NonNull
    private final OnItemClickListener<String> itemClickListener;
    @NonNull
    private final Context context;

    /**
     * Position of the row drawn in the selected state; a value that matches no position, such as
     * -1, leaves every row unselected.
     */
    private final int selectedIndex;

    public ChaptersAdapter(@NonNull Context context,
                           @NonNull ArrayList<AlOneContent> items,
                           @NonNull OnItemClickListener<String> itemClickListener,
                           int selectedIndex) {
        this.context = context;
        chapters = items;
        this.itemClickListener = itemClickListener;
        this.selectedIndex = selectedIndex;
    }

    @NonNull
    @Override
    public ChapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.list_item_contents, parent, false);
        return new ChapterViewHolder(view, itemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterViewHolder holder, int position) {
        AlOneContent chapter = chapters.get(position);
        holder.titleView.setText(chapter.name);

        // setSelected runs on every bind, including with false, so a recycled row does not keep
        // the highlight from an earlier position.
        holder.titleView.setSelected(position == selectedIndex);
        holder.pageNumberView.setText(context.getString(R.string.tvPageNumber_compact, chapter.pageNum));
        // The position reported on click is the one captured here at bind time, not one read from
        // getAdapterPosition.
        holder.position = position;
        holder.chapterName = chapter.name;

        final int iType = chapter.iType;
        final int itemPadding = holder.titleView.getContext().getResources().getDimensionPixelSize(R.dimen.level_padding_contents_item);
        // Indentation is capped at 8 levels. With a 10px padding step, iType 3 gives 30px of left
        // padding and iType 12 gives 80px. A negative iType leaves the view's current padding
        // unchanged.
        final int iTypeFinal = Math.min(iType, 8);
        if (iTypeFinal >= 0) {
            holder.titleView.setPadding(itemPadding * iTypeFinal, 0, 0, 0);
        }
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    static final class ChapterViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        final TextView titleView;
        private final TextView pageNumberView;

        /**
         * -1 until the first bind.
         */
        int position = -1;

        String chapterName = null;

        @NonNull
        private final OnItemClickListener<String> itemClickListener;

        ChapterViewHolder(@NonNull View view, @NonNull OnItemClickListener<String> itemClickListener) {
            super(view);
            this.itemClickListener = itemClickListener;
            this.titleView = view.findViewById(R.id.tvItemText);
            this.pageNumberView = view.findViewById(R.id.tvItemPageNumber);
            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(@SuppressWarnings("NullableProblems") View v) {
            itemClickListener.onItemClicked(chapterName, position);
        }
    }
}

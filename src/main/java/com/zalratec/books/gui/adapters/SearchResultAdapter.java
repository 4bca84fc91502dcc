/*
 * Shows text search hits, each as a snippet of surrounding text with the match highlighted, plus a
 * page number line. Text colour is applied once when a holder is created. Highlighting is worked
 * out on every bind: two marker characters are stripped from the snippet and a background span is
 * placed over the text that lay between them. The holder keeps the bound result and hands it to
 * the listener, with the adapter position, on a tap.
 */
package com.zalratec.books.gui.adapters;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalratec.books.R;
import com.zalratec.books.data.book.TextSearchResult;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder> {

    @NonNull
    private final List<TextSearchResult> results;
    @NonNull
    private final OnItemClickListener<TextSearchResult> itemClickListener;
    private int textColor;
    private int highlightColor;

    public SearchResultAdapter(@NonNull List<TextSearchResult> items,
                               @ColorInt int textColor, @ColorInt int highlightColor,
                               @NonNull OnItemClickListener<TextSearchResult> itemClickListener) {
        results = items;
        this.textColor = textColor;
        this.highlightColor = highlightColor;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public SearchResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.list_item_search_text_result, parent, false);
        SearchResultViewHolder searchResultViewHolder = new SearchResultViewHolder(view, itemClickListener);

        // Applied at creation rather than at bind, since every row uses the same colour.
        int textColor = this.textColor;
        searchResultViewHolder.contextView.setTextColor(textColor);
        searchResultViewHolder.pageNumberView.setTextColor(textColor);
        return searchResultViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchResultViewHolder holder, int position) {
        TextSearchResult textSearchResult = results.get(position);
        holder.result = textSearchResult;

        String context = textSearchResult.context;

        CharSequence contextToDisplay = context;
        // Control characters 22 and 23 mark the start and the end of the found text
        final int spanStart = context.indexOf(22);
        final int spanEnd = context.indexOf(23);
        final int spanLength = spanEnd - spanStart - 1;
        // Highlighting needs both markers; if either is missing, the snippet is shown as it came.
        if (spanStart >= 0 && spanEnd >= 0) {
            // Removing the start marker shifts the found text left by one, so it begins at
            // spanStart. In the example the string becomes "abcdef".
            context = context.substring(0, spanStart) + context.substring(spanStart + 1, spanEnd) + context.substring(spanEnd + 1);
            SpannableString spannableString = new SpannableString(context);
            // The span covers spanStart up to spanStart + spanLength, exclusive; in the example
            // that is indices 2 to 3, "cd".
            spannableString.setSpan(new BackgroundColorSpan(highlightColor), spanStart, spanStart + spanLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contextToDisplay = spannableString;
        }

        holder.contextView.setText(contextToDisplay);

        final Context context1 = holder.pageNumberView.getContext();
        // The page number is passed as a format argument to a string resource, so the wording
        // comes from resources.
        holder.pageNumberView.setText(context1.getString(R.string.tvPageNumber_search_results, textSearchResult.getPageNumber()));
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    static final class SearchResultViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on every bind and read by the click handler.
         */
        public TextSearchResult result;
        final TextView contextView;
        final TextView pageNumberView;

        SearchResultViewHolder(@NonNull View view, @NonNull OnItemClickListener<TextSearchResult> itemClickListener) {
            super(view);
            // The snippet view is found by the platform's text1 id, not an app id.
            this.contextView = view.findViewById(android.R.id.text1);
            this.pageNumberView = view.findViewById(R.id.tvPageNumber);
            view.setOnClickListener(v -> onResultClicked(itemClickListener, v));
        }

        private void onResultClicked(OnItemClickListener<TextSearchResult> listener, View v) {
            listener.onItemClicked(result, getAdapterPosition());
        }
    }
}

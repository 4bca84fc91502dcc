/*
 * Lists saved quotes, each showing the selected text and, when one exists, the user's comment. The
 * adapter creates holders with both listeners and binds each quote into its holder. The holder
 * forwards a tap on the quoted text to the item listener and a tap on the context-menu button to
 * the context-menu listener. Each call passes the tapped view, the bound quote and the current
 * adapter position. Neither handler calls its listener while no quote is bound.
 */
package com.zalratec.books.gui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalratec.books.R;
import com.zalratec.books.data.db.Quote;

import java.util.List;

public class QuotesAdapter
        extends RecyclerView.Adapter<QuotesAdapter.QuoteViewHolder> {
    @NonNull
    private final List<Quote> quotes;
    @NonNull
    private final OnItemViewClickListener<Quote> itemClickListener;
    @NonNull
    private final OnItemViewClickListener<Quote> contextMenuClickListener;

    public QuotesAdapter(@NonNull List<Quote> items,
                         @NonNull OnItemViewClickListener<Quote> itemClickListener,
                         @NonNull OnItemViewClickListener<Quote> contextMenuClickListener) {
        this.contextMenuClickListener = contextMenuClickListener;
        quotes = items;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public QuoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.list_item_quote, parent, false);
        return new QuoteViewHolder(view, itemClickListener, contextMenuClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull QuoteViewHolder holder, int position) {
        final Quote quote = quotes.get(position);
        holder.quotedTextView.setText(quote.getSelectedText());
        // A null comment is treated as empty, so the view still gets text set and shows nothing
        // left over from a recycled row.
        final String userComment = quote.getUserComment() != null ? quote.getUserComment() : "";
        holder.userCommentView.setText(userComment);

        final boolean isVisibleUserComment = userComment.length() > 0;
        // GONE rather than INVISIBLE, so a row without a comment collapses and gives the comment
        // no space.
        holder.userCommentView.setVisibility(isVisibleUserComment ? View.VISIBLE : View.GONE);

        // Reassigned on every bind because holders are recycled; both click handlers read this
        // field.
        holder.quote = quote;
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    static final class QuoteViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private final TextView quotedTextView;
        private final TextView userCommentView;
        private final View contextMenuButton;
        private Quote quote = null;

        @NonNull
        private final OnItemViewClickListener<Quote> itemClickListener;
        @NonNull
        private final OnItemViewClickListener<Quote> contextMenuClickListener;

        QuoteViewHolder(@NonNull View view, @NonNull OnItemViewClickListener<Quote> itemClickListener,
                        @NonNull OnItemViewClickListener<Quote> contextMenuClickListener) {
            super(view);
            this.itemClickListener = itemClickListener;
            this.quotedTextView = view.findViewById(R.id.tvQuotedText);
            this.userCommentView = view.findViewById(R.id.tvQuoteUserComment);
            this.contextMenuButton = view.findViewById(R.id.layoutQuoteContextMenuButton);
            this.contextMenuClickListener = contextMenuClickListener;

            // Only the quoted-text view, not the whole row, triggers the item listener.
            quotedTextView.setOnClickListener(this);
            contextMenuButton.setOnClickListener(this::onContextMenuButtonClicked);
        }

        private void onContextMenuButtonClicked(View view) {
            if (quote != null) {
                // The button view, not the row, is passed as the tapped view.
                contextMenuClickListener.onItemViewClicked(view, quote, getAdapterPosition());
            }
        }

        @Override
        public final void onClick(@SuppressWarnings("NullableProblems") View v) {
            if (quote != null) {
                // v is the quoted-text view, the only view registered with this handler.
                itemClickListener.onItemViewClicked(v, quote, getAdapterPosition());
            }
        }
    }
}

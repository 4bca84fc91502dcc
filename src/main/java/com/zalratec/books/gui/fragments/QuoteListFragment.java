/*
 * Lists the current book's quotes, provided through the base section fragment, with an export
 * button that shares all of them at once. Tapping a quote navigates to its position in the book; a
 * long press opens a popup menu to share or delete that single quote. Deletion asks for
 * confirmation, removes the quote through the book manager, and on success updates the list, the
 * empty screen and the export button.
 */
package com.zalratec.books.gui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalratec.books.R;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.db.Quote;
import com.zalratec.books.gui.adapters.OnItemViewClickListener;
import com.zalratec.books.gui.adapters.QuotesAdapter;
import com.zalratec.books.gui.views.menu.BaseCustomPopupMenu;
import com.zalratec.books.gui.views.menu.CustomPopupMenu;
import com.zalratec.books.utils.InterAppUtils;
import com.zalratec.books.utils.StatisticsHelper;

import java.util.List;

/**
 * Экран списка цитат книги
 */
public class QuoteListFragment extends BookNavigationSectionFragment {

    private static final String logTag = "QuoteListFragment";

    private CustomPopupMenu popupMenu;
    private View exportButton;

    public QuoteListFragment() {
        // Marks this section as the quotes section for the base class.
        sectionType = SectionType.ST_QUOTES;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, R.layout.fragment_quotes_list);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looked up before updateExportButton, which uses it without a null check.
        exportButton = view.findViewById(R.id.vExportQuotesList);

        tvNoNavigationItems.setText(R.string.tvNoQuotes);

        updateExportButton();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closes an open quote menu when the screen stops.
        if (popupMenu != null)
            popupMenu.dismiss();
    }

    /**
     * The export text is built once here and captured by the click listener, so it must be rebuilt
     * after each removal, as onQuoteRemoved does.
     */
    private void updateExportButton() {
        if (getContext() == null || currentBook == null || currentBook.getQuotes().size() <= 0) {
            exportButton.setVisibility(View.GONE);
            return;
        }

        BookInfo bookInfo = currentBook.getBookInfo();

        // Layout is the book description, two blank lines, then each quote followed by one blank
        // line; a quote "To be" with comment "Hamlet" becomes "\"To be\" - Hamlet" and then two
        // newlines.
        StringBuilder fullText = new StringBuilder(currentBook.getBookInfo().getDescription());
        fullText.append("\n\n\n");

        for (Quote row : currentBook.getQuotes()) {

            appendQuoteText(fullText, row).append("\n\n");
        }


        exportButton.setOnClickListener(view -> shareAllQuotes(fullText, bookInfo, view));
        exportButton.setVisibility(View.VISIBLE);
    }

    private static void shareAllQuotes(StringBuilder fullText, BookInfo bookInfo, View view) {
        if (view.getContext() == null)
            return;

        InterAppUtils interAppUtils = new InterAppUtils();
        interAppUtils.shareText(view.getContext(), fullText.toString(), null);

        new StatisticsHelper().logShareAllQuotesAction(bookInfo);
    }


    private void showQuoteContextMenu(@NonNull final View selectedView,
                                      @NonNull final Quote quote,
                                      int selectedItemPos) {
        // подготавливаем меню для конкретной цитаты

        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }


        Context context = getContext();
        if (context != null) {
            // The quote and its adapter position are captured at long-press time and used later by
            // the menu handler.
            BaseCustomPopupMenu.IMenuItemClickListener menuItemClickListener = (int itemId) -> onQuoteMenuItemClicked(quote, selectedItemPos, itemId);

            popupMenu = new CustomPopupMenu(
                    menuItemClickListener,
                    R.layout.layout_context_menu_quote_actions,
                    new int[]{
                            R.id.menu_item_share,
                            R.id.menu_item_delete,
                    },
                    null);

            // Shown over the recycler and anchored to the long-pressed row.
            popupMenu.show(context, rvNavigationItems, selectedView);
        }
    }

    private void onQuoteMenuItemClicked(Quote quote, int selectedItemPos, final int itemId) {
        if (getContext() == null || currentBook == null)
            return;

        // Dismisses the menu opened by showQuoteContextMenu before acting on the chosen item.
        popupMenu.dismiss();

        if (itemId == R.id.menu_item_delete) { // удаление цитаты

            // The id is read now so the confirmation callback does not depend on the Quote object.
            final long quoteId = quote.getId();

            new AlertDialog.Builder(getContext())
                    .setMessage(getString(R.string.msg_remove_quote_confirmation))
                    .setCancelable(true)
                    .setPositiveButton(R.string.btnDelete, (DialogInterface dialogInterface, int i) -> confirmQuoteDeletion(quoteId, selectedItemPos, dialogInterface, i))
                    .setNegativeButton(R.string.btnCancel, null)
                    .show();

        } else if (itemId == R.id.menu_item_share) { // отправка текста цитаты

            StringBuilder clipText = new StringBuilder();
            // A single quote uses the same quoted-text and comment format as the full export.
            appendQuoteText(clipText, quote);

            InterAppUtils interAppUtils = new InterAppUtils();
            String fullClipboardText = clipText.toString();
            interAppUtils.shareText(getContext(), fullClipboardText, getString(R.string.tvShare));

            if (currentBook != null) {
                new StatisticsHelper().logTextShareAction(currentBook.getBookInfo(), fullClipboardText, true);
            }
        }
    }

    private void confirmQuoteDeletion(long quoteId, final int selectedItemPos,
                                      DialogInterface dialogInterface, int i) {

        // Removal is asynchronous; the result arrives in onQuoteRemoved together with the position
        // captured when the menu was opened.
        bookManager.removeQuote(currentBook, quoteId, quoteRemoveResult -> onQuoteRemoved(selectedItemPos, quoteRemoveResult));
    }

    private void onQuoteRemoved(final int removedItemPos, final Long quoteRemoveResult) {
        // элемент успешно удалён
        if (quoteRemoveResult != null) { // успешно выполнен запрос на удаление
            // Notifies only the row at the captured position, which must still match the removed
            // quote in the book's list.
            rvNavigationItems.getAdapter().notifyItemRemoved(removedItemPos);

            updateNoItemsScreenVisibility();

            onObservableItemsCountChanged();


            if (currentBook != null) {
                new StatisticsHelper().logQuoteAction("Удаление цитаты",
                        currentBook.getBookInfo(), null);
            }

            // обновляем кнопку экспорта
            updateExportButton();
        }
    }

    @Override
    protected RecyclerView.Adapter<?> getItemsAdapter() {
        // The adapter shares the book's quote list, so the click handler reads the same items the
        // adapter shows; with no book loaded the method returns null.
        if (currentBook != null) {
            List<Quote> list = currentBook.getQuotes();

            OnItemViewClickListener itemClickListener = (OnItemViewClickListener<Quote>) (view, item, position) -> onQuoteItemClicked(list, view, item, position);
            OnItemViewClickListener itemLongClickListener = (OnItemViewClickListener<Quote>) (view, item, position) -> showQuoteContextMenu(view, item, position);
            return new QuotesAdapter(list, itemClickListener, itemLongClickListener);
        } else {
            // книга не загружена
            return null;
        }
    }

    private void onQuoteItemClicked(List<Quote> list, View view, Quote item, int position) {
        new StringBuilder("Clicked quote item: ").append(item);

        // A click on a row that is no longer bound to an adapter position is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        Quote quote = list.get(position);

        // переходим к позиции цитаты
        navigateToPosition(quote.getPosition());
    }


    /**
     * Returns the same builder, so a caller can chain further appends.
     */
    private static StringBuilder appendQuoteText(StringBuilder clipText, Quote quote) {
        clipText.append("\"");
        clipText.append(quote.getSelectedText());
        clipText.append("\"");
        if (quote.hasUserComment()) {
            clipText.append(" - ");
            clipText.append(quote.getUserComment());
        }

        return clipText;
    }
}

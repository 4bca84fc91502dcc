/*
 * Binds a book record to a list row and keeps the row's controls in one of three display modes:
 * local book, downloadable but idle, and downloading with progress. The constructor looks up each
 * child view once, null-checking the nullable ones and the checkbox before use, and wires clicks:
 * row and checkbox clicks go to onClick, while long presses and the context-menu and cancel icons
 * go to their own listeners. bindTo stores the book, position and selection flag that every
 * handler and mode method reads, fills title, authors, read progress and cover, then resets the
 * row to local mode. updateDownloadInfo afterwards picks the mode from isDownloadableBook and the
 * downloading flag, so a book must be bound before it or the check-state methods are called.
 */
package com.zalratec.books.gui.adapters.viewholders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.gui.adapters.OnItemViewClickListener;
import com.zalratec.books.gui.views.viewcontroller.BookCoverImageSetter;

public abstract class BookViewHolderCommon extends BaseViewHolder implements View.OnClickListener {

    /*=============================================================================================
     * Class members
     *=============================================================================================*/

    private BookCoverImageSetter coverImageSetter;
    /**
     * Starts as NO_POSITION and is replaced on each bind with a book; the handlers forward
     * whatever position was bound last.
     */
    private int position = RecyclerView.NO_POSITION;

    /**
     * Stays null until bindTo receives a non-null book; the click handlers check it, but the mode
     * and check-state methods read it directly.
     */
    protected BookInfo book = null;
    /**
     * Read by every mode method to decide checkbox visibility, context-menu visibility and row
     * alpha.
     */
    private boolean selectionMode = false;
    /**
     * Only a true value changes the authors view's visibility; when false, the visibility from the
     * layout or an earlier bind is left as it is.
     */
    private boolean showAuthors;

    @NonNull
    private final OnItemViewClickListener<BookInfo> clickListener;
    private final View bookItemView;
    @Nullable
    private final View downloadingProcessView;
    @Nullable
    private final View downloadImageView;
    private final TextView titleView;
    private final TextView authorsView;
    @Nullable
    private final TextView downloadProgressTextView;
    @NonNull
    private final ImageView coverView;
    @NonNull
    private final ImageView contextMenuView;
    @Nullable
    private final ImageView cancelDownloadView;
    @Nullable
    private final ImageView downloadableFlagView;
    @Nullable
    private final ProgressBar downloadProgressBar;
    @NonNull
    private final CheckBox selectionCheckBox;
    @NonNull
    private final View readProgressView;
    @NonNull
    private final ProgressBar readProgressBar;

    /*=============================================================================================
     * Class constructors
     *=============================================================================================*/

    public BookViewHolderCommon(@NonNull View itemView,
                                @NonNull OnItemViewClickListener<BookInfo> clickListener,
                                @Nullable OnItemViewClickListener<BookInfo> longPressListener,
                                @Nullable OnItemViewClickListener<BookInfo> contextMenuListener,
                                @Nullable OnItemViewClickListener<BookInfo> cancelDownloadListener) {
        super(itemView);

        this.clickListener = clickListener;
        this.bookItemView = itemView.findViewById(R.id.layoutBookItem);
        this.downloadingProcessView = itemView.findViewById(R.id.layoutDownloadingProcess);
        this.downloadImageView = itemView.findViewById(R.id.imgDownload);
        this.titleView = itemView.findViewById(R.id.tvTitle);
        this.authorsView = itemView.findViewById(R.id.tvAuthors);
        this.downloadProgressTextView = itemView.findViewById(R.id.tvDownloadProgress);
        this.coverView = itemView.findViewById(R.id.imgBookCover);
        this.contextMenuView = itemView.findViewById(R.id.imgBookContextMenu);
        this.cancelDownloadView = itemView.findViewById(R.id.imgCancelDownload);
        this.downloadableFlagView = itemView.findViewById(R.id.imgDownloadableBookFlag);
        this.downloadProgressBar = itemView.findViewById(R.id.prgDownloadProgress);
        this.selectionCheckBox = itemView.findViewById(R.id.chkMarkBookItem);
        this.readProgressView = itemView.findViewById(R.id.layoutReadProgress);
        this.readProgressBar = itemView.findViewById(R.id.prgReadProgress);

        // Created once per holder and reused for every book this recycled row shows.
        this.coverImageSetter = new BookCoverImageSetter(this.coverView);

        if (null != this.selectionCheckBox) {
            // The checkbox shares onClick with the row, so either click reaches clickListener.
            this.selectionCheckBox.setOnClickListener(this);
        }

        itemView.setOnClickListener(this);
        // Long press is always registered; when no long-press listener is given it returns false,
        // so the press is reported as not handled.
        itemView.setOnLongClickListener(view -> onBookLongClicked(longPressListener, view));

        if (null != contextMenuView && null != contextMenuListener) {
            // Without a context-menu listener the icon gets no click handler at all.
            contextMenuView.setOnClickListener(view -> onContextMenuClicked(contextMenuListener, view));
        }

        if (App.isDebug() && null != contextMenuView) {
            // In debug builds a long press on the menu icon shows the book's file path in a toast.
            contextMenuView.setOnLongClickListener(this::onDebugLongClicked);
        }

        if (null != cancelDownloadView) {
            // The cancel listener may be null here; the handler checks it before forwarding.
            cancelDownloadView.setOnClickListener(view -> onCancelDownloadClicked(cancelDownloadListener, view));
        }
    }

    /*=============================================================================================
     * Class methods
     *=============================================================================================*/

    private boolean onBookLongClicked(OnItemViewClickListener<BookInfo> longPressListener, View itemView) {
        // Synchronize Checkbox state if view itself clicked
        if (null != selectionCheckBox && itemView != selectionCheckBox &&
                selectionMode && selectionCheckBox.getVisibility() == View.VISIBLE) {
            // The toggle happens before the listener call, so the listener reads the new state,
            // e.g. an unchecked box becomes checked and then longPressListener runs.
            selectionCheckBox.setChecked(!selectionCheckBox.isChecked());
        }

        if (null != longPressListener) {
            // Unlike the other handlers this does not check book, so an unbound row forwards a
            // null book with NO_POSITION.
            longPressListener.onItemViewClicked(itemView, book, position);

            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        } else {
            return false;
        }
    }

    private void onContextMenuClicked(OnItemViewClickListener<BookInfo> contextMenuListener, View view) {
        // Clicks on a row with no bound book are ignored.
        if (null != this.book) {
            contextMenuListener.onItemViewClicked(view, this.book, this.position);
        }
    }

    private boolean onDebugLongClicked(View view) {
        if (null != this.book && App.isDebug()) {
            String noticeMessage = "Filepath: " + this.book.getFilePath();
            Toast.makeText(view.getContext(), noticeMessage, Toast.LENGTH_SHORT).show();
        }

        // Always returns true, so the long press is consumed even when nothing is shown.
        return true;
    }

    private void onCancelDownloadClicked(OnItemViewClickListener<BookInfo> cancelDownloadListener, View view) {
        if (null != this.book && null != cancelDownloadListener) {
            cancelDownloadListener.onItemViewClicked(view, this.book, this.position);
        }
    }

    @Override
    public void bindTo(@Nullable final BookInfo book, final int position,
                       final boolean showAuthors, final boolean selectionMode,
                       final boolean isSelectable) {
        // A null book leaves every stored field and view as it was from the previous bind.
        if (null != book) {
            this.book = book;
            this.selectionMode = selectionMode;
            this.showAuthors = showAuthors;

            String bookFileNameWithoutExtension = book.getBookTitleWithoutFileExtension();

            this.titleView.setText(bookFileNameWithoutExtension);

            String authorsInfo = book.getAuthorsInfo();
            this.authorsView.setText(authorsInfo);

            Integer readProgressInPercent = book.getReadProgressInPercent();

            if (null != this.readProgressView) {
                // The read-progress row shows only when a percent exists and the read position is
                // not negative, e.g. 40 with position 0 shows 40%, while position -1 hides the
                // row.
                if (null != readProgressInPercent && book.getReadPosition() >= 0) {
                    this.readProgressView.setVisibility(View.VISIBLE);
                    this.readProgressBar.setProgress(readProgressInPercent);
                } else {
                    this.readProgressView.setVisibility(View.GONE);
                }
            }

            if (this.showAuthors) {
                // An empty authors string hides the view, e.g. "" gives GONE and any non-empty
                // text gives VISIBLE.
                this.authorsView.setVisibility(authorsInfo.length() > 0 ? View.VISIBLE : View.GONE);
            }

            this.position = position;
            this.book = book;
            this.selectionMode = selectionMode;

            // The cover is reloaded on every bind because the holder is reused for different
            // books.
            coverImageSetter.setCoverFromBook(book);

            if (null != this.downloadableFlagView) {
                // The downloadable flag is hidden on each bind; updateDownloadableFlag decides
                // later whether to show it.
                this.downloadableFlagView.setVisibility(View.GONE);
            }

            // Each bind starts in local mode; the caller switches to a download mode through
            // updateDownloadInfo afterwards.
            setLocalBookMode();

            refreshItemCheckedState(isSelectable);
        }
    }

    public void setLocalBookMode() {
        // Local mode restores full opacity, shows the checkbox only in selection mode, keeps the
        // menu's space with INVISIBLE while selecting, and hides every download control.
        this.bookItemView.setAlpha(1.0f);
        setCoverAlpha(1.0f);

        if (null != this.selectionCheckBox) {
            this.selectionCheckBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        }

        if (null != this.contextMenuView) {
            this.contextMenuView.setVisibility(selectionMode ? View.INVISIBLE : View.VISIBLE);
        }

        if (null != this.downloadImageView) {
            this.downloadImageView.setVisibility(View.GONE);
        }

        if (null != this.downloadingProcessView) {
            this.downloadingProcessView.setVisibility(View.GONE);
        }

        if (null != this.downloadProgressBar) {
            this.downloadProgressBar.setVisibility(View.GONE);
        }

        if (null != this.cancelDownloadView) {
            this.cancelDownloadView.setVisibility(View.GONE);
        }
    }

    public void refreshItemCheckedState(boolean mSelectable) {
        // Needs a bound book. Without a persistent id the checkbox is shown unchecked.
        if (null != this.selectionCheckBox) {
            // For example a persistent id with mSelectable false also leaves the box unchecked;
            // both must be true to check it.
            this.selectionCheckBox.setChecked(this.book.hasPersistentId() && mSelectable);
        }
    }

    public void setBookIsDownloadingMode(int downloadingProgress) {
        // A downloading book's cover is drawn at half opacity.
        setCoverAlpha(0.5f);

        if (null != this.downloadProgressTextView) {
            Context context = this.downloadProgressTextView.getContext();

            if (null != context) {
                // The progress number is formatted into the tvDownloadProgress string resource.
                this.downloadProgressTextView.setText(context.getString(R.string.tvDownloadProgress, downloadingProgress));
            }
        }

        if (null != this.downloadProgressBar) {
            this.downloadProgressBar.setProgress(downloadingProgress);
        }

        if (null != this.contextMenuView) {
            this.contextMenuView.setVisibility(View.INVISIBLE);
        }

        if (null != this.downloadImageView) {
            this.downloadImageView.setVisibility(View.GONE);
        }

        if (null != this.downloadingProcessView) {
            this.downloadingProcessView.setVisibility(View.VISIBLE);
        }

        if (null != this.downloadProgressBar) {
            this.downloadProgressBar.setVisibility(View.VISIBLE);
        }

        // While selection mode is on the whole row fades to 0.2 and its checkbox is hidden below.
        this.bookItemView.setAlpha(selectionMode ? 0.2f : 1.0f);

        if (null != this.selectionCheckBox) {
            this.selectionCheckBox.setVisibility(View.GONE);
        }

        if (null != this.cancelDownloadView) {
            // In selection mode the cancel icon is INVISIBLE, keeping its space, rather than
            // shown.
            this.cancelDownloadView.setVisibility(!selectionMode ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setDownloadableBookIdleMode() {
        // Idle mode resets the progress bar to 0 and clears the progress text, so a recycled row
        // shows no earlier download values.
        this.bookItemView.setAlpha(1.0f);
        setCoverAlpha(1.0f);

        if (null != this.downloadProgressBar) {
            this.downloadProgressBar.setProgress(0);
        }

        if (null != this.downloadProgressTextView) {
            this.downloadProgressTextView.setText("");
        }

        if (null != this.downloadImageView) {
            // The download icon shows only for books without a persistent id.
            this.downloadImageView.setVisibility(this.book.hasPersistentId() ? View.GONE : View.VISIBLE);
        }

        if (null != this.contextMenuView) {
            // The menu shows only outside selection mode and for a bound book with a persistent
            // id; otherwise it stays INVISIBLE.
            this.contextMenuView.setVisibility((!selectionMode && null != this.book && this.book.hasPersistentId()) ? View.VISIBLE : View.INVISIBLE);
        }

        if (null != this.selectionCheckBox) {
            this.selectionCheckBox.setVisibility(!selectionMode ? View.GONE : View.VISIBLE);
        }

        if (null != this.downloadingProcessView) {
            this.downloadingProcessView.setVisibility(View.GONE);
        }

        if (null != this.downloadProgressBar) {
            this.downloadProgressBar.setVisibility(View.GONE);
        }

        if (null != this.cancelDownloadView) {
            this.cancelDownloadView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View itemView) {
        if (null != this.book) {
            // Synchronize Checkbox state if view itself clicked
            if (null != this.selectionCheckBox && itemView != this.selectionCheckBox &&
                    this.selectionMode && this.selectionCheckBox.getVisibility() == View.VISIBLE) {
                // As with long press, the box is toggled before clickListener runs, so the
                // listener sees the updated checked state.
                this.selectionCheckBox.setChecked(!this.selectionCheckBox.isChecked());
            }

            // Forwards the clicked view, which may be the row or the checkbox, together with the
            // book and position from the last bind.
            this.clickListener.onItemViewClicked(itemView, this.book, this.position);
        }
    }

    /**
     * Decides which books use the download modes in updateDownloadInfo and whether the
     * downloadable flag can show.
     */
    public abstract boolean isDownloadableBook();

    public void updateDownloadableFlag(boolean isDownloadingProcess) {
        if (null != downloadableFlagView) {
            // For example a downloadable book that is not downloading, outside selection mode,
            // gives visible; any one condition failing hides the flag.
            boolean visible = isDownloadableBook()
                    && !isDownloadingProcess
                    && !selectionMode;

            downloadableFlagView.setVisibility(visible ? View.VISIBLE : View.GONE);

            if (App.isDebug()) {
                // Debug builds always show the flag and encode its state in alpha: 1 when it would
                // be visible, 0.1 when it is downloadable and idle but hidden by selection mode,
                // and 0 otherwise.
                downloadableFlagView.setVisibility(View.VISIBLE);
                downloadableFlagView.setAlpha(visible ? 1.0f : isDownloadableBook() && !isDownloadingProcess ? 0.1f : 0f);
            }
        }
    }

    public void hideContextMenu() {
        if (null != contextMenuView) {
            // GONE also removes the icon's space, unlike the INVISIBLE used by the mode methods.
            contextMenuView.setVisibility(View.GONE);
        }
    }

    @Nullable
    public BookInfo getBook() {
        // Null until the first bind with a non-null book.
        return book;
    }

    public void updateDownloadInfo(Integer progress, boolean isDownloadingProcess) {
        // Non-downloadable books always get local mode whatever the flag says; downloadable books
        // get the downloading mode or the idle mode.
        if (isDownloadableBook()) {
            if (isDownloadingProcess) {
                // progress is unboxed here, so it must be non-null whenever isDownloadingProcess
                // is true.
                setBookIsDownloadingMode(progress);
            } else {
                setDownloadableBookIdleMode();
            }
        } else {
            setLocalBookMode();
        }

        // The flag is refreshed after the mode in each case, so it reflects the same downloading
        // state.
        updateDownloadableFlag(isDownloadingProcess);
    }

    private void setCoverAlpha(float alpha) {
        // Values outside 0 to 1 are ignored; the callers here pass only 0.5 and 1.
        if (alpha >= 0 && alpha <= 1) {
            coverView.setAlpha(alpha);
        }
    }

}

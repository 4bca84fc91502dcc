/*
 * Shows the reader's position in a book as colored HTML text in one of three modes: current and
 * total page, percent read, or nothing. Each tap advances to the next mode. The book arrives
 * through the IBookViewerControl methods, but only setDisplayMode rebuilds the text. That method
 * is called by onPagesRendered and switchMode, so setBook and the color setters show no change
 * until one of them runs. The constructor installs its own click handler on the base class, while
 * the overridden setOnClickListener only stores an outside listener that runs after the mode
 * switch.
 */
package com.zalratec.books.gui.views;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.zalratec.books.data.book.Book;
import com.zalratec.books.gui.views.reader.IBookViewerControl;
import com.zalratec.books.utils.CompatibilityUtils;
import com.zalratec.books.utils.ViewUtils;

import java.util.Locale;

public class PageInfoView extends AppCompatTextView implements IBookViewerControl {
    private static final String TAG = PageInfoView.class.getSimpleName();

    @Nullable
    private Book book;
    /**
     * Starts at the first constant, CURRENT_AND_TOTAL_PAGES, not at getDefaultMode.
     */
    private PageInfoDisplayMode displayMode = PageInfoDisplayMode.values()[0];
    private int currentPageColor = Color.BLACK;
    private int secondaryColor = Color.BLACK;
    /**
     * Set by setBook for books of 200 or more pages, and adds a decimal to percentages below 10.
     */
    private boolean manyPages = false;
    private OnClickListener clickListener;

    public PageInfoView(Context context) {
        this(context, null);
    }

    public PageInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // No book is set at this point, so this only stores the mode and leaves the text as it is.
        setDisplayMode(displayMode);
        super.setOnClickListener(this::onPageInfoClicked);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    private void onPageInfoClicked(View v) {
        switchMode();
        if (clickListener != null)
            clickListener.onClick(v);
    }

    /**
     * For example, 42.0 gives "42 %", while 7.46 in a book with many pages gives "7.5 %". The
     * decimal separator follows the default locale.
     */
    private String getPercentText(float percent) {
        String formatStr = "%.0f %%";
        if ((book != null) && this.manyPages && (percent < 10))
            formatStr = "%.1f %%";
        return ViewUtils.getColoredHtmlText(String.format(Locale.getDefault(), formatStr, percent), currentPageColor);
    }

    public void setDisplayMode(@NonNull PageInfoDisplayMode displayMode) {
        this.displayMode = displayMode;

        // Without a book the text stays unchanged. A book of size 0 in percent mode, or the NONE
        // mode, yields empty text.
        if (book != null) {
            String text = "";
            switch (displayMode) {
                case CURRENT_AND_TOTAL_PAGES: {
                    final int currentPageNumber = book.getDocumentPageNumber();
                    final int totalPages = book.getDocumentPagesCount();
                    text = ViewUtils.getColoredHtmlText(String.valueOf(currentPageNumber), currentPageColor) +
                            ViewUtils.getColoredHtmlText(" / " + totalPages, secondaryColor);
                }
                break;
                case PERCENT_OF_READ_POSITION: {
                    if (book.getSize() > 0) {
                        float percent = book.getReadPercentage();
                        text = this.getPercentText(percent);
                        new StringBuilder("Percent: ").append(percent).append("; readPosition: ").append(book.getReadPosition());
                    }
                }
                break;
                case NONE: {
                    text = "";
                }
                break;
            }
            setText(CompatibilityUtils.getHtmlFormattedText(text));
        }
    }

    public void switchMode() {
        setDisplayMode(PageInfoDisplayMode.getNextMode(displayMode));
    }

    public PageInfoDisplayMode getDisplayMode() {
        return this.displayMode;
    }

    public void setCurrentPageColor(int color) {
        this.currentPageColor = color;
    }

    public void setSecondaryColor(int color) {
        this.secondaryColor = color;
    }

    @Nullable
    public Book getBook() {
        return book;
    }

    /**
     * Shows a byte position that is not stored, and only in percent mode. For example, 250000
     * bytes of a 1000000-byte book give 25.0, shown as "25 %". The next setDisplayMode call shows
     * the stored position again.
     */
    public void updatePageInfoForTempPosition(int tempPositionInBytes) {
        switch (displayMode) {
            case CURRENT_AND_TOTAL_PAGES: {

            }
            break;
            case PERCENT_OF_READ_POSITION: {
                if ((book != null) && (book.getSize() > 0)) {
                    float percent = tempPositionInBytes * 100.0f / book.getSize();
                    setText(CompatibilityUtils.getHtmlFormattedText(this.getPercentText(percent)));
                }
            }
            break;
            case NONE: {

            }
            break;
        }
    }

    /*
     * INTERFACE IBookViewerControl
     *
     * START
     */
    @Override
    public void free() {
        // Drops the book and the outside listener but leaves the shown text in place.
        this.book = null;
        clickListener = null;
    }

    @Override
    public void setBook(@Nullable Book book) {
        this.book = book;
        this.manyPages = false;
        if ((book != null) && (book.getDocumentPagesCount() > 199)) {
            this.manyPages = true;
        }
    }

    @Override
    public void onPagesRendered() {
        setDisplayMode(displayMode);
    }
    /*
     * INTERFACE IBookViewerControl
     *
     * END
     */


    public static enum PageInfoDisplayMode {
        CURRENT_AND_TOTAL_PAGES,
        PERCENT_OF_READ_POSITION,
        NONE;

        /**
         * Cycles in declaration order and wraps from NONE back to CURRENT_AND_TOTAL_PAGES.
         */
        public static PageInfoDisplayMode getNextMode(PageInfoDisplayMode currentMode) {
            int modeCount = values().length;
            int nextModeId = (currentMode.ordinal() + 1) % modeCount;
            return values()[nextModeId];
        }

        public static PageInfoDisplayMode getDefaultMode() {
            return PageInfoDisplayMode.PERCENT_OF_READ_POSITION;
        }
    }
}

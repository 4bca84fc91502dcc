package com.zalratec.books.data.book;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.obrovex.engbook.forpublic.AlBitmap;
import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.forpublic.AlBookProperties;
import com.obrovex.engbook.forpublic.AlCurrentPosition;
import com.obrovex.engbook.forpublic.AlOneBookmark;
import com.obrovex.engbook.forpublic.AlOneContent;
import com.obrovex.engbook.forpublic.AlOneSearchResult;
import com.obrovex.engbook.forpublic.AlTapInfo;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.zalratec.books.App;
import com.zalratec.books.data.ICompletionResultListener;
import com.zalratec.books.data.db.Bookmark;
import com.zalratec.books.data.db.Quote;
import com.zalratec.books.utils.StatisticsHelper;
import com.zalratec.books.utils.funnelstatistics.IFunnelStatisticsCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Content that is read (book, an article etc).
 * Encapsulates AlBookEng class from the library
 */
public class Book {
    /**
     * Основное количество позиций для каждой страницы документа.
     */
    public static final int SINGLE_PAGE_POSITIONS_COUNT = 500;
    /**
     * Kept sorted by position after each add; getBookmarkByPosition stops early based on that
     * order.
     */
    public final ArrayList<Bookmark> bookmarks = new ArrayList<>();
    /**
     * Kept sorted by position. Each quote also has a marker in engineBookmarks.
     */
    public final ArrayList<Quote> quotes = new ArrayList<>();
    /**
     * Properties of the document, null if not loaded
     */
    private AlBookProperties bookProperties;
    /**
     * When set, loadProperties may drop the second contents entry under the rule described there.
     */
    boolean removeDuplicateChapter = false;
    /**
     * Book title, index and other details
     */
    @NonNull
    public final BookInfo bookInfo;
    private final AlBookEng bookEngine;
    /**
     * Engine markers for quotes. The whole list is handed to updateBookmarks after every change.
     */
    private final ArrayList<AlOneBookmark> engineBookmarks = new ArrayList<>();
    /**
     * Навигация по истории перемещения между страниц.
     */
    private final NavigationHistoryController navigationHistory = new NavigationHistoryController();
    /**
     * Character position in the main position's array
     */
    @Nullable
    private Integer readPosition;
    /**
     * Position of the last symbol on the current page. It is null until the engine reports a page,
     * and the getter turns null into -1.
     */
    @Nullable
    private Integer pageEndPosition;
    /**
     * Актуальная информация о местоположении и номере текущей страницы в документе.
     */
    private final AlCurrentPosition currentPosition = new AlCurrentPosition();
    /**
     * List of chapters in the book
     */
    private final ArrayList<AlOneContent> chapters = new ArrayList<>();
    /**
     * Collects funnel statistics of reading a book
     */
    @Nullable
    private IFunnelStatisticsCollector funnelStatisticsCollector;
    /**
     * Is this book opened
     */
    private boolean opened = false;
    /**
     * Size of the view for displaying page content (page width in pixels)
     */
    private int pageWidth;
    /**
     * Size of the view for displaying page content (page height in pixels)
     */
    private int pageHeight;
    /**
     * Номер текущей страницы в документе.
     */
    @Nullable
    private Integer documentPageNumber = -1;
    /**
     * Количество страниц в этом документе.
     */
    @Nullable
    private Integer documentPagesCount = -1;
    /**
     * Последнее выделенное в тексте знаком поиска.
     */
    @NonNull
    private String lastSearchedText = "";
    /**
     * Диапазон позиций страницы, для которого последний раз искалась закладка.
     */
    private int checkedReadPosition;
    /**
     * Both start at 0. Before any page info exists the getters return -1, so the first unforced
     * check runs.
     */
    private int checkedPageEndPosition;

    /**
     * Book consructor
     *
     * @param inInfo   Book title, index and other details
     * @param inEngine Library object for parsing and getting book pages
     */
    public Book(@NonNull BookInfo inInfo, @NonNull AlBookEng inEngine) {
        bookInfo = inInfo;
        bookEngine = inEngine;
    }

    /**
     * Opens this book.
     *
     * @param options параметры открытия книги
     * @return TRUE if book has been opened and is ready to work with
     */
    public synchronized boolean open(@NonNull AlBookOptions options) {
        // The engine returns 0 on success. This does not set opened; setOpened does that.
        return bookEngine.openBook(bookInfo.getFilePath(), options) == 0;
    }

    public synchronized boolean close() {
        // Cleared before the engine call, so the book counts as closed even when closing fails.
        opened = false;
        boolean result = bookEngine.closeBook() == 0;

        if (!result) {
            new StringBuilder("Failed to close book: ").append(bookInfo.getFilePath());
        }

        return result;
    }

    /**
     * Подготавливает книгу к работе с полученным размером ее видимой/отображаемой области (размером страницы).
     *
     * @param pageWidth  размер по ширине экрана для отображения содержимого страниц
     * @param pageHeight размер по высоте экрана для отображения содержимого страниц в пикселях
     */
    public synchronized void setPageSize(int pageWidth, int pageHeight) {
        // Zero or negative sizes are rejected before reaching the engine. The stored size is
        // unchanged on throw.
        if ((pageHeight <= 0) || (pageWidth <= 0)) {
            throw new IllegalArgumentException("pageWidth and pageHeight must be positive");
        }

        bookEngine.setNewScreenSize(pageWidth, pageHeight);

        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    /**
     * Load document properties and chapters
     *
     * @return {@code true} if the properties are loaded
     */
    public final boolean loadProperties() {
        boolean result;
        synchronized (this) {
            // The stored size is re-applied before reading properties. Before setPageSize has run,
            // both dimensions are 0.
            bookEngine.setNewScreenSize(pageWidth, pageHeight);

            try {
                result = true;
                bookProperties = bookEngine.getBookProperties(true);
            } catch (Exception e) {
                bookProperties = null;
                new StatisticsHelper().logError("Ошибка при извлечении свойств книги", bookInfo, e);
                // Because the exception is rethrown, loadProperties fails outright, with
                // bookProperties left null. parseBookTitle catches this and returns null.
                throw e;
            }

            if (bookProperties != null) {
                // Authors from the file replace the stored ones only when useBookInfoFromFile is
                // set. The title also requires a non-null value.
                if (bookInfo.useBookInfoFromFile) {
                    bookInfo.setAuthors(bookProperties.authors);
                }
                if ((bookProperties.title != null) && bookInfo.useBookInfoFromFile) {
                    bookInfo.setTitle(bookProperties.title);
                }

                // The chapter list is rebuilt on every load. It stays empty when the new content
                // is null or empty.
                chapters.clear();

                if (bookProperties != null && bookProperties.content != null && bookProperties.content.size() > 0) {
                    if (removeDuplicateChapter) {
                        chapters.addAll(bookProperties.content);
                        int sz = chapters.size();
                        // The second chapter is dropped if it repeats the type of the first one, no other chapter
                        // before the last has that type and at least one chapter has another type.
                        if (sz >= 3 && chapters.get(0).iType == chapters.get(1).iType) {
                            // firstTypeNotRepeated stays true while no chapter before the last
                            // repeats the first type. otherTypeFound becomes true once any chapter
                            // from the third one on has a different type.
                            boolean firstTypeNotRepeated = true;
                            boolean otherTypeFound = false;
                            int tp = chapters.get(0).iType;
                            for (int i = 2; i < chapters.size(); i++) {
                                if (chapters.get(i).iType == tp && i < sz - 1) {
                                    firstTypeNotRepeated = false;
                                    break;
                                }
                                if (chapters.get(i).iType != tp) {
                                    otherTypeFound = true;
                                }
                            }
                            if (firstTypeNotRepeated && otherTypeFound) {
                                new StringBuilder("Contents: removed second item: ").append(chapters.get(1).name);
                                chapters.remove(1);
                            }
                        }
                    } else {
                        chapters.addAll(bookProperties.content);
                    }
                }
            } else {
                result = false;
            }

            // Page info is refreshed even when properties could not be read.
            updateCurrentPageInfo();
        }
        return result;
    }

    /**
     * Reloads the properties parsed from the book file: title, authors, chapters, size and cover.
     *
     * @return {@code true} if the properties are loaded
     */
    public boolean refreshParsedInfo() {
        return loadProperties();
    }

    public synchronized boolean navigateToNextPage() {
        boolean result = gotoPage(bookEngine, EngBookMyType.TAL_GOTOCOMMAND.NEXTPAGE, 0);
        if (result) {
            navigationHistory.tick();
        }
        return result;
    }

    public synchronized boolean navigateToPreviousPage() {
        boolean result = gotoPage(bookEngine, EngBookMyType.TAL_GOTOCOMMAND.PREVPAGE, 0);
        if (result) {
            navigationHistory.tick();
        }
        return result;
    }

    /**
     * Navigate to the last page
     *
     * @param shouldAddToHistory whether the left page should be added to history entry
     * @return TRUE if navigated successful
     */
    public synchronized boolean navigateToLastPage(boolean shouldAddToHistory) {
        // These are captured before moving, because gotoPage overwrites them with the new page.
        int initialPosition = getReadPosition();
        int initialPageNumber = getDocumentPageNumber();
        boolean result = gotoPage(bookEngine, EngBookMyType.TAL_GOTOCOMMAND.LASTPAGE, 0);

        if (shouldAddToHistory && result && initialPosition != -1) {
            addNavigationHistoryEntry(initialPosition, initialPageNumber);
        }

        return result;
    }

    /**
     * Navigate through a book to the page containing position
     *
     * @param position to navigate to
     * @return TRUE if navigated successful
     */
    public synchronized boolean navigateToPosition(final int position, boolean shouldAddToHistory) {
        return navigateToPosition(position, shouldAddToHistory, true);
    }

    /**
     * Navigate through a book to the page containing position
     *
     * @param newPosition            to navigate to
     * @param shouldAddToHistory     whether page should be added to history entry
     * @param shouldUpdatePageNumber not used
     * @return TRUE if navigated successful
     */
    public synchronized boolean navigateToPosition(final int newPosition, boolean shouldAddToHistory,
                                                   boolean shouldUpdatePageNumber) {
        boolean result = false;
        // Negative positions are rejected without asking the engine, and false is returned.
        if (newPosition >= 0) {
            Integer previousPosition = getReadPosition();
            int prevDocumentPageNumber = getDocumentPageNumber();
            new StringBuilder("navigateToPosition: ").append(newPosition)
                    .append("; previous position = ").append(previousPosition)
                    .append("; prev page number = ").append(prevDocumentPageNumber);
            result = gotoPage(bookEngine, EngBookMyType.TAL_GOTOCOMMAND.POSITION, newPosition);

            // The entry records the page being left. It is added only when that position was known
            // (not -1) and the target differs from it. getReadPosition never returns null, so
            // unboxing here cannot fail.
            if (shouldAddToHistory && result && previousPosition != -1 && newPosition != previousPosition) {
                addNavigationHistoryEntry(previousPosition, prevDocumentPageNumber);
            }
        }
        return result;
    }

    /**
     * Adds navigation history entry about moving from the specified position and page.
     */
    private void addNavigationHistoryEntry(int initialPosition, int initialPageNumber) {
        NavigationHistoryPageInfo historyPageInfo = new NavigationHistoryPageInfo(initialPosition,
                initialPageNumber);
        navigationHistory.pushPage(historyPageInfo);
    }

    public synchronized boolean isOnTheLastPage() {
        return currentPosition.isLastPage;
    }

    /**
     * Returns current page by looking at getReadPosition()
     */
    public synchronized AlBitmap getCurrentPageWithPageInfo() {
        // Page info is read after the engine renders the current page, so positions match that
        // bitmap.
        AlBitmap pageBitmap = bookEngine.getPageBitmap(EngBookMyType.TAL_PAGE_INDEX.CURR, pageWidth, pageHeight);
        updateCurrentPageInfo();

        return pageBitmap;
    }

    /**
     * Returns previous page
     */
    public synchronized AlBitmap getPreviousPage() {
        // Does not refresh page info; the stored positions stay those of the current page.
        return bookEngine.getPageBitmap(EngBookMyType.TAL_PAGE_INDEX.PREV, pageWidth, pageHeight);
    }

    /**
     * Returns next page
     */
    public synchronized AlBitmap getNextPage() {
        return bookEngine.getPageBitmap(EngBookMyType.TAL_PAGE_INDEX.NEXT, pageWidth, pageHeight);
    }

    /**
     * Gets the objects about the interractive content, such as an image, footnote, its reference etc.,
     * that were tapped.
     *
     * @param x                     coordinate x
     * @param y                     coordinate y
     * @param screenSelectionMode mode of the page content displaying
     * @return {@link AlTapInfo} with info about the faced content
     */
    @Nullable
    public synchronized AlTapInfo getTappedAreaInfo(int x, int y,
            @NonNull EngBookMyType.TAL_SCREEN_SELECTION_MODE screenSelectionMode) {
        // Returns null without querying the engine while the book is not marked opened.
        return isOpened() ? bookEngine.getInfoByTap(x, y, screenSelectionMode) : null;
    }

    public synchronized boolean isOpened() {
        return opened;
    }

    /**
     * Gets position on the current page
     *
     * @return character position from the main position array
     */
    public synchronized int getReadPosition() {
        return readPosition == null ? -1 : readPosition;
    }

    /**
     * Gets position on the last symbol on the current page.
     *
     * @return character position from the main position array
     */
    public synchronized int getPageEndPosition() {
        return pageEndPosition == null ? -1 : pageEndPosition;
    }

    /**
     * @return read percentage of the book, from 0 to 100
     */
    public synchronized float getReadPercentage() {
        float readPercentage = 0;
        if ((bookProperties != null) && (bookProperties.size != 0)) {
            // On the first page the start position is used, so an unread book shows a low value.
            // Elsewhere the page end is used. Example: size 2000 with page end 500 gives 25.
            Integer position = currentPosition.isFirstPage ? getReadPosition() : getPageEndPosition();
            readPercentage = 100f * position / bookProperties.size;
            // The last page always reports 100, even when its end position is short of the size.
            if (isOnTheLastPage()) {
                readPercentage = 100;
            }
        }
        return readPercentage;
    }

    /**
     * Возвращает номер текущей страницы в документе.
     *
     * @return номер страницы; -1, если она не определена
     */
    public synchronized int getDocumentPageNumber() {
        return (documentPageNumber == null) ? -1 : documentPageNumber;
    }

    public synchronized int getDocumentPagesCount() {
        return (documentPagesCount == null) ? -1 : documentPagesCount;
    }

    /**
     * Gets properties of this book
     *
     * @return {@link AlBookProperties} with properties or null if not loaded
     */
    public final synchronized AlBookProperties getBookProperties() {
        return bookProperties;
    }

    /**
     * Получение заголовка для этой книги.
     *
     * @return текст заголовка книги или null в случае неудачи
     */
    @Nullable
    public String parseBookTitle() {
        // Properties are loaded on first use. Any failure is swallowed, and the title stays null.
        if (bookProperties == null) {
            try {
                loadProperties();
            } catch (Exception e) {
                // Заголовок остается неизвестным
            }
        }

        return bookProperties != null ? bookProperties.title : null;
    }

    /**
     * getSize.
     *
     * @return size of the book in positions, 0 if the properties are not loaded
     */
    public int getSize() {
        return bookProperties != null ? bookProperties.size : 0;
    }

    /**
     * Возвращает обложку книги или null, ели информация о книге не загружена.
     *
     * @return картинка с обложкой или null;
     */
    @Nullable
    public byte[] getCoverImage() {
        return bookProperties != null ? bookProperties.coverImageData : null;
    }

    /**
     * Get index of the chapter that is in the book with this character position
     *
     * @return chapter index, -1 if failed to obtain
     */
    public int getCurrentChapterIndex() {
        int result = -1;

        if (chapters.size() > 0) {
            int i = 0;
            while (i < chapters.size()) {
                // This assumes chapters are ordered by start position. The result is the last
                // chapter starting at or before the read position. Example: for starts 0, 100 and
                // 250 with read position 120, the index is 1. An unknown position (-1) gives -1.
                if (chapters.get(i).positionS > getReadPosition()) {
                    break;
                }
                result = i;
                i++;
            }
        }

        return result;
    }

    @NonNull
    public ArrayList<AlOneContent> getChapters() {
        return chapters;
    }

    /**
     * Refresh text markers of the quotes in the book engine
     */
    public void refreshQuotesTextMarkers() {
        // Rebuilds every engine marker from the quote list, in quote order. Nothing happens while
        // the book is closed.
        if (isOpened()) {
            engineBookmarks.clear();
            for (Quote quote : quotes) {
                engineBookmarks.add(toEngineBookmark(quote));
            }
            getBookEngine().updateBookmarks(engineBookmarks);
        }
    }

    /**
     * Add bookmark asynchronously, insert it into the result array, re-sort array and call the callback.
     *
     * @param localStorage   should contain the book
     * @param completionCall should process added bookmark
     */
    @MainThread
    final void addBookmark(@Nullable final IBookInfoStorage localStorage,
                           @Nullable final ICompletionResultListener<Bookmark> completionCall) {
        int chapterIndex;
        String currentChapterName = "";
        if (chapters.size() > 0 && (chapterIndex = getCurrentChapterIndex()) >= 0 && chapterIndex < chapters.size()) {
            currentChapterName = chapters.get(chapterIndex).name;
        }

        if (localStorage != null) {
            // The bookmark is stored at the start of the current page. The local list changes only
            // in the storage callback.
            localStorage.addBookmark(getBookInfo().getId(), getReadPosition(), currentChapterName, getDocumentPageNumber(),
                    (bookmark) -> onBookmarkAdded(completionCall, bookmark));
        }
    }

    private void onBookmarkAdded(ICompletionResultListener<Bookmark> completionCall, Bookmark bookmark) {
        if (bookmark != null) {
            if (bookmark != null) {
                bookmarks.add(bookmark);
                // Отсортируем закладки по их позициям в файле книги.
                Collections.sort(bookmarks, (b1, b2) -> compareBookmarksByPosition(b1, b2));
            }
        }

        // The listener is called even when storage returned null.
        if (completionCall != null) {
            completionCall.onComplete(bookmark);
        }
    }

    @MainThread
    final void removeBookmark(@Nullable final IBookInfoStorage storage,
                              final long bookmarkId,
                              @Nullable final ICompletionResultListener<Long> completionCall) {
        if (storage != null) {
            storage.removeBookmark(bookmarkId, (result) -> onBookmarkRemoved(bookmarkId, completionCall, result));
        }
    }

    private void onBookmarkRemoved(long bookmarkId, ICompletionResultListener<Long> completionCall, Long result) {
        // Only the first bookmark with this id is removed. This happens whatever result storage
        // reported.
        for (int i = 0; i < bookmarks.size(); i++) {
            Bookmark b = bookmarks.get(i);
            if (b.getId() == bookmarkId) {
                bookmarks.remove(b);
                break;
            }
        }

        if (completionCall != null) {
            completionCall.onComplete(result);
        }
    }

    @MainThread
    final void addQuote(@Nullable final IBookInfoStorage localStorage,
                        int position,
                        int length,
                        @NonNull String quoteText,
                        @Nullable String userComment,
                        @Nullable final ICompletionResultListener<Quote> completionCall) {
        if (localStorage != null) {
            // A missing comment is stored as an empty string.
            if (userComment == null) {
                userComment = "";
            }

            localStorage.addQuote(getBookInfo().getId(), position, length, quoteText, userComment,
                    (result) -> onQuoteAdded(completionCall, result));
        }
    }

    /**
     * Insert added quote into the list, then sort it and add to the engine
     *
     * @param completionCall Additional action to perform with the added quote
     */
    private void onQuoteAdded(ICompletionResultListener<Quote> completionCall, Quote quote) {
        if (quote != null) {
            insertQuote(quote);
        }
        if (completionCall != null) {
            completionCall.onComplete(quote);
        }
    }

    /**
     * Remove quote from the database and from the bookmarks
     *
     * @param localStorage Container with book info
     * @param quoteId      Id of the removed quote
     * @param completionCall Notify those who removed quote
     */
    @MainThread
    final void removeQuote(@Nullable final IBookInfoStorage localStorage,
                           final long quoteId,
                           @Nullable final ICompletionResultListener<Long> completionCall) {
        if (localStorage != null) {
            localStorage.removeQuote(quoteId, (result) -> onQuoteRemoved(quoteId, completionCall, result));
        }
    }

    private void onQuoteRemoved(long quoteId, ICompletionResultListener<Long> completionCall, Long result) {
        removeQuoteById(quoteId);
        if (completionCall != null) {
            completionCall.onComplete(result);
        }
    }

    @MainThread
    final void updateQuote(@Nullable final IBookInfoStorage localStorage,
                           final long quoteId,
                           int position,
                           int length,
                           @NonNull String quoteText,
                           @Nullable String userComment,
                           @Nullable final ICompletionResultListener<Quote> completionCall) {
        if (localStorage != null) {
            if (userComment == null) {
                userComment = "";
            }

            localStorage.updateQuote(quoteId, position, length, quoteText, userComment,
                    (result) -> onQuoteUpdated(quoteId, completionCall, result));
        }
    }

    private void onQuoteUpdated(long quoteId, ICompletionResultListener<Quote> completionCall, Quote result) {
        if (result != null) {
            // An update is a remove plus an insert, so the quote list re-sorts and the engine gets
            // a marker at the new range. The old marker is found by the quote's old positions.
            removeQuoteById(quoteId);
            insertQuote(result);
        }
        if (completionCall != null) {
            completionCall.onComplete(result);
        }
    }

    /**
     * Compare bookmarks by their position.
     *
     * @param b1 первая закладка
     * @param b2 вторая закладка
     * @return number < 0 if b1 is before b2
     */
    private static int compareBookmarksByPosition(Bookmark b1, Bookmark b2) {
        // Sorting is ascending by start position. Collections.sort is stable, so equal positions
        // keep their insertion order.
        return b1.getPosition() - b2.getPosition();
    }

    /**
     * Insert quote into the list and sort
     *
     * @param b Inserted quote
     */
    private void insertQuote(Quote b) {
        if (b != null) {
            quotes.add(b);
            // Отсортируем цитаты по их позициям в файле книги.
            Collections.sort(quotes, (q1, q2) -> compareQuotesByPosition(q1, q2));

            // Only the new marker is appended, so engineBookmarks is not kept in the same order as
            // quotes. refreshQuotesTextMarkers rebuilds it in quote order.
            engineBookmarks.add(toEngineBookmark(b));

            getBookEngine().updateBookmarks(engineBookmarks);
        }
    }

    /**
     * Compare quotes by their position.
     *
     * @param b1 первая цитата
     * @param b2 вторая цитата
     * @return number < 0 if b1 is before b2
     */
    private static int compareQuotesByPosition(Quote b1, Quote b2) {
        return b1.getPosition() - b2.getPosition();
    }

    /**
     * Remove a quote from the quote array and the engine bookmarks
     *
     * @param quoteId Id of the removing quote
     */
    private void removeQuoteById(long quoteId) {
        for (int i = 0; i < quotes.size(); i++) {
            Quote q = quotes.get(i);
            if (q.getId() == quoteId) {
                quotes.remove(q);
                for (int j = 0; j < engineBookmarks.size(); j++) {
                    AlOneBookmark ob = engineBookmarks.get(j);
                    // An engine marker is matched to the quote only by start and end position.
                    // With two quotes on the same range, the first matching marker is removed. The
                    // engine is told only when a marker matched.
                    if (ob.pos_start == q.getPosition() && ob.pos_end == q.getEndPosition()) {
                        engineBookmarks.remove(j);
                        getBookEngine().updateBookmarks(engineBookmarks);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Convert the quote to the bookmark in the engine
     *
     * @param b Quote to convert
     */
    @NonNull
    private static AlOneBookmark toEngineBookmark(@NonNull Quote b) {
        AlOneBookmark ob = new AlOneBookmark();
        ob.pos_start = b.getPosition();
        ob.pos_end = b.getEndPosition();
        ob.tp = EngBookMyType.TAL_BOOKMARK_TYPE.CITE;
        // The user comment becomes the marker text. Every quote is marked as CITE in BLUE.
        ob.text = b.getUserComment();
        ob.color = EngBookMyType.TAL_BOOKMARK_COLOR.BLUE;

        return ob;
    }

    /**
     * Возвращает длину отображающейся на текущей странице части цитаты.
     */
    private int getQuoteVisibleLength(@NonNull Quote quote) {
        int visibleLength = 0;
        final int pageStartPosition = getReadPosition();
        final int pageEndPosition = getPageEndPosition();

        // The result is 0 when either page position is unknown or the page range is empty.
        // Example: for page 100..200 and quote 150..260, the visible length is 200 - 150 = 50.
        if (pageStartPosition >= 0 && pageEndPosition >= 0 && pageStartPosition < pageEndPosition) {
            int visibleFromPosition = quote.getPosition() > pageStartPosition ? quote.getPosition() : pageStartPosition;
            int visibleToPosition = quote.getEndPosition() < pageEndPosition ? quote.getEndPosition() : pageEndPosition;

            visibleLength = visibleToPosition - visibleFromPosition;
        }

        return visibleLength;
    }

    /**
     * Возвращает список закладок в книге.
     */
    @NonNull
    public List<Bookmark> getBookmarks() {
        return bookmarks;
    }

    @NonNull
    public List<Quote> getQuotes() {
        return quotes;
    }

    /**
     * Возвращает цитату, расположенную на заданном диапазоне позиций в этой книге.
     *
     * @return цитату или null, если таковой не найдено
     */
    @Nullable
    public Quote getQuoteLocatedAtExactPositionRange(int position, int length) {
        for (Quote quote : quotes) {
            // Only an exact match on both start and length counts.
            if (quote.getPosition() == position && quote.getLength() == length) {
                return quote;
            }
        }

        return null;
    }

    /**
     * Возвращает закладку, расположенную в текущем диапазоне текущей страницы.
     */
    @Nullable
    public Bookmark getBookmarkByPosition(boolean forceCheck) {
        if (bookmarks.size() > 0) {
            // Without forceCheck, this returns null while the page range equals the last checked
            // range. A page therefore reports its bookmark once, until the page positions change.
            if (forceCheck || isPagePositionRangeUpdatedForBookmarkCheck()) {
                checkedReadPosition = getReadPosition();
                checkedPageEndPosition = getPageEndPosition();
            } else {
                return null;
            }

            // Если на данной странице хотя бы одна из позиций не определена, то искать закладки не нужно.
            if (checkedReadPosition >= 0 && checkedPageEndPosition > 0) {
                for (Bookmark b : bookmarks) {
                    // This relies on bookmarks being sorted by position. The first bookmark with
                    // readPosition <= position < pageEnd is returned. Example: for page 100..300
                    // and bookmarks at 50, 150 and 400, the result is 150.
                    if (checkedPageEndPosition <= b.getPosition()) {
                        break;
                    } else if (checkedReadPosition <= b.getPosition()) {
                        return b;
                    }
                }
            }
        }

        return null;
    }

    public boolean isPagePositionRangeUpdatedForBookmarkCheck() {
        return checkedReadPosition != getReadPosition() || checkedPageEndPosition != getPageEndPosition();
    }

    /**
     * Mark this book as opened
     */
    synchronized void setOpened(boolean opened) {
        this.opened = opened;
    }

    /**
     * Gets whether this book has navigation history elements.
     *
     * @return TRUE if there are elements in navigation history
     */
    public synchronized boolean hasNavigationHistory() {
        return !navigationHistory.pageHistory.isEmpty();
    }

    /**
     * Gets page info from the top of the navigation history stack.
     *
     * @return {@link NavigationHistoryPageInfo} of the top item OR NULL if history is empty
     */
    @Nullable
    public NavigationHistoryPageInfo getPreviousPageInfoFromNavigationHistory() {
        return !navigationHistory.pageHistory.isEmpty() ? navigationHistory.pageHistory.peek() : null;
    }

    /**
     * Navigates back to the previous position in history with removing those navigation history item.
     */
    public synchronized void returnBackInNavigationHistory() {
        if (hasNavigationHistory()) {
            NavigationHistoryPageInfo historyPageInfo = getPreviousPageInfoFromNavigationHistory();

            if (historyPageInfo != null) {
                // Уберем последнюю страницу в истории перемещения по страницам книги.
                navigationHistory.removeTopElementFromHistory();

                Integer historyPagePosition = historyPageInfo.getReadPosition();
                if (!navigateToPosition(historyPagePosition, false)) {
                    new StringBuilder("Failed to navigate back to position = ").append(historyPagePosition);
                }
            }
        }
    }

    /**
     * Updates positions and page numbers of the current page from the engine
     *
     * @return TRUE if updated, FALSE on some error
     */
    final synchronized boolean updateCurrentPageInfo() {
        new StringBuilder("updateCurrentPageInfo: position = ").append(currentPosition.readPositionStart);
        // On failure the stored positions and page numbers keep the values of the last successful
        // refresh.
        final boolean result = bookEngine.getPageCount(currentPosition) == 0;

        if (result) {
            readPosition = currentPosition.readPositionStart;
            pageEndPosition = currentPosition.readPositionEnd;
            documentPageNumber = currentPosition.pageCurrent;
            documentPagesCount = currentPosition.pageCount;

            // Если отслеживаем статистику сведений о воронке, то передадим информацию об актуальной позиции считывания.
            if (funnelStatisticsCollector != null && readPosition != null) {
                funnelStatisticsCollector.onBookReadPositionChanged(bookInfo, readPosition);
            }
        }

        return result;
    }

    private synchronized boolean gotoPage(AlBookEng bookEngine, EngBookMyType.TAL_GOTOCOMMAND directionType,
                                          int readPosition) {
        // The engine returns 0 on success. The stored page info changes only after a successful
        // move, and the result is false if that refresh fails even though the engine moved.
        boolean result = bookEngine.gotoPosition(directionType, readPosition) == 0;
        if (result) {
            result = updateCurrentPageInfo();
        } else {
            new StringBuilder("Failed to move to another page: directionType = ").append(directionType)
                    .append("; readPosition = ").append(readPosition)
                    .append("; prev position ").append(this.readPosition == null ? "null" : this.readPosition);
        }
        return result;
    }

    @NonNull
    public synchronized AlBookEng getBookEngine() {
        return bookEngine;
    }

    @NonNull
    public BookInfo getBookInfo() {
        return bookInfo;
    }

    /**
     * Gets the image in the book.
     *
     * @return image or null if it can't be decoded
     */
    @Nullable
    public Bitmap getImageById(@NonNull String imageId) {
        // decodeByteArray returns null when the data cannot be decoded.
        byte[] bitmapData = bookEngine.getImageSource(imageId).data;
        return BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
    }

    public synchronized boolean findText(@NonNull String pattern) {
        boolean result = false;
        // An empty pattern or a closed book returns false without searching. The stored pattern
        // changes only on success.
        if (isOpened() && pattern.length() > 0) {
            result = bookEngine.findText(pattern) == 0;

            if (result) {
                lastSearchedText = pattern;
            }
        }
        return result;
    }

    @Nullable
    public synchronized List<TextSearchResult> getSearchResults() {
        List<TextSearchResult> results = null;
        // Null when closed or when the engine has no results; otherwise a fresh list, possibly
        // empty.
        if (isOpened() && bookEngine.getFindTextResult() != null) {
            results = new ArrayList<>(bookEngine.getFindTextResult().size());
            for (AlOneSearchResult alResult : bookEngine.getFindTextResult()) {
                final TextSearchResult result = new TextSearchResult(alResult);
                results.add(result);
            }
        }

        return results;
    }

    public boolean isSearchResultsMarked() {
        // True once a search succeeded and until clearSearchResults runs.
        return lastSearchedText.length() > 0;
    }

    @NonNull
    public String getLastSearchedText() {
        return lastSearchedText;
    }

    public void clearSearchResults() {
        lastSearchedText = "";
        bookEngine.findText(null);
    }

    /**
     * Задает коллектор функциональной статистики чтения книг.
     */
    public void setFunnelStatisticsCollector(@Nullable IFunnelStatisticsCollector funnelStatisticsCollector) {
        this.funnelStatisticsCollector = funnelStatisticsCollector;
    }

    /**
     * Возвращает цитату, содержащую заданную позицию.
     */
    @Nullable
    public Quote getQuoteAtReadPosition(int readPosition) {
        Quote quoteAtReadPosition = null;

        for (Quote quote : quotes) {
            boolean isReadPositionInQuote = (readPosition >= quote.getPosition() && readPosition <= quote.getEndPosition())
                    || (readPosition >= quote.getPosition() && readPosition <= quote.getEndPosition());

            // A zero-length quote lying exactly at the position is skipped.
            if (isReadPositionInQuote && (readPosition != quote.getPosition() || readPosition != quote.getEndPosition())) {
                // В отладочной сборке из двух цитат выбирается та, отображающаяся часть которой короче.
                if ((App.isDebug() && quoteAtReadPosition != null && getReadPosition() >= 0 && getPageEndPosition() > 0)) {
                    if (getQuoteVisibleLength(quoteAtReadPosition) > getQuoteVisibleLength(quote)) {
                        quoteAtReadPosition = quote;
                    }
                } else {
                    // A later start wins, and on equal starts the shorter quote wins. Example: at
                    // position 35, quote 30..40 is chosen over 10..50.
                    if (quoteAtReadPosition == null ||
                            quoteAtReadPosition.getPosition() < quote.getPosition() ||
                            quoteAtReadPosition.getPosition() == quote.getPosition()
                                    && quoteAtReadPosition.getLength() > quote.getLength()) {
                        quoteAtReadPosition = quote;
                    }
                }
            }
        }

        return quoteAtReadPosition;
    }
}

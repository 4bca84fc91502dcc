/*
 * Runs a migration as a chain of callbacks: openBook opens the book in a BookEngineHost that uses
 * the book's decryptor and a timeout; onBookEngineOpened builds an EnginePositionMapper, caches
 * both engines' sizes and posts remapPositions to the given handler; finish closes the host engine
 * and calls the completion listener. Every path ends in finish, whether the book is not opened,
 * the open fails or times out, or remapping completes. Migration only runs when book.isOpened(),
 * since the mapper reads from the book's own engine.
 */
package unnamed;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obrovex.engbook.forpublic.AlFileDecrypt;
import com.obrovex.engbookv1.bookobj.AlBookEng;
import com.obrovex.engbookv1.forpublic.AlBookOptions;
import com.obrovex.engbookv1.forpublic.AlBookProperties;
import com.zalratec.books.AppCommon;
import com.zalratec.books.data.ICompletionEventListener;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.enginemigration.MigrationObjectsFactory;
import com.zalratec.books.data.db.Bookmark;
import com.zalratec.books.data.db.Quote;

/**
 * Remaps the read position, bookmarks and quotes of an opened book from engine v1 offsets
 * to the offsets of the book's current engine.
 * <p/>
 * Migration steps:
 * 1. Open the book in a temporary engine v1 instance;
 * 2. Recalculate current book position, bookmark and quote positions to match the book's engine;
 * 3. Close the temporary engine.
 */
public class EngineBookMigrator {

    private static final String TAG = "uw";
    private final Book book;
    private final MigrationObjectsFactory migrationFactory;
    private ICompletionEventListener completionListener;

    @NonNull
    private final BookEngineHost engineHost;

    @Nullable
    private EnginePositionMapper positionMapper;

    private Handler handler;

    public EngineBookMigrator(@NonNull final Book book,
                              @NonNull final MigrationObjectsFactory migrationObjectsFactory,
                              @NonNull final Handler handler) {
        this.book = book;
        final BookInfo bookInfo = book.getBookInfo();

        // Use main flow's decryption object for migration.
        final AlFileDecrypt decryptor =
                migrationObjectsFactory.bookManager.getFileDecryptForBook(bookInfo);

        // The host is used once: finish closes it and shuts its timeout executor down.
        engineHost = new BookEngineHost(migrationObjectsFactory.context, bookInfo);
        engineHost.fileDecrypt = decryptor;
        this.migrationFactory = migrationObjectsFactory;

        this.handler = handler;
    }

    public final void openBook(@NonNull final ICompletionEventListener listener) {
        // Stored before branching because finish, reached on every path, reads it.
        completionListener = listener;
        if (book.isOpened()) {
            engineHost.initEngine();
            // Set after initEngine and before the open request, so the engine's result reaches
            // onBookEngineOpened.
            engineHost.resultListener = this::onBookEngineOpened;

            AlBookOptions opt = new AlBookOptions();
            opt.noUseCover = !AppCommon.isDebug(); // Don't extract book covers unless in debug
            opt.codePage = -1;
            opt.codePageDefault = 1251;
            opt.formatOptions = 0;
            opt.readPosition = 0;
            // The engine takes its own decryptor type, so the book manager's decryptor is wrapped
            // in a DecryptingFileAdapter; null opens the file without one.
            opt.decryptObj = engineHost.fileDecrypt == null ? null :
                    new DecryptingFileAdapter(engineHost.fileDecrypt);

            // Started before openBook because the engine may report the result at any time after
            // the request, and onNotify cancels the timeout task.
            engineHost.startTimeout(engineHost.timeoutMs);
            // 0 means the open request was accepted; any other value reports failure at once
            // through notifyResult, which leads to finish, and finish shuts the pending timeout
            // down.
            boolean ret = engineHost.engine.openBook(engineHost.bookInfo.getFilePath(), opt) == 0;
            if (!ret) {
                engineHost.notifyResult(false);
            }
        } else {
            finish();
        }
    }

    // Called once the temporary engine has opened the book (or failed to).
    private void onBookEngineOpened(@Nullable Boolean success) {
        new StringBuilder().append("success = ").append(success);
        // A null or false result ends the migration with nothing remapped.
        if (success != null && success) {
            AlBookEng engineV1 = engineHost.engine;
            BookInfo bookInfo = book.getBookInfo();
            com.obrovex.engbook.bookobj.AlBookEng engineV2 = book.getBookEngine();

            StringMatcher matcher;
            String fileExt = bookInfo.getFileExtension();
            // The matcher follows the file extension, case-insensitively: MOBI and PRC get
            // NbspAwareStringMatcher, everything else, including a null extension, gets
            // PlainStringMatcher.
            if (fileExt != null && ("MOBI".equals(fileExt.toUpperCase()) ||
                    "PRC".equals(fileExt.toUpperCase()))) {
                matcher = new NbspAwareStringMatcher();
            } else {
                matcher = new PlainStringMatcher();
            }

            positionMapper = new EnginePositionMapper(engineV1, engineV2, matcher);

            // Cache the book sizes of both engines.
            EnginePositionMapper mapper = positionMapper;
            // The mapper is new, so both counts are 0 and are filled here; a count stays 0 when
            // its engine returns no properties, and the mapper then skips that cap.
            if (mapper.pageCountV1 == 0) {
                AlBookProperties propertiesV1 = mapper.engineV1.getBookProperties(false);
                if (propertiesV1 != null) {
                    mapper.pageCountV1 = propertiesV1.size;
                }
            }
            if (mapper.pageCountV2 == 0) {
                com.obrovex.engbook.forpublic.AlBookProperties propertiesV2 =
                        mapper.engineV2.getBookProperties(false);
                if (propertiesV2 != null) {
                    mapper.pageCountV2 = propertiesV2.size;
                }
            }

            // Posting moves the remapping onto the handler's thread instead of the thread that
            // delivered the open result.
            handler.post(this::remapPositions);
        } else {
            finish();
        }
    }

    /**
     * Remaps current position, bookmarks and quotes and assigns them to the book.
     */
    private void remapPositions() {
        if (positionMapper != null) {
            // The read position is mapped and written into BookInfo.
            final int oldPosition = book.getReadPosition();
            final int newPosition = positionMapper.mapPosition(oldPosition);
            book.getBookInfo().setReadPosition(newPosition);
        }

        if (positionMapper != null) {
            // Bookmarks are changed in place, each mapped on its own.
            for (Bookmark bookmark: book.getBookmarks()) {
                int oldOffset = bookmark.getPosition();
                int newOffset = positionMapper.mapPosition(oldOffset);
                bookmark.setPosition(newOffset);
            }
        }

        if (positionMapper != null) {
            for (Quote quote: book.getQuotes()) {
                if (positionMapper != null) {
                    int oldOffset = quote.getPosition();
                    int newOffset = positionMapper.mapPosition(oldOffset);

                    // Refining quote start position starting from the converted offset.
                    if (positionMapper != null) {
                        String srcText = quote.getSelectedText();
                        int srcLength = quote.getLength();
                        // Example: mapped start 1000 and length 20 search with end 1020, first
                        // backward over 1000 down to 951, then forward over 1000 to 1020, where
                        // findMatch stops because the offset passes the end.
                        int limitBegin = newOffset;
                        int limitEnd = newOffset + srcLength;
                        int matchedOffset = -1;
                        // A start of 0 or an empty quote skips the search and keeps the mapped
                        // start.
                        if (limitBegin > 0 && srcLength > 0) {
                            matchedOffset = positionMapper.findMatch(
                                    srcText, limitBegin, limitEnd, -50);
                            if (matchedOffset < 0) {
                                matchedOffset = positionMapper.findMatch(
                                        srcText, limitBegin, limitEnd, 50);
                            }
                        }
                        if (matchedOffset >= 0) {
                            newOffset = matchedOffset;
                        }
                    }

                    // Refining quote's end position.
                    int newEnd = -1;
                    if (positionMapper != null) {
                        String srcText = quote.getSelectedText();
                        int limitBegin = newOffset;
                        int limitEnd = newOffset + quote.getLength();
                        // The end is widened one position at a time, up to 50 tries, until the
                        // range text equals the quote text or ends with it, e.g. start 1000 and
                        // length 20 try ends 1020 to 1069.
                        for (int i = 0; i < 50; i++) {
                            String matchedText =
                                    positionMapper.engineV2.getTextBorderedByRange(
                                            limitBegin, limitEnd);
                            if (positionMapper.textComparator.equals(srcText, matchedText) ||
                                    positionMapper.textComparator.endsWith(matchedText, srcText)) {
                                newEnd = limitEnd;
                                break;
                            }
                            limitEnd++;
                        }
                    }
                    // With no end found, the stored end position is mapped on its own.
                    if (newEnd == -1) {
                        newEnd = positionMapper.mapPosition(quote.getEndPosition());
                    }
                    quote.setPosition(newOffset);
                    // The length is rebuilt from the refined start and end, so it can differ from
                    // the stored length.
                    quote.setLength(newEnd - newOffset);
                }
            }
        }

        // Reached after all quotes, closing the temporary engine and notifying the listener.
        finish();
    }

    private void finish() {
        engineHost.closeEngine();
        ICompletionEventListener listener = completionListener;
        if (listener != null) {
            listener.onComplete();
        }
    }
}

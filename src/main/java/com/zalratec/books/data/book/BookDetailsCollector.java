/*
 * Fills in a book's stored details from its file. updateUnparsedBookDetails asks the engine to
 * scan the file's metadata, but only when the book has no authors or no cover path. It then hands
 * the scanned properties to updateBookDetails. That method decodes any cover bytes, writes them
 * through saveCoverPage as a JPEG into the cover directory, copies title, authors and size into
 * the BookInfo, and persists them through LocalStorage.
 */
package com.zalratec.books.data.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.forpublic.AlBookProperties;
import com.zalratec.books.data.db.LocalStorage;
import com.zalratec.books.utils.BitmapUtils;
import com.zalratec.books.utils.StatisticsHelper;

import java.io.File;
import java.util.UUID;

public class BookDetailsCollector {
    private static final String logTag = BookDetailsCollector.class.getSimpleName();
    @NonNull
    private final BitmapUtils bitmapUtils = new BitmapUtils();

    /**
     * Local storage of the content
     */
    @NonNull
    final LocalStorage localStorage;
    /**
     * Name of the directory to save cover pages.
     */
    @NonNull
    final String coverDirectory;
    /**
     * Формат изображения обложки, получаемой как данные от библиотеки при парсинге информации о книге.
     */
    private static final Bitmap.CompressFormat coverCompressFormat = Bitmap.CompressFormat.JPEG;
    /**
     * The extension follows the compress format, so with JPEG every cover file ends in ".jpg" and
     * the name matches the bytes written.
     */
    private static final String coverFileExtension = (coverCompressFormat == Bitmap.CompressFormat.JPEG) ? ".jpg" : ".png";

    public BookDetailsCollector(@NonNull LocalStorage localStorage, @NonNull String coverDirectory) {
        this.localStorage = localStorage;
        this.coverDirectory = coverDirectory;
    }

    /**
     * Parse book details.
     *
     * @param engine to scan the file metadata with
     * @param bookInfo            where to put parsed details
     * @param isParsingCoverImage whether cover image should be parsed and stored
     */
    @WorkerThread
    public synchronized boolean updateUnparsedBookDetails(final Context context, @NonNull AlBookEng engine,
                                                          @NonNull BookInfo bookInfo, boolean isParsingCoverImage) {
        boolean result = false;

        AlBookOptions options = new AlBookOptions();
        // Cover bytes are requested from the engine only when the caller wants the cover parsed;
        // otherwise no new cover file can come out of this call.
        options.needCoverData = isParsingCoverImage;

        // Books that already have authors and a cover path are not scanned at all, and the method
        // returns false without reading the file.
        if (bookInfo.getAuthors() == null || bookInfo.getAuthors().size() == 0 || bookInfo.getCoverPage() == null) {
            AlBookProperties bookProperties = null;
            try {
                // A scan failure is logged and swallowed, so bookProperties stays null and the
                // method reports false instead of throwing.
                bookProperties = engine.scanMetaData(bookInfo.getFilePath(), options);
            } catch (Exception e) {
                // Запишем ошибку в статистику
                StatisticsHelper statisticsHelper = new StatisticsHelper();
                String msg = "Ошибка при сканировании добавляемой книги";
                statisticsHelper.logError(msg, bookInfo, e);
            }

            if (bookProperties != null) {
                updateBookDetails(context, bookInfo, bookProperties);
                result = true;
            }
        }
        return result;
    }

    @Nullable
    final File saveCoverPage(@NonNull String bookFile, @NonNull Bitmap bitmap, @NonNull String coverDirectoryName) {
        String dir = coverDirectoryName;
        // Only the last path segment of the book file is kept and placed under the cover
        // directory. For example, "/a/b/x.epub" with directory "covers" becomes "covers/x.epub". A
        // path with no separator is used unchanged.
        final int dirIndex = bookFile.lastIndexOf(File.separator);
        if (dirIndex >= 0) {
            bookFile = dir + File.separator + bookFile.substring(dirIndex + 1);
        }

        // A random UUID is added to each name, so saving a cover again for the same book makes a
        // new file rather than overwriting the old one.
        String fileName = bookFile + "." + UUID.randomUUID().toString() + coverFileExtension;

        new StringBuilder("Saving cover page file: ").append(fileName).append("\t saveInNewThread? false");
        File f = new File(fileName);
        // The quality argument is 75 on the 0–100 JPEG scale. A null result means no cover path is
        // recorded for the book.
        return bitmapUtils.saveBitmapToFile(bitmap, f, coverCompressFormat, 75, false);
    }

    /**
     * Apply updated bookInfo information to the bookInfo in the storage.
     * As well as updating the link to the cover in the storage.
     *
     * @param bookInfo Book info to take details from.
     */
    @WorkerThread
    public final void updateBookDetails(final Context context, @NonNull BookInfo bookInfo,
                                        @NonNull AlBookProperties bookProperties) {
        new StringBuilder("updateBookDetails: bookInfo = ").append(bookInfo.getDescription())
                .append("; useBookInfoFromFile = ").append(String.valueOf(bookInfo.useBookInfoFromFile));
        String bookFile = bookInfo.getFilePath();
        File coverPageFile = null;
        // An existing cover path is kept as is. In that case coverPageFile stays null and is
        // passed as null to the storage update.
        if (bookInfo.getCoverPage() == null) {
            byte[] coverData = bookProperties.coverImageData;
            Bitmap coverBitmap = null;
            // Empty or missing cover data skips decoding. Bytes that BitmapFactory cannot decode
            // give a null bitmap, so nothing is saved.
            if (coverData != null && coverData.length > 0) {
                coverBitmap = BitmapFactory.decodeByteArray(coverData, 0, coverData.length);
            }
            // Save the new cover page and change the name of the cover page.
            if (coverBitmap != null) {
                coverPageFile = saveCoverPage(bookFile, coverBitmap, coverDirectory);
            }
        }

        // The title and authors from the file replace the current ones only when they are
        // non-empty and the book is set to use info from its file.
        if (bookProperties.title != null && bookProperties.title.length() > 0 && bookInfo.useBookInfoFromFile) {
            bookInfo.setTitle(bookProperties.title);
        }
        if (coverPageFile != null) {
            bookInfo.setCoverPage(coverPageFile.getPath());
        }
        if (bookProperties.authors != null && bookProperties.authors.size() > 0 && bookInfo.useBookInfoFromFile) {
            bookInfo.setAuthors(bookProperties.authors);
        }
        final int fileSize = bookProperties.size;
        // The scanned size in positions becomes the book's maximum read position, even when it is
        // zero.
        bookInfo.setMaxReadPosition(fileSize);
        // Authors are sent only when file info is in use; otherwise null is passed in their place.
        localStorage.updateBookInfo(context,
                bookInfo.getId(),
                bookInfo.getTitle(),
                (bookInfo.useBookInfoFromFile) ? bookInfo.getAuthors() : null,
                coverPageFile,
                fileSize,
                false,
                false);
    }

}

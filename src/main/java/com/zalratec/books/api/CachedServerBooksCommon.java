package com.zalratec.books.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.api.model.BookItem;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookInfoCommon;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the server book items fetched so far and the book infos shown for them, both by server id.
 * A book info stored here may be the local copy of a server book (imported or being downloaded);
 * its local parameters are copied into other infos of the same server book.
 */
public class CachedServerBooksCommon {
    @NonNull
    final Map<Long, BookItem> bookItems = new ConcurrentHashMap<>();
    @NonNull
    final Map<Long, BookInfo> bookInfos = new ConcurrentHashMap<>();

    public void putBookItemList(@Nullable List<BookItem> items) {
        if (items != null) {
            for (BookItem item : items) {
                if (item != null) {
                    bookItems.put(item.id, item);
                }
            }
        }
    }

    @Nullable
    public BookItem getBookItemByServerId(long serverId) {
        return bookItems.get(serverId);
    }

    /**
     * Stores the book info under the server id; null drops the stored one.
     */
    public void putBookInfo(long serverId, @Nullable BookInfo bookInfo) {
        if (bookInfo == null) {
            bookInfos.remove(serverId);
        } else {
            bookInfos.put(serverId, bookInfo);
        }
    }

    /**
     * Stores the book info under its own server id; books without one are not kept.
     */
    public void putBookInfo(@NonNull BookInfo bookInfo) {
        if (bookInfo.hasServerId()) {
            bookInfos.put(bookInfo.getServerId(), bookInfo);
        }
    }

    public void putBookInfoList(@Nullable List<BookInfo> books) {
        if (books != null) {
            for (BookInfo book : books) {
                if (book != null) {
                    putBookInfo(book);
                }
            }
        }
    }

    @Nullable
    public BookInfo getBookInfoByServerId(long serverId) {
        return bookInfos.get(serverId);
    }

    /**
     * Brings the local parameters (record, file, read position, download progress) of a server
     * book up to date with the book info stored for its server id.
     */
    public void refreshBookInfoParamsFromCache(@Nullable BookInfo bookInfo) {
        if (bookInfo != null && bookInfo.hasServerId()) {
            BookInfo cached = bookInfos.get(bookInfo.getServerId());
            if (cached != bookInfo) {
                copyLocalBookParamsToBookInfo(bookInfo, cached);
            }
        }
    }

    public void refreshBookInfoParamsFromCache(@Nullable List<BookInfo> books) {
        if (books != null) {
            for (BookInfo book : books) {
                refreshBookInfoParamsFromCache(book);
            }
        }
    }

    /**
     * Copies the local parameters of localBook into bookInfo; a null localBook (no local copy any
     * more) resets them.
     */
    public void copyLocalBookParamsToBookInfo(@NonNull BookInfo bookInfo, @Nullable BookInfo localBook) {
        if (localBook != null) {
            bookInfo.setId(localBook.getId());
            bookInfo.setFilePath(localBook.getFilePath());
            bookInfo.setFileSize(localBook.getFileSize());
            bookInfo.setReadPosition(localBook.getReadPosition());
            bookInfo.setMaxReadPosition(localBook.getMaxReadPosition());
            bookInfo.setDownloadProgress(localBook.getDownloadProgress());
            if (localBook.getCoverPage() != null) {
                bookInfo.setCoverPage(localBook.getCoverPage().getPath());
            }
        } else {
            bookInfo.setId(BookInfoCommon.VALUE_NA);
            bookInfo.setFilePath("");
            bookInfo.setFileSize(BookInfoCommon.VALUE_NA);
            bookInfo.setReadPosition(0);
            bookInfo.setMaxReadPosition(0);
            bookInfo.setDownloadProgress(null);
            bookInfo.setCoverPage(null);
        }
    }
}

/*
 * Holds a book's metadata for the app and adds its own cover URL field, which the overridden
 * getter and setter use in place of the base class's field. The full-record constructor recomputes
 * useBookInfoFromFile after storing the server ID, because the base constructor computes it while
 * the server ID is still SERVER_ID_NONE. The copy constructors carry the URL over explicitly.
 * Equality and hashing extend the base comparison with the server ID and this class's cover URL.
 */
package com.zalratec.books.data.book;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

public class BookInfo extends BookInfoCommon implements Serializable {
    @Nullable
    private String coverPageUrl2;

    public BookInfo(long id, @NonNull String title, @NonNull String filePath, int readPosition,
                    int lastReadPageEndPosition, @Nullable String coverPagePath,
                    long serverId, @Nullable String fileFormat, long fileSize,
                    int maxReadPosition, int metadataVersion) {
        super(id, title, filePath, readPosition, lastReadPageEndPosition,
                coverPagePath, fileFormat, fileSize, maxReadPosition, metadataVersion);

        // The base constructor has already set serverId to SERVER_ID_NONE and useBookInfoFromFile
        // to true, so both must be overwritten here; a book with a server ID ends up with
        // useBookInfoFromFile false.
        this.serverId = serverId;
        useBookInfoFromFile = !hasServerId();
    }

    public BookInfo(long id, @NonNull String title, @NonNull String filePath, int readPosition,
                    int lastReadPageEndPosition, @Nullable String coverPagePath,
                    @Nullable String fileFormat, long fileSize, int maxReadPosition,
                    int metadataVersion) {
        super(id, title, filePath, readPosition, lastReadPageEndPosition,
                coverPagePath, fileFormat, fileSize, maxReadPosition, metadataVersion);
    }

    /**
     * The base constructor calls the overridden setCoverPageUrl, so the URL lands in
     * coverPageUrl2. That field has no initializer, so the value survives once super() returns.
     */
    public BookInfo(@NonNull String title, long serverId, @NonNull String coverPageUrl,
                    String fileFormat) {
        super(title, serverId, coverPageUrl, fileFormat);
    }

    /**
     * The base copy assigns the base coverPageUrl field directly, so the URL is copied into
     * coverPageUrl2 here.
     */
    public BookInfo(@NonNull BookInfoCommon bookInfoCommon) {
        super(bookInfoCommon);

        this.coverPageUrl2 = bookInfoCommon.getCoverPageUrl();
    }

    public BookInfo(@NonNull BookInfo bookInfo) {
        super(bookInfo);

        this.coverPageUrl2 = bookInfo.coverPageUrl2;
    }

    @Override
    public void setCoverPageUrl(@Nullable String coverPageUrl) {
        coverPageUrl2 = coverPageUrl;
    }

    @Override
    @Nullable
    public String getCoverPageUrl() {
        return coverPageUrl2;
    }

    @Override
    @Nullable
    public String getCoverPageImagePath() {
        // A local cover file wins over the URL. For example, a book with both a cover file and a
        // URL yields the file's path, and one with only a URL yields the URL.
        if (getCoverPage() != null) {
            return getCoverPage().getPath();
        } else {
            return getCoverPageUrl();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        BookInfo bookRecord = (BookInfo) o;

        // Compares this class's URL, read through the overridden getter, because the base equals
        // never looks at any cover URL or at serverId.
        if ((getCoverPageUrl() != null ? !getCoverPageUrl().equals(bookRecord.getCoverPageUrl()) : bookRecord.getCoverPageUrl() != null))
            return false;
        if (getServerId() != bookRecord.getServerId()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes in the same two extra fields that equals compares, so equal objects keep equal
        // hashes.
        int result = super.hashCode();
        result = 31 * result + (int) (getServerId() ^ (getServerId() >>> 32));
        result = 31 * result + (getCoverPageUrl() != null ? getCoverPageUrl().hashCode() : 0);
        return result;
    }
}

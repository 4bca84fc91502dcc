/*
 * Serializable value object for one book: its local identity (database id, file path, title, file
 * size and format), reading progress, authors and cover. It also carries a server ID and cover URL
 * for books that come from a server. Its constructors differ in what they fill: one for a stored
 * record, one copy, and one for a server-only entry that has no file yet. Whether to trust
 * metadata from the file follows from the server ID and is recomputed by those constructors.
 * Display helpers derive a title without extension, a read percentage and an "authors - title"
 * description, optionally hiding debug-only author entries.
 */
package com.zalratec.books.data.book;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.AppCommon;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Basic info about a book, including the file path, title, read progress, authors, and so on.
 */
public class BookInfoCommon implements Serializable {
    /**
     * Marker value for an absent number. SERVER_ID_NONE likewise marks a book with no server
     * counterpart, and hasServerId tests against it.
     */
    public static final int VALUE_NA = -1;
    public static final int SERVER_ID_NONE = -1;

    private static final String TAG = "BookInfoCommon";

    /**
     * -1 means the book has no database row yet; hasPersistentId checks this.
     */
    private long id = -1;

    @NonNull
    private String title = "";

    @NonNull
    private String filePath = "";
    private List<String> authors = new ArrayList<>();
    private int readPosition;
    private int lastReadPageEndPosition;
    @Nullable
    private String fileFormat;

    @Nullable
    private File coverPage;

    private long fileSize = -1;

    // Maximum read position in the book.
    private int maxReadPosition = 0;

    /**
     * Transient, so it is not serialized and reads back as null after deserialization; it takes no
     * part in copying by the copy constructor.
     */
    private transient Double downloadProgress;

    protected long serverId;
    @Nullable
    private String coverPageUrl;

    /**
     * Package-private so that BookManager can set it after building the object when the PDF
     * handler accepts the file's extension.
     */
    boolean forPdfApp = false;

    public boolean useBookInfoFromFile = true;

    private int metadataVersion;

    BookInfoCommon(long id, @NonNull String title, @NonNull String filePath, int readPosition,
                   int lastReadPageEndPosition, @Nullable String coverPagePath,
                   @Nullable String fileFormat, long fileSize, int maxReadPosition, int metadataVersion) {
        this.id = id;
        this.title = title;
        this.filePath = filePath;
        this.readPosition = readPosition;
        this.lastReadPageEndPosition = lastReadPageEndPosition;
        this.fileFormat = fileFormat;
        this.fileSize = fileSize;
        this.maxReadPosition = maxReadPosition;
        this.metadataVersion = metadataVersion;

        // Set before refreshUseBookInfoFromFile so the default is computed for a book without a
        // server ID, which yields true.
        serverId = SERVER_ID_NONE;

        setCoverPage(coverPagePath);
        refreshUseBookInfoFromFile();
    }

    BookInfoCommon(@NonNull BookInfoCommon bookInfoCommon) {
        this.id = bookInfoCommon.id;
        this.title = bookInfoCommon.title;
        this.filePath = bookInfoCommon.filePath;
        // Copies the authors into a new list so that adding to or removing from the copy's list
        // leaves the source's list unchanged; the individual strings are shared.
        this.authors = new ArrayList<>(bookInfoCommon.getAuthors());
        this.readPosition = bookInfoCommon.readPosition;
        this.lastReadPageEndPosition = bookInfoCommon.lastReadPageEndPosition;
        this.coverPage = bookInfoCommon.coverPage;
        this.fileFormat = bookInfoCommon.fileFormat;
        this.fileSize = bookInfoCommon.fileSize;
        this.maxReadPosition = bookInfoCommon.maxReadPosition;
        this.forPdfApp = bookInfoCommon.forPdfApp;
        this.useBookInfoFromFile = bookInfoCommon.useBookInfoFromFile;
        this.serverId = bookInfoCommon.serverId;
        this.coverPageUrl = bookInfoCommon.coverPageUrl;
        this.metadataVersion = bookInfoCommon.metadataVersion;
    }

    /**
     * Builds an entry known only from the server, so id stays -1 and filePath stays empty.
     * setCoverPageUrl is a virtual call, and for BookInfo it stores into the subclass field.
     */
    public BookInfoCommon(@NonNull String title, long serverId, @NonNull String coverPageUrl,
                          String fileFormat) {
        setTitle(title);
        setCoverPageUrl(coverPageUrl);
        setFileFormat(fileFormat);
        this.serverId = serverId;

        refreshUseBookInfoFromFile();
    }

    public long getId() {
        return id;
    }

    public boolean hasPersistentId() {
        return getId() != -1;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @NonNull
    public String getBookTitleWithoutFileExtension() {
        String title = this.title;

        String filename = getFileName();
        String extension = extractExtension(filename);
        if (title.equals(filename) && extension.length() > 0) {
            title = title.substring(0, title.lastIndexOf(extension) - 1);
        }

        return title;
    }

    @NonNull
    public String getFilePath() {
        return filePath;
    }

    @NonNull
    public String getFileName() {
        return new File(filePath).getName();
    }

    @NonNull
    public String getFileExtension() {
        return extractExtension(getFileName());
    }

    public int getReadPosition() {
        return readPosition;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isForPdfApp() {
        return forPdfApp;
    }

    public void setFilePath(@NonNull String filePath) {
        this.filePath = filePath;
    }

    public void setFileFormat(@NonNull String fileFormat) {
        this.fileFormat = fileFormat;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setReadPosition(int readPosition) {
        this.readPosition = readPosition;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public void setAuthors(List<String> authors) {
        this.authors = authors;
    }

    public void setTitle(@NonNull String title) {
        this.title = title;
    }

    public void setCoverPage(@Nullable String coverPagePath) {
        // An empty path is treated like null, so no File is created for "".
        if (coverPagePath == null || coverPagePath.length() == 0) {
            coverPage = null;
        } else {
            coverPage = new File(coverPagePath);
        }
    }

    public void setMaxReadPosition(int maxReadPosition) {
        this.maxReadPosition = maxReadPosition;
    }

    @Nullable
    public Double getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(@Nullable Double downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    @Nullable
    public String getFileFormat() {
        return fileFormat;
    }

    public long getFileSize() {
        return fileSize;
    }

    @Nullable
    public File getCoverPage() {
        return coverPage;
    }

    public int getMaxReadPosition() {
        return maxReadPosition;
    }

    /**
     * @return The book's read position (the last read page's end position when it is set and the
     * read position is not 0), in percent of the book's max read position.
     * Null if maxReadPosition is not positive.
     */
    @Nullable
    public Integer getReadProgressInPercent() {
        // When reading has started, the end of the last read page is preferred over the read
        // position. For example, readPosition 150, lastReadPageEndPosition 200 and maxReadPosition
        // 400 give round(0.5 × 100) = 50. With readPosition 0 the result stays 0%.
        int readPosition = this.readPosition;
        if (readPosition != 0 && lastReadPageEndPosition > 0) {
            readPosition = lastReadPageEndPosition;
        }

        int maxReadPosition = this.maxReadPosition;
        if (maxReadPosition > 0) {
            return (int) Math.round((((double) readPosition) / maxReadPosition) * 100);
        } else {
            return null;
        }
    }

    public final String getDescription() {
        // Debug author entries are hidden here. For example, authors ["A", "B"] and title "T" give
        // "A, B - T"; with no authors the result is just "T".
        String description = buildAuthorsString(false);
        if (description.length() > 0) {
            description += " - ";
        }
        description += getTitle();
        return description;
    }

    public void setUseBookInfoFromFile(boolean useBookInfoFromFile) {
        this.useBookInfoFromFile = useBookInfoFromFile;
    }

    public int getMetadataVersion() {
        return metadataVersion;
    }

    public void setMetadataVersion(int metadataVersion) {
        this.metadataVersion = metadataVersion;
    }

    public int getLastReadPageEndPosition() {
        return lastReadPageEndPosition;
    }

    /**
     * Does not compare serverId, coverPageUrl, lastReadPageEndPosition or metadataVersion, so two
     * objects differing only in those are equal here.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BookInfoCommon that = (BookInfoCommon) o;

        if (getId() != that.getId()) return false;
        if (getReadPosition() != that.getReadPosition()) return false;
        if (getFileSize() != that.getFileSize()) return false;
        if (getMaxReadPosition() != that.getMaxReadPosition()) return false;
        if (isForPdfApp() != that.isForPdfApp()) return false;
        if (useBookInfoFromFile != that.useBookInfoFromFile) return false;
        if (!getTitle().equals(that.getTitle())) return false;
        if (!getFilePath().equals(that.getFilePath())) return false;
        if (getAuthors() != null ? !getAuthors().equals(that.getAuthors()) : that.getAuthors() != null)
            return false;
        if (getCoverPage() != null ? !getCoverPage().equals(that.getCoverPage()) : that.getCoverPage() != null)
            return false;
        if (getFileFormat() != null ? !getFileFormat().equals(that.getFileFormat()) : that.getFileFormat() != null)
            return false;
        return getDownloadProgress() != null ? getDownloadProgress().equals(that.getDownloadProgress()) : that.getDownloadProgress() == null;

    }

    @Override
    public int hashCode() {
        // Combines exactly the fields that equals compares, folding each long into an int by
        // XOR-ing its high and low halves.
        int result = (int) (getId() ^ (getId() >>> 32));
        result = 31 * result + getTitle().hashCode();
        result = 31 * result + getFilePath().hashCode();
        result = 31 * result + (getAuthors() != null ? getAuthors().hashCode() : 0);
        result = 31 * result + getReadPosition();
        result = 31 * result + (getCoverPage() != null ? getCoverPage().hashCode() : 0);
        result = 31 * result + (getFileFormat() != null ? getFileFormat().hashCode() : 0);
        result = 31 * result + (int) (getFileSize() ^ (getFileSize() >>> 32));
        result = 31 * result + getMaxReadPosition();
        result = 31 * result + (getDownloadProgress() != null ? getDownloadProgress().hashCode() : 0);
        result = 31 * result + (isForPdfApp() ? 1 : 0);
        result = 31 * result + (useBookInfoFromFile ? 1 : 0);
        return result;
    }

    public long getServerId() {
        return serverId;
    }

    public boolean hasServerId() {
        return getServerId() != BookInfoCommon.SERVER_ID_NONE;
    }

    public void setCoverPageUrl(@Nullable String coverPageUrl) {
        this.coverPageUrl = coverPageUrl;
    }

    @Nullable
    public String getCoverPageUrl() {
        return coverPageUrl;
    }

    /**
     * @return The path to the image used as the current book's cover page (if the image already
     * exists), or the URL to download it from. This considers what data is available
     * on the book's object.
     */
    @Nullable
    public String getCoverPageImagePath() {
        if (getCoverPage() != null) {
            return getCoverPage().getPath();
        } else {
            return getCoverPageUrl();
        }
    }

    @NonNull
    public String getAuthorsInfo() {
        return buildAuthorsString(true);
    }

    @NonNull
    private String buildAuthorsString(boolean appendDebugData) {
        StringBuilder authorsString = new StringBuilder();
        if (authors != null && authors.size() > 0) {
            for (String author : authors) {
                if (AppCommon.isDebug() && !appendDebugData) {
                    if (author.startsWith("~|") || (author.startsWith("~[") && author.endsWith("]"))) {
                        continue;
                    }
                    try {
                        // A successful parse means the entry is a numeric ID rather than a name,
                        // so the continue below drops it.
                        int serverId = Integer.parseInt(author.startsWith("id") ?
                                author.substring("id".length()) : author);
                        new StringBuilder("skipped debug data: ").append(author).append("(serverId = ")
                                .append(serverId).append(")");
                        continue;
                    } catch (NumberFormatException e) {
                        // Allow this; the string contains non-numeric characters after the
                        // optional "id" prefix, so the string is not a server ID.
                    }
                }

                authorsString.append(author).append(", ");
            }
            if (authorsString.length() > 2 && authorsString.toString().endsWith(", ")) {
                authorsString.delete(authorsString.length() - 2, authorsString.length());
            }
        }

        return authorsString.toString();
    }

    private void refreshUseBookInfoFromFile() {
        // The default follows the server ID: books without one read their metadata from the file,
        // server books do not.
        useBookInfoFromFile = defaultUseBookInfoFromFile();
    }

    private boolean defaultUseBookInfoFromFile() {
        return !hasServerId();
    }

    @NonNull
    private static String extractExtension(@NonNull String fileName) {
        String fileExtension = "";

        // Takes the text after the last dot. For example, "archive.tar.gz" gives "gz"; a name
        // without a dot gives "", and "a." also gives "".
        int dotPos = fileName.lastIndexOf(".");
        if (dotPos >= 0) {
            fileExtension = fileName.substring(dotPos + 1);
        }

        return fileExtension;
    }
}

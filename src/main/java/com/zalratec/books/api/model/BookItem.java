/*
 * Server book record that Gson fills from upper-case SerializedName keys, with nested Author
 * entries. getDescription builds a display string of author names followed by the title, and can
 * keep only authors whose relation is 0.
 */
package com.zalratec.books.api.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Book item returned from the server
 *
 */

@SuppressWarnings("unused")
public class BookItem implements Serializable {
    @SerializedName("ID")
    public long id;
    @SerializedName("TITLE")
    public String title;
    @SerializedName("PRICE")
    public String price;
    @SerializedName("AUTHORS")
    public List<Author> authors;
    @SerializedName("AVALIABLE_FORMATS")
    public List<String> formats;
    @SerializedName("COVER")
    public String cover;
    @SerializedName("COVER200")
    public String coverPreview; // 200px preview size
    @SerializedName("PARTNER_BOOK_ID")
    public String partnerBookId;

    public static class Author implements Serializable {
        @SerializedName("FIRST_NAME")
        String firstName;
        @SerializedName("MIDDLE_NAME")
        String middleName;
        @SerializedName("LAST_NAME")
        String lastName;
        @SerializedName("ID")
        public long id;
        @SerializedName("RELATION")
        int relation;
        /**
         * Relation 0 marks a creator. Gson leaves relation at 0 when the key is absent, so such
         * authors also count as creators.
         */
        public boolean isBookCreator() {
            return relation == 0;
        }

        /**
         * Joins the present name parts with single spaces. A null first name leaves a leading
         * space, e.g. only lastName "Lee" yields " Lee".
         */
        @Override
        public String toString() {
            return (firstName == null ? "" : firstName) +
                    (middleName == null ? "" : (" " + middleName)) +
                    (lastName == null ? "" : (" " + lastName));
        }
    }

    public BookItem() {

    }

    public BookItem(long id, @Nullable String title, @Nullable String cover) {
        this.id = id;
        this.title = title;
        this.cover = cover;
    }

    /**
     * @return Book title and authors in a single string
     */
    @NonNull
    public String getDescription(boolean persistsOnlyCreators) {
        // With no authors kept the result is just the title with no separator. A null title is
        // appended as the text "null".
        String s = "";
        s += getAuthorsInfo(persistsOnlyCreators);
        if (s.length() > 0) {
            s += " - ";
        }
        s += title;
        return s;
    }

    /**
     * Lists kept authors as "A, B". Null entries are skipped, and so are non-creators when
     * persistsOnlyCreators is true.
     */
    @NonNull
    private String getAuthorsInfo(boolean persistsOnlyCreators) {
        StringBuilder sb = new StringBuilder();
        if (authors != null && authors.size() > 0) {
            for (Author a : authors) {
                if (a == null || (persistsOnlyCreators && !a.isBookCreator())) {
                    continue;
                }
                sb.append(a.toString());
                sb.append(", ");
            }
            // drop the trailing separator, if any author was appended
            if (sb.length() >= 2) {
                sb.delete(sb.length() - 2, sb.length());
            }
        }

        return sb.toString();
    }
}

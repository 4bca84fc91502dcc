/*
 * Maps file extensions to MIME types, read from two parallel string-array resources, so callers
 * can ask whether a file type is supported and which MIME type to use for it. Extensions are
 * upper-cased with Locale.US both when stored and when looked up, which makes matches
 * case-insensitive: "pdf", "Pdf" and "PDF" all find the same entry.
 */
package com.zalratec.books.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PdfAppParams {

    private final Map<String, String> mimetypesByExtension = new HashMap<>();

    public PdfAppParams(@NonNull final Context context) {
        final String[] pdfReaderAppMimeTypes = context.getResources().
                getStringArray(R.array.pdf_reader_app_mime_types);
        final String[] pdfReaderAppExtensions = context.getResources().
                getStringArray(R.array.pdf_reader_app_extensions);

        // Items pair up by index, so a length mismatch stops construction instead of pairing
        // extensions with the wrong types.
        if (pdfReaderAppMimeTypes.length != pdfReaderAppExtensions.length) {
            throw new IllegalStateException("String array pdf_reader_app_mime_types must have" +
                    " the same count of items as pdf_reader_app_extensions");
        }

        for (int i = 0; i < pdfReaderAppExtensions.length; ++i) {
            // If an extension repeats, it keeps the MIME type of its last occurrence.
            mimetypesByExtension.put(pdfReaderAppExtensions[i].toUpperCase(Locale.US),
                    pdfReaderAppMimeTypes[i]);
        }
    }

    @Nullable
    public String getMimetype(@NonNull final String fileExtension) {
        final String extensionCapitalized = fileExtension.toUpperCase(Locale.US);
        return this.mimetypesByExtension.get(extensionCapitalized);
    }

    public boolean canHandleFileType(@NonNull final String fileExtension) {
        final String extensionCapitalized = fileExtension.toUpperCase(Locale.US);
        return this.mimetypesByExtension.keySet().contains(extensionCapitalized);
    }
}

/*
 * Adapts the engine's AlFileDecrypt read interface to native decryption functions, addressing the
 * open file by its path. realOpen must succeed first: it records the path and the decrypted size.
 * read then uses that size to bound offsets taken relative to the inherited pos. A failed read
 * closes the file before rethrowing, and close clears the stored path. Open, read and close are
 * synchronized on the instance so their calls never interleave.
 */
package com.zalratec.books.data.book;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obrovex.engbook.forpublic.AlFileDecrypt;

class FileDecrypt extends AlFileDecrypt {
    private static final String logTag = FileDecrypt.class.getSimpleName();
    @NonNull
    private String filePath = "";
    @Nullable
    private final String outFileExt;

    static {
        // The native library loads once, at class initialization, before any native method can be
        // called.
        System.loadLibrary("bee-native");
    }

    FileDecrypt(@Nullable String outFileExt) {
        // size is inherited and reset to zero here, so a read before a successful open fails the
        // offset check for any offset above zero.
        size = 0;
        this.outFileExt = outFileExt;
    }

    /**
     * @return Zero if open succeeded
     */
    @Override
    public synchronized int realOpen(@NonNull String file_name) {
        filePath = file_name;

        boolean opened = false;

        try {
            // An exception from the native open is swallowed and treated as a failed open, which
            // returns -1.
            opened = openEncryptedFile(filePath);
        } catch (Exception e) {
        }

        if (opened) {
            // The native size is a long narrowed to int.
            size = (int) getDecryptedDataSize(filePath);
            new StringBuilder("Decrypted data size = ").append(size);
        }

        return opened ? 0 : -1;
    }

    @Override
    public synchronized int read(@NonNull byte[] buf, int start, int cnt) {
        // The offset is relative to the inherited pos: with pos 100 and start 20, decrypted bytes
        // are read from 120.
        final int startPos = pos + start;
        long readSize;
        try {
            // An offset equal to size passes; only offsets past the end are rejected.
            if ((startPos) > size) {
                throw new IllegalArgumentException("read: offset (" + startPos + ") is greater " +
                        "than file size (" + size + ")");
            }

            if (start < 0 || cnt <= 0) {
                throw new IllegalArgumentException("read: wrong arguments (start = " + start + "; " +
                        "cnt = " + cnt + ")");
            }

            // Copies up to cnt decrypted bytes into buf; a negative result is treated as the file
            // not being open.
            readSize = getDecryptedData(filePath, buf, startPos, cnt);

            if (readSize < 0) {
                throw new IllegalStateException("Failed to read data from file : file is not " +
                        "opened; [" + startPos + ", " + cnt + "]: ");
            }

            new StringBuilder("read [").append(startPos).append(", ").append(cnt).append("]: ")
                    .append(readSize).append(" bytes(").append(filePath).append(")");
        } catch (Exception e) {
            // Any failure closes the native file and clears the path, so realOpen must be called
            // again before the next read.
            close();
            throw e;
        }

        return (int) readSize;
    }

    @Override
    public synchronized void close() {
        new StringBuilder("close (").append(filePath).append(")");
        closeEncryptedFile(filePath);
        filePath = "";
    }

    @Nullable
    @Override
    public String getOutFileExt() {
        // A null extension defers to the base class's value.
        if (outFileExt != null) {
            return outFileExt;
        } else {
            return super.getOutFileExt();
        }
    }

    private native boolean openEncryptedFile(@NonNull String filePath);

    private native long getDecryptedData(@NonNull String filePath, @NonNull byte[] buf, int offset, int
            cnt);

    private native void closeEncryptedFile(@NonNull String filePath);

    private native long getDecryptedDataSize(@NonNull String filePath);
}

package com.obrovex.engbook.forpublic;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the embedded book engine, written from its callers: the source of a book's bytes.
 * This base reads the file as it is; the app's subclasses decrypt it. read fills the buffer from
 * offset pos + start.
 */
public class AlFileDecrypt {
    protected int size = 0;
    protected int pos = 0;
    private RandomAccessFile file = null;

    /** @return 0 when the file is open */
    public int realOpen(String fileName) {
        try {
            file = new RandomAccessFile(fileName, "r");
            size = (int) file.length();
            pos = 0;
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** @return the number of bytes read into dst[0..cnt) */
    public int read(byte[] dst, int start, int cnt) {
        try {
            file.seek(pos + start);
            int total = 0;
            while (total < cnt) {
                int n = file.read(dst, total, cnt - total);
                if (n <= 0) break;
                total += n;
            }
            return total;
        } catch (IOException e) {
            return -1;
        }
    }

    public void seek(int pos) {
        this.pos = pos;
    }

    public int getSize() {
        return size;
    }

    public void close() {
        try {
            if (file != null) file.close();
        } catch (IOException e) {
            // nothing left to release
        }
        file = null;
    }

    /** Format of the bytes read (such as "fb2"), or null to go by the file name. */
    public String getOutFileExt() {
        return null;
    }
}

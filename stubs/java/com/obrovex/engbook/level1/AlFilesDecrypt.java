package com.obrovex.engbook.level1;

import com.obrovex.engbook.forpublic.AlFileDecrypt;

import java.io.IOException;

/**
 * Stand-in for the embedded book engine, written from its callers: a book file read through an
 * AlFileDecrypt (the plain base class reads it as it is).
 */
public class AlFilesDecrypt extends AlFiles {

    private final AlFileDecrypt source;
    private byte[] temp = new byte[0];

    public AlFilesDecrypt(AlFileDecrypt source, String fileName) throws IOException {
        this.source = source;
        this.fileName = fileName;
        if (source.realOpen(fileName) != 0) throw new IOException("Cannot open " + fileName);
        size = source.getSize();
    }

    /** The format the source says its bytes are in, or null. */
    public String getOutFileExt() {
        return source.getOutFileExt();
    }

    @Override
    public synchronized int getByteBuffer(int pos, byte[] dst, int off, int len) {
        len = Math.min(len, size - pos);
        if (len <= 0) return 0;
        source.seek(pos);
        if (off == 0) return Math.max(0, source.read(dst, 0, len));
        if (temp.length < len) temp = new byte[len];
        int n = Math.max(0, source.read(temp, 0, len));
        System.arraycopy(temp, 0, dst, off, n);
        return n;
    }

    @Override
    public void close() {
        source.close();
        super.close();
    }
}

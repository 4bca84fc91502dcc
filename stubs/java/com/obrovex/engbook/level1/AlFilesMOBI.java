package com.obrovex.engbook.level1;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the embedded book engine, written from its callers: a MOBI or PRC book (a Palm
 * database) read from its parent file. Record 0 holds the PalmDOC header, the MOBI header and its
 * EXTH records (title, authors, genres, cover); the text records, unpacked (PalmDOC compression or
 * none) and without their trailing entries, are the bytes it presents: the book's HTML-like text,
 * or the plain text of a PalmDOC book (no MOBI header), whose code page the file does not tell.
 * The images are records too, numbered from 1 after the MOBI header's first image record.
 */
public class AlFilesMOBI extends AlFiles {

    private final int[] offsets;
    private byte[] text = new byte[0];
    private int codePage = -1;
    private int firstImage = -1;
    private int cover = -1;
    private String title = null;
    private final ArrayList<String> authors = new ArrayList<>();
    private final ArrayList<String> genres = new ArrayList<>();

    public AlFilesMOBI(AlFiles file) throws IOException {
        parent = file;
        fileName = file.getFileName();
        byte[] head = new byte[78];
        if (file.getByteBuffer(0, head, 78) != 78) throw new IOException("Not a Palm database: " + fileName);
        String type = new String(head, 60, 8, Charset.forName("ISO-8859-1"));
        if (!type.equals("BOOKMOBI") && !type.equals("TEXtREAd")) throw new IOException("Not a MOBI book: " + fileName);
        int count = be16(head, 76);
        byte[] list = new byte[8 * count];
        file.getByteBuffer(78, list, list.length);
        offsets = new int[count + 1];
        for (int i = 0; i < count; i++) offsets[i] = be32(list, 8 * i);
        offsets[count] = file.getSize();

        byte[] r0 = record(0);
        int compression = be16(r0, 0);
        int textRecords = be16(r0, 8);
        int extraFlags = 0;
        if (r0.length >= 132 && new String(r0, 16, 4, Charset.forName("ISO-8859-1")).equals("MOBI")) {
            int headerLength = be32(r0, 20);
            codePage = be32(r0, 28) == 65001 ? 65001 : 1252;
            title = string(r0, be32(r0, 84), be32(r0, 88));
            firstImage = be32(r0, 108);
            if (headerLength >= 0xe4 && r0.length >= 16 + 0xe4) extraFlags = be16(r0, 16 + 0xe2);
            if ((be32(r0, 128) & 0x40) != 0) readExth(r0, 16 + headerLength);
        } else {
            int end = 0;
            while (end < 32 && head[end] != 0) end++;
            title = string(head, 0, end);
        }
        if (compression != 1 && compression != 2) throw new IOException("Compression " + compression + " is not read: " + fileName);

        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 1; i <= textRecords && i < count; i++) {
            byte[] r = record(i);
            int length = r.length - trailingSize(r, extraFlags);
            if (compression == 1) {
                out.write(r, 0, Math.max(0, length));
            } else {
                unpackPalmDoc(r, length, out);
            }
        }
        text = out.toByteArray();
        size = text.length;
    }

    private void readExth(byte[] r0, int at) {
        if (at + 12 > r0.length || !new String(r0, at, 4, Charset.forName("ISO-8859-1")).equals("EXTH")) return;
        int count = be32(r0, at + 8);
        int p = at + 12;
        for (int i = 0; i < count && p + 8 <= r0.length; i++) {
            int type = be32(r0, p);
            int length = be32(r0, p + 4);
            if (length < 8 || p + length > r0.length) break;
            String value = string(r0, p + 8, length - 8);
            if (type == 100) authors.add(value);
            if (type == 105) genres.add(value);
            if (type == 503 && value.length() > 0) title = value;
            if (type == 201 && length >= 12) cover = be32(r0, p + 8) + 1;
            p += length;
        }
    }

    /** Bytes at the end of a text record that are not text: the entries the flags tell of. */
    private static int trailingSize(byte[] r, int flags) {
        int size = 0;
        for (int bit = 1; bit < 16; bit++) {
            if ((flags & (1 << bit)) == 0) continue;
            // A size written backwards, 7 bits a byte; the byte with the top bit set is its first.
            int value = 0;
            for (int shift = 0, p = r.length - size - 1; p >= 0 && shift < 28; shift += 7, p--) {
                value |= (r[p] & 0x7f) << shift;
                if ((r[p] & 0x80) != 0) break;
            }
            size += value;
        }
        if ((flags & 1) != 0 && r.length - size - 1 >= 0) size += (r[r.length - size - 1] & 3) + 1;
        return Math.min(size, r.length);
    }

    /** PalmDOC's LZ77: literals, runs of literals, back references and space-plus-char pairs. */
    private static void unpackPalmDoc(byte[] in, int length, java.io.ByteArrayOutputStream out) {
        byte[] buf = new byte[Math.max(8192, length * 8)];
        int o = 0;
        for (int i = 0; i < length; ) {
            int c = in[i++] & 0xff;
            if (o + 10 > buf.length) buf = java.util.Arrays.copyOf(buf, buf.length * 2);
            if (c >= 1 && c <= 8) {
                for (int k = 0; k < c && i < length; k++) buf[o++] = in[i++];
            } else if (c < 0x80) {
                buf[o++] = (byte) c;
            } else if (c >= 0xc0) {
                buf[o++] = ' ';
                buf[o++] = (byte) (c ^ 0x80);
            } else if (i < length) {
                int pair = (c << 8) | (in[i++] & 0xff);
                int distance = (pair >> 3) & 0x7ff;
                int n = (pair & 7) + 3;
                for (int k = 0; k < n && distance > 0 && o - distance >= 0; k++, o++) buf[o] = buf[o - distance];
            }
        }
        out.write(buf, 0, o);
    }

    /** The bytes of record n of the database. */
    public byte[] record(int n) {
        if (n < 0 || n >= offsets.length - 1) return null;
        byte[] r = new byte[Math.max(0, offsets[n + 1] - offsets[n])];
        parent.getByteBuffer(offsets[n], r, r.length);
        return r;
    }

    private String string(byte[] b, int at, int length) {
        if (at < 0 || length <= 0 || at + length > b.length) return "";
        return new String(b, at, length, Charset.forName(codePage == 65001 ? "UTF-8" : "windows-1252")).trim();
    }

    private static int be16(byte[] b, int i) {
        return ((b[i] & 0xff) << 8) | (b[i + 1] & 0xff);
    }

    private static int be32(byte[] b, int i) {
        return (be16(b, i) << 16) | be16(b, i + 2);
    }

    @Override
    public int getCodePage() {
        return codePage;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public List<String> getAuthors() {
        return authors;
    }

    @Override
    public List<String> getGanres() {
        return genres;
    }

    @Override
    public int getCover() {
        return cover;
    }

    /** Image number name (from 1) of the book. */
    @Override
    public byte[] getImage(String name) {
        try {
            return firstImage < 0 ? null : record(firstImage + Integer.parseInt(name) - 1);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public int getByteBuffer(int pos, byte[] dst, int off, int len) {
        len = Math.min(len, size - pos);
        if (len <= 0 || pos < 0) return 0;
        System.arraycopy(text, pos, dst, off, len);
        return len;
    }
}

package com.obrovex.engbook.level1;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Stand-in for the embedded book engine, written from its callers: a ZIP archive (an EPUB book)
 * read from its parent file. Made on the archive, it lists the entries and presents no bytes; made
 * on a list of entry names, it presents those entries' bytes one after the other.
 */
public class AlFilesZIP extends AlFiles {

    public final ArrayList<AlFileZipEntry> fileList;
    private final AlFilesZIP archive;
    private byte[] data = new byte[0];
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<Integer> starts = new ArrayList<>();

    /** Reads the archive's central directory. */
    public AlFilesZIP(AlFiles archive) throws IOException {
        parent = archive;
        this.archive = this;
        fileName = archive.getFileName();
        fileList = new ArrayList<>();
        int tail = Math.min(archive.getSize(), 65536 + 22);
        byte[] end = new byte[tail];
        archive.getByteBuffer(archive.getSize() - tail, end, tail);
        int e = tail - 22;
        while (e >= 0 && dword(end, e) != 0x06054b50) e--;
        if (e < 0) throw new IOException("Not a ZIP archive: " + fileName);
        int count = word(end, e + 10);
        int pos = dword(end, e + 16);
        byte[] dir = new byte[dword(end, e + 12)];
        archive.getByteBuffer(pos, dir, dir.length);
        Charset utf8 = Charset.forName("UTF-8");
        for (int i = 0, p = 0; i < count && p + 46 <= dir.length && dword(dir, p) == 0x02014b50; i++) {
            int nameLength = word(dir, p + 28);
            String name = new String(dir, p + 46, nameLength, utf8);
            fileList.add(new AlFileZipEntry(name, word(dir, p + 10), dword(dir, p + 20), dword(dir, p + 24), dword(dir, p + 42)));
            p += 46 + nameLength + word(dir, p + 30) + word(dir, p + 32);
        }
    }

    /** Presents the named entries of the archive one after the other; missing ones are left out. */
    public AlFilesZIP(AlFilesZIP archive, List<String> entries) {
        parent = archive;
        this.archive = archive.archive;
        fileName = archive.getFileName();
        fileList = archive.fileList;
        byte[][] parts = new byte[entries.size()][];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = archive.getEntry(entries.get(i));
            if (parts[i] == null) continue;
            names.add(entries.get(i));
            starts.add(size);
            size += parts[i].length;
        }
        data = new byte[size];
        for (int i = 0, at = 0; i < parts.length; i++) {
            if (parts[i] == null) continue;
            System.arraycopy(parts[i], 0, data, at, parts[i].length);
            at += parts[i].length;
        }
    }

    /** The unpacked bytes of the entry, or null when there is none by that name or it can't be read. */
    public byte[] getEntry(String name) {
        if (archive != this) return archive.getEntry(name);
        for (AlFileZipEntry entry : fileList) {
            if (entry.name.equals(name)) return unpack(entry);
        }
        return null;
    }

    private byte[] unpack(AlFileZipEntry entry) {
        byte[] header = new byte[30];
        if (parent.getByteBuffer(entry.headerPos, header, 30) != 30 || dword(header, 0) != 0x04034b50) return null;
        byte[] packed = new byte[entry.compressedSize];
        int start = entry.headerPos + 30 + word(header, 26) + word(header, 28);
        if (parent.getByteBuffer(start, packed, packed.length) != packed.length) return null;
        if (entry.method == 0) return packed;
        if (entry.method != 8) return null;
        Inflater inflater = new Inflater(true);
        try {
            inflater.setInput(packed);
            byte[] out = new byte[entry.size];
            int n = 0;
            while (n < out.length && !inflater.finished()) {
                int got = inflater.inflate(out, n, out.length - n);
                if (got == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                n += got;
            }
            return n == out.length ? out : null;
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
    }

    /** An image of the book: the entry by that name. */
    @Override
    public byte[] getImage(String name) {
        return getEntry(name);
    }

    /** The name of the presented entry that holds the offset, or null. */
    public String nameAt(int pos) {
        for (int i = starts.size() - 1; i >= 0; i--) {
            if (pos >= starts.get(i)) return names.get(i);
        }
        return null;
    }

    /** Offset where the presented entry starts, or -1. */
    public int startOf(String name) {
        int i = names.indexOf(name);
        return i < 0 ? -1 : starts.get(i);
    }

    @Override
    public int getByteBuffer(int pos, byte[] dst, int off, int len) {
        len = Math.min(len, size - pos);
        if (len <= 0 || pos < 0) return 0;
        System.arraycopy(data, pos, dst, off, len);
        return len;
    }

    private static int word(byte[] b, int i) {
        return (b[i] & 0xff) | ((b[i + 1] & 0xff) << 8);
    }

    private static int dword(byte[] b, int i) {
        return word(b, i) | (word(b, i + 2) << 16);
    }
}

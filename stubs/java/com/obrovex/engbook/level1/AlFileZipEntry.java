package com.obrovex.engbook.level1;

/**
 * Stand-in for the embedded book engine, written from its callers: a file inside a ZIP archive,
 * as its central directory tells it.
 */
public class AlFileZipEntry {
    public final String name;
    /** 0: stored; 8: deflated. */
    public final int method;
    public final int compressedSize;
    public final int size;
    /** Offset of the entry's local header in the archive. */
    public final int headerPos;

    public AlFileZipEntry(String name, int method, int compressedSize, int size, int headerPos) {
        this.name = name;
        this.method = method;
        this.compressedSize = compressedSize;
        this.size = size;
        this.headerPos = headerPos;
    }
}

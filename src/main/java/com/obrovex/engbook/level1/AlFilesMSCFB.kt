/*
 * Parses a container file whose sectors are chained through allocation tables, and lays every
 * stream inside it end to end in one logical address space. Reading is deferred: lazyRead turns a
 * logical range into Read jobs by way of the sorted segments list, and doRead runs the queued jobs
 * in file order, passing each finished job to a handler that may queue more. parseAsMSCFB uses the
 * starting identity mapping to load the header, tables and directory, then rebuilds segments and
 * records each stream's start address under its path. After that, stream(path) plus an offset is
 * an address for lazyRead or read.
 */
package com.obrovex.engbook.level1

abstract class AlFilesMSCFB() : AlFiles() {

    // maps a logical stream address to the position in the container file
    private class Segment(val addr: Int, val filePos: Int)

    /**
     * One pending copy of len bytes from container offset filePos into buf at pos; parseAsMSCFB's
     * handler acts on tags 0 and 1 only.
     */
    class Read(val filePos: Int, val buf: ByteArray, val pos: Int, val len: Int, val tag: Int)

    /**
     * Kept sorted by addr and closed by an Int.MAX_VALUE sentinel, so lazyRead can always look at
     * the following entry; the starting pair maps every address to the same file position.
     */
    private val segments = mutableListOf(Segment(0, 0), Segment(Int.MAX_VALUE, Int.MAX_VALUE))

    /**
     * Filled by lazyRead and drained by doRead; read() also runs any jobs queued before it was
     * called.
     */
    protected var queue = mutableListOf<Read>()

    // stream path -> logical start address
    private val innerStrings = mutableMapOf<String, Int>()

    /**
     * Must run while segments still maps addresses straight to file positions; it throws
     * IOException when a header, chain or directory check fails.
     */
    protected fun parseAsMSCFB() {

        /**
         * A directory entry still to visit, with the path of the storage that holds it.
         */
        class Entry(val index: Int, val path: String)

        // read and check header
        val b = ByteArray(512).read(0)
        if (dword(b, 0) != -535703600 || dword(b, 4) != -518344287)
            throw java.io.IOException()
        if (uword(b, 28) != 0xFFFE)
            throw java.io.IOException()
        val sectorShift = uword(b, 30)
        val miniSectorShift = uword(b, 32)
        /**
         * Sectors are limited to 128..32768 bytes, and a mini sector must be smaller than a
         * sector.
         */
        if (sectorShift > 15 || sectorShift < 7 || miniSectorShift > 15 || miniSectorShift >= sectorShift)
            throw java.io.IOException()
        val sectorSize = 1 shl sectorShift
        val miniSectorSize = 1 shl miniSectorShift
        val idsPerSector = sectorSize / 4
        /**
         * Bounding both counts by Int.MAX_VALUE / sectorSize keeps the table byte sizes, count ×
         * sectorSize, within Int range.
         */
        if (dword(b, 44) !in 0..Int.MAX_VALUE / sectorSize || dword(b, 64) !in 0..Int.MAX_VALUE / sectorSize)
            throw java.io.IOException()
        /**
         * Counted in entries: with 512-byte sectors, 3 table sectors give 3 × 128 = 384 entries.
         */
        val fatSize = dword(b, 44) * idsPerSector
        var dirFirst = dword(b, 48)
        val miniStreamCutoffSize = dword(b, 56)
        if (miniStreamCutoffSize < sectorSize)
            throw java.io.IOException()
        var miniFatFirst = dword(b, 60)
        val miniFatSize = dword(b, 64) * idsPerSector
        var difatFirst = dword(b, 68)

        // setup FAT and other tables; sectors are addressed from the end of the 512-byte header
        val fat = ByteArray(4 * fatSize)
        /**
         * With every byte 0xEE, an entry not yet read comes out negative, so a chain walk stops
         * there as it would at a chain end.
         */
        for (i in 0..fat.size - 1) fat[i] = 0xEE.toByte()
        for (i in 0..108) {
            if (i * idsPerSector >= fatSize) break
            // The header lists up to 109 table sector numbers; table sector i fills fat from byte
            // i × sectorSize, and sector s lies at file offset s × sectorSize + 512.
            fat.lazyRead(dword(b, 76 + 4 * i) * sectorSize + 512, i * sectorSize, sectorSize)
        }
        val difat: ByteArray?
        val difatVisited = java.util.BitSet()
        if (difatFirst >= 0) {
            difatVisited.set(difatFirst)
            difat = ByteArray(sectorSize)
            // Tag 1 makes the handler read this list sector's entries and queue the next list
            // sector.
            difat.lazyRead(difatFirst * sectorSize + 512, 0, sectorSize, 1)
        } else {
            difat = null
        }
        val miniFat: ByteArray?
        if (miniFatFirst >= 0) {
            miniFat = ByteArray(4 * miniFatSize)
            // Only the first mini table sector is queued here; the tag-0 handler follows the rest
            // of its chain.
            miniFat.lazyRead(miniFatFirst * sectorSize + 512, 0, sectorSize, 2)
        } else {
            miniFat = null
        }
        val dirSectors = java.util.ArrayList<ByteArray>()
        val dirVisited = java.util.BitSet()
        if (dirFirst >= 0) {
            dirVisited.set(dirFirst)
            val sector = ByteArray(sectorSize)
            sector.lazyRead(dirFirst * sectorSize + 512, 0, sectorSize, 3)
            dirSectors.add(sector)
        }

        var miniPos = 0
        var difatOffset = 0
        /**
         * Each tag-0 completion, including every fat sector read, walks the mini table and
         * directory chains as far as the loaded fat allows; unread entries look negative, so the
         * walk pauses and resumes on a later completion, and the last fat read lets it reach the
         * real chain ends.
         */
        doRead { read ->
            when (read.tag) {
                0 -> {
                    while (miniFatFirst >= 0) {
                        val next = chainEntry(fat, miniFatFirst)
                        if (next < 0) break
                        miniFatFirst = next
                        // Each further mini table sector fills the next sectorSize bytes of
                        // miniFat; lazyRead throws once the chain outgrows the buffer.
                        miniPos += sectorSize
                        miniFat!!.lazyRead(512 + miniFatFirst * sectorSize, miniPos, sectorSize, 2)
                    }
                    while (dirFirst >= 0) {
                        val next = chainEntry(fat, dirFirst)
                        if (next < 0) break
                        // Meeting a sector twice means the directory chain loops.
                        if (dirVisited.get(next)) throw java.io.IOException()
                        dirVisited.set(next)
                        dirFirst = next
                        val sector = ByteArray(sectorSize)
                        // Tags 2 and 3 trigger nothing in the handler.
                        sector.lazyRead(512 + dirFirst * sectorSize, 0, sectorSize, 2)
                        dirSectors.add(sector)
                    }
                }
                // A list sector holds idsPerSector - 1 table sector numbers, for table sectors 109
                // + difatOffset onward, and its last entry names the next list sector.
                1 -> {
                    for (i in 0..+idsPerSector - 1 - 1) {
                        if ((109 + difatOffset + i) * idsPerSector >= fatSize) break
                        fat.lazyRead(512 + dword(difat!!, 4 * i) * sectorSize, (109 + difatOffset + i) * sectorSize, sectorSize)
                    }
                    difatFirst = dword(difat!!, sectorSize - 4)
                    if (difatFirst >= 0) {
                        if (difatVisited.get(difatFirst)) throw java.io.IOException()
                        difatVisited.set(difatFirst)
                        difat.fill(0xEE.toByte())
                        // With 512-byte sectors each list sector covers 127 table sectors, so the
                        // second one starts at table sector 109 + 127 = 236.
                        difatOffset += idsPerSector - 1
                        difat.lazyRead(512 + difatFirst * sectorSize, 0, sectorSize, 1)
                    }
                }
                else -> {
                }
            }
        }

        // read dir entries
        segments.clear()
        /**
         * bigStreamIndex is the next free logical address; each stream's runs are appended there,
         * so streams follow each other in visit order.
         */
        var bigStreamIndex = 0
        val dirEntryPerSector = sectorSize / 128
        if (dirSectors.isEmpty()) throw java.io.IOException()
        val entryVisited = java.util.BitSet()
        /**
         * The first entry is the root: its field at 116 gives the mini stream's first real sector,
         * and at 76 the entry where traversal starts.
         */
        val miniStreamFirst = dword(dirSectors[0], 116)
        var rootChild = dword(dirSectors[0], 76)
        val dirList = ArrayList<Entry>()
        if (rootChild >= 0) dirList.add(Entry(rootChild, ""))
        /**
         * Depth-first over an explicit stack: entries named at 68 and 72 keep the current path,
         * while a type-1 entry descends with its name and a slash added, so stream b under storage
         * a is recorded as a/b.
         */
        dirLoop@ while (dirList.size > 0) {
            val current = dirList.removeAt(dirList.size - 1)
            // Rejects indexes past the loaded directory and entries reached twice, which would
            // otherwise loop.
            if (current.index / dirEntryPerSector >= dirSectors.size || entryVisited.get(current.index))
                throw java.io.IOException()
            entryVisited.set(current.index)
            val buf = dirSectors[current.index / dirEntryPerSector]
            val p = current.index % dirEntryPerSector * 128
            rootChild = dword(buf, p + 68)
            if (rootChild >= 0) dirList.add(Entry(rootChild, current.path))
            rootChild = dword(buf, p + 72)
            if (rootChild >= 0) dirList.add(Entry(rootChild, current.path))
            when (ubyte(buf, p + 66)) {
                1 -> {
                    rootChild = dword(buf, p + 76)
                    var name = ""
                    // The last character is dropped: a length field of 10 gives 10 / 2 - 1 = 4
                    // characters, and the cap of 64 allows at most 31.
                    for (i in 0..minOf(uword(buf, p + 64), 64) / 2 - 1 - 1) name += uword(buf, p + 2 * i).toChar()
                    if (rootChild >= 0) dirList.add(Entry(rootChild, current.path + name + "/"))
                }
                2 -> {
                    val size = dword(buf, p + 120)
                    // Empty streams get no entry, so stream() returns Int.MAX_VALUE for them.
                    if (size == 0) continue@dirLoop

                    var loc = dword(buf, p + 116)
                    var name = ""
                    for (i in 0..minOf(uword(buf, p + 64), 64) / 2 - 1 - 1) name += uword(buf, p + 2 * i).toChar()
                    innerStrings[current.path + name] = bigStreamIndex
                    // Streams of at least the cutoff size are chained through fat; smaller ones
                    // through miniFat inside the mini stream.
                    if (size >= miniStreamCutoffSize) {
                        // one segment per run of consecutive sectors
                        var endLoc = loc
                        val sectorsSeen = java.util.BitSet()
                        while (true) {
                            val next = chainEntry(fat, loc)
                            if (sectorsSeen.get(loc)) throw java.io.IOException()
                            sectorsSeen.set(loc)
                            // With 512-byte sectors, a chain 5, 6, 7, 10 then end gives two
                            // segments: file offset 3072 for 1536 bytes, then 5632 for 512 bytes.
                            if (next == loc + 1) {
                                loc = next
                                continue
                            }
                            segments.add(Segment(bigStreamIndex, endLoc * sectorSize + 512))
                            // Whole sectors are counted, so a stream's logical range can be longer
                            // than its size field.
                            bigStreamIndex += (loc - endLoc + 1) * sectorSize
                            if (next < 0) continue@dirLoop
                            endLoc = next
                            loc = endLoc
                        }
                    }

                    // read ministream
                    val miniPerSector = sectorSize / miniSectorSize
                    val miniSeen = java.util.BitSet()
                    while (true) {
                        // The result is unused; the call only makes a missing mini table or an
                        // out-of-range loc throw.
                        chainEntry(miniFat, loc)
                        if (miniSeen.get(loc)) throw java.io.IOException()
                        // find the real sector holding the mini sector
                        var sector = miniStreamFirst
                        var miniIndex = loc
                        // With 512-byte sectors and 64-byte mini sectors there are 8 per sector:
                        // loc 19 takes two fat hops from miniStreamFirst and leaves miniIndex 3,
                        // 192 bytes into that sector.
                        while (miniIndex >= miniPerSector) {
                            sector = chainEntry(fat, sector)
                            miniIndex -= miniPerSector
                        }
                        // extend the run while mini sectors and their real sectors stay consecutive
                        var inSector = miniIndex
                        var curSector = sector
                        var endLoc = loc
                        var next: Int
                        do {
                            next = chainEntry(miniFat, endLoc)
                            if (next != endLoc + 1) break
                            // A run also ends where it would cross into a real sector that does
                            // not directly follow curSector.
                            if (++inSector >= miniPerSector) {
                                val nextSector = chainEntry(fat, curSector)
                                if (nextSector != curSector + 1) break
                                curSector = nextSector
                                inSector = 0
                            }
                            endLoc = next
                        } while (true)
                        segments.add(Segment(bigStreamIndex, sector * sectorSize + 512 + miniIndex * miniSectorSize))
                        bigStreamIndex += (endLoc - loc + 1) * miniSectorSize
                        // Only run starts are checked against miniSeen, but the whole run is
                        // marked.
                        miniSeen.set(loc, endLoc + 1)
                        if (next < 0) break
                        loc = next
                    }
                }
            }
        }

        /**
         * Restores the end sentinel; addr order is what binarySearchBy in lazyRead relies on.
         */
        segments.add(Segment(Int.MAX_VALUE, Int.MAX_VALUE))
        if (segments.size > 1) segments.sortBy { it.addr }
    }

    /**
     * Int.MAX_VALUE makes any later lazyRead of one or more bytes from an unknown name throw,
     * since then addr > Int.MAX_VALUE - len.
     */
    protected fun stream(name: String): Int = innerStrings[name] ?: Int.MAX_VALUE

    // reads one entry of an allocation table, failing for indexes outside the table
    private fun chainEntry(table: ByteArray?, index: Int): Int {
        // Negative end markers fail the index < 0 test, so following a chain past its end throws.
        if (table == null || index < 0 || index >= table.size / 4)
            throw java.io.IOException()
        return dword(table, 4 * index)
    }

    // queues reads of a logical range, split at segment boundaries
    protected fun ByteArray.lazyRead(addr: Int, pos: Int = 0, len: Int = size, tag: Int = 0) {

        // pos > size - len is the overflow-free form of pos + len > size.
        if (addr < 0 || pos < 0 || len < 0 || pos > size - len || addr > Int.MAX_VALUE - len)
            throw java.io.IOException()
        // On a miss binarySearchBy returns -(insertion point) - 1; -it - 2 turns that into the
        // segment just before, whose range holds addr.
        var index = segments.binarySearchBy(addr) { it.addr }.let { if (it >= 0) it else -it - 2 }
        var addr = addr
        var pos = pos
        var size = len
        while (size > 0) {
            val ds = addr - segments[index].addr
            val mpos = segments[index].filePos + ds
            // With segments at addr 0 (file 1024) and 512 (file 4096), 200 bytes from addr 400
            // become 112 bytes at file 1424 and 88 bytes at file 4096.
            var len = segments[index + 1].addr - segments[index].addr - ds
            if (len > size) len = size
            queue.add(Read(mpos, this, pos, len, tag))
            addr += len
            pos += len
            size -= len
            index++
        }
    }

    // performs queued reads in file order; the handler may queue more reads
    protected fun doRead(handler: (Read) -> Unit = {}) {

        // Sorting by file position makes the container read mostly front to back.
        if (queue.size > 1) queue.sortBy { it.filePos }
        while (queue.size > 0) {
            var index = 0
            while (index < queue.size) {
                val r = queue[index]
                if (parent!!.getByteBuffer(r.filePos, r.buf, r.pos, r.len) != r.len)
                    throw java.io.IOException()
                val oldSize = queue.size
                handler(r)
                // Added jobs may sort in ahead of r; searching again finds r's new place for
                // removeAt, and jobs now before it are run on the outer loop's next pass.
                if (queue.size != oldSize) {
                    if (queue.size > 1) queue.sortBy { it.filePos }
                    index = queue.binarySearchBy(r.filePos) { it.filePos }
                }
                // index is not advanced, because removing r moves the next job into its place.
                queue.removeAt(index)
            }
        }
    }

    /**
     * Blocking read of the first len bytes of this array from logical addr; returns the array
     * itself.
     */
    protected fun ByteArray.read(addr: Int, len: Int = size): ByteArray {
        lazyRead(addr, 0, len)
        doRead()
        return this
    }

}

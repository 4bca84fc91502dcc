package com.obrovex.engbook.level1

/**
 * Reads a table of [size] bytes made of file positions (4 bytes each, the first taken as 0)
 * followed by values of [valueSize] bytes (4, otherwise 2) into [binTab]; returns the entry count.
 */
object BinTableReader : (ByteArray, Int, MutableList<AlFilesDOC.PageSlot>, Int) -> Int {
    override fun invoke(buf: ByteArray, size: Int, binTab: MutableList<AlFilesDOC.PageSlot>, valueSize: Int): Int {
        val count = (size - 4) / (valueSize + 4)
        var valuePos = (count + 1) * 4
        var fcPos = 0
        for (n in 0 until count) {
            val fc = if (n == 0) 0 else dword(buf, fcPos)
            val value = if (valueSize == 4) dword(buf, valuePos) else uword(buf, valuePos)
            binTab.add(AlFilesDOC.PageSlot(value, fc))
            fcPos += 4
            valuePos += valueSize
        }
        return count
    }
}

package com.obrovex.engbook.level1

/** Orders bin table entries by file position. */
class MakeBinTabComparator4 : Comparator<AlFilesDOC.PageSlot> {
    override fun compare(t: AlFilesDOC.PageSlot, l: AlFilesDOC.PageSlot): Int = t.filePos.compareTo(l.filePos)
}

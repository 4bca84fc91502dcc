package com.obrovex.engbook.level1

/** Orders links by character position. */
class MakeHrefsComparator : Comparator<AlFilesDOC.CharMark> {
    override fun compare(t: AlFilesDOC.CharMark, l: AlFilesDOC.CharMark): Int = t.charPos.compareTo(l.charPos)
}

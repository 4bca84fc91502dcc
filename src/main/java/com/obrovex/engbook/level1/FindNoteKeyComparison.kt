package com.obrovex.engbook.level1

/** Compares a note's character position with [key] for a binary search. */
class FindNoteKeyComparison(private val key: Int) : Function1<AlFilesDOC.CharMark, Int> {
    override fun invoke(it: AlFilesDOC.CharMark): Int = it.charPos.compareTo(key)
}

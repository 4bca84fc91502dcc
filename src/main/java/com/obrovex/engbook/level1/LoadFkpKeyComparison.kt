package com.obrovex.engbook.level1

/** Compares a bin table entry's file position with [key] for a binary search. */
class LoadFkpKeyComparison(private val key: Int) : Function1<AlFilesDOC.PageSlot, Int> {
    override fun invoke(it: AlFilesDOC.PageSlot): Int = it.filePos.compareTo(key)
}

package com.obrovex.engbook.level1

/** Compares a section's character position with [key] for a binary search. */
class GetSectionKeyComparison(private val key: Int) : Function1<AlFilesDOC.SepxRun, Int> {
    override fun invoke(it: AlFilesDOC.SepxRun): Int = it.charPos.compareTo(key)
}

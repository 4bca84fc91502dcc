package com.obrovex.engbook.level1

/** Compares a piece's character position with [key] for a binary search. */
class FindPieceKeyComparison(private val key: Int) : Function1<AlFilesDOC.PieceEntry, Int> {
    override fun invoke(it: AlFilesDOC.PieceEntry): Int = it.cp.compareTo(key)
}

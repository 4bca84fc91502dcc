package com.obrovex.engbook.level1

import kotlin.jvm.internal.Ref

/**
 * Counts FBSE records and, for those mapped to a position, stores the blip size
 * (offset 28) and stream offset (offset 36) in the document's ranges.
 */
class FbseVisitor(
    private val doc: AlFilesDOC,
    private val blipToSpid: Map<Int, Int>,
    private val fbseCounter: Ref.IntRef,
    private val spidToCp: Map<Int, Int>
) : Function2<ByteArray, Int, Boolean> {
    override fun invoke(rec: ByteArray, offset: Int): Boolean {
        if (uword(rec, offset + 2) == doc.ID_OfficeArtFBSE) {
            fbseCounter.element++
            val spid = blipToSpid[fbseCounter.element]
            if (spid != null) {
                val cp = spidToCp[spid]
                if (cp != null) {
                    val blipSize = dword(rec, offset + 28)
                    val streamOffset = dword(rec, offset + 36)
                    doc.fcRanges[cp] = AlFilesDOC.FileRange(streamOffset, blipSize)
                }
            }
        }
        return false
    }
}
